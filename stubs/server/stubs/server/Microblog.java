/*
 * Part of the replacement for the app's backend (see StubServer): stand-ins for the microblog APIs
 * the share threads and third-party login call (Sina Weibo, Tencent Weibo, NetEase Weibo, Renren,
 * QQ), which can't be had, and for their sign-in pages. Accounts come from thirdparty_accounts in
 * stubs/data.json; the sign-in page issues a token for one and redirects to the caller's
 * redirect_uri with #access_token=..&expires_in=..&uid=.. as the providers do; every post is stored.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

/**
 * Routes each request by path to a handler for one provider, which looks up the account behind the
 * access token (for NetEase, also an Authorization header) in one token map and answers in that
 * provider's JSON shape; a token is accepted only by endpoints of the provider its account belongs
 * to. The map gains one entry per sign-in. Accepted posts go into the shared posts list, which the
 * Sina timeline reads newest first. NetEase uploads are kept by path, so that a later status
 * quoting the url carries the picture and GET /upload/.. serves it back. Post and upload ids share
 * one counter.
 */
final class Microblog {

    private final Backend backend;
    /** access token -> account (provider, uid, name) */
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<String, Map<String, Object>>();
    /** every post made: provider, uid, text, image, time, id */
    final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
    /** uploaded pictures (NetEase upload.json): url -> {uid, bytes} */
    private final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
    private long nextId = 3500000000L;

    Microblog(Backend backend) {
        this.backend = backend;
        for (Map<String, Object> a : backend.list("thirdparty_accounts")) {
            tokens.put(Backend.str(a.get("token")), a);
        }
    }

    static String providerOfHost(String host) {
        if (host.endsWith("weibo.com")) {
            return "sina";
        }
        if (host.equals("open.t.qq.com")) {
            return "tencent";
        }
        if (host.endsWith("qq.com")) {
            return "qq";
        }
        if (host.endsWith("renren.com")) {
            return "renren";
        }
        if (host.endsWith("163.com")) {
            return "netease";
        }
        return "";
    }

    /** Answers a microblog or sign-in request, or null when the path is none of theirs. */
    Resp handle(Req req) {
        String path = req.path;
        if (path.endsWith("/authorize") || path.endsWith("/authorize.php") || path.equals("/oauth/show")) {
            return authorize(req);
        }
        switch (path) {
            case "/2/statuses/update.json":
            case "/2/statuses/upload.json":
                return Resp.json(sinaPost(req, path.endsWith("upload.json")));
            case "/2/statuses/user_timeline.json":
                return Resp.json(sinaTimeline(req));
            case "/2/users/show.json":
                return Resp.json(sinaUser(req));
            case "/restserver.do":
                return Resp.json(renren(req));
            case "/v2/user/get":
                return Resp.json(renrenUser(req));
            case "/api/t/add":
            case "/api/t/add_pic_url":
                return Resp.json(tencentPost(req));
            case "/api/user/info":
                return Resp.json(tencentUser(req));
            case "/statuses/update.json":
                return Resp.json(neteasePost(req));
            case "/statuses/upload.json":
                return Resp.json(neteaseUpload(req));
            case "/users/show.json":
                return Resp.json(neteaseUser(req));
            case "/user/get_user_info":
                return Resp.json(qqUser(req));
            case "/oauth2/default.html":
            case "/oauth/login_success.html":
                return Resp.html("<html><body><p>授权完成，请返回应用。</p></body></html>");
            default:
                if (path.startsWith("/upload/") && uploads.containsKey(path)) {
                    return Resp.bytes("image/jpeg", (byte[]) uploads.get(path)[1]);
                }
                return null;
        }
    }

    private Map<String, Object> account(String token, String provider) {
        Map<String, Object> a = token == null ? null : tokens.get(token);
        return a != null && Backend.str(a.get("provider")).equals(provider) ? a : null;
    }

