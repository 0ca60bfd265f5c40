/*
 * Stand-in: one local HTTP server for the outside servers this app and its SDK talk to
 * (the platform's sign-in, graph, purchase and platform APIs, the game servers' version
 * check, session, GpNoti, AGP, guest play and CAMP routes). It listens on this machine only,
 * on the port the shipped settings name, and answers each request from what it was sent.
 * Each area keeps its routes in a class of its own beside this one, listed in ROUTES.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    /** The port the shipped settings point at (http://localhost:18080/). */
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    /** One area's routes: registers its contexts on the server. */
    public interface Routes {
        void register(HttpServer server);
    }

    private static final Routes[] ROUTES = {
            new GraphRoutes(),
            new PurchaseRoutes(),
            new OldgenRoutes(),
            new MelvozaRoutes(),
            new GameRoutes(),
            new PushRoutes(),
            new SigninRoutes(),
            new AgpRoutes(),
    };

    private static HttpServer server;

    private StandInServer() {
    }

    /** Key under which the running server is kept for the whole JVM (Robolectric loads this class once per sandbox). */
    private static final String RUNNING = "standin.server";

    /**
     * Starts the server once per class loader; later calls do nothing. A server that another
     * Robolectric sandbox started in this JVM is stopped first, so the routes answering are this
     * sandbox's own.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Object previous = System.getProperties().get(RUNNING);
        if (previous instanceof HttpServer) {
            ((HttpServer) previous).stop(0);
        }
        HttpServer s = bind();
        for (Routes routes : ROUTES) {
            routes.register(s);
        }
        s.start();
        server = s;
        System.getProperties().put(RUNNING, s);
    }

    /** Binds the port, waiting a while for another process's stand-in to let it go. */
    private static HttpServer bind() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (java.net.BindException e) {
                if (tries >= 60) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING);
            server = null;
        }
    }

    // ---- helpers for the routes ----

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters, then form parameters of a url-encoded body. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }
}
