/*
 * Stand-in for the platform's sign-in servers (paths as in src/main/resources/solvoriaConfig_*):
 * the authorize page under /dauth/ (without a session a sign-in page asks for a user name; a
 * signed-in user gets the session cookie N and the token to the redirect URL, or an OAuth error),
 * SSO tickets and user/check, bridge, account connect, bootstrap under /api/, browser SSO under
 * /dsso/ (the browser's sign-in page returns to the app's deep link with a one-time code encrypted
 * for the app's client key, with the APP_INFO5 key of the solvoria settings), logout under
 * /frontend/ and the KPI log under /track/. Tokens, sessions, tickets and codes are made per
 * request and remembered with their user, whom GraphRoutes answers graph/me with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SigninRoutes implements StandInServer.Routes {

    /** access token -> user id; GraphRoutes answers graph/me with it. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    /** Users whose bootstrap/associate has run. */
    static final Set<String> ASSOCIATED = ConcurrentHashMap.newKeySet();
    /** KPI logs received (query parameters plus the X-SessionId header as "session"). */
    public static final List<Map<String, String>> TRACKS = new CopyOnWriteArrayList<Map<String, String>>();
    /** One-time hand stamps of browser SSO -> user id. */
    static final Map<String, String> HAND_STAMPS = new ConcurrentHashMap<String, String>();
    /** Session (the N cookie authorize sets) -> user id; frontend/logout ends it. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** SSO tickets the ticket route issued -> user id. */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<String, String>();
    /** Browser SSO: the state of a page sso/_lg handed out -> the client key its request carried. */
    static final Map<String, String> CLIENT_KEYS = new ConcurrentHashMap<String, String>();
    /** Browser SSO: one-time code -> {user id, sig}. */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<String, String[]>();
    /** User id -> providers connected through connect/add; OldgenRoutes' connectList lists them. */
    static final Map<String, Set<String>> CONNECTIONS = new ConcurrentHashMap<String, Set<String>>();

    @Override
    public void register(HttpServer server) {
        server.createContext("/dauth/authorize", this::authorize);
        server.createContext("/dauth/user/check", this::userCheck);
        server.createContext("/dauth/ticket", this::ticket);
        server.createContext("/dauth/bridge", this::bridge);
        server.createContext("/dauth/connect/add/", this::connect);
        // The older generation's connect dialog asks OAUTH_SERVER_URL.
        server.createContext("/oauth/connect/add/", this::connect);
        server.createContext("/api/bootstrap/", this::bootstrap);
        server.createContext("/dsso/sso/_lg", this::ssoLg);
        server.createContext("/dsso/sso/_code", this::ssoCode);
        server.createContext("/dsso/sso/browser", this::ssoBrowser);
        server.createContext("/track/track/log", this::trackLog);
        server.createContext("/frontend/logout", ex -> {
            SESSIONS.remove(String.valueOf(cookie(ex, "N")));
            StandInServer.redirect(ex, StandInServer.params(ex).get("callback"));
        });
        // Pages the WebView or the HTTP client ends on.
        server.createContext("/oauth/", this::page);
        server.createContext("/frontend/", this::page);
        server.createContext("/dsso/sso/top", this::ssoTop);
    }

    /**
     * A cookie's value, read as the SDK sends it: the WebView sends "name=value", its HTTP client
     * "name=value;Domain=...;Path=/". Null when absent.
     */
    private static String cookie(HttpExchange ex, String name) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        String value = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(name + "=") && cookie.length() > name.length() + 1) {
                    value = cookie.substring(name.length() + 1);
                }
            }
        }
        return value;
    }

    /** The user of the session cookie, else of a known SSO ticket cookie (TICKET_COOKIE_NAME); null without either. */
    private static String sessionUser(HttpExchange ex) {
        String user = SESSIONS.get(String.valueOf(cookie(ex, "N")));
        return user != null ? user : TICKETS.get(String.valueOf(cookie(ex, "ticket")));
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
        // The user: the "user" parameter (for tests) or the name posted from the sign-in page, who
        // gets a new session, else the session's (or a known ticket's); else the sign-in page.
        boolean named = p.containsKey("user") || p.containsKey("name");
        String user = named ? (p.containsKey("user") ? p.get("user") : p.get("name")).trim() : sessionUser(ex);
        if (user == null || user.isEmpty()) {
            signinPage(ex);
            return;
        }
        if (named) {
            String session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(session, user);
            ex.getResponseHeaders().add("Set-Cookie", "N=" + session + "; Path=/");
        }
        StandInServer.redirect(ex, redirect + "#" + issue(user));
    }

    /** A page with a user-name form that posts back to the requested URL. */
    private static void signinPage(HttpExchange ex) throws IOException {
        String html = "<html><body><h1>Sign in</h1><form method=\"post\" action=\""
                + ex.getRequestURI().toString().replace("&", "&amp;").replace("\"", "&quot;") + "\">"
                + "<label>User name <input name=\"name\"></label> <button type=\"submit\">Sign in</button>"
                + "</form></body></html>";
        StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A fresh token for the user, as the fragment of the redirect. */
    static String issue(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user);
        // Every token is kept for good: expires_in says 3600 seconds, but this class never removes
        // a token from TOKENS. Under OAuth 2.0 the access token lapses after expires_in.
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

    /** A new SSO ticket for the token's user; the official app keeps it, the login dialog sends it as a cookie. */
    private void ticket(HttpExchange ex) throws IOException {
        String user = tokenUser(ex);
        if (user == null || StandInServer.params(ex).get("client_id") == null) {
            StandInServer.json(ex, 401, "{\"status\":401,\"code\":\"auth.invalidToken\"}");
        } else {
            String ticket = UUID.randomUUID().toString();
            TICKETS.put(ticket, user);
            StandInServer.json(ex, 200, "{\"ticket\":\"" + ticket + "\"}");
        }
    }

    /** user/check: whether the ticket cookie names a user, on a page the login dialog reads. */
    private void userCheck(HttpExchange ex) throws IOException {
        boolean known = TICKETS.containsKey(String.valueOf(cookie(ex, "ticket")));
        StandInServer.redirect(ex, StandInServer.BASE_URL + "oauth/user/checked?isAuthenticated=" + known + "&isApproved=" + known);
    }

    /** sso/top: the app's SSO page, leading to the browser (sso/login) or to the sign-in page (sso/change/user). */
    private void ssoTop(HttpExchange ex) throws IOException {
        String sso = StandInServer.BASE_URL + "dsso/sso/";
        String html = "<html><body><a href=\"" + sso + "login\">Sign in with the browser</a><br>"
                + "<a href=\"" + sso + "change/user\">Sign in with another user</a></body></html>";
        StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** sso/_lg: the browser's sign-in page, kept with the client_key cookie the app sent. */
    private void ssoLg(HttpExchange ex) throws IOException {
        String clientKey = cookie(ex, "client_key");
        if (clientKey == null) {
            StandInServer.json(ex, 400, "{\"code\":\"sso.noClientKey\"}");
            return;
        }
        String state = UUID.randomUUID().toString().replace("-", "");
        CLIENT_KEYS.put(state, clientKey);
        StandInServer.json(ex, 200, "{\"url\":\"" + StandInServer.BASE_URL + "dsso/sso/browser?state=" + state + "\"}");
    }

    /**
     * The browser's sign-in page: a named user goes back to the app's deep link
     * (APPLICATION_SCHEME://authorize/sso_browser) with a one-time code, AES-encrypted with the
     * first 16 bytes of SHA-256(APP_INFO5 + client key) as hex, and its sig.
     */
    private void ssoBrowser(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String clientKey = CLIENT_KEYS.get(String.valueOf(p.get("state")));
        String user = p.get("name") == null ? "" : p.get("name").trim();
        if (clientKey == null) {
            StandInServer.send(ex, 400, "text/plain", "unknown state".getBytes(StandardCharsets.UTF_8));
        } else if (user.isEmpty()) {
            signinPage(ex);
        } else {
            CLIENT_KEYS.remove(p.get("state"));
            ResourceBundle settings = ResourceBundle.getBundle("solvoria");
            String code = UUID.randomUUID().toString().replace("-", "");
            String sig = UUID.randomUUID().toString().replace("-", "");
            CODES.put(code, new String[] {user, sig});
            StandInServer.redirect(ex, settings.getString("APPLICATION_SCHEME").trim() + "://authorize/sso_browser?token="
                    + encrypt(code, settings.getString("APP_INFO5").trim() + clientKey) + "&sig=" + sig);
        }
    }

    private static String encrypt(String text, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** sso/_code: the one-time code (the decrypted token) and its sig -> a hand stamp for its user. */
    private void ssoCode(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String[] code = p.get("token") == null ? null : CODES.remove(p.get("token"));
        if (code == null || !code[1].equals(p.get("sig"))) {
            StandInServer.json(ex, 400, "{\"code\":\"sso.invalidToken\"}");
            return;
        }
        String stamp = UUID.randomUUID().toString();
        HAND_STAMPS.put(stamp, code[0]);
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

    /**
     * connect/add/<provider>/<client id>: connects the provider to the session's user, back to the
     * client's callback, the login redirect URL.
     */
    private void connect(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replaceFirst("^/\\w+/connect/add/", "").split("/");
        String callback = StandInServer.BASE_URL + "oauth/login_success";
        String user = sessionUser(ex);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            StandInServer.redirect(ex, callback + "?error=invalid_request&error_description=" + enc("provider and client_id are required"));
        } else if (user == null) {
            StandInServer.redirect(ex, callback + "?error=login_required&error_description=" + enc("no session"));
        } else {
            CONNECTIONS.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(parts[0]);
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
