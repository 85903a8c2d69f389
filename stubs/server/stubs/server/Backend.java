/*
 * Part of the replacement for the app's backend (see StubServer): the app's own endpoints
 * (/api.php by m and a, search, hot words, passport, update check, images and files), served from
 * stubs/data.json and the state posted while the server runs.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

@SuppressWarnings("unchecked")
final class Backend {

    static final String IMG = "http://att.welnetro.com/img/";
    static final String SHELF = "http://www1.appshelf.example/api.php?";
    static final String FILES = "http://appserver.example/download/";

    final Map<String, Object> data;
    final long startMillis = System.currentTimeMillis();
    /** hduser token -> {user, device} */
    final Map<String, Map<String, Object>> sessions = new LinkedHashMap<String, Map<String, Object>>();
    long nextId = 100000;

    Backend(String json) {
        data = (Map<String, Object>) Json.parse(json);
        for (String key : Arrays.asList("baikes", "articles", "follows", "questions", "answers", "comments")) {
            for (Map<String, Object> row : list(key)) {
                for (String f : Arrays.asList("time", "create_date")) {
                    if (row.get(f) instanceof String) {
                        row.put(f, toMillis((String) row.get(f)));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- data helpers

    List<Map<String, Object>> list(String key) {
        Object v = data.get(key);
        if (v == null) {
            v = new ArrayList<Object>();
            data.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String && !((String) o).isEmpty()) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    Map<String, Object> byId(String key, long id) {
        for (Map<String, Object> row : list(key)) {
            if (num(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    long toMillis(String t) {
        if (t.startsWith("-")) {
            long n = Long.parseLong(t.substring(1, t.length() - 1));
            char u = t.charAt(t.length() - 1);
            long unit = u == 'd' ? 86400000L : u == 'h' ? 3600000L : 60000L;
            return startMillis - n * unit;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + t);
        }
    }

    static String fmt(Object millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(millis)));
    }

    static String img(Object name) {
        return name == null || str(name).isEmpty() ? "" : IMG + name + ".png";
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static Map<String, Object> ok(Object value) {
        return Json.obj("status", 1, "msg", "", "value", value);
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("status", 0, "msg", msg);
    }

    static <T> List<T> page(List<T> all, long page, long count) {
        if (count <= 0) {
            count = 10;
        }
        if (page < 1) {
            page = 1;
        }
        return slice(all, (page - 1) * count, count);
    }

    static <T> List<T> slice(List<T> all, long start, long limit) {
        int from = (int) Math.min(Math.max(start, 0), all.size());
        int to = (int) Math.min(from + Math.max(limit, 0), all.size());
        return new ArrayList<T>(all.subList(from, to));
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<Long>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(num(s.trim()));
                }
            }
        }
        return out;
    }

    static Comparator<Map<String, Object>> newestFirst(String field) {
        return (a, b) -> Long.compare(num(b.get(field)), num(a.get(field)));
    }

    Map<String, Object> user(long id) {
        return byId("users", id);
    }

    /** Nick of a row's author: the user's nick, or a guest name made from the device id. */
    String authorNick(Map<String, Object> row) {
        Map<String, Object> u = row.get("user") == null ? null : user(num(row.get("user")));
        if (u != null) {
            return str(u.get("nick"));
        }
        String sid = str(row.get("sid"));
        return "网友" + (sid.length() > 4 ? sid.substring(sid.length() - 4) : sid);
    }

    // ---------------------------------------------------------------- dispatch

    Resp handle(Req req) {
        String path = req.path;
        if (path.equals("/api.php")) {
            return api(req);
        }
        if (path.startsWith("/j/baike/") || path.startsWith("/j/wenzhang/")) {
            return search(req);
        }
        if (path.equals("/bk/xiaobaike/hotsearch/hotsearch.json")) {
            return hotsearch();
        }
        if (path.startsWith("/mobile/")) {
            return passport(req, path.substring("/mobile/".length()));
        }
        if (path.equals("/appconnect.do")) {
            return Resp.json(appconnect(req));
        }
        if (path.startsWith("/download/")) {
            return download(path.substring("/download/".length()));
        }
        if (path.startsWith("/img/")) {
            return image(path.substring("/img/".length()));
        }
        if (path.equals("/qzoneLogin.do") || path.endsWith("/callback")) {
            return Resp.html("<html><body><p>登录完成，请返回应用。</p></body></html>");
        }
        return Resp.json(fail("没有这个接口：" + path));
    }

    Resp api(Req req) {
        String m = req.p("m", "");
        String a = req.p("a", "");
        if (m.equals("article") && a.equals("view2")) {
            return articlePage(req);
        }
        Object out;
        switch (m + "/" + a) {
            case "baike_apple/following_baike_trends_by_uid":
                out = trends(followedIds(req), req.n("lasttime", 0), req.n("page", 1), req.n("count", 10));
                break;
            case "baike_apple/following_baike_trends_by_baikeids":
                out = trends(ids(req.p("baikeids")), req.n("lasttime", 0), req.n("page", 1), req.n("count", 10));
                break;
            case "baike_apple/baike_trends_count_by_uid":
                out = ok(Json.obj("total", newsCount(followedIds(req), req.n("lasttime", 0))));
                break;
            case "baike_apple/baike_trends_count_by_baikeids":
                out = ok(Json.obj("total", newsCount(ids(req.p("baikeids")), req.n("lasttime", 0))));
                break;
            case "baike_apple/attention_count":
                out = attentionCount(req);
                break;
            case "baike_apple/next_attentions":
                out = nextAttentions(req);
                break;
            case "baike_apple/asked_questions":
                out = personalQuestions(req, "expert");
                break;
            case "baike_apple/questions":
                out = personalQuestions(req, "user");
                break;
            case "baike_apple/answers":
                out = personalAnswers(req);
                break;
            case "baike/get_attention":
                out = getAttention(req);
                break;
            case "baike/baike_key_factor_statistics":
                out = baikeStats(req);
                break;
            case "baike/baike_intro":
                out = baikeIntro(req);
                break;
            case "attention/is_attented":
                out = isAttented(req);
                break;
            case "attention/is_attented_by_objectid":
                out = isAttentedByIds(req);
                break;
            case "attention/add":
                out = attentionAdd(req);
                break;
            case "attention/remove":
                out = attentionRemove(req);
                break;
            case "expert/expert_list":
                out = expertList(req);
                break;
            case "expert/following_expert_list_by_uid":
                out = followingExperts(page(followedIds(req), req.n("page", 1), req.n("count", 10)));
                break;
            case "expert/following_expert_list_by_baikeids":
                out = followingExperts(page(ids(req.p("baikeids")), req.n("page", 1), req.n("count", 10)));
                break;
            case "category/list":
                out = categoryList(req);
                break;
            case "article/list":
            case "article/hot_article_list":
            case "article/new":
                out = articleList(req, a);
                break;
            case "ask/question_list":
            case "ask/tag_question_list":
                out = questionList(req, a);
                break;
            case "ask/qa_info":
                out = qaInfo(req);
                break;
            case "ask/answered_list":
                out = answeredList(req);
                break;
            case "ask/answer_comment_list":
                out = commentList(req);
                break;
            case "ask/question_add":
                out = questionAdd(req);
                break;
            case "ask/answering":
                out = answering(req);
                break;
            case "ask/comment_answer":
                out = commentAnswer(req);
                break;
            case "ask/aboutme":
                out = aboutMe(req);
                break;
            case "app_shelf/category":
                out = shelfCategories(req);
                break;
            case "app_shelf/tansuo":
                out = discovery(req);
                break;
            case "app_shelf/app_list":
                out = baikeList(req);
                break;
            case "app_shelf/topics":
                out = topics(req);
                break;
            case "app_shelf/apps":
                out = apps(req);
                break;
            case "app_shelf/tuiguang":
                out = tuiguang(req);
                break;
            default:
                out = fail("没有这个接口：m=" + m + "&a=" + a);
        }
        return Resp.json(out);
    }

    // ---------------------------------------------------------------- follows

    /** Follow owner: the user id, or the device id of a guest. */
    static String owner(Req req) {
        String uid = req.p("userid");
        if (uid != null && !uid.isEmpty()) {
            return uid;
        }
        return "sid:" + req.p("sid", "");
    }

    List<Map<String, Object>> follows(String owner) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : list("follows")) {
            if (str(f.get("user")).equals(owner)) {
                out.add(f);
            }
        }
        out.sort(newestFirst("time"));
        return out;
    }

    List<Long> followedIds(Req req) {
        List<Long> out = new ArrayList<Long>();
        for (Map<String, Object> f : follows(owner(req))) {
            out.add(num(f.get("baike")));
        }
        return out;
    }

    Map<String, Object> baikeItem(Map<String, Object> b) {
        return Json.obj("id", b.get("id"), "img", img(b.get("img")), "name", b.get("name"),
                "answer_total", answerTotal(num(b.get("id"))), "member_total", memberTotal(num(b.get("id"))),
                "article_total", articles(num(b.get("id"))).size());
    }

    Object getAttention(Req req) {
        List<Long> all = req.p("userid") != null && !req.p("userid").isEmpty() ? followedIds(req) : ids(req.p("baikeids"));
        List<Object> out = new ArrayList<Object>();
        for (long id : page(all, req.n("page", 1), req.n("count", 10))) {
            Map<String, Object> b = byId("baikes", id);
            if (b != null) {
                out.add(baikeItem(b));
            }
        }
        return ok(out);
    }

    Object nextAttentions(Req req) {
        List<Long> all = followedIds(req);
        int at = all.indexOf(req.n("baikeid", 0));
        List<Object> out = new ArrayList<Object>();
        for (long id : slice(all, at + 1, req.n("count", 10))) {
            out.add(baikeItem(byId("baikes", id)));
        }
        return ok(out);
    }

    Object attentionCount(Req req) {
        Map<String, Object> u = user(req.n("userid", 0));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok(Json.obj("baike_count", followedIds(req).size(), "user_img", img(u.get("img"))));
    }

    Object isAttented(Req req) {
        return ok(Json.obj("state", followedIds(req).contains(req.n("baikeid", 0)) ? 1 : 0));
    }

    Object isAttentedByIds(Req req) {
        List<Long> followed = followedIds(req);
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (long id : ids(req.p("baikeids"))) {
            v.put(String.valueOf(id), followed.contains(id) ? 1 : 0);
        }
        return ok(v);
    }

    Object attentionAdd(Req req) {
        List<Long> followed = followedIds(req);
        int added = 0;
        for (long id : ids(req.p("baikeids"))) {
            if (byId("baikes", id) == null) {
                return fail("百科不存在");
            }
            if (!followed.contains(id)) {
                list("follows").add(Json.obj("user", owner(req), "baike", id, "time", System.currentTimeMillis() + added));
                followed.add(id);
                added++;
            }
        }
        return added == 0 ? fail("已经关注过") : Json.obj("status", 1, "msg", "关注成功");
    }

    Object attentionRemove(Req req) {
        String owner = owner(req);
        long id = req.n("baikeid", 0);
        for (Map<String, Object> f : list("follows")) {
            if (str(f.get("user")).equals(owner) && num(f.get("baike")) == id) {
                list("follows").remove(f);
                return Json.obj("status", 1, "msg", "已取消关注");
            }
        }
        return fail("还没有关注这个百科");
    }

    // ---------------------------------------------------------------- home feed and new-trends counts

    List<Map<String, Object>> articles(long baikeId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : list("articles")) {
            if (num(a.get("baike_id")) == baikeId) {
                out.add(a);
            }
        }
        out.sort(newestFirst("create_date"));
        return out;
    }

    List<Map<String, Object>> questions(long baikeId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : list("questions")) {
            if (num(q.get("baike_id")) == baikeId) {
                out.add(q);
            }
        }
        out.sort(newestFirst("time"));
        return out;
    }

    List<Map<String, Object>> answersOf(long questionId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : list("answers")) {
            if (num(a.get("question_id")) == questionId) {
                out.add(a);
            }
        }
        out.sort(newestFirst("time"));
        out.sort((x, y) -> Long.compare(num(y.get("accept_state")), num(x.get("accept_state"))));
        return out;
    }

    List<Map<String, Object>> commentsOf(long answerId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : list("comments")) {
            if (num(c.get("answer_id")) == answerId) {
                out.add(c);
            }
        }
        out.sort(newestFirst("time"));
        return out;
    }

    int answerTotal(long baikeId) {
        int n = 0;
        for (Map<String, Object> q : questions(baikeId)) {
            n += answersOf(num(q.get("id"))).size();
        }
        return n;
    }

    int memberTotal(long baikeId) {
        int n = 0;
        for (Map<String, Object> f : list("follows")) {
            if (num(f.get("baike")) == baikeId) {
                n++;
            }
        }
        return n;
    }

    int newAnswers(long baikeId, long sinceMillis) {
        int n = 0;
        for (Map<String, Object> q : questions(baikeId)) {
            for (Map<String, Object> a : answersOf(num(q.get("id")))) {
                if (num(a.get("time")) > sinceMillis) {
                    n++;
                }
            }
        }
        return n;
    }

    List<Map<String, Object>> newArticles(long baikeId, long sinceMillis) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : articles(baikeId)) {
            if (num(a.get("create_date")) > sinceMillis) {
                out.add(a);
            }
        }
        return out;
    }

    Object trends(List<Long> followed, long lasttime, long page, long count) {
        long since = lasttime * 1000;
        List<Long> known = new ArrayList<Long>();
        for (long id : followed) {
            if (byId("baikes", id) != null) {
                known.add(id);
            }
        }
        List<Object> groups = new ArrayList<Object>();
        for (long id : page(known, page, count)) {
            Map<String, Object> b = byId("baikes", id);
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> a : newArticles(id, since)) {
                items.add(Json.obj("title", a.get("title"), "id", a.get("id"), "img", img(a.get("image")),
                        "summary", a.get("summary")));
            }
            groups.add(Json.obj("baikename", b.get("name"), "baikeid", id, "answer_total", newAnswers(id, since),
                    "list", items));
        }
        return ok(Json.obj("total", known.size(), "data", groups));
    }

    int newsCount(List<Long> followed, long lasttime) {
        int n = 0;
        for (long id : followed) {
            n += newArticles(id, lasttime * 1000).size() + newAnswers(id, lasttime * 1000);
        }
        return n;
    }

    // ---------------------------------------------------------------- baike site

    Object baikeStats(Req req) {
        Map<String, Object> b = byId("baikes", req.n("baikeid", 0));
        if (b == null) {
            return fail("百科不存在");
        }
        long id = num(b.get("id"));
        return ok(Json.obj("id", id, "name", b.get("name"), "img", img(b.get("img")),
                "answer_total", String.valueOf(answerTotal(id)),
                "expert_total", String.valueOf(((List<Object>) b.get("experts")).size()),
                "article_total", String.valueOf(articles(id).size())));
    }

    Object baikeIntro(Req req) {
        Map<String, Object> b = byId("baikes", req.n("baikeid", 0));
        if (b == null) {
            return fail("百科不存在");
        }
        Map<String, Object> creator = user(num(b.get("creator")));
        List<Object> editors = new ArrayList<Object>();
        for (Map<String, Object> e : (List<Map<String, Object>>) b.get("editors")) {
            Map<String, Object> u = user(num(e.get("user")));
            editors.add(Json.obj("userimg", img(u.get("img")), "usernick", u.get("nick"), "role", e.get("role")));
        }
        List<Object> experts = new ArrayList<Object>();
        for (Object uid : (List<Object>) b.get("experts")) {
            Map<String, Object> u = user(num(uid));
            experts.add(Json.obj("userimg", img(u.get("img")), "usernick", u.get("nick"), "role", "行家"));
        }
        return ok(Json.obj("img", img(b.get("img")), "name", b.get("name"), "domain", b.get("domain"),
                "summary", b.get("summary"), "creator_img", img(creator.get("img")),
                "creator_nick", creator.get("nick"), "create_date", fmt(b.get("create_date")),
                "editors", editors, "experts", experts));
    }

    Map<String, Object> expert(Map<String, Object> u) {
        return Json.obj("userid", u.get("id"), "usernick", u.get("nick"), "userimg", img(u.get("img")));
    }

    Object expertList(Req req) {
        Map<String, Object> b = byId("baikes", req.n("baikeid", 0));
        if (b == null) {
            return fail("百科不存在");
        }
        List<Object> out = new ArrayList<Object>();
        for (Object uid : page((List<Object>) b.get("experts"), req.n("page", 1), req.n("count", 10))) {
            out.add(expert(user(num(uid))));
        }
        return ok(Json.obj("expertlist", out));
    }

    Object followingExperts(List<Long> baikeIds) {
        List<Object> out = new ArrayList<Object>();
        for (long id : baikeIds) {
            Map<String, Object> b = byId("baikes", id);
            if (b == null) {
                continue;
            }
            List<Object> experts = new ArrayList<Object>();
            for (Object uid : (List<Object>) b.get("experts")) {
                experts.add(expert(user(num(uid))));
            }
            out.add(Json.obj("baikename", b.get("name"), "baikeid", id, "expertlist", experts));
        }
        return ok(out);
    }

    Object categoryList(Req req) {
        long baikeId = req.n("baike_id", 0);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : list("categories")) {
            if (num(c.get("baike_id")) == baikeId) {
                out.add(Json.obj("id", c.get("id"), "parent_id", c.get("parent_id"),
                        "category_name", c.get("category_name"), "baike_id", baikeId, "status", 1));
            }
        }
        return ok(out);
    }

    boolean inCategory(Map<String, Object> article, long categoryId) {
        long c = num(article.get("category_id"));
        while (c != 0) {
            if (c == categoryId) {
                return true;
            }
            Map<String, Object> cat = byId("categories", c);
            c = cat == null ? 0 : num(cat.get("parent_id"));
        }
        return false;
    }

    Object articleList(Req req, String a) {
        List<Map<String, Object>> all = articles(req.n("baike_id", 0));
        if (a.equals("list")) {
            long cat = req.n("category_id", 0);
            all.removeIf(x -> !inCategory(x, cat));
        } else if (a.equals("hot_article_list")) {
            all.sort((x, y) -> Long.compare(num(y.get("views")), num(x.get("views"))));
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : slice(all, req.n("start", 0), req.n("limit", 10))) {
            out.add(Json.obj("id", x.get("id"), "title", x.get("title"), "summary", x.get("summary"),
                    "image_url", img(x.get("image"))));
        }
        return ok(Json.obj("articlelist", out));
    }

    Resp articlePage(Req req) {
        Map<String, Object> a = byId("articles", req.n("article_id", 0));
        if (a == null) {
            return Resp.html("<html><head><meta charset=\"utf-8\"></head><body><p>文章不存在</p></body></html>");
        }
        a.put("views", num(a.get("views")) + 1);
        Map<String, Object> b = byId("baikes", num(a.get("baike_id")));
        Map<String, Object> u = user(num(a.get("create_user")));
        String js = "var t=" + Json.write(a.get("title")) + ",s=" + Json.write(a.get("summary")) + ";\n"
                + "if(window.artShowAction){artShowAction.getArticleTitle(encodeURIComponent(t));"
                + "artShowAction.getArticleSummary(encodeURIComponent(s));"
                + "artShowAction.getArticleDomain(" + Json.write(b.get("domain")) + ");"
                + "artShowAction.getArticleImageUrl(" + Json.write(img(a.get("image"))) + ");}\n"
                + "var im=document.getElementsByTagName('img');for(var i=0;i<im.length;i++){"
                + "im[i].onclick=function(){artShowAction.showImg(this.src);};}";
        return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + a.get("title") + "</title></head><body>"
                + "<h2>" + a.get("title") + "</h2><p class=\"meta\">" + b.get("name") + " · " + u.get("nick") + " · "
                + fmt(a.get("create_date")) + "</p>" + a.get("content") + "<script>" + js + "</script></body></html>");
    }

    // ---------------------------------------------------------------- Q&A

    Map<String, Object> questionRow(Map<String, Object> q) {
        return Json.obj("id", q.get("id"), "question", q.get("question"), "usernick", authorNick(q),
                "question_time", fmt(q.get("time")), "reply_total", answersOf(num(q.get("id"))).size(),
                "tags", q.get("tags"));
    }

    static boolean hasTag(Map<String, Object> q, String tag) {
        for (String t : str(q.get("tags")).split(",")) {
            if (t.trim().equals(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    Object questionList(Req req, String a) {
        List<Map<String, Object>> all;
        if (a.equals("question_list")) {
            all = questions(req.n("baikeid", 0));
        } else {
            String tag = req.p("tag", "");
            all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> q : list("questions")) {
                if (hasTag(q, tag)) {
                    all.add(q);
                }
            }
            all.sort(newestFirst("time"));
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> q : page(all, req.n("page", 1), req.n("count", 10))) {
            out.add(questionRow(q));
        }
        return ok(Json.obj("answer_total", all.size(), "list", out));
    }

    Map<String, Object> answerRow(Map<String, Object> a) {
        return Json.obj("answer_id", a.get("id"), "answer", a.get("answer"), "answer_nick", authorNick(a),
                "answer_time", fmt(a.get("time")), "accept_state", num(a.get("accept_state")),
                "vote_total", num(a.get("vote_total")), "comment_total", commentsOf(num(a.get("id"))).size());
    }

    Object qaInfo(Req req) {
        Map<String, Object> q = byId("questions", req.n("questionid", 0));
        if (q == null) {
            return fail("问题不存在");
        }
        List<Object> answers = new ArrayList<Object>();
        for (Map<String, Object> a : page(answersOf(num(q.get("id"))), 1, req.n("count", 10))) {
            answers.add(answerRow(a));
        }
        return ok(Json.obj("question", q.get("question"), "question_usernick", authorNick(q), "tags", q.get("tags"),
                "question_time", fmt(q.get("time")), "answerlist", answers));
    }

    Object answeredList(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : page(answersOf(req.n("questionid", 0)), req.n("page", 1), req.n("count", 10))) {
            out.add(answerRow(a));
        }
        return ok(out);
    }

    Object commentList(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : page(commentsOf(req.n("answerid", 0)), req.n("page", 1), req.n("count", 10))) {
            out.add(Json.obj("id", c.get("id"), "comment", c.get("comment"), "usernick", authorNick(c),
                    "comment_time", fmt(c.get("time"))));
        }
        return ok(out);
    }

    /** A new row with its author: the user when userid names one, else the device id. */
    Map<String, Object> authored(Req req) {
        Map<String, Object> row = Json.obj("id", nextId++, "time", System.currentTimeMillis());
        Map<String, Object> u = user(req.n("userid", 0));
        if (u != null) {
            row.put("user", u.get("id"));
        } else {
            row.put("sid", req.p("sid", ""));
        }
        return row;
    }

    Object questionAdd(Req req) {
        String text = req.p("question", "").trim();
        if (text.isEmpty()) {
            return fail("请输入要提问的内容！");
        }
        Map<String, Object> b = byId("baikes", req.n("baikeid", 0));
        if (b == null) {
            return fail("百科不存在");
        }
        Map<String, Object> q = authored(req);
        q.put("baike_id", b.get("id"));
        q.put("question", text);
        String tags = req.p("tags", "").trim();
        q.put("tags", tags.isEmpty() ? str(b.get("name")) : tags);
        long expert = req.n("expertuserid", 0);
        if (expert != 0) {
            if (user(expert) == null) {
                return fail("行家不存在");
            }
            q.put("expert", expert);
        }
        list("questions").add(q);
        return Json.obj("status", 1, "msg", "发表提问成功", "value", Json.obj("id", q.get("id")));
    }

    Object answering(Req req) {
        String text = req.p("content", "").trim();
        if (text.isEmpty()) {
            return fail("请输入回复内容！");
        }
        Map<String, Object> q = byId("questions", req.n("questionid", 0));
        if (q == null) {
            return fail("问题不存在");
        }
        Map<String, Object> a = authored(req);
        a.put("question_id", q.get("id"));
        a.put("answer", text);
        a.put("accept_state", 0);
        a.put("vote_total", 0);
        list("answers").add(a);
        return Json.obj("status", 1, "msg", "发表回复成功", "value", Json.obj("id", a.get("id")));
    }

    Object commentAnswer(Req req) {
        String text = req.p("content", "").trim();
        if (text.isEmpty()) {
            return fail("请输入评论内容！");
        }
        Map<String, Object> a = byId("answers", req.n("answerid", 0));
        if (a == null) {
            return fail("回答不存在");
        }
        Map<String, Object> c = authored(req);
        c.put("answer_id", a.get("id"));
        c.put("comment", text);
        list("comments").add(c);
        return Json.obj("status", 1, "msg", "发表评论成功", "value", Json.obj("id", c.get("id")));
    }

    String baikeName(Object baikeId) {
        Map<String, Object> b = byId("baikes", num(baikeId));
        return b == null ? "" : str(b.get("name"));
    }

    /** Questions asked to the user as expert (field expert), or asked by the user (field user). */
    Object personalQuestions(Req req, String field) {
        long uid = req.n("userid", 0);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : list("questions")) {
            if (q.get(field) != null && num(q.get(field)) == uid) {
                all.add(q);
            }
        }
        all.sort(newestFirst("time"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> q : page(all, req.n("page", 1), req.n("count", 10))) {
            out.add(Json.obj("id", q.get("id"), "question", q.get("question"), "question_time", fmt(q.get("time")),
                    "reply_count", String.valueOf(answersOf(num(q.get("id"))).size()),
                    "baike_name", baikeName(q.get("baike_id"))));
        }
        return ok(out);
    }

    Object personalAnswers(Req req) {
        long uid = req.n("userid", 0);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : list("answers")) {
            if (a.get("user") != null && num(a.get("user")) == uid) {
                all.add(a);
            }
        }
        all.sort(newestFirst("time"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : page(all, req.n("page", 1), req.n("count", 10))) {
            Map<String, Object> q = byId("questions", num(a.get("question_id")));
            out.add(Json.obj("question_id", q.get("id"), "answer_id", a.get("id"), "answer_content", a.get("answer"),
                    "answer_time", fmt(a.get("time")),
                    "comment_count", String.valueOf(commentsOf(num(a.get("id"))).size()),
                    "baike_name", baikeName(q.get("baike_id"))));
        }
        return ok(out);
    }

    /** 1 asked to me, 2 answers to my questions, 3 comments on my answers; newest first. */
    Object aboutMe(Req req) {
        long uid = req.n("userid", 0);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : list("questions")) {
            if (q.get("expert") != null && num(q.get("expert")) == uid) {
                items.add(Json.obj("id", q.get("id"), "type", 1, "question", q.get("question"), "answer", "",
                        "answer_usernick", authorNick(q), "answer_userid", str(q.get("user")), "_t", q.get("time")));
            }
        }
        for (Map<String, Object> a : list("answers")) {
            Map<String, Object> q = byId("questions", num(a.get("question_id")));
            if (q.get("user") != null && num(q.get("user")) == uid && num(a.get("user")) != uid) {
                items.add(Json.obj("id", q.get("id"), "type", 2, "question", q.get("question"), "answer", a.get("answer"),
                        "answer_usernick", authorNick(a), "answer_userid", str(a.get("user")), "_t", a.get("time")));
            }
        }
        for (Map<String, Object> c : list("comments")) {
            Map<String, Object> a = byId("answers", num(c.get("answer_id")));
            if (a.get("user") != null && num(a.get("user")) == uid && num(c.get("user")) != uid) {
                items.add(Json.obj("id", a.get("id"), "type", 3, "question", a.get("answer"), "answer", c.get("comment"),
                        "answer_usernick", authorNick(c), "answer_userid", str(c.get("user")), "_t", c.get("time")));
            }
        }
        items.sort(newestFirst("_t"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> it : page(items, req.n("pagenum", 1), req.n("count", 10))) {
            it.put("question_time", fmt(it.remove("_t")));
            out.add(it);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- library (app shelf)

    Object shelfCategories(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : list("library_categories")) {
            out.add(Json.obj("state", 1, "name", c.get("name"), "img_url", img(c.get("img")),
                    "app_list_url", SHELF + "m=app_shelf&a=app_list&name=" + enc(str(c.get("name"))),
                    "summary", c.get("summary")));
        }
        return ok(out);
    }

    Object discovery(Req req) {
        String group = req.p("name", "");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> d : list("discovery")) {
            if (!str(d.get("group")).equals(group)) {
                continue;
            }
            String name = str(d.get("name"));
            String api = name.equals("应用下载") ? "m=app_shelf&a=apps&name=" : name.equals("专题推荐")
                    ? "m=app_shelf&a=topics&name=" : "m=app_shelf&a=app_list&name=";
            out.add(Json.obj("name", name, "summary", d.get("summary"), "img", img(d.get("img")),
                    "api", SHELF + api + enc(name)));
        }
        return ok(out);
    }

    Object topics(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : page(list("topics"), req.n("page", 1), req.n("count", 10))) {
            out.add(Json.obj("state", 1, "name", t.get("name"), "img_url", img(t.get("img")),
                    "app_list_url", SHELF + "m=app_shelf&a=app_list&name=" + enc(str(t.get("name"))),
                    "summary", t.get("summary")));
        }
        return ok(out);
    }

    /** Baikes of a named list: the newest baikes, or a library category, topic or discovery item. */
    Object baikeList(Req req) {
        String name = req.p("name", "");
        List<Long> ids = new ArrayList<Long>();
        if (name.equals("最新app列表")) {
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(list("baikes"));
            all.sort(newestFirst("create_date"));
            for (Map<String, Object> b : all) {
                ids.add(num(b.get("id")));
            }
        } else {
            for (String key : Arrays.asList("library_categories", "topics", "discovery")) {
                for (Map<String, Object> row : list(key)) {
                    if (str(row.get("name")).equals(name) && row.get("baikes") != null) {
                        for (Object id : (List<Object>) row.get("baikes")) {
                            ids.add(num(id));
                        }
                    }
                }
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (long id : page(ids, req.n("page", 1), req.n("count", 10))) {
            Map<String, Object> b = byId("baikes", id);
            out.add(Json.obj("state", 1, "baike_id", id, "baike_name", b.get("name"), "baike_icon", img(b.get("img")),
                    "baike_desc", b.get("summary")));
        }
        return ok(out);
    }

    Object apps(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : page(list("apps"), req.n("page", 1), req.n("count", 10))) {
            out.add(Json.obj("id", a.get("id"), "name", a.get("name"), "icon", img(a.get("icon")),
                    "desc", a.get("desc"), "download_url", FILES + a.get("file")));
        }
        return ok(out);
    }

    Object tuiguang(Req req) {
        String slot = req.p("name", "");
        String os = req.p("os", "android");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : list("tuiguang")) {
            if (!str(t.get("slot")).equals(slot) || !str(t.get("os")).equals(os)) {
                continue;
            }
            String apk = "";
            if (t.get("app") != null) {
                for (Map<String, Object> a : list("apps")) {
                    if (str(a.get("id")).equals(str(t.get("app")))) {
                        apk = FILES + a.get("file");
                    }
                }
            }
            out.add(Json.obj("id", str(t.get("id")), "name", t.get("name"), "desc", t.get("desc"), "type", t.get("type"),
                    "slide_img", img(t.get("img")), "apk_url", apk,
                    "api", num(t.get("type")) == 3 ? SHELF + "m=app_shelf&a=apps&name=" + enc(str(t.get("name"))) : ""));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- search and hot words

    static boolean matches(String keyword, String... fields) {
        String all = String.join("\n", fields).toLowerCase();
        for (String w : keyword.toLowerCase().trim().split("\\s+")) {
            if (!w.isEmpty() && all.contains(w)) {
                return true;
            }
        }
        return false;
    }

    Resp search(Req req) {
        boolean baike = req.rawPath.startsWith("/j/baike/");
        String[] parts = req.rawPath.substring(baike ? 9 : 12).split("&");
        String keyword = StubServer.decode(parts[0]).trim();
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        StubServer.parseForm(String.join("&", Arrays.copyOfRange(parts, 1, parts.length)), params);
        req.params.putAll(params);
        List<Object> hits = new ArrayList<Object>();
        if (!keyword.isEmpty()) {
            if (baike) {
                for (Map<String, Object> b : list("baikes")) {
                    if (matches(keyword, str(b.get("name")), str(b.get("summary")))
                            || keyword.contains(str(b.get("name")))) {
                        long id = num(b.get("id"));
                        hits.add(Json.obj("id", id, "logo", img(b.get("img")), "name", b.get("name"),
                                "answer_total", answerTotal(id), "expert_total", ((List<Object>) b.get("experts")).size(),
                                "article_total", articles(id).size()));
                    }
                }
            } else {
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(list("articles"));
                all.sort(newestFirst("create_date"));
                for (Map<String, Object> a : all) {
                    if (matches(keyword, str(a.get("title")), str(a.get("summary")),
                            str(a.get("content")).replaceAll("<[^>]*>", ""))) {
                        Map<String, Object> u = user(num(a.get("create_user")));
                        hits.add(Json.obj("id", a.get("id"), "title", a.get("title"), "summary", a.get("summary"),
                                "baike_name", baikeName(a.get("baike_id")), "create_date", fmt(a.get("create_date")),
                                "create_user", u.get("nick"), "create_user_id", u.get("id"), "baike_id", a.get("baike_id")));
                    }
                }
            }
        }
        if (!hits.isEmpty()) {
            countSearch(keyword, baike ? "baike" : "article");
        }
        return Resp.json(Json.obj("status", 1, "msg", "", "resultcount", hits.size(),
                "result", page(hits, req.n("page", 1), req.n("count", 10))));
    }

    void countSearch(String keyword, String type) {
        for (Map<String, Object> h : list("hotwords")) {
            if (str(h.get("key")).equals(keyword) && str(h.get("type")).equals(type)) {
                h.put("count", num(h.get("count")) + 1);
                return;
            }
        }
        list("hotwords").add(Json.obj("key", keyword, "type", type, "count", 1));
    }

    Resp hotsearch() {
        List<Map<String, Object>> all = list("hotwords");
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(all);
        sorted.sort((x, y) -> Long.compare(num(y.get("count")), num(x.get("count"))));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> h : slice(sorted, 0, 10)) {
            out.add(Json.obj("key", h.get("key"), "id", all.indexOf(h) + 1, "type", h.get("type")));
        }
        return Resp.json(Json.obj("result", out));
    }

    // ---------------------------------------------------------------- passport

    Map<String, Object> userByEmailOrNick(String name) {
        for (Map<String, Object> u : list("users")) {
            if (str(u.get("email")).equalsIgnoreCase(name) || str(u.get("nick")).equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** Starts a session for the user on the device and answers as every login path reads it. */
    Resp loggedIn(Map<String, Object> u, String device, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, Json.obj("user", u.get("id"), "device", device));
        Resp r = Resp.json(Json.obj("status", 1, "msg", msg, "value", Json.obj("hduser", token,
                "userId", String.valueOf(u.get("id")), "userIden", str(u.get("iden")), "userNick", u.get("nick"),
                "userEmail", str(u.get("email")))));
        r.cookie = "hduser=" + token + "; Path=/";
        return r;
    }

    Map<String, Object> newUser(String email, String password, String nick) {
        Map<String, Object> u = Json.obj("id", nextId++, "email", email, "password", password, "nick", nick, "iden", "1",
                "img", "u3");
        list("users").add(u);
        return u;
    }

    Resp passport(Req req, String op) {
        String device = req.p("id", "");
        switch (op) {
            case "login.do": {
                String name = req.p("email", req.p("username", "")).trim();
                String password = req.p("password", "");
                if (name.isEmpty() || password.isEmpty()) {
                    return Resp.json(fail("请输入邮箱和密码"));
                }
                Map<String, Object> u = userByEmailOrNick(name);
                if (u == null || !str(u.get("password")).equals(password)) {
                    return Resp.json(fail("邮箱或密码错误"));
                }
                return loggedIn(u, device, "登录成功");
            }
            case "registerAndLogin.do": {
                String email = req.p("email", "").trim();
                String password = req.p("password", "");
                String nick = req.p("nick", "").trim();
                if (email.isEmpty() || password.isEmpty() || nick.isEmpty()) {
                    return Resp.json(fail("请输入邮箱、昵称或密码"));
                }
                if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    return Resp.json(fail("邮箱格式不正确，请重新输入"));
                }
                for (Map<String, Object> u : list("users")) {
                    if (str(u.get("email")).equalsIgnoreCase(email)) {
                        return Resp.json(fail("该邮箱已经注册"));
                    }
                    if (str(u.get("nick")).equals(nick)) {
                        return Resp.json(fail("用户昵称已经存在"));
                    }
                }
                return loggedIn(newUser(email, password, nick), device, "注册成功");
            }
            case "autoLogin.do": {
                Map<String, Object> s = sessions.get(req.p("hduser", ""));
                if (s == null) {
                    return Resp.json(fail("登录已过期，请重新登录"));
                }
                Map<String, Object> u = user(num(s.get("user")));
                Resp r = Resp.json(ok(Json.obj("hduser", req.p("hduser"), "userId", String.valueOf(u.get("id")),
                        "userIden", str(u.get("iden")), "userNick", u.get("nick"), "userEmail", str(u.get("email")))));
                return r;
            }
            case "logout.do": {
                long uid = req.n("userId", 0);
                if (user(uid) == null) {
                    return Resp.json(fail("用户不存在"));
                }
                sessions.values().removeIf(s -> num(s.get("user")) == uid
                        && (device.isEmpty() || str(s.get("device")).equals(device)));
                return Resp.json(Json.obj("status", 1, "msg", "已注销"));
            }
            case "connectRegisterAndLogin.do":
                return req.p("email", "").isEmpty() ? connect(req, device) : connectBind(req, device);
            default:
                return Resp.json(fail("没有这个接口：" + op));
        }
    }

    /** Platform names the app may send as connectType: the local ids 0..4 or a name. */
    static String provider(String connectType) {
        switch (str(connectType).toLowerCase()) {
            case "0": case "sina": case "weibo": return "sina";
            case "1": case "qq": case "qzone": return "qq";
            case "2": case "renren": return "renren";
            case "3": case "tencent": case "tqq": return "tencent";
            case "4": case "netease": case "wangyi": case "163": return "netease";
            default: return str(connectType).toLowerCase();
        }
    }

    Map<String, Object> boundUser(String connectType, String connectId) {
        for (Map<String, Object> b : list("connect_bindings")) {
            if (str(b.get("provider")).equals(provider(connectType)) && str(b.get("uid")).equals(connectId)) {
                return user(num(b.get("user")));
            }
        }
        return null;
    }

    /** Logs in the user bound to a third-party account; with a nick, creates and binds one. */
    Resp connect(Req req, String device) {
        String type = req.p("connectType", "");
        String connectId = req.p("connectId", "");
        if (connectId.isEmpty()) {
            return Resp.json(Json.obj("status", 2, "msg", "缺少第三方账号"));
        }
        Map<String, Object> u = boundUser(type, connectId);
        if (u != null) {
            return loggedIn(u, device, "登录成功");
        }
        String nick = req.p("nick", "").trim();
        if (nick.isEmpty()) {
            return Resp.json(Json.obj("status", 1, "msg", "", "value", null));
        }
        if (userByEmailOrNick(nick) != null) {
            return Resp.json(fail("用户昵称已经存在"));
        }
        u = newUser("", "", nick);
        list("connect_bindings").add(Json.obj("provider", provider(type), "uid", connectId, "user", u.get("id")));
        return loggedIn(u, device, "注册成功");
    }

    /** With e-mail (or nick) and password: binds a third-party account to that existing account. */
    Resp connectBind(Req req, String device) {
        String type = req.p("connectType", "");
        String connectId = req.p("connectId", "");
        Map<String, Object> u = userByEmailOrNick(req.p("email", "").trim());
        if (u == null || !str(u.get("password")).equals(req.p("password", "")) || str(u.get("password")).isEmpty()) {
            // status 0 reaches the app only for a taken nick; any other failure is status 2 (bind failed)
            return Resp.json(Json.obj("status", 2, "msg", "邮箱或密码错误"));
        }
        if (connectId.isEmpty()) {
            return Resp.json(Json.obj("status", 2, "msg", "缺少第三方账号"));
        }
        if (boundUser(type, connectId) != null) {
            return Resp.json(Json.obj("status", 2, "msg", "该账号已经绑定过"));
        }
        list("connect_bindings").add(Json.obj("provider", provider(type), "uid", connectId, "user", u.get("id")));
        return loggedIn(u, device, "绑定成功");
    }

    // ---------------------------------------------------------------- update check, files, images

    Object appconnect(Req req) {
        String pkg = req.p("package_name", "");
        Map<String, Object> best = null;
        for (Map<String, Object> v : list("versions")) {
            if (str(v.get("package")).equals(pkg) && (best == null || num(v.get("versioncode")) > num(best.get("versioncode")))) {
                best = v;
            }
        }
        if (best == null) {
            return fail("没有这个应用");
        }
        byte[] file = fileBytes(str(best.get("file")));
        // The filesize counts the bytes of the stored text rather than of a real package, in whole
        // kilobytes from 1024 bytes up, so 3000 bytes of text report 2KB.
        return ok(Json.obj("versioncode", String.valueOf(num(best.get("versioncode"))),
                "updatecontent", best.get("updatecontent"), "appversion", best.get("appversion"),
                "downloadurl", FILES + best.get("file"),
                "filesize", file == null ? "0B" : file.length < 1024 ? file.length + "B" : (file.length / 1024) + "KB", "appname", best.get("appname")));
    }

    byte[] fileBytes(String name) {
        Map<String, Object> files = (Map<String, Object>) data.get("files");
        Object text = files == null ? null : files.get(name);
        return text == null ? null : str(text).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The body is the UTF-8 text stored under files in the data, sent with the APK content type,
     * whereas a real download server sends the package itself, so the file the app saves here is
     * not an installable package.
     */
    Resp download(String name) {
        byte[] b = fileBytes(name);
        if (b == null) {
            return Resp.json(fail("文件不存在"));
        }
        return Resp.bytes("application/vnd.android.package-archive", b);
    }

    /** name.png, name_s.png (small) and name_950.png (large) of an image listed in the data. */
    Resp image(String file) {
        String base = file.replaceFirst("\\.(png|jpg|jpeg)$", "");
        double scale = 1;
        if (base.endsWith("_s")) {
            scale = 0.5;
            base = base.substring(0, base.length() - 2);
        } else if (base.endsWith("_950")) {
            scale = 2;
            base = base.substring(0, base.length() - 4);
        }
        for (Map<String, Object> im : list("images")) {
            if (str(im.get("name")).equals(base)) {
                int w = (int) ((im.get("w") == null ? 96 : num(im.get("w"))) * scale);
                int h = (int) ((im.get("h") == null ? 96 : num(im.get("h"))) * scale);
                BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = bi.createGraphics();
                Color c = Color.decode(str(im.get("color")));
                g.setColor(c);
                g.fillRect(0, 0, w, h);
                g.setColor(c.brighter());
                g.fillOval(w / 4, h / 4, w / 2, h / 2);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(bi, "png", out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return Resp.bytes("image/png", out.toByteArray());
            }
        }
        return Resp.json(fail("图片不存在"));
    }
}
