/*
 * Stand-in routes for the game's own servers: the native API's version check, the common API's
 * user session, the game's web pages, and the AGP portal's whitelist, auth, text and pages
 * (http://localhost:18080/...).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class GameRoutes implements StandInServer.Routes {

    /** Versions below MIN_VERSION must update; below LATEST_VERSION an update is offered. */
    static final String MIN_VERSION = "0.9";
    static final String LATEST_VERSION = "1.0";

    @Override
    public void register(HttpServer server) {
        // GET /native/version/check?os=android&packageName=..&version=..
        server.createContext("/native/version/check", ex -> {
            Map<String, String> p = StandInServer.params(ex);
            String version = p.get("version");
            if (!"jp.melvoza.bf".equals(p.get("packageName")) || version == null) {
                StandInServer.json(ex, 404, "{}");
                return;
            }
            boolean force = compare(version, MIN_VERSION) < 0;
            boolean show = force || compare(version, LATEST_VERSION) < 0;
            StandInServer.json(ex, 200, "{\"showUpdateAlert\":" + show + ",\"forceUpdate\":" + force + "}");
        });
        // GET /common/user/session?gameId=.. with the X-SessionId header
        server.createContext("/common/user/session", ex -> {
            String sid = ex.getRequestHeaders().getFirst("X-SessionId");
            String gameId = StandInServer.params(ex).get("gameId");
            if (sid == null || sid.isEmpty() || gameId == null) {
                StandInServer.json(ex, 401, "{}");
                return;
            }
            long userId = Math.abs((long) (gameId + ":" + sid).hashCode());
            StandInServer.json(ex, 200, "{\"accessToken\":\"token-" + gameId + "-" + sid + "\",\"asId\":\"as" + userId
                    + "\",\"asUserId\":" + userId + ",\"expireDate\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");
        });
        // AGP: GET /setup/whitelist?bundleId=..: the URL prefixes the AGP window may open
        server.createContext("/setup/whitelist", ex -> {
            String bundleId = StandInServer.params(ex).get("bundleId");
            StandInServer.json(ex, bundleId == null ? 404 : 200, "{\"url\":[\"" + StandInServer.BASE_URL + "\"]}");
        });
        // AGP: POST /auth/entry?gameId&asUserId&asId&accessToken&expireDate&state: credentials that
        // belong together (those the session route gives) are let through to the state page
        server.createContext("/auth/entry", ex -> {
            Map<String, String> p = StandInServer.params(ex);
            String gameId = p.get("gameId"), token = p.get("accessToken"), prefix = "token-" + gameId + "-";
            boolean ok = token != null && token.startsWith(prefix)
                    && String.valueOf(Math.abs((long) (gameId + ":" + token.substring(prefix.length())).hashCode())).equals(p.get("asUserId"))
                    && ("as" + p.get("asUserId")).equals(p.get("asId"));
            if (!ok) {
                StandInServer.json(ex, 401, "{}");
                return;
            }
            StandInServer.json(ex, 200, "{\"token\":\"agp-" + p.get("asId") + "\",\"expireDate\":\"" + p.get("expireDate")
                    + "\",\"redirect\":true,\"state\":\"" + p.get("state") + "?asUserId=" + p.get("asUserId") + "\",\"query\":\"\"}");
        });
        // AGP: GET /tour/text?gameCode&asId&token
        server.createContext("/tour/text", ex -> StandInServer.json(ex, 200,
                "[{\"text\":\"" + StandInServer.params(ex).get("asId") + "\"}]"));
        // the game's and AGP's pages: each names its own path
        server.createContext("/tour/", ex -> page(ex));
        server.createContext("/game/", ex -> page(ex));
    }

    private static void page(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String html = "<html><head><title>" + path + "</title></head><body><h1>" + path
                + "</h1><a href=\"/game/home\">home</a></body></html>";
        StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Compares dotted version numbers ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
