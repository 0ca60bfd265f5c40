/*
 * Stand-in: the platform routes only the SDK's older generation calls (core.SolvoriaManagerImpl
 * and its clients): the frontend's native API (FRONTEND_SERVER_URL api/native/...: user/me,
 * token/refresh, external/<provider>/publish, logger, application/verify/), the delivery API
 * (API_SERVER_URL delivery/...: device tokens, push settings), the internal API
 * (INTERNAL_SERVER_URL authorizeToken, connectList) and the JSON-RPC endpoint
 * (MELVOZA_SP_SERVER_URL rpc/<interface>.json), and OAUTH_SERVER_URL authorize, handed over to
 * the sign-in routes' DAUTH authorize. Paths come from the shipped solvoriaConfig bundle. The
 * caller is the user the sign-in routes issued its access token to; what it posts is kept.
 * application/verify approves only an app registered for the client id (registerApp), and
 * connectList adds the providers the sign-in routes' connect/add connected.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

public final class OldgenRoutes implements StandInServer.Routes {

    private static final Map<String, List<Map<String, Object>>> DEVICE_TOKENS = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    private static final Map<String, Object> PUSH_SETTINGS = new ConcurrentHashMap<String, Object>();
    private static final List<Object> LOGS = new ArrayList<Object>();
    /** Apps registered for a client id, as "<package> <key hash>"; application/verify approves only these. */
    private static final Map<String, Set<String>> APPS = new ConcurrentHashMap<String, Set<String>>();

    /**
     * Registers an app for a client id, as its developer does with the platform: its package and
     * signing certificate, kept as the key hash the SDK sends (Base64 of the certificate's SHA-1).
     */
    public static void registerApp(String clientId, String packageName, byte[] certificate) throws Exception {
        String keyHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(certificate));
        APPS.computeIfAbsent(clientId, k -> ConcurrentHashMap.newKeySet()).add(packageName + " " + keyHash);
    }

    @Override
    public void register(HttpServer server) {
        if (getClass().getResource("/solvoria.properties") == null) {
            return;
        }
        ResourceBundle app = ResourceBundle.getBundle("solvoria");
        String mode = app.getString("MODE").trim();
        ResourceBundle config = ResourceBundle.getBundle("solvoriaConfig_"
                + (mode.matches("product|staging|sandbox|dev") ? mode : "staging"));
        final String clientId = app.getString("CLIENT_ID").trim();
        String fe = path(config, "FRONTEND_SERVER_URL") + "api/native/";
        String api = path(config, "API_SERVER_URL") + "delivery/";
        String internal = path(config, "INTERNAL_SERVER_URL");

        // The older generation asks OAUTH_SERVER_URL authorize; the sign-in routes answer it under
        // DAUTH_SERVER_URL, so the page hands the same request over there.
        String oauthAuthorize = path(config, "OAUTH_SERVER_URL") + "authorize";
        final String dauthAuthorize = config.getString("DAUTH_SERVER_URL").trim() + "authorize";
        if (!dauthAuthorize.endsWith(oauthAuthorize)) {
            server.createContext(oauthAuthorize, handler(ex -> StandInServer.redirect(ex,
                    dauthAuthorize + "?" + ex.getRequestURI().getRawQuery())));
        }

        server.createContext(fe + "user/me", handler(ex -> {
            String user = caller(ex, clientId);
            if (user == null) {
                unauthorized(ex);
                return;
            }
            StandInServer.json(ex, 200, JSON.encode(map("id", user, "name", user, "gender", "", "locale", "ja_JP",
                    "providers", map("melvoza", map("id", user, "name", user, "accessToken", token(ex))))));
        }));
        server.createContext(fe + "token/refresh", handler(ex -> {
            String user = caller(ex, clientId);
            if (user == null || !notEmpty(StandInServer.params(ex).get("token"))) {
                unauthorized(ex);
                return;
            }
            Map<String, String> issued = new LinkedHashMap<String, String>();
            for (String pair : SigninRoutes.issue(user).split("&")) {
                issued.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            StandInServer.json(ex, 200, JSON.encode(map("asId", user, "accessToken", issued.get("access_token"),
                    "refreshToken", issued.get("refresh_token"), "expiresIn", issued.get("expires_in"))));
        }));
        server.createContext(fe + "external/", handler(ex -> {
            Map<String, Object> body = JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
            boolean ok = caller(ex, clientId) != null && body.get("body") != null;
            StandInServer.send(ex, 200, "text/plain", String.valueOf(ok).getBytes(StandardCharsets.UTF_8));
        }));
        server.createContext(fe + "logger", handler(ex -> {
            Map<String, Object> body = JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
            synchronized (LOGS) {
                LOGS.addAll((List<?>) body.get("data"));
            }
            StandInServer.send(ex, 200, "text/plain", new byte[0]);
        }));
        server.createContext(fe + "application/verify/", handler(ex -> {
            Map<String, String> params = StandInServer.params(ex);
            String client = ex.getRequestURI().getPath().substring((fe + "application/verify/").length());
            boolean ok = APPS.getOrDefault(client, Set.of()).contains(params.get("identifier") + " " + params.get("signature"));
            StandInServer.send(ex, 200, "text/plain", String.valueOf(ok).getBytes(StandardCharsets.UTF_8));
        }));

        server.createContext(api, handler(ex -> {
            String user = caller(ex, clientId);
            if (user == null) {
                unauthorized(ex);
                return;
            }
            String path = ex.getRequestURI().getPath().substring(api.length());
            boolean post = "POST".equals(ex.getRequestMethod());
            if ("device/tokens".equals(path) && post) {
                Map<String, Object> token = JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
                DEVICE_TOKENS.computeIfAbsent(user, k -> new ArrayList<Map<String, Object>>()).add(token);
                StandInServer.send(ex, 200, "text/plain", String.valueOf(token.get("token")).getBytes(StandardCharsets.UTF_8));
            } else if ("user/settings/push".equals(path)) {
                if (post) {
                    PUSH_SETTINGS.put(user, JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8)));
                }
                Object setting = PUSH_SETTINGS.getOrDefault(user, map("allow", true, "anytime", true,
                        "categories", map("friend", true, "invite", true, "group", true, "message", true, "like", true, "campaign", true),
                        "time", map("start", 0, "end", 0)));
                StandInServer.json(ex, 200, JSON.encode(setting));
            } else {
                StandInServer.json(ex, 404, JSON.encode(map("code", "request.notFound")));
            }
        }));

        server.createContext(internal + "authorizeToken", handler(ex -> {
            String token = StandInServer.params(ex).get("authorization");
            if (!notEmpty(token) || user(token) == null) {
                unauthorized(ex);
                return;
            }
            StandInServer.json(ex, 200, JSON.encode(map("asId", user(token), "scopeList", app.getString("SCOPE").trim(),
                    "clientId", clientId, "clientRole", "app")));
        }));
        server.createContext(internal + "connectList", handler(ex -> {
            String token = StandInServer.params(ex).get("authorization");
            String user = notEmpty(token) ? user(token) : null;
            if (user == null) {
                unauthorized(ex);
                return;
            }
            List<Object> connect = new ArrayList<Object>();
            connect.add(map("provider", "melvoza", "userId", user, "userName", user, "accessToken", token, "tokenSecret", ""));
            for (String provider : SigninRoutes.CONNECTIONS.getOrDefault(user, Set.of())) {
                connect.add(map("provider", provider, "userId", user, "userName", user, "accessToken", "", "tokenSecret", ""));
            }
            StandInServer.json(ex, 200, JSON.encode(map("connect", connect)));
        }));

        if (!config.containsKey("MELVOZA_SP_SERVER_URL")) {
            return;
        }
        String sp = path(config, "MELVOZA_SP_SERVER_URL") + "rpc/";
        server.createContext(sp, handler(ex -> {
            // A game's call: params[0] is the game token, the result names the call and its caller.
            Map<String, Object> request = JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
            String user = SigninRoutes.tokenUser(ex);
            if (ex.getRequestHeaders().getFirst("Authorization") != null && user == null) {
                unauthorized(ex);
                return;
            }
            List<?> params = (List<?>) request.get("params");
            if (params == null || params.isEmpty() || !gameToken(params)) {
                StandInServer.json(ex, 200, JSON.encode(map("id", request.get("id"), "error", map("code", -32602,
                        "message", "invalid game token", "data", ex.getRequestURI().getPath()))));
                return;
            }
            StandInServer.json(ex, 200, JSON.encode(map("id", request.get("id"), "result", map("method", request.get("method"),
                    "params", params.subList(1, params.size()), "melvozaId", user))));
        }));
    }

    /**
     * Whether params[0] is the "uuid:time:HMAC" SolvoriaGameAuthorityClient.createGameToken makes
     * over the other params, the uuid, the time and the solvoriaGame settings' game id and key.
     */
    private static boolean gameToken(List<?> params) throws IOException {
        String[] token = String.valueOf(params.get(0)).split(":", 3);
        if (token.length != 3) {
            return false;
        }
        ResourceBundle game = ResourceBundle.getBundle("solvoriaGame");
        List<Object> signed = new ArrayList<Object>(params.subList(1, params.size()));
        signed.addAll(List.of(token[0], token[1], game.getString("GAME_ID_KEY").trim(), game.getString("GAME_KEY").trim()));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(game.getString("GAME_SECRET").trim().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            for (Object part : signed) {
                mac.update(part == null ? new byte[] {0}
                        : (part instanceof Map ? JSON.encode(part) : String.valueOf(part)).getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(mac.doFinal()).equals(token[2]);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The user the sign-in routes issued an access token to, or null. */
    private static String user(String accessToken) {
        return SigninRoutes.TOKENS.get(accessToken);
    }

    /** The user of "Authorization: OAuth <token>_<client id>", or null. */
    private static String caller(HttpExchange ex, String clientId) {
        String token = token(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return token == null || !auth.endsWith("_" + clientId) ? null : user(token);
    }

    private static String token(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || auth.lastIndexOf('_') <= "OAuth ".length()) {
            return null;
        }
        return auth.substring("OAuth ".length(), auth.lastIndexOf('_'));
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        StandInServer.json(ex, 401, JSON.encode(map("status", 401, "code", "auth.invalidToken", "message", "no valid access token")));
    }

    private static String path(ResourceBundle config, String key) {
        return URI.create(config.getString(key).trim()).getPath();
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private static HttpHandler handler(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                StandInServer.json(ex, 400, JSON.encode(map("code", "request.invalid", "message", String.valueOf(e))));
            }
        };
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
