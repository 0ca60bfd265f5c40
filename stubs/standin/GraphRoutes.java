/*
 * Stand-in: the platform's graph API (API_SERVER_URL graph/...): users, connections, friends,
 * groups, applications, status, albums, photos, pictures and likes. The caller is the user of
 * the access token in "Authorization: OAuth <token>_<clientId>" (the one SigninRoutes issued it
 * to); a request without one, or with one it never issued, is refused. Albums, photos, pictures
 * and likes are kept from what was posted, and pictures never posted are drawn at the asked size.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.arnx.jsonic.JSON;

public final class GraphRoutes implements StandInServer.Routes {

    static final String PATH = "/api/graph/";

    private static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<String, Map<String, Object>>();
    private static final Map<String, Set<String>> APPS = new LinkedHashMap<String, Set<String>>();
    private static final Map<String, Map<String, Object>> OBJECTS = new LinkedHashMap<String, Map<String, Object>>();
    private static final Map<String, byte[]> PICTURES = new LinkedHashMap<String, byte[]>();
    private static final Map<String, Set<String>> LIKES = new LinkedHashMap<String, Set<String>>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Override
    public void register(HttpServer server) {
        server.createContext(PATH, ex -> {
            synchronized (GraphRoutes.class) {
                try {
                    handle(ex);
                } catch (RuntimeException e) {
                    StandInServer.json(ex, 400, JSON.encode(error("request.invalid", String.valueOf(e))));
                }
            }
        });
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, Object> me = caller(ex);
        if (me == null) {
            StandInServer.json(ex, 401, JSON.encode(error("auth.invalidToken", "no valid access token")));
            return;
        }
        String[] seg = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
        String id = "me".equals(seg[0]) ? (String) me.get("id") : seg[0];
        String edge = seg.length > 1 ? seg[1] : null;
        String target = seg.length > 2 ? seg[2] : null;
        String method = ex.getRequestMethod();
        Map<String, String> q = StandInServer.params(ex);

        if (edge == null) {
            Map<String, Object> obj = USERS.containsKey(id) ? USERS.get(id) : OBJECTS.get(id);
            if (obj == null) {
                StandInServer.json(ex, 404, JSON.encode(error("object.notFound", id)));
            } else if ("GET".equals(method)) {
                StandInServer.json(ex, 200, JSON.encode(obj));
            } else if ("POST".equals(method) && OBJECTS.containsKey(id)) {
                obj.putAll(jsonBody(ex));
                obj.put("time", time(((Map<?, ?>) obj.get("time")).get("create")));
                obj.put("changes", changes(((Map<?, ?>) obj.get("changes")).get("create"), me));
                StandInServer.json(ex, 200, "true");
            } else if ("DELETE".equals(method) && OBJECTS.containsKey(id)) {
                OBJECTS.remove(id);
                PICTURES.remove(id);
                StandInServer.json(ex, 200, "true");
            } else {
                StandInServer.json(ex, 405, JSON.encode(error("method.notAllowed", method)));
            }
            return;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        switch (edge) {
            case "connections":
            case "friends":
            case "mutualFriends":
                String other = "mutualFriends".equals(edge) ? target : null;
                for (Map<String, Object> u : USERS.values()) {
                    Set<String> shared = shared(id, (String) u.get("id"));
                    if (other != null) {
                        shared.retainAll(APPS.get(other) == null ? Set.of() : APPS.get(other));
                    }
                    if (q.containsKey("appId")) {
                        shared.retainAll(Set.of(q.get("appId")));
                    }
                    if (u.get("id").equals(id) || u.get("id").equals(other) || shared.isEmpty()
                            || (other == null && target != null && !u.get("id").equals(target))) {
                        continue;
                    }
                    if ("connections".equals(edge)) {
                        List<Object> apps = new ArrayList<Object>();
                        for (String app : shared) {
                            apps.add(map("id", app, "name", app, "connectedDate", ((Map<?, ?>) u.get("time")).get("create")));
                        }
                        list.add(map("id", u.get("id"), "name", u.get("name"), "applications", map("data", apps)));
                    } else {
                        list.add(u);
                    }
                }
                break;
            case "applications":
            case "mutualApplications":
                Set<String> apps = shared(id, "mutualApplications".equals(edge) ? target : id);
                for (String app : apps) {
                    boolean wanted = "applications".equals(edge) && target != null ? app.equals(target) : true;
                    if (wanted && !"community".equals(q.get("category"))) {
                        list.add(map("id", app, "name", app));
                    }
                }
                break;
            case "status":
                StandInServer.json(ex, 200, JSON.encode(map("data", List.of(map("verifiedEmail", true,
                        "verified", true, "withdrawal", !USERS.containsKey(id), "online", USERS.containsKey(id))))));
                return;
            case "groups":
            case "mutualGroups":
            case "blockList":
                break; // nothing in the API creates groups or blocks
            case "albums":
                if ("POST".equals(method)) {
                    Map<String, Object> album = jsonBody(ex);
                    album.put("id", "a" + SEQ.incrementAndGet());
                    created(album, me);
                    StandInServer.json(ex, 200, JSON.encode(map("id", album.get("id"))));
                    return;
                }
                for (Map<String, Object> o : OBJECTS.values()) {
                    if (id.equals(o.get("owner")) && ((String) o.get("id")).startsWith("a")
                            && (!q.containsKey("type") || q.get("type").equals(o.get("type")))) {
                        list.add(o);
                    }
                }
                break;
            case "photos":
                boolean inAlbum = OBJECTS.containsKey(id);
                if ("POST".equals(method)) {
                    Map<String, Object> parts = new LinkedHashMap<String, Object>(q);
                    parts.putAll(multipart(ex));
                    String pid = "p" + SEQ.incrementAndGet();
                    Map<String, Object> photo = map("id", pid, "albumId", inAlbum ? id : q.get("album"),
                            "name", parts.get("name"), "description", parts.get("message"), "link", parts.get("link"),
                            "authKey", Integer.toHexString(pid.hashCode()), "url", StandInServer.BASE_URL + PATH.substring(1) + pid + "/picture");
                    created(photo, me);
                    PICTURES.put(pid, (byte[]) parts.get("file"));
                    StandInServer.json(ex, 200, JSON.encode(map("id", pid)));
                    return;
                }
                for (Map<String, Object> o : OBJECTS.values()) {
                    if (((String) o.get("id")).startsWith("p") && (inAlbum ? id.equals(o.get("albumId"))
                            : id.equals(o.get("owner")) && (!q.containsKey("album") || q.get("album").equals(o.get("albumId"))))) {
                        list.add(o);
                    }
                }
                break;
            case "picture":
                picture(ex, method, id, q);
                return;
            case "likes":
                Set<String> likers = LIKES.computeIfAbsent(id, k -> new LinkedHashSet<String>());
                if (!"GET".equals(method)) {
                    boolean changed = "PUT".equals(method) ? likers.add((String) me.get("id")) : likers.remove(me.get("id"));
                    StandInServer.json(ex, 200, String.valueOf(changed));
                    return;
                }
                for (String liker : likers) {
                    list.add(USERS.get(liker));
                }
                break;
            default:
                StandInServer.json(ex, 404, JSON.encode(error("edge.notFound", edge)));
                return;
        }
        page(ex, list, q);
    }

    private static void picture(HttpExchange ex, String method, String id, Map<String, String> q) throws IOException {
        if ("DELETE".equals(method)) {
            StandInServer.json(ex, 200, String.valueOf(PICTURES.remove(id) != null));
        } else if ("POST".equals(method)) {
            String name = q.get("photoId");
            if (name != null) {
                PICTURES.put(id, PICTURES.get(name));
            } else {
                Map<String, Object> parts = multipart(ex);
                name = (String) parts.get("name");
                PICTURES.put(id, (byte[]) parts.get("file"));
            }
            StandInServer.json(ex, 200, JSON.encode(map("id", "pic" + SEQ.incrementAndGet(), "name", name)));
        } else if (PICTURES.get(id) != null) {
            StandInServer.send(ex, 200, "image/png", PICTURES.get(id));
        } else {
            // never posted: a square in a colour taken from the object id, at the asked size
            int w = Integer.parseInt(q.getOrDefault("width", q.getOrDefault("size", "100")));
            int h = Integer.parseInt(q.getOrDefault("height", q.getOrDefault("size", "100")));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    image.setRGB(x, y, id.hashCode() & 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            StandInServer.send(ex, 200, "image/png", out.toByteArray());
        }
    }

    /** The user the sign-in routes issued the access token to, made known on first sight; else null. */
    private static Map<String, Object> caller(HttpExchange ex) {
        String id = SigninRoutes.tokenUser(ex);
        if (id == null) {
            return null;
        }
        String token = ex.getRequestHeaders().getFirst("Authorization").substring("OAuth ".length());
        int sep = token.lastIndexOf('_');
        String clientId = sep > 0 ? token.substring(sep + 1) : null;
        Map<String, Object> user = USERS.get(id);
        if (user == null) {
            long now = System.currentTimeMillis();
            user = map("id", id, "name", id, "locale", "ja_JP", "location", map("country", "JP"),
                    "link", StandInServer.BASE_URL + "profile/" + id, "time", time(now));
            USERS.put(id, user);
            APPS.put(id, new LinkedHashSet<String>());
        }
        if (clientId != null) {
            APPS.get(id).add(clientId);
            user.put("via", map("id", clientId, "name", clientId));
        }
        return user;
    }

    private static Set<String> shared(String a, String b) {
        Set<String> set = new LinkedHashSet<String>(APPS.getOrDefault(a, Set.of()));
        set.retainAll(APPS.getOrDefault(b, Set.of()));
        return set;
    }

    private static void created(Map<String, Object> obj, Map<String, Object> me) {
        obj.put("owner", me.get("id"));
        obj.put("time", time(System.currentTimeMillis()));
        obj.put("via", me.get("via"));
        obj.put("changes", changes(map("id", me.get("id"), "name", me.get("name")), me));
        OBJECTS.put((String) obj.get("id"), obj);
    }

    private static Map<String, Object> time(Object create) {
        return map("create", create, "update", System.currentTimeMillis());
    }

    private static Map<String, Object> changes(Object create, Map<String, Object> me) {
        return map("create", create, "update", map("id", me.get("id"), "name", me.get("name")));
    }

    private static void page(HttpExchange ex, List<Map<String, Object>> list, Map<String, String> q) throws IOException {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(Math.max(list.size(), 1))));
        String url = StandInServer.BASE_URL + ex.getRequestURI().getPath().substring(1) + "?limit=" + limit + "&offset=";
        Map<String, Object> paging = map("next", offset + limit < list.size() ? url + (offset + limit) : null,
                "previous", offset > 0 ? url + Math.max(0, offset - limit) : null);
        List<Map<String, Object>> data = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
        StandInServer.json(ex, 200, JSON.encode(map("data", data, "paging", paging)));
    }

    private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
        Map<String, Object> body = JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        body.keySet().retainAll(Arrays.asList("albumType", "description", "name", "privacy", "type", "albumId", "link"));
        return body;
    }

    /** multipart/form-data: text parts as strings, file parts as bytes. */
    private static Map<String, Object> multipart(HttpExchange ex) throws IOException {
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StandInServer.body(ex);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0) {
                break;
            }
            String headers = text.substring(at, head);
            int n = headers.indexOf("name=\"") + "name=\"".length();
            String name = headers.substring(n, headers.indexOf('"', n));
            byte[] value = Arrays.copyOfRange(body, head + 4, next - 2);
            parts.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        return parts;
    }

    private static Map<String, Object> error(String code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
