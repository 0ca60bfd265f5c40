/*
 * Stand-in routes for the GpNoti push API (/gpnoti/client, /user, /event, /tag, /tag/device) and
 * the CAMP tracking hosts (/camp/pg: socket check and conversions, /camp/act: action info and
 * tracking page, /camp/optout.html). GpNoti answers statusCode "200" with what was sent (the
 * device token as registrationId); a request without the credential header gets 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushRoutes implements StandInServer.Routes {

    /** Each request as "METHOD path body", in arrival order. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<String>();

    @Override
    public void register(HttpServer server) {
        server.createContext("/gpnoti/", PushRoutes::gpnoti);
        server.createContext("/camp/", PushRoutes::camp);
    }

    private static void gpnoti(HttpExchange ex) throws IOException {
        String body = new String(StandInServer.body(ex), StandardCharsets.UTF_8);
        RECEIVED.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body);
        if (ex.getRequestHeaders().getFirst("GP-NOTIFICATION-CREDENTIAL") == null) {
            StandInServer.json(ex, 401, "{\"statusCode\":401,\"errorCode\":\"INVALID_CREDENTIAL\"}");
            return;
        }
        try {
            JSONObject answer = new JSONObject(body);
            answer.put("statusCode", "200");
            if (answer.has("deviceToken")) {
                answer.put("registrationId", answer.getString("deviceToken"));
            }
            StandInServer.json(ex, 200, answer.toString());
        } catch (JSONException e) {
            StandInServer.json(ex, 400, "{\"statusCode\":400,\"errorCode\":\"INVALID_JSON\"}");
        }
    }

    private static void camp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        RECEIVED.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        String[] parts = path.split("/");
        String answer;
        if (path.startsWith("/camp/act/if/") && parts.length >= 6) {
            // "<action flag>:<i4au>", the i4au computed from client and application id
            answer = "1:" + Integer.toHexString((parts[4] + parts[5]).hashCode());
        } else if (path.equals("/camp/optout.html")) {
            answer = "<html><body><button onclick=\"CampOptout.setOptout('1')\">on</button>"
                    + "<button onclick=\"CampOptout.setOptout('0')\">off</button></body></html>";
        } else {
            answer = "OK " + path;
        }
        StandInServer.send(ex, 200, path.endsWith(".html") ? "text/html" : "text/plain",
                answer.getBytes(StandardCharsets.UTF_8));
    }
}
