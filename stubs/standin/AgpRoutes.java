/*
 * Stand-in routes for the guest-play server (GuestPlay: /guest/registerGuest, checkGuest,
 * convertGuestToRegularUser and its pages) and the AGP window's page (GameSetting.AGP_WINDOW_URL).
 * The AGP whitelist, auth and text routes are in GameRoutes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AgpRoutes implements StandInServer.Routes {

    /** Registered guest ids, each with the user id it was converted to ("" while still a guest). */
    public static final Map<String, String> GUESTS = new ConcurrentHashMap<String, String>();

    @Override
    public void register(HttpServer server) {
        server.createContext("/guest/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                StandInServer.send(ex, 200, "text/html; charset=UTF-8",
                        ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = StandInServer.params(ex);
            String guestId = p.getOrDefault("guestId", ""), userId = p.get("userId");
            if (!authorized(ex) || !signed(p)) {
                StandInServer.json(ex, 401, "{}");
                return;
            }
            String status;
            if (path.endsWith("/registerGuest")) {
                status = guestId.isEmpty() || GUESTS.putIfAbsent(guestId, "") != null ? "GUEST_ID_VALID_FAILED" : "GUEST_ID_REGISTER_SUCCESS";
            } else if (!"".equals(GUESTS.get(guestId))) {
                status = "NOT_FOUND_GUEST_ID";
            } else if (path.endsWith("/checkGuest")) {
                status = "GUEST_ID_VALID_SUCCESS";
            } else if (path.endsWith("/convertGuestToRegularUser") && userId != null && !userId.isEmpty()) {
                GUESTS.put(guestId, userId);
                status = "GUEST_ID_VALID_SUCCESS";
            } else {
                status = "GUEST_ID_VALID_FAILED";
            }
            if (status.endsWith("_SUCCESS")) {
                setCookie(ex, "gameAuthId=auth-" + guestId + "; Path=/");
            }
            StandInServer.json(ex, 200, "{\"status\":\"" + status + "\"}");
        });
        server.createContext("/agp/", ex -> StandInServer.send(ex, 200, "text/html; charset=UTF-8",
                ("<html><body><h1>" + ex.getRequestURI().getPath() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Sends "Set-Cookie" spelt so: Android's header map ignores case, the JDK's (which the host's
     * HttpURLConnection is) does not, and the server's Headers would write "Set-cookie".
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(HttpExchange ex, String cookie) {
        try {
            java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            long offset = unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            ((Map<String, List<String>>) unsafe.getObject(ex.getResponseHeaders(), offset)).put("Set-Cookie", List.of(cookie));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Basic credentials, when sent, must name a user. */
    private static boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return true;
        }
        String plain = new String(Base64.getUrlDecoder().decode(auth.substring(auth.indexOf(' ') + 1)), StandardCharsets.UTF_8);
        return plain.indexOf(':') > 0;
    }

    /** A signature, when sent, is the HMAC-SHA256 (API_KEY) of the other values in key order. */
    private static boolean signed(Map<String, String> p) {
        String signature = p.get("signature");
        if (signature == null) {
            return true;
        }
        StringBuilder payload = new StringBuilder();
        for (String key : new java.util.TreeSet<String>(p.keySet())) {
            payload.append("signature".equals(key) ? "" : p.get(key));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ResourceBundle.getBundle("guestplay").getString("API_KEY").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
