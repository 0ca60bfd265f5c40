/*
 * Exercises ApiExecutor against an HttpServer started in-process on a loopback port. A form POST
 * is echoed back as JSON and parsed into a GraphObject. A non-2xx reply must surface as an
 * HttpRequestException that carries its status and an error body ErrorUtil can parse. Each test
 * gets its own server from startServer and loses it in stopServer, so the port and base URL differ
 * from test to test.
 */
package com.solvoria.android.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.json.JsonicParser;
import com.solvoria.android.sdk.common.util.ErrorUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiExecutorTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 leaves the queue length to the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // POST /user answers {"id":"<name>-<method>"} from the form body; anything else is 401.
        server.createContext("/", (HttpExchange ex) -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            boolean user = ex.getRequestURI().getPath().equals("/user");
            // Removing the "name=" prefix and URL-decoding the rest turns the encoded form of "a
            // b&c" back into "a b&c", so the echoed id becomes "a b&c-POST".
            String name = URLDecoder.decode(body.replace("name=", ""), "UTF-8");
            byte[] out = (user ? "{\"id\":\"" + name + "-" + ex.getRequestMethod() + "\",\"extra\":1}"
                    : "{\"code\":\"auth.notRegistered\"}").getBytes("UTF-8");
            // Any path other than /user, such as the graph/me request below, gets a 401 with the
            // error JSON; the length passed is the exact byte count of the reply.
            ex.sendResponseHeaders(user ? 200 : 401, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostIsConvertedToDto() throws Exception {
        GraphObject me = ApiExecutor.post(GraphObject.class,
                new HttpRequester.Builder(base + "user").parameter("name", "a b&c"), new JsonicParser())
                .executeSync();
        assertEquals("a b&c-POST", me.id);
    }

    @Test
    public void errorStatusSurfacesWithItsBody() {
        try {
            // The GET to graph/me lands in the 401 branch; fail() is reached only if executeSync
            // returns instead of throwing.
            ApiExecutor.get(GraphObject.class, new HttpRequester.Builder(base + "graph/me"), new JsonicParser())
                    .executeSync();
            fail();
        } catch (HttpRequestException e) {
            assertEquals(401, e.getHttpStatusCode());
            // The code is read from the reply body the exception carries,
            // {"code":"auth.notRegistered"}.
            assertEquals("auth.notRegistered", ErrorUtil.parseErrorObject(e).getCode());
        }
    }
}