    /** The sign-in page: the account named by uid (or the provider's first) approves at once. */
    private Resp authorize(Req req) {
        String provider = providerOfHost(req.host);
        String redirect = req.p("redirect_uri", "");
        Map<String, Object> chosen = null;
        for (Map<String, Object> a : backend.list("thirdparty_accounts")) {
            if (Backend.str(a.get("provider")).equals(provider)
                    && (chosen == null || Backend.str(a.get("uid")).equals(req.p("uid")))) {
                chosen = a;
            }
        }
        if (chosen == null || redirect.isEmpty()) {
            return Resp.html("<html><body><p>授权参数错误</p></body></html>");
        }
        String token = provider + "-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, chosen);
        String uid = Backend.str(chosen.get("uid"));
        // expires_in is only reported here: tokens stay in the map for as long as this object
        // lives, unlike the providers, whose tokens lapse.
        String target = redirect + "#access_token=" + token + "&expires_in=86400&uid=" + uid;
        if (provider.equals("tencent") || provider.equals("qq")) {
            target += "&openid=" + uid + "&openkey=" + token.hashCode();
        }
        if (provider.equals("renren")) {
            target += "&user_id=" + uid;
        }
        Resp r = Resp.html("<html><body><p>" + chosen.get("name") + " 已授权，<a href=\"" + target + "\">返回应用</a></p></body></html>");
        r.code = 302;
        r.location = target;
        return r;
    }

    private Map<String, Object> store(Map<String, Object> account, String text, byte[] image) {
        Map<String, Object> post = Json.obj("id", nextId++, "provider", account.get("provider"), "uid", account.get("uid"),
                "text", text, "image", image == null ? 0 : image.length, "time", System.currentTimeMillis());
        posts.add(post);
        return post;
    }

    private static byte[] firstFile(Req req) {
        return req.files.isEmpty() ? null : req.files.values().iterator().next();
    }

    // ---------------------------------------------------------------- Sina Weibo

    private Map<String, Object> sinaStatus(Map<String, Object> post, Map<String, Object> account) {
        return Json.obj("id", post.get("id"), "idstr", String.valueOf(post.get("id")), "text", post.get("text"),
                "created_at", Backend.fmt(post.get("time")),
                "user", Json.obj("id", account.get("uid"), "screen_name", account.get("name")));
    }

    private Object sinaPost(Req req, boolean withPicture) {
        Map<String, Object> account = account(req.p("access_token"), "sina");
        if (account == null) {
            return Json.obj("error", "invalid_access_token", "error_code", 21332, "request", req.path);
        }
        String text = req.p("status", "").trim();
        if (text.isEmpty()) {
            return Json.obj("error", "content is null!", "error_code", 20008, "request", req.path);
        }
        byte[] pic = firstFile(req);
        if (withPicture && pic == null) {
            return Json.obj("error", "pic is null!", "error_code", 20007, "request", req.path);
        }
        return sinaStatus(store(account, text, pic), account);
    }

