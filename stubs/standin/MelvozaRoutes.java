/*
 * Stand-in: the Melvoza platform servers the older SDK's platform clients call (blog, blog
 * ranking and access summary, emoji favourites, images, mypage, now, profile images, profiles,
 * amember, the maintenance page) and the SNS providers its sns clients sign in to and post to
 * (Melvoza's own OAuth, Facebook, mixi, Twitter's OAuth 1.0a and REST API). Everything is kept
 * in memory and each answer is computed from what was posted before. The maintenance switch
 * (POST /melvoza/maintenance/switch?on=1) is only flipped by a test's own call; while it is on,
 * every platform API answers 503.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MelvozaRoutes implements StandInServer.Routes {

    /** The account every provider's sign-in page logs in as. */
    public static final String LOCAL_USER = "localuser";

    private static final String B = StandInServer.BASE_URL;
    private static final int PAGE = 20;

    private static final Map<String, String> codes = new HashMap<>();          // code -> client_id
    private static final Map<String, String> tokens = new HashMap<>();         // token -> user
    private static final Map<String, String> refreshTokens = new HashMap<>();  // refresh -> user
    private static final List<Map<String, Object>> blog = new ArrayList<>();
    private static final List<Map<String, Object>> themes = new ArrayList<>();
    private static final Map<String, Integer> access = new HashMap<>();        // blog reads per owner
    private static final List<Map<String, Object>> now = new ArrayList<>();
    private static final Map<String, Set<String>> following = new HashMap<>();
    private static final Map<String, Map<String, Object>> nowSettings = new HashMap<>();
    private static final List<Map<String, Object>> profileImages = new ArrayList<>();
    private static final List<Map<String, Object>> feed = new ArrayList<>();
    private static final Map<String, String[]> twitterRequests = new HashMap<>(); // token -> secret, verifier, callback
    private static final List<Map<String, Object>> tweets = new ArrayList<>();
    private static int seq;
    private static boolean maintenance;

    @Override
    public void register(HttpServer server) {
        server.createContext("/melvoza/platform/", guarded(MelvozaRoutes::platform));
        server.createContext("/melvoza/emoji/", guarded(MelvozaRoutes::emoji));
        server.createContext("/melvoza/oauth/", guarded(MelvozaRoutes::melvozaOAuth));
        server.createContext("/melvoza/maintenance/", guarded(MelvozaRoutes::maintenance));
        server.createContext("/sns/facebook/", guarded(MelvozaRoutes::facebook));
        server.createContext("/sns/mixi/", guarded(MelvozaRoutes::mixi));
        server.createContext("/sns/twitter/", guarded(MelvozaRoutes::twitter));
    }

    private static HttpHandler guarded(HttpHandler handler) {
        return ex -> {
            try {
                synchronized (MelvozaRoutes.class) {
                    handler.handle(ex);
                }
            } catch (RuntimeException e) {
                StandInServer.json(ex, 500, JSON.encode(map("error", String.valueOf(e))));
            }
        };
    }

    // ---- Melvoza platform APIs ----

    private static void platform(HttpExchange ex) throws IOException {
        if (maintenance) {
            StandInServer.send(ex, 503, "text/html; charset=UTF-8",
                    "<html><body id=\"maintenance\">maintenance</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = ex.getRequestURI().getPath().substring("/melvoza/platform/api/".length()).replaceAll("/json$", "");
        boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        Map<String, String> p = multipart ? multipart(ex) : StandInServer.params(ex);
        String user = user(ex);
        if (user == null && !path.matches("now/user/get(Follower|Following|EntryList|EntryAndLog|CommentList|NewEntry)|now/talent/.*")) {
            StandInServer.json(ex, 401, JSON.encode(map("status", 401, "code", "auth.invalidToken", "message", "unauthorized")));
            return;
        }
        Object answer = platform(path, p, user);
        if (answer == null) {
            StandInServer.json(ex, 404, JSON.encode(map("error", "not found: " + path)));
        } else {
            StandInServer.json(ex, 200, JSON.encode(answer));
        }
    }

    private static Object platform(String path, Map<String, String> p, String user) {
        switch (path) {
            // blog
            case "blog/postEntry": {
                Map<String, Object> e = map("entryId", id(), "melvozaId", user, "publishDate",
                        p.containsKey("publishDate") ? p.get("publishDate") : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                blog.add(0, copy(p, e, "title", "entryText", "themeId", "publishFlg", "denyComment"));
                return e;
            }
            case "blog/editEntry": {
                Map<String, Object> e = find(blog, "entryId", p.get("entryId"));
                return e == null || !user.equals(e.get("melvozaId")) ? null
                        : copy(p, e, "title", "entryText", "themeId", "publishFlg", "denyComment", "publishDate");
            }
            case "blog/deleteEntry":
                return blog.removeIf(e -> e.get("entryId").equals(p.get("entryId")) && user.equals(e.get("melvozaId"))) ? map() : null;
            case "blog/user/getEntryList": {
                List<Map<String, Object>> mine = filter(blog, e -> user.equals(e.get("melvozaId")));
                int from = 0;
                for (int i = 0; i < mine.size(); i++) {
                    if (mine.get(i).get("entryId").equals(p.get("offset"))) {
                        from = i + 1;
                    }
                }
                List<Map<String, Object>> page = mine.subList(from, Math.min(mine.size(), from + PAGE));
                access.merge(user, page.size(), Integer::sum);
                return map("blogTitle", user + "'s blog", "prevOffset", from == 0 ? null : p.get("offset"),
                        "nextOffset", from + PAGE < mine.size() ? page.get(page.size() - 1).get("entryId") : null,
                        "entryList", wrap("entry", page));
            }
            case "blog/user/getEntry": {
                Map<String, Object> e = find(blog, "entryId", p.get("entryId"));
                if (e != null) {
                    access.merge((String) e.get("melvozaId"), 1, Integer::sum);
                }
                return e == null ? null : map("entry", e);
            }
            case "blog/postTheme": {
                Map<String, Object> t = map("themeId", id(), "themeName", p.get("themeName"), "melvozaId", user);
                themes.add(t);
                return t;
            }
            case "blog/user/getThemeId": {
                List<Map<String, Object>> mine = filter(themes, t -> user.equals(t.get("melvozaId")));
                return map("themeId", mine.isEmpty() ? null : mine.get(0).get("themeId"));
            }
            case "blog/user/getThemeList":
                return map("themeList", wrap("theme", filter(themes, t -> user.equals(t.get("melvozaId")))));
            case "blog/user/getBlogInfo":
                return map("blogInfo", map("melvozaId", user, "blogTitle", user + "'s blog"));
            // blog ranking and access summary
            case "blogRanking/getRanking": {
                String id = p.get("melvozaId");
                Map<String, Integer> counts = new HashMap<>();
                for (Map<String, Object> e : blog) {
                    counts.merge((String) e.get("melvozaId"), 1, Integer::sum);
                }
                int mine = counts.getOrDefault(id, 0);
                long rank = 1 + counts.values().stream().filter(c -> c > mine).count();
                return map("ranking", map("melvozaId", id, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                        "genre1Rank", mine == 0 ? null : String.valueOf(rank), "rankAllowFlg", "1"));
            }
            case "blogAccessAnalyze/getSummary":
                return map("summary", map("melvozaId", p.get("melvozaId"), "endDate", p.get("endDate"), "day", p.get("day"),
                        "accessCount", String.valueOf(access.getOrDefault(p.get("melvozaId"), 0))));
            // images
            case "image/user/registImage":
            case "miscImage/user/registImage": {
                String imageId = id();
                Map<String, Object> r = map("imageId", imageId, "imageUrl", B + "melvoza/platform/img/" + imageId + "_" + p.get("dataFile.size") + ".jpg");
                if (path.startsWith("misc")) {
                    r.put("thumbnailUrl", B + "melvoza/platform/img/" + imageId + "_" + p.get("thumbWidth") + "x" + p.get("thumbHeight") + ".jpg");
                }
                return r;
            }
            // profile images
            case "profile/image/getImages":
                return map("melvozaId", user, "profileImages", wrap("profileImage", filter(profileImages, i -> user.equals(i.get("melvozaId")))));
            case "profile/image/registImage": {
                String pictureId = id();
                Map<String, Object> i = map("pictureId", pictureId, "melvozaId", user, "mainFlag", "0",
                        "imageUrl", B + "melvoza/platform/profile/" + pictureId + "_" + p.get("dataFile.size") + ".jpg");
                profileImages.add(i);
                if ("1".equals(p.get("mainFlag"))) {
                    setMain(user, pictureId);
                }
                return map("melvozaId", user, "profileImage", i);
            }
            case "profile/image/deleteImage":
                return profileImages.removeIf(i -> i.get("pictureId").equals(p.get("pictureId")) && user.equals(i.get("melvozaId")))
                        ? map("melvozaId", user, "pictureId", p.get("pictureId")) : null;
            case "profile/image/changeImage": {
                Map<String, Object> i = setMain(user, p.get("pictureId"));
                return i == null ? null : map("melvozaId", user, "profileImages", i);
            }
            // profiles and amember
            case "profile/user/getLoginUserProfile":
                return map("profile", map("melvozaId", user, "nickname", user));
            case "profile/user/getProfiles": {
                List<Object> list = new ArrayList<>();
                for (String id : p.get("melvozaIds").replaceAll("[\\[\\]]", "").split(",")) {
                    if (!id.isEmpty()) {
                        list.add(map("profile", map("melvozaId", id, "nickname", id)));
                    }
                }
                return map("profiles", list);
            }
            case "amember/user/getOwner": {
                List<Object> owners = new ArrayList<>();
                for (String o : following.getOrDefault(p.get("melvozaId"), Collections.emptySet())) {
                    owners.add(map("owner", map("melvozaId", o)));
                }
                int offset = num(p.get("offset"), 0);
                int limit = num(p.get("limit"), PAGE);
                return map("memberMelvozaId", p.get("melvozaId"), "offset", offset, "limit", limit, "totalCount", owners.size(),
                        "ownerList", owners.subList(Math.min(offset, owners.size()), Math.min(owners.size(), offset + limit)));
            }
            // mypage
            case "mypage/getCheckLists": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> e : filter(blog, e -> followingOf(user).contains(e.get("melvozaId")))) {
                    list.add(map("data", map("targetMelvozaId", e.get("melvozaId"), "targetBlogTitle", e.get("melvozaId") + "'s blog",
                            "targetEntryId", e.get("entryId"), "targetEntryTitle", e.get("title"),
                            "targetEntryUpdateDate", e.get("publishDate"), "amemberLimitFlag", 0)));
                }
                return map("mypage", map("melvozaId", user, "checkList", list));
            }
            case "mypage/getLatestCommentHistryLists": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> r : filter(now, r -> user.equals(r.get("melvozaId")) && r.get("replyEntryId") != null)) {
                    list.add(map("data", map("targetMelvozaId", r.get("replyMelvozaId"), "targetEntryId", r.get("replyEntryId"),
                            "commentPostedDate", r.get("registDateStr"))));
                }
                return map("mypage", map("melvozaId", user, "latestCommentHistryList", list));
            }
            default:
                return path.startsWith("now/") ? now(path.substring(4), p, user) : null;
        }
    }

    private static Object now(String path, Map<String, String> p, String user) {
        String target = p.get("melvozaId");
        switch (path) {
            case "postNow":
            case "postReply": {
                Map<String, Object> e = map("melvozaId", user, "entryId", id(), "entryText", p.get("entryText"),
                        "registDateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                        "entryDeviceStatus", p.get("entryDevice"), "denyReplyFlag", setting(user, "denyReply"));
                if (path.equals("postReply")) {
                    e.put("replyMelvozaId", target);
                    e.put("replyEntryId", p.get("replyEntryId"));
                }
                if (p.get("imageId") != null && !p.get("imageId").isEmpty()) {
                    e.put("originalImageUrl", B + "melvoza/platform/img/" + p.get("imageId") + ".jpg");
                }
                now.add(0, e);
                return map("entryId", e.get("entryId"));
            }
            case "deleteNow":
                return now.removeIf(e -> e.get("entryId").equals(p.get("entryId")) && user.equals(e.get("melvozaId"))) ? map() : null;
            case "follow":
                followingOf(user).add(target);
                return map();
            case "unfollow":
                followingOf(user).remove(target);
                return map();
            case "rejectFollow":
                followingOf(target).remove(user);
                return map();
            case "user/getFollower":
            case "user/getFollowerAndFlag":
            case "user/getFollowing":
            case "user/getFollowingAndFlag": {
                List<String> ids = new ArrayList<>();
                if (path.contains("Follower")) {
                    following.forEach((who, set) -> {
                        if (set.contains(target)) {
                            ids.add(who);
                        }
                    });
                } else {
                    ids.addAll(followingOf(target));
                }
                List<Object> list = new ArrayList<>();
                for (String id : ids) {
                    list.add(path.endsWith("AndFlag")
                            ? map("nowUser", map("melvozaId", id, "isFollowingFlag", followingOf(user).contains(id) ? "1" : "0"))
                            : map("melvozaId", id));
                }
                int offset = num(p.get("offset"), 0);
                return map("totalCount", list.size(), "followersList",
                        list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + num(p.get("limit"), PAGE))));
            }
            case "user/getUser": {
                Map<String, Object> u = map("melvozaId", target, "followingCount", followingOf(target).size(),
                        "followersCount", following.values().stream().filter(s -> s.contains(target)).count(),
                        "isFollowingFlag", followingOf(user).contains(target) ? "1" : "0",
                        "isFollowedFlag", followingOf(target).contains(user) ? "1" : "0");
                u.putAll(nowSettings.getOrDefault(target, map()));
                return map("nowUser", u);
            }
            case "user/getTimelineList":
                return entries(p, e -> user.equals(e.get("melvozaId")) || followingOf(user).contains(e.get("melvozaId")));
            case "user/getEntryList":
                return entries(p, e -> target.equals(e.get("melvozaId")));
            case "user/getReplyList":
                return entries(p, e -> user.equals(e.get("replyMelvozaId")));
            case "user/getEntryAndLog":
            case "user/getCommentList":
                return entries(p, e -> p.get("entryId").equals(path.endsWith("Log") ? e.get("entryId") : null)
                        || p.get("entryId").equals(e.get("replyEntryId")));
            case "talent/getEntryList":
                return entries(p, e -> true);
            case "user/getNewEntry": {
                List<Map<String, Object>> list = filter(now, e -> target.equals(e.get("melvozaId")));
                return map("entry", list.isEmpty() ? null : list.get(0));
            }
            case "user/hasNewFollower":
                return map("hasNewFollower", following.values().stream().anyMatch(s -> s.contains(user)) ? "1" : "0");
            case "user/getNewReplyCount":
                return map("newReplyCount", String.valueOf(filter(now, e -> user.equals(e.get("replyMelvozaId"))).size()));
            default:
                if (path.startsWith("setting")) {
                    Map<String, Object> s = nowSettings.computeIfAbsent(user, k -> map());
                    for (String key : new String[] {"mailStatus", "denyReply", "privateReply", "newEntryDisp", "blogUp"}) {
                        if (p.containsKey(key)) {
                            s.put(key.equals("mailStatus") ? key : key + "Flag", p.get(key));
                        }
                    }
                    return map();
                }
                return null;
        }
    }

    private static Map<String, Object> entries(Map<String, String> p, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> list = filter(now, which);
        int from = num(p.get("offset"), 0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("entryId").equals(p.get("lastEntryId"))) {
                from = i + 1;
            }
        }
        from = Math.min(from, list.size());
        return map("totalCount", list.size(), "entryList", wrap("entry", list.subList(from, Math.min(list.size(), from + num(p.get("limit"), PAGE)))));
    }

    private static Object setting(String user, String key) {
        return nowSettings.getOrDefault(user, map()).get(key + "Flag");
    }

    private static Set<String> followingOf(String user) {
        return following.computeIfAbsent(String.valueOf(user), k -> new LinkedHashSet<>());
    }

    private static Map<String, Object> setMain(String user, String pictureId) {
        Map<String, Object> main = null;
        for (Map<String, Object> i : filter(profileImages, i -> user.equals(i.get("melvozaId")))) {
            boolean hit = i.get("pictureId").equals(pictureId);
            i.put("mainFlag", hit ? "1" : "0");
            main = hit ? i : main;
        }
        return main;
    }

    private static void emoji(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        if (user(ex) == null) {
            StandInServer.json(ex, 401, "{}");
            return;
        }
        int page = num(p.get("page"), 1);
        int size = num(p.get("size"), PAGE);
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < page * size; i++) {
            data.add(map("emojiId", p.get("melvozaId") + "-" + i, "emojiUrl", B + "melvoza/emoji/img/" + i + ".gif"));
        }
        StandInServer.send(ex, 200, "text/javascript; charset=UTF-8",
                ("callback(" + JSON.encode(map("data", data)) + ")").getBytes(StandardCharsets.UTF_8));
    }

    private static void maintenance(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith("/switch")) {
            maintenance = "1".equals(StandInServer.params(ex).get("on"));
            StandInServer.json(ex, 200, JSON.encode(map("maintenance", maintenance)));
        } else {
            html(ex, maintenance ? "メンテナンス中です" : "メンテナンスは終了しました");
        }
    }

    // ---- OAuth 2.0 providers: Melvoza (code), mixi (code), Facebook (implicit token) ----

    private static void melvozaOAuth(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/authorize")) {
            authorizeCode(ex, B + "melvoza/oauth/static/connect_authorize_success.html");
        } else if (path.endsWith("/token")) {
            token(ex);
        } else {
            html(ex, "authorized");
        }
    }

    private static void mixi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/connect_authorize.pl")) {
            authorizeCode(ex, B + "sns/mixi/connect_success");
        } else if (path.endsWith("/2/token")) {
            token(ex);
        } else {
            html(ex, "authorized");
        }
    }

    /** Signs LOCAL_USER in and sends the browser to the client's registered redirect with a code. */
    private static void authorizeCode(HttpExchange ex, String redirect) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        // A real mixi authorize endpoint shows a login and consent page, checks redirect_uri, and
        // sends the state parameter back. This stub signs LOCAL_USER in at once, ignores
        // redirect_uri and state, and always redirects to its own fixed success page.
        if (p.get("client_id") == null || !"code".equals(p.get("response_type"))) {
            StandInServer.redirect(ex, redirect + "?error=invalid_request");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, p.get("client_id"));
        StandInServer.redirect(ex, redirect + "?code=" + code);
    }

    private static void token(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String user = null;
        if ("authorization_code".equals(p.get("grant_type"))) {
            String client = codes.remove(String.valueOf(p.get("code")));
            // mixi compares client_secret with the registered secret and also checks redirect_uri.
            // This stub accepts any non-null secret and never reads redirect_uri. Its codes never
            // expire, and each can be used once, because it is removed from codes here.
            user = client != null && client.equals(p.get("client_id")) && p.get("client_secret") != null ? LOCAL_USER : null;
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            user = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
        }
        if (user == null) {
            StandInServer.json(ex, 401, JSON.encode(map("error", "invalid_grant")));
            return;
        }
        String refresh = issue(user);
        refreshTokens.put(refresh, user);
        // The expires_in of 3600 is a fixed value. Nothing in this stub ever expires an access or
        // refresh token.
        StandInServer.json(ex, 200, JSON.encode(map("access_token", issue(user), "refresh_token", refresh, "expires_in", 3600)));
    }

    private static void facebook(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        if (path.endsWith("/dialog/oauth")) {
            // Facebook's login dialog shows a sign-in and permission page and refuses a client_id
            // or redirect_uri the app has not registered; this stub redirects at once with a new
            // token for LOCAL_USER, whatever client_id or redirect_uri is sent. The token never
            // expires here, though expires_in says otherwise.
            StandInServer.redirect(ex, p.get("redirect_uri") + "#access_token=" + issue(LOCAL_USER) + "&expires_in=5183999");
        } else if (path.endsWith("/oauth/access_token")) {
            // Facebook's token exchange also needs grant_type=fb_exchange_token, client_id and
            // client_secret. This stub only checks that fb_exchange_token is a token it issued,
            // and ignores the other parameters.
            String user = tokens.get(String.valueOf(p.get("fb_exchange_token")));
            if (user == null) {
                StandInServer.json(ex, 400, JSON.encode(map("error", "invalid fb_exchange_token")));
            } else {
                StandInServer.send(ex, 200, "text/plain", ("access_token=" + issue(user) + "&expires=5183999").getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/sns/facebook/graph/me")) {
            String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            // Facebook's Graph API also takes the token as an access_token query parameter. This
            // stub reads it only from the Authorization header, so a query-string token gets 401
            // here.
            String user = tokens.get(header.replaceFirst("^OAuth ", ""));
            if (user == null) {
                StandInServer.json(ex, 401, JSON.encode(map("error", map("type", "OAuthException"))));
            } else if (path.endsWith("/feed") && "POST".equals(ex.getRequestMethod())) {
                Map<String, Object> post = copy(p, map("id", user + "_" + id(), "from", user), "message", "link", "picture");
                feed.add(0, post);
                StandInServer.json(ex, 200, JSON.encode(map("id", post.get("id"))));
            } else {
                StandInServer.json(ex, 200, JSON.encode(path.endsWith("/feed")
                        ? map("data", filter(feed, f -> user.equals(f.get("from")))) : map("id", user)));
            }
        } else {
            html(ex, "Success");
        }
    }

    // ---- Twitter: OAuth 1.0a and the REST API twitter4j 2.2.6 calls ----

    private static void twitter(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/sns/twitter/".length());
        Map<String, String> oauth = oauthHeader(ex);
        Map<String, String> p = StandInServer.params(ex);
        for (Map.Entry<String, String> e : p.entrySet()) {
            oauth.putIfAbsent(e.getKey(), e.getValue());
        }
        if (path.equals("oauth/request_token")) {
            // Twitter checks the OAuth 1.0a signature, timestamp and nonce on every request. This
            // stub only checks that a consumer key is present, and ignores oauth_signature here,
            // at oauth/access_token and on the 1/ endpoints.
            if (oauth.get("oauth_consumer_key") == null) {
                StandInServer.json(ex, 401, "{}");
                return;
            }
            String token = issue(null);
            String secret = UUID.randomUUID().toString();
            twitterRequests.put(token, new String[] {secret, UUID.randomUUID().toString().substring(0, 7), oauth.get("oauth_callback")});
            form(ex, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/authorize") || path.equals("oauth/authenticate")) {
            String[] request = twitterRequests.get(String.valueOf(p.get("oauth_token")));
            if (request == null) {
                html(ex, "invalid request token");
            } else if ("oob".equals(request[2])) {
                // Twitter shows a PIN made only of digits for out-of-band sign-in. Here the
                // verifier is the first seven hex characters of a random UUID.
                html(ex, "<code>" + request[1] + "</code>");
            } else {
                // Without an oauth_callback the client's registered callback is used.
                String callback = request[2] == null ? B + "sns/twitter/callback" : request[2];
                StandInServer.redirect(ex, callback + (callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + request[1]);
            }
        } else if (path.equals("oauth/access_token")) {
            String[] request = twitterRequests.get(String.valueOf(oauth.get("oauth_token")));
            if (request == null || !request[1].equals(oauth.get("oauth_verifier"))) {
                StandInServer.json(ex, 401, "{}");
                return;
            }
            twitterRequests.remove(oauth.get("oauth_token"));
            // Twitter's access token and user_id belong to whichever account signed in. Here every
            // token maps to LOCAL_USER, and user_id is always 1.
            String token = "1-" + issue(null); // Twitter's access tokens start with the user id
            tokens.put(token, LOCAL_USER);
            form(ex, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=1&screen_name=" + LOCAL_USER);
        } else if (path.startsWith("1/")) {
            String user = tokens.get(String.valueOf(oauth.get("oauth_token")));
            if (user == null) {
                StandInServer.json(ex, 401, JSON.encode(map("error", "Could not authenticate you.")));
            } else if (path.equals("1/statuses/update.json")) {
                // Twitter rejects a status that repeats the previous one or is over the length
                // limit. This stub stores any text, including a missing status.
                Map<String, Object> status = map("id", Long.parseLong(id()), "text", p.get("status"), "screen_name", user,
                        "created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).format(new Date()));
                tweets.add(0, status);
                StandInServer.json(ex, 200, JSON.encode(status));
            } else if (path.equals("1/account/verify_credentials.json")) {
                // Twitter returns the account's real id and its creation date. This stub always
                // answers with id 1 and the current time as created_at.
                StandInServer.json(ex, 200, JSON.encode(map("id", 1, "screen_name", user, "name", user,
                        "created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).format(new Date()))));
            } else if (path.equals("1/statuses/user_timeline.json")) {
                StandInServer.json(ex, 200, JSON.encode(filter(tweets, t -> user.equals(t.get("screen_name")))));
            } else {
                StandInServer.json(ex, 404, "{}");
            }
        } else {
            html(ex, "authorized");
        }
    }

    private static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                map.put(m.group(1), java.net.URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ---- helpers ----

    /**
     * The user an "Authorization: OAuth token[_clientId]" header stands for: the one a provider
     * token was issued to, else the one the sign-in routes issued the platform's token to, else null.
     */
    private static String user(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ") || header.length() == 6) {
            return null;
        }
        String token = header.substring(6).trim();
        String plain = token.contains("_") ? token.substring(0, token.lastIndexOf('_')) : token;
        String user = tokens.containsKey(token) ? tokens.get(token) : tokens.get(plain);
        return user != null ? user : SigninRoutes.tokenUser(ex);
    }

    private static String issue(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (user != null) {
            tokens.put(token, user);
        }
        return token;
    }

    /** The text fields of a multipart body, and "<part>.size" for each file part. */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String body = new String(StandInServer.body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || split < name.start()) {
                continue;
            }
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (part.substring(0, split).contains("filename=")) {
                map.put(name.group(1) + ".size", String.valueOf(value.length()));
            } else {
                map.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String id() {
        return String.valueOf(++seq);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> copy(Map<String, String> from, Map<String, Object> to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        List<Map<String, Object>> hits = filter(list, m -> m.get(key).equals(value));
        return hits.isEmpty() ? null : hits.get(0);
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (which.test(m)) {
                hits.add(m);
            }
        }
        return hits;
    }

    /** The list form the SDK's convertMapListToFlatList reads: each item under one key. */
    private static List<Object> wrap(String key, List<Map<String, Object>> items) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : items) {
            list.add(map(key, item));
        }
        return list;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        StandInServer.send(ex, 200, "text/html; charset=UTF-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void form(HttpExchange ex, String body) throws IOException {
        StandInServer.send(ex, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }
}
