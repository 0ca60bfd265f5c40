/*
 * Stand-in for the platform's sign-in servers (paths as in src/main/resources/solvoriaConfig_*):
 * the authorize page under /dauth/ (token to the redirect URL, or an OAuth error), ticket and
 * bridge, account connect, bootstrap under /api/, browser SSO under /dsso/, logout under
 * /frontend/ and the KPI log under /track/. Tokens are made per request and remembered with
 * their user, whom GraphRoutes answers graph/me with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SigninRoutes implements StandInServer.Routes {

    /** access token -> user id; GraphRoutes answers graph/me with it. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    /** Users whose bootstrap/associate has run. */
    static final Set<String> ASSOCIATED = ConcurrentHashMap.newKeySet();
    /** KPI logs received (query parameters plus the X-SessionId header as "session"). */
    public static final List<Map<String, String>> TRACKS = new CopyOnWriteArrayList<Map<String, String>>();
    /** One-time hand stamps of browser SSO -> user id. */
    static final Map<String, String> HAND_STAMPS = new ConcurrentHashMap<String, String>();

    @Override
    public void register(HttpServer server) {
        server.createContext("/dauth/authorize", this::authorize);
        server.createContext("/dauth/ticket", this::ticket);
        server.createContext("/dauth/bridge", this::bridge);
        server.createContext("/dauth/connect/add/", this::connect);
        server.createContext("/api/bootstrap/", this::bootstrap);
        server.createContext("/dsso/sso/_lg", ex -> StandInServer.json(ex, 200,
                "{\"url\":\"" + StandInServer.BASE_URL + "dsso/sso/top\"}"));
        server.createContext("/dsso/sso/_code", this::ssoCode);
        server.createContext("/track/track/log", this::trackLog);
        server.createContext("/frontend/logout", ex -> StandInServer.redirect(ex, StandInServer.params(ex).get("callback")));
        // Pages the WebView or the HTTP client ends on.
        server.createContext("/oauth/", this::page);
        server.createContext("/frontend/", this::page);
        server.createContext("/dsso/sso/top", this::page);
    }

    /** The user is the "user" parameter, else the N cookie the last login set, else "user1". */
    private static String user(HttpExchange ex, Map<String, String> params) {
        String user = params.get("user");
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (user == null && cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("N=") && cookie.length() > 2) {
                    user = cookie.substring(2);
                }
            }
        }
        return user != null ? user : "user1";
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String redirect = p.get("redirect_uri");
        if (redirect == null) {
            StandInServer.send(ex, 400, "text/plain", "redirect_uri is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String error = null;
        if (p.get("client_id") == null || p.get("client_id").isEmpty()) {
            error = "invalid_client";
        } else if (!"token".equals(p.get("response_type"))) {
            error = "unsupported_response_type";
        } else if ("true".equals(p.get("deny"))) {
            error = "access_denied";
        }
        if (error != null) {
            StandInServer.redirect(ex, redirect + "#error=" + error + "&error_description=" + enc(error + " by the sign-in server"));
            return;
        }
        String user = user(ex, p);
        ex.getResponseHeaders().add("Set-Cookie", "N=" + user + "; Path=/");
        StandInServer.redirect(ex, redirect + "#" + issue(user));
    }

    /** A fresh token for the user, as the fragment of the redirect. */
    static String issue(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user);
        return "access_token=" + token + "&refresh_token=" + UUID.randomUUID().toString().replace("-", "")
                + "&expires_in=3600&token_type=bearer";
    }

    /** "OAuth <token>_<client id>" or "OAuth <token>" -> the user the token was issued to, or null. */
    static String tokenUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ")) {
            return null;
        }
        String token = auth.substring(6);
        int sep = token.indexOf('_');
        return TOKENS.get(sep < 0 ? token : token.substring(0, sep));
    }

    private void bootstrap(HttpExchange ex) throws IOException {
        String user = tokenUser(ex);
        String path = ex.getRequestURI().getPath();
        if (user == null) {
            StandInServer.json(ex, 401, "{\"status\":401,\"code\":\"auth.invalidToken\"}");
        } else if (path.endsWith("/status")) {
            // The client reads the key's presence: it is sent only while the user is unassociated.
            StandInServer.json(ex, 200, ASSOCIATED.contains(user) ? "{}" : "{\"unassociated\":\"true\"}");
        } else if (path.endsWith("/associate")) {
            ASSOCIATED.add(user);
            StandInServer.json(ex, 200, "{}");
        } else {
            StandInServer.json(ex, 404, "{}");
        }
    }

    private void ticket(HttpExchange ex) throws IOException {
        String user = tokenUser(ex);
        if (user == null || StandInServer.params(ex).get("client_id") == null) {
            StandInServer.json(ex, 401, "{\"status\":401,\"code\":\"auth.invalidToken\"}");
        } else {
            StandInServer.json(ex, 200, "{\"ticket\":\"" + UUID.randomUUID() + "\"}");
        }
    }

    private void ssoCode(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        if (p.get("token") == null || p.get("sig") == null) {
            StandInServer.json(ex, 400, "{\"code\":\"sso.invalidToken\"}");
            return;
        }
        String stamp = UUID.randomUUID().toString();
        HAND_STAMPS.put(stamp, p.get("token"));
        StandInServer.json(ex, 200, "{\"hand_stamp\":\"" + stamp + "\"}");
    }

    private void bridge(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String user = p.get("hand_stamp") != null ? HAND_STAMPS.remove(p.get("hand_stamp")) : null;
        String callback = p.get("callback");
        if (callback == null) {
            StandInServer.send(ex, 400, "text/plain", new byte[0]);
        } else if (user == null) {
            StandInServer.redirect(ex, callback + "#error=invalid_grant&error_description=" + enc("unknown hand_stamp"));
        } else {
            StandInServer.redirect(ex, callback + "#" + issue(user));
        }
    }

    /** connect/add/<provider>/<client id>: back to the client's callback, the login redirect URL. */
    private void connect(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/dauth/connect/add/".length()).split("/");
        String callback = StandInServer.BASE_URL + "oauth/login_success";
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            StandInServer.redirect(ex, callback + "?error=invalid_request&error_description=" + enc("provider and client_id are required"));
        } else {
            StandInServer.redirect(ex, callback);
        }
    }

    /** A log needs its action; the session header is optional (the older client's daily call sends none). */
    private void trackLog(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String session = ex.getRequestHeaders().getFirst("X-SessionId");
        if (p.get("action") == null) {
            StandInServer.json(ex, 400, "{\"code\":\"track.invalid\"}");
            return;
        }
        p.put("session", session);
        TRACKS.add(p);
        StandInServer.json(ex, 200, "{}");
    }

    private void page(HttpExchange ex) throws IOException {
        String html = "<html><body>" + ex.getRequestURI().getPath() + "</body></html>";
        StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