    private Object sinaTimeline(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "sina");
        if (account == null) {
            return Json.obj("error", "invalid_access_token", "error_code", 21332, "request", req.path);
        }
        List<Object> out = new ArrayList<Object>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Map<String, Object> p = posts.get(i);
            if (p.get("provider").equals("sina") && p.get("uid").equals(account.get("uid"))) {
                out.add(sinaStatus(p, account));
            }
        }
        return Json.obj("statuses", out, "total_number", out.size());
    }

    private Object sinaUser(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "sina");
        if (account == null) {
            return Json.obj("error", "invalid_access_token", "error_code", 21332, "request", req.path);
        }
        String url = "http://weibo.com/u/" + account.get("uid");
        return Json.obj("id", account.get("uid"), "idstr", account.get("uid"), "screen_name", account.get("name"),
                "name", account.get("name"), "url", url, "profile_image_url", Backend.img("u1"),
                "nick", account.get("name"), "homepage", url, "uid", account.get("uid"));
    }

    // ---------------------------------------------------------------- Renren

    private Object renren(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "renren");
        if (account == null) {
            return Json.obj("error_code", 2002, "error_msg", "invalid access_token");
        }
        String method = req.p("method", "");
        if (method.equals("status.set")) {
            String text = req.p("status", "").trim();
            if (text.isEmpty()) {
                return Json.obj("error_code", 10600, "error_msg", "status is empty");
            }
            store(account, text, null);
            return Json.obj("result", 1);
        }
        if (method.equals("users.getInfo")) {
            List<Object> out = new ArrayList<Object>();
            out.add(Json.obj("uid", account.get("uid"), "name", account.get("name"),
                    "tinyurl", Backend.img("u3"), "headurl", Backend.img("u3")));
            return out;
        }
        return Json.obj("error_code", 3, "error_msg", "unknown method " + method);
    }

    /** Renren API 2.0 user/get: the signed-in account inside response. */
    private Object renrenUser(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "renren");
        if (account == null) {
            return Json.obj("error", Json.obj("code", "invalid_authorization.EXPIRED-TOKEN", "message", "invalid access_token"));
        }
        return Json.obj("response", Json.obj("id", account.get("uid"), "name", account.get("name"),
                "url", "http://www.renren.com/" + account.get("uid")));
    }

    // ---------------------------------------------------------------- Tencent Weibo and QQ

    private Object tencentPost(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "tencent");
        if (account == null || !Backend.str(account.get("uid")).equals(req.p("openid"))) {
            return Json.obj("ret", 3, "msg", "check sign error", "errcode", 36, "data", null);
        }
        String text = req.p("content", "").trim();
        if (text.isEmpty()) {
            return Json.obj("ret", 1, "msg", "content is empty", "errcode", 4, "data", null);
        }
        Map<String, Object> post = store(account, text, null);
        post.put("pic_url", req.p("pic_url", ""));
        return Json.obj("ret", 0, "msg", "ok", "errcode", 0,
                "data", Json.obj("id", String.valueOf(post.get("id")), "time", Backend.num(post.get("time")) / 1000));
    }

    private Object tencentUser(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "tencent");
        if (account == null) {
            return Json.obj("ret", 3, "msg", "check sign error", "errcode", 36, "data", null);
        }
        return Json.obj("ret", 0, "msg", "ok", "errcode", 0, "data", Json.obj("name", account.get("uid"),
                "nick", account.get("name"), "openid", account.get("uid"), "homepage", "http://t.qq.com/" + account.get("uid")));
    }

    private Object qqUser(Req req) {
        Map<String, Object> account = account(req.p("access_token"), "qq");
        if (account == null) {
            return Json.obj("ret", 100016, "msg", "access token check failed");
        }
        return Json.obj("ret", 0, "msg", "", "nickname", account.get("name"), "figureurl", Backend.img("u2"));
    }

    // ---------------------------------------------------------------- NetEase Weibo

    /** The token from an Authorization header ("OAuth2 t", "Bearer t", ...) or a form field. */
    private static String neteaseToken(Req req) {
        String h = req.header("Authorization");
        if (h != null && !h.trim().isEmpty()) {
            String t = h.trim();
            return t.contains(" ") ? t.substring(t.lastIndexOf(' ') + 1) : t;
        }
        return req.p("access_token", req.p("oauth_token"));
    }

    private Object neteasePost(Req req) {
        Map<String, Object> account = account(neteaseToken(req), "netease");
        if (account == null) {
            return Json.obj("error", "授权失败", "error_code", 401, "request", req.path);
        }
        String text = req.p("status", "").trim();
        if (text.isEmpty()) {
            return Json.obj("error", "微博内容不能为空", "error_code", 400, "request", req.path);
        }
        // an uploaded picture goes with the status that carries its url
        byte[] image = null;
        for (Map.Entry<String, Object[]> u : uploads.entrySet()) {
            if (text.contains("https://api.t.163.com" + u.getKey())) {
                image = (byte[]) u.getValue()[1];
            }
        }
        Map<String, Object> post = store(account, text, image);
        return Json.obj("id", String.valueOf(post.get("id")), "text", text, "created_at", Backend.fmt(post.get("time")),
                "user", Json.obj("id", account.get("uid"), "name", account.get("name")));
    }

    private Object neteaseUpload(Req req) {
        Map<String, Object> account = account(neteaseToken(req), "netease");
        if (account == null) {
            return Json.obj("error", "授权失败", "error_code", 401, "request", req.path);
        }
        byte[] pic = firstFile(req);
        if (pic == null) {
            return Json.obj("error", "没有图片", "error_code", 400, "request", req.path);
        }
        String path = "/upload/" + (nextId++) + ".jpg";
        uploads.put(path, new Object[] {account.get("uid"), pic});
        return Json.obj("upload_image_url", "https://api.t.163.com" + path);
    }

    private Object neteaseUser(Req req) {
        Map<String, Object> account = account(neteaseToken(req), "netease");
        if (account == null) {
            return Json.obj("error", "授权失败", "error_code", 401, "request", req.path);
        }
        return Json.obj("id", account.get("uid"), "screen_name", account.get("name"), "name", account.get("name"),
                "url", "http://t.163.com/" + account.get("uid"));
    }
}
