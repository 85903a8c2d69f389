/*
 * Builds request URLs for the portal's baike, search, expert and Q&A services, fetches raw JSON
 * text through CommonTool.getDataFromUrl, and turns that text into model objects. Methods mostly
 * come in pairs: a fetcher picks an endpoint from login state, paging values or locally stored
 * baike ids and returns the response string, and the caller hands that string to the matching
 * parser. Most responses share an envelope of msg, status and value, where status 1 means success
 * and value holds either an array or an object wrapping one. Every method is static and the class
 * keeps no fields, so no state is shared between calls. Most parsers return null when JSON parsing
 * fails and an empty list or an unset result when status is not 1, while a few treat the
 * NETWORK_ERROR and NETWORK_NOT_CONNECT strings as failure before parsing.
 */
package com.vallavex.hangjia.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.model.BaikeArticle;
import com.vallavex.hangjia.model.BaikeItem;
import com.vallavex.hangjia.model.BaikeLibApp;
import com.vallavex.hangjia.model.BaikeLibBaike;
import com.vallavex.hangjia.model.BaikeLibCmsCategory;
import com.vallavex.hangjia.model.BaikeLibDiscovery;
import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.model.JsonDataObject;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.model.MyFocusBaikeNews;
import com.vallavex.hangjia.model.MyFocusSiteBaikeUserInfo;
import com.vallavex.hangjia.model.PersonalWendaAnswer;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.model.SearchItem;
import com.vallavex.hangjia.model.WendaAnswer;
import com.vallavex.hangjia.model.WendaComment;
import com.vallavex.hangjia.model.WendaItem;
import com.vallavex.hangjia.model.WendaQuestion;
import com.welnetro.hangjia.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能：数据处理工具类
 */
public class DealDataTool {

    /** 函数介绍：获取我关注的百科的新动态列表JsonArray对象，为String类型数据
     * 输入参数：Context c：Activity上下文；int pageNow：当前页码；int pagePercount:每页加载条数 ； List<Integer> lstMyFocusBaikeId：本地存储的百科id列表
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getMyFocusBaikeNewsListJsonData(Context c, int pageNow, int pagePercount, List<Integer> lstMyFocusBaikeId) {
        // Login state picks the endpoint. A logged-in user is identified by the stored user id,
        // with the caller's count and page. A guest is identified by the list of locally followed
        // baike ids. Both variants carry the same lasttime value, so the server can limit the feed
        // to activity newer than that timestamp.
        StringBuffer sbURL = new StringBuffer("");
        // The timestamp is read once, before the branch, so both URL variants send the identical
        // value; it comes from the index timestamp, not the notice timestamp that the count
        // request uses.
        long last_open_time = CommonTool.getUserLasttimeIndex(c);
        if (CommonTool.isLogin(c)) {
            sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=following_baike_trends_by_uid&datatype=json");
            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", c));
            sbURL.append("&lasttime=" + last_open_time);
            sbURL.append("&count=" + pagePercount);
            sbURL.append("&page=" + pageNow);
        } else {
            // A guest with no stored id list gets null straight away and no request is sent, so
            // callers must treat null as "nothing to fetch" as well as a failed fetch. An empty
            // but non-null list still builds a URL, with whatever string convertBaikeIdList2String
            // gives for zero ids.
            if (lstMyFocusBaikeId != null) {
                String my_focus_baike_ids = "";
                Object[] objFocusBaikeIds = lstMyFocusBaikeId.toArray();
                // The id list is turned into an Object array and joined by
                // CommonTool.convertBaikeIdList2String into the single baikeids query value that
                // the by_baikeids endpoint expects.
                my_focus_baike_ids = CommonTool.convertBaikeIdList2String(objFocusBaikeIds);
                sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=following_baike_trends_by_baikeids&datatype=json");
                sbURL.append("&baikeids=" + my_focus_baike_ids);
                sbURL.append("&lasttime=" + last_open_time);
                sbURL.append("&count=" + pagePercount);
                // The guest request always asks for page 1, whatever pageNow holds, so in this
                // path only pagePerCount bounds how many entries come back.
                sbURL.append("&page=" + 1);
            } else {
                return null;
            }
        }

        // The response text is returned unparsed; getMyFocusBaikeNewsList turns it into a
        // MyFocusBaikeNews wrapped in a JsonDataObject.
        String jsonMyFocusBaikeNewsListData = CommonTool.getDataFromUrl(sbURL.toString(), c);
        return jsonMyFocusBaikeNewsListData;
    }

    /** 函数介绍：依照获取的json数据获取我的关注百科新动态列表.
     * 输入参数：String jsonMyFocusBaikeListData: 后台接口返回的json数据
     * 返回值：JsonDataObject(MyFocusBaikeNews)或null */
    public static JsonDataObject getMyFocusBaikeNewsList(String jsonMyFocusBaikeListData) {
        // There are three kinds of result. When the outer JSON parses, the returned JsonDataObject
        // always carries msg and status. Its obj field is filled only on a status 1 path with a
        // non-negative total. Any JSONException, including a single missing key deep in one item,
        // logs the error and returns null for the whole page.
        JsonDataObject jsonDataObj = new JsonDataObject();

        ArrayList<MyBaikeNewsItem> lstMyBaikeNewsItem = new ArrayList<MyBaikeNewsItem>();
        MyFocusBaikeNews mfbn;
        try {
            JSONObject jsonMyFocusBaikeListDataObj = new JSONObject(jsonMyFocusBaikeListData);
            String msg = jsonMyFocusBaikeListDataObj.getString("msg");
            int status = jsonMyFocusBaikeListDataObj.getInt("status");

            jsonDataObj.msg = msg;
            jsonDataObj.status = status;

            // For any status other than 1 the object is returned with msg and status set but obj
            // left unassigned, so callers must check status before reading obj.
            if (status == 1) {
                JSONObject jsonMyFocusBaikeListDataValueObj = jsonMyFocusBaikeListDataObj.getJSONObject("value");
                int total = jsonMyFocusBaikeListDataValueObj.getInt("total");

                // A total of zero is reported as a real, empty result: a MyFocusBaikeNews with
                // count 0 and an empty list. This lets the screen show "no news" rather than an
                // error.
                if (total == 0) {
                    mfbn = new MyFocusBaikeNews();
                    mfbn.all_focus_count = 0;
                    mfbn.lstMyBaikeNewsItem = lstMyBaikeNewsItem;
                    jsonDataObj.obj = mfbn;
                    return jsonDataObj;
                }

                // Only a positive total reaches the array parsing. A negative total matches
                // neither branch, so obj stays unset even though status was 1.
                if (total > 0) {
                    JSONArray jaMyFocusBaikeList = jsonMyFocusBaikeListDataValueObj.getJSONArray("data");
                    // getJSONArray throws when "data" is missing, which sends control to the catch
                    // block. An empty array with a positive total returns the total as
                    // all_focus_count but leaves lstMyBaikeNewsItem unassigned here, unlike the
                    // total-zero case, which sets an empty list.
                    if (jaMyFocusBaikeList == null || jaMyFocusBaikeList.length() == 0) {
                        mfbn = new MyFocusBaikeNews();
                        mfbn.all_focus_count = total;
                        jsonDataObj.obj = mfbn;
                        return jsonDataObj;
                    }
                    int jaMyFocusBaikeListLength = jaMyFocusBaikeList == null ? 0 : jaMyFocusBaikeList.length();
                    if (jaMyFocusBaikeListLength > 0) {
                        for (int i = 0; i < jaMyFocusBaikeListLength; i++) {
                            // Each array element stands for one followed baike and becomes one
                            // MyBaikeNewsItem. The keys baikename, baikeid and answer_total are
                            // all required, because getString and getInt throw when a key is
                            // absent. getInt also accepts numeric strings such as "7".
                            JSONObject jsonMyBaikeNewsItemObj = jaMyFocusBaikeList.getJSONObject(i);
                            if (jsonMyBaikeNewsItemObj != null) {
                                MyBaikeNewsItem mbni = new MyBaikeNewsItem();

                                String baike_name = jsonMyBaikeNewsItemObj.getString("baikename");
                                int baike_id = jsonMyBaikeNewsItemObj.getInt("baikeid");
                                int answer_total = jsonMyBaikeNewsItemObj.getInt("answer_total");

                                mbni.baike_name = baike_name;
                                mbni.baike_id = baike_id;
                                mbni.answer_total = answer_total;

                                // The per-baike "list" array is required. When it is present but
                                // empty, the item is still added below, but its lstBaikeItem is
                                // never assigned, so the adapter sees an item with no rows.
                                JSONArray jaMyBaikeNewsItemList = jsonMyBaikeNewsItemObj.getJSONArray("list");
                                if (jaMyBaikeNewsItemList != null) {
                                    int jaMyBaikeNewsItemListLength = jaMyBaikeNewsItemList == null ? 0 : jaMyBaikeNewsItemList.length();
                                    if (jaMyBaikeNewsItemListLength > 0) {
                                        List<BaikeItem> lstBaikeItem = new ArrayList<BaikeItem>();
                                        for (int j = 0; j < jaMyBaikeNewsItemListLength; j++) {
                                            JSONObject jsonBaikeNewsItem = jaMyBaikeNewsItemList.getJSONObject(j);
                                            if (jsonBaikeNewsItem != null) {
                                                BaikeItem bi = new BaikeItem();

                                                String title = jsonBaikeNewsItem.getString("title");
                                                int id = jsonBaikeNewsItem.getInt("id");
                                                String img = jsonBaikeNewsItem.getString("img");
                                                String summary = jsonBaikeNewsItem.getString("summary");

                                                // Each article row copies the parent baike id and is
                                                // tagged "article". Together with the "answer" and
                                                // "more" rows added below, item_type is what tells
                                                // rows of one baike apart.
                                                bi.baike_id = mbni.baike_id;
                                                bi.item_id = id;
                                                bi.item_title = title;
                                                bi.item_type = "article";
                                                bi.item_img = img;
                                                bi.item_summary = summary;

                                                lstBaikeItem.add(bi);
                                            }
                                        }
                                        if (mbni != null) {
                                            if (lstBaikeItem != null && !lstBaikeItem.isEmpty()) {
                                                // The rows are put together in a fixed order. A
                                                // synthetic "answer" row carrying answer_total is
                                                // inserted at index 0, then the parsed articles
                                                // follow, then the list is capped, and finally a
                                                // "more" row is appended. The answer row always
                                                // comes first and the more row always last.
                                                BaikeItem baikeAnswerCount = new BaikeItem();
                                                baikeAnswerCount.item_type = "answer";
                                                baikeAnswerCount.answer_count = mbni.answer_total;
                                                lstBaikeItem.add(0, baikeAnswerCount);

                                                // A cap of 9 counts the answer row. With 12 articles
                                                // the list has 13 entries, subList(0, 9) keeps the
                                                // answer row plus the first 8 articles, and adding
                                                // "more" gives 10. With 5 articles the list has 6
                                                // entries, nothing is cut, and the final size is 7.
                                                if (lstBaikeItem.size() >= 9) {
                                                    // subList returns a view backed by the original
                                                    // ArrayList, not a copy. The later add of the "more"
                                                    // row goes through the view into the backing list,
                                                    // and the view is what ends up stored on mbni.
                                                    lstBaikeItem = lstBaikeItem.subList(0, 9);
                                                }

                                                BaikeItem baikeMore = new BaikeItem();
                                                baikeMore.item_type = "more";
                                                lstBaikeItem.add(baikeMore);
                                            }
                                            mbni.lstBaikeItem = lstBaikeItem;
                                        }
                                    }
                                }

                                if (mbni != null) {
                                    lstMyBaikeNewsItem.add(mbni);
                                }
                            }
                        }

                        // all_focus_count takes the server's total, not the number of parsed
                        // items, so on a paged response it can be larger than
                        // lstMyBaikeNewsItem.size().
                        mfbn = new MyFocusBaikeNews();
                        mfbn.lstMyBaikeNewsItem = lstMyBaikeNewsItem;
                        mfbn.all_focus_count = total;

                        jsonDataObj.obj = mfbn;
                    }
                }

            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            jsonDataObj = null;
        }
        return jsonDataObj;
    }

    /** 函数介绍：获取热门搜索关键字列表的json数据，为String类型数据
     * 输入参数：Activity a：Activity上下文
     * 返回值：	String：返回热门搜索关键字的json数据 */
    public static String getSearchIndexHotKewordsListJsonData(Activity a) {
        // No paging or user parameters are sent: the hot keyword list is fetched from a fixed JSON
        // file URL, with the Activity used as the context for the request.
        String jsonSearchIndexHotKewordsListData = CommonTool.getDataFromUrl("http://api.portal.example/bk/xiaobaike/hotsearch/hotsearch.json", a);
        return jsonSearchIndexHotKewordsListData;
    }
    
    /** 函数介绍：最新搜索语言获取方法
   * 输入参数：String jsonSearchKeywordsListData：网络获取的信息
   * 返回值： List<SearchItem>：最新搜索语言列表 */
    public static List<SearchItem> getLatestSearchKeywordsListFromJson(String jsonSearchKeywordsListData) {
        // Expects a bare top-level JSON array, not the msg/status envelope that other endpoints
        // use. Each element needs "key" and "type", and both are trimmed. Input that is not a JSON
        // array, or an element missing either key, logs the error and returns null. An empty array
        // returns an empty list.
        List<SearchItem> lstSearchItem = new ArrayList<SearchItem>();
        try {
            JSONArray jsonArray = new JSONArray(jsonSearchKeywordsListData);
            int jaSearchKeywordsListLength = jsonArray == null ? 0 : jsonArray.length();
            if (jaSearchKeywordsListLength > 0) {
                lstSearchItem = new ArrayList<SearchItem>();
                for (int i = 0; i < jaSearchKeywordsListLength; i++) {
                    JSONObject jsonSearchKeywordsObj = jsonArray.getJSONObject(i);
                    if (jsonSearchKeywordsObj != null) {
                        SearchItem si = new SearchItem();

                        // Whitespace is trimmed from both values, so " phone " is stored as
                        // "phone". Items keep the server's order, and duplicates are kept as they
                        // come.
                        String key = jsonSearchKeywordsObj.getString("key").trim();
                        String type = jsonSearchKeywordsObj.getString("type").trim();

                        si.key = key;
                        si.type = type;

                        lstSearchItem.add(si);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstSearchItem = null;
        }
        return lstSearchItem;
    }

    /** 函数介绍：获取搜索关键字即搜索联想提示词列表方法
     * 输入参数：String jsonSearchKeywordsListData：网络获取的搜索关键字json数据
     * 返回值： List<SearchItem>：搜索关键字列表 */
    public static List<SearchItem> getSearchKeywordsListFromJson(String jsonSearchKeywordsListData) {
        // Expects an object whose "result" key holds the suggestion array. Unlike the
        // latest-search parser, each element must also carry an integer "id", and only the key is
        // trimmed; type is stored as received. A missing "result", a missing field in any element
        // or text that is not JSON gives null. An empty array gives an empty list.
        List<SearchItem> lstSearchItem = new ArrayList<SearchItem>();
        try {
            JSONArray jsonArray = new JSONObject(jsonSearchKeywordsListData).getJSONArray("result");
            int jaSearchKeywordsListLength = jsonArray == null ? 0 : jsonArray.length();
            if (jaSearchKeywordsListLength > 0) {
                lstSearchItem = new ArrayList<SearchItem>();
                for (int i = 0; i < jaSearchKeywordsListLength; i++) {
                    JSONObject jsonSearchKeywordsObj = jsonArray.getJSONObject(i);
                    if (jsonSearchKeywordsObj != null) {
                        SearchItem si = new SearchItem();

                        String key = jsonSearchKeywordsObj.getString("key").trim();
                        // org.json's getInt also converts a numeric string, so "id":"15" is
                        // accepted as 15; a non-numeric id throws and drops the whole list.
                        int id = jsonSearchKeywordsObj.getInt("id");
                        String type = jsonSearchKeywordsObj.getString("type");

                        si.key = key;
                        si.id = id;
                        si.type = type;

                        lstSearchItem.add(si);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstSearchItem = null;
        }
        return lstSearchItem;
    }

    /** 函数介绍：获取搜索百科即首地搜索界面的百科列表JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；String query：搜索关键字
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getSearchBaikeListJsonData(Activity a, int pageNow, int pagePerCount, String query) {
        // The search query is URL-encoded and placed as a path segment after /j/baike, then count
        // and page are appended. The single-argument URLEncoder.encode uses the platform default
        // charset and form encoding, so the query "a b" becomes the segment "a+b".
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://search.portal.example/j/baike");
        // query must not be null: URLEncoder.encode dereferences it and throws
        // NullPointerException before any request is made.
        sbURL.append("/" + URLEncoder.encode(query));
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&page=" + pageNow);

        String jsonSearchBaikeListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonSearchBaikeListData;
    }

    /** 函数介绍：获取搜索的百科列表方法
     * 输入参数：String jsonSearchBaikeListData：网络获取的百科列表json数据
     * 返回值：List<Baike>：百科列表 */
    public static List<Baike> getSearchBaikeListFromJsonData(String jsonSearchBaikeListData) {
        // Returns an empty list when status is not 1 or resultcount is zero or negative, so "no
        // hits" and "server declined" look the same to callers. Returns null only when the text
        // fails to parse or a required key is missing.
        List<Baike> lstSearchBaike = new ArrayList<Baike>();
        try {
            JSONObject jsonSearchBaikeListObj = new JSONObject(jsonSearchBaikeListData);
            String msg = jsonSearchBaikeListObj.getString("msg");
            int status = jsonSearchBaikeListObj.getInt("status");
            int resultcount = jsonSearchBaikeListObj.getInt("resultcount");

            if (status == 1 && resultcount > 0) {
                // "result" is read with getString and then parsed again as an array. This works
                // whether the server sends a real JSON array, since org.json renders it back to
                // its JSON text, or a string that holds array JSON.
                String result = jsonSearchBaikeListObj.getString("result");

                JSONArray jaSearchBaikeList = new JSONArray(result);
                int jaSearchBaikeListLength = jaSearchBaikeList == null ? 0 : jaSearchBaikeList.length();
                if (jaSearchBaikeListLength > 0) {
                    for (int i = 0; i < jaSearchBaikeListLength; i++) {
                        JSONObject jsonSearchBaikeObj = jaSearchBaikeList.getJSONObject(i);
                        if (jsonSearchBaikeObj != null) {
                            Baike baike = new Baike();

                            int id = jsonSearchBaikeObj.getInt("id");
                            String logo = jsonSearchBaikeObj.getString("logo");
                            String name = jsonSearchBaikeObj.getString("name");

                            // Each count key must exist. An empty string is mapped to 0, and any
                            // other value goes through getInt, which accepts "15" as well as 15. A
                            // non-empty, non-numeric value such as "n/a" throws, and the whole
                            // list becomes null.
                            if (TextUtils.isEmpty(jsonSearchBaikeObj.getString("answer_total"))) {
                                baike.answer_total = 0;
                            } else {
                                int answer_total = jsonSearchBaikeObj.getInt("answer_total");
                                baike.answer_total = answer_total;
                            }

                            if (TextUtils.isEmpty(jsonSearchBaikeObj.getString("expert_total"))) {
                                baike.expert_total = 0;
                            } else {
                                int expert_total = jsonSearchBaikeObj.getInt("expert_total");
                                baike.expert_total = expert_total;
                            }

                            if (TextUtils.isEmpty(jsonSearchBaikeObj.getString("article_total"))) {
                                baike.article_total = 0;
                            } else {
                                int article_total = jsonSearchBaikeObj.getInt("article_total");
                                baike.article_total = article_total;
                            }

                            baike.id = id;
                            baike.logo = logo;
                            baike.name = name;

                            lstSearchBaike.add(baike);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstSearchBaike = null;
        }
        return lstSearchBaike;
    }

    /** 函数介绍：获取搜索百科的文章列表JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；String query：搜索关键字
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getSearchBaikeArticleListJsonData(Activity a, int pageNow, int pagePerCount, String query) {
        // Builds the article search URL in the same way as the baike search, against the
        // /j/wenzhang path: the encoded query becomes a path segment, followed by count and page.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://search.portal.example/j/wenzhang");
        sbURL.append("/" + URLEncoder.encode(query));
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&page=" + pageNow);

        String jsonSearchBaikeArticleListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonSearchBaikeArticleListData;
    }

    /** 函数介绍：获取搜索的百科文章列表方法
     * 输入参数：String jsonSearchBaikeSearchListData：网络获取的百科文章列表json数据
     * 返回值：List<BaikeArticle>：百科文章列表 */
    public static List<BaikeArticle> getSearchBaikeArticleListFromJsonData(String jsonSearchBaikeSearchListData) {
        // Uses the same envelope checks as the baike search parser: empty list for status not 1 or
        // resultcount of 0 or less, null on any parse failure. Every article field except baike_id
        // is required. create_user_id is read as a long, so ids beyond the int range are kept.
        List<BaikeArticle> lstSearchBaikeArticle = new ArrayList<BaikeArticle>();
        try {
            JSONObject jsonSearchBaikeArticleListObj = new JSONObject(jsonSearchBaikeSearchListData);
            String msg = jsonSearchBaikeArticleListObj.getString("msg");
            int status = jsonSearchBaikeArticleListObj.getInt("status");
            int resultcount = jsonSearchBaikeArticleListObj.getInt("resultcount");

            if (status == 1 && resultcount > 0) {
                String result = jsonSearchBaikeArticleListObj.getString("result");

                JSONArray jaSearchBaikeArticleList = new JSONArray(result);
                int jaSearchBaikeArticleListLength = jaSearchBaikeArticleList == null ? 0 : jaSearchBaikeArticleList.length();
                if (jaSearchBaikeArticleListLength > 0) {
                    for (int i = 0; i < jaSearchBaikeArticleListLength; i++) {
                        JSONObject jsonSearchBaikeArticleObj = jaSearchBaikeArticleList.getJSONObject(i);
                        if (jsonSearchBaikeArticleObj != null) {
                            BaikeArticle ba = new BaikeArticle();

                            ba.id = jsonSearchBaikeArticleObj.getInt("id");
                            ba.title = jsonSearchBaikeArticleObj.getString("title");
                            ba.summary = jsonSearchBaikeArticleObj.getString("summary");
                            ba.baike_name = jsonSearchBaikeArticleObj.getString("baike_name");
                            ba.create_date = jsonSearchBaikeArticleObj.getString("create_date");
                            ba.create_user = jsonSearchBaikeArticleObj.getString("create_user");
                            ba.create_user_id = jsonSearchBaikeArticleObj.getLong("create_user_id");

                            // baike_id is the only optional field. When it is absent, ba.baike_id
                            // keeps whatever default BaikeArticle gives it, rather than failing
                            // the parse.
                            if (jsonSearchBaikeArticleObj.has("baike_id")) {
                                int baike_id = jsonSearchBaikeArticleObj.getInt("baike_id");
                                ba.baike_id = baike_id;
                            }

                            lstSearchBaikeArticle.add(ba);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstSearchBaikeArticle = null;
        }
        return lstSearchBaikeArticle;
    }

    /** 函数介绍：获取我关注的百科列表JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；List<Integer> lstMyFocusBaikeId：本地存储的百科id列表
     * 返回值：	String：返回的json数据或null */
    public static String getMyFocusBaikeListJsonData(Activity a, int pageNow, int pagePerCount, List<Integer> lstMyFocusBaikeId) {
        // Unlike the news fetcher, both paths use one endpoint; only the identifying parameter
        // changes, userid for a logged-in user and baikeids for a guest. The guest path again pins
        // page to 1, and a null id list returns null without a request.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=baike&a=get_attention&datatype=json");
        if (CommonTool.isLogin(a)) {
            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", a));
            sbURL.append("&count=" + pagePerCount);
            sbURL.append("&page=" + pageNow);
        } else {
            if (lstMyFocusBaikeId != null) {
                String my_focus_baike_ids = "";

                Object[] objFocusBaikeIds = lstMyFocusBaikeId.toArray();
                my_focus_baike_ids = CommonTool.convertBaikeIdList2String(objFocusBaikeIds);

                sbURL.append("&baikeids=" + my_focus_baike_ids);
                sbURL.append("&count=" + pagePerCount);
                sbURL.append("&page=" + 1);
            } else {
                return null;
            }
        }

        String jsonMyFocusBaikeListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonMyFocusBaikeListData;
    }
    
    /** 函数介绍：登录用户以最后一个百科id为起点获取后续关注的百科列表json数据 */
    public static String getMyFocusBaikeListJsonDataForLoginWithLastId(Activity a, int lastId, int pagePerCount) {
        // Pages by the last baike id already shown instead of by page number, asking for the next
        // pagePerCount follows after lastId. When no user is logged in none of the parameters are
        // appended, and only the bare base URL is requested.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=next_attentions&datatype=json");
        if (CommonTool.isLogin(a)) {
            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", a));
            sbURL.append("&baikeid=" + lastId);
            sbURL.append("&count=" + pagePerCount);
        }
        String jsonMyFocusBaikeListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonMyFocusBaikeListData;
    }

    /** 函数介绍：依照获取的json数据获取我关注的百科列表.
     * 输入参数：String jsonMyFocusBaikeListData: 后台接口返回的json数据
     * 返回值：List(Baike)或null */
    public static ArrayList<Baike> getMyFocusBaikeListFromJsonData(String jsonMyFocusBaikeListData) {
        // Here "value" must be the array itself. The logo is read from the "img" key.
        // answer_total, member_total and article_total are optional and guarded by has(), so an
        // absent count keeps the Baike default rather than failing. id, img and name are required.
        ArrayList<Baike> lstMyFocusBaike = new ArrayList<Baike>();

        try {
            JSONObject jsonMyFocusBaikeListObj = new JSONObject(jsonMyFocusBaikeListData);
            String msg = jsonMyFocusBaikeListObj.getString("msg");
            int status = jsonMyFocusBaikeListObj.getInt("status");

            // A status other than 1 returns an empty list, not null, so callers cannot tell a
            // refused request from a user who follows nothing by size alone; null means only that
            // parsing failed.
            if (status == 1) {
                JSONArray jaMyFocusBaikeList = jsonMyFocusBaikeListObj.getJSONArray("value");
                int jaMyFocusBaikeListLength = jaMyFocusBaikeList == null ? 0 : jaMyFocusBaikeList.length();
                if (jaMyFocusBaikeListLength > 0) {
                    for (int i = 0; i < jaMyFocusBaikeListLength; i++) {
                        JSONObject jsonMyFocusBaikeObj = jaMyFocusBaikeList.getJSONObject(i);
                        if (jsonMyFocusBaikeObj != null) {
                            Baike baike = new Baike();

                            int id = jsonMyFocusBaikeObj.getInt("id");
                            String logo = jsonMyFocusBaikeObj.getString("img");
                            String name = jsonMyFocusBaikeObj.getString("name");

                            if (jsonMyFocusBaikeObj.has("answer_total")) {
                            	int answer_total = jsonMyFocusBaikeObj.getInt("answer_total");
                                baike.answer_total = answer_total;
                            }

                            if (jsonMyFocusBaikeObj.has("member_total")) {
                            	int member_total = jsonMyFocusBaikeObj.getInt("member_total");
                                baike.member_total = member_total;
                            }

                            if (jsonMyFocusBaikeObj.has("article_total")) {
                            	int article_total = jsonMyFocusBaikeObj.getInt("article_total");
                                baike.article_total = article_total;
                            }

                            baike.id = id;
                            baike.logo = logo;
                            baike.name = name;

                            lstMyFocusBaike.add(baike);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstMyFocusBaike = null;
        }
        return lstMyFocusBaike;
    }

    /** 函数介绍：获取我的问答列表JsonArray对象
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getMyWendaListJsonData(Activity a, int pageNow, int pagePerCount) {
        // This endpoint takes the page number as "pagenum" rather than "page". The user id is
        // always read from the global store, with no login check in this method.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=ask&a=aboutme&datatype=json");
        sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", a));
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&pagenum=" + pageNow);

        String jsonMyWendaListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonMyWendaListData;
    }

    /** 函数介绍：依照获取的json数据获取我的问答列表
     * 输入参数：String jsonMyWendaListData: 后台接口返回的json数据
     * 返回值：List(WendaItem)或null */
    public static List<WendaItem> getMyWendaListFromJsonData(String jsonMyWendaListData) {
        // Every field is required. answer_userid is kept as a string while id and type are
        // integers. Status other than 1 gives an empty list, and a missing key anywhere gives
        // null.
        List<WendaItem> lstMyWenda = new ArrayList<WendaItem>();

        try {
            JSONObject jsonMyWendaListObj = new JSONObject(jsonMyWendaListData);
            String msg = jsonMyWendaListObj.getString("msg");
            int status = jsonMyWendaListObj.getInt("status");

            if (status == 1) {
                JSONArray jaMyWendaList = jsonMyWendaListObj.getJSONArray("value");
                int jaMyWendaListLength = jaMyWendaList == null ? 0 : jaMyWendaList.length();
                if (jaMyWendaListLength > 0) {
                    for (int i = 0; i < jaMyWendaListLength; i++) {
                        JSONObject jsonMyWendaObj = jaMyWendaList.getJSONObject(i);
                        if (jsonMyWendaObj != null) {
                            WendaItem wi = new WendaItem();

                            int id = jsonMyWendaObj.getInt("id");
                            int type = jsonMyWendaObj.getInt("type");
                            String question = jsonMyWendaObj.getString("question");
                            String answer = jsonMyWendaObj.getString("answer");
                            String answer_usernick = jsonMyWendaObj.getString("answer_usernick");
                            String answer_userid = jsonMyWendaObj.getString("answer_userid");
                            String question_time = jsonMyWendaObj.getString("question_time");

                            wi.id = id;
                            wi.type = type;
                            wi.question = question;
                            wi.answer = answer;
                            wi.answer_usernick = answer_usernick;
                            wi.answer_userid = answer_userid;
                            wi.question_time = question_time;

                            lstMyWenda.add(wi);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstMyWenda = null;
        }
        return lstMyWenda;
    }

    /** 函数介绍：根据接口索引获取对应的接口，并拼接参数
     * 输入参数：int type:接口索引；String para：拼接字符串
     * 返回值：	接口url
     */
    public static String getSiteIntefaceURL(int type, String para) {
        // Maps an endpoint index to a base URL and appends para after a trailing '&' without
        // encoding it, so callers must pass a ready query fragment such as "baikeid=5". Any index
        // outside 0 to 5 returns null, as does the "ids" case of index 2.
        String INTERFACE_URL = null;
        switch (type) {
        case 0:// 获取baike_expert的baike_baseinfo、user_info、article_info

            INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=baike&a=get_baike_expert&" + para;

            break;
        case 1:// 获取baike对应的类别列表
            INTERFACE_URL = "http://api.portal.example/api.php?m=category&datatype=json&a=list&" + para;
            break;
        case 2:// 获取baike对应的文章列表
            // The order of the checks decides the result. Tracing index 2: "category_id=3&page=1"
            // gives the category list URL. "baikeids=1,2" contains "ids" and gives null.
            // "a=hot&count=10" has "hot" at position 2 and gives the hot URL, where para itself
            // supplies a. "hot=1" has "hot" at position 0, fails the greater-than-zero test and
            // falls through to the newest URL.
            if(TextUtils.indexOf(para, "category_id")>=0){
            	INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=article&a=list&" + para;
            }else if(TextUtils.indexOf(para, "ids")>=0){
            	INTERFACE_URL = null;
            }else if(TextUtils.indexOf(para, "hot")>0){//ALL热门
                INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=article&" + para;
            }else{//ALL最新
                INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=article&a=new&" + para;
            }
            break;
        case 3:// 获取baike对应的文章详情
        	INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=article&a=view&" + para;
            break;
        case 4:// 获取Baike简介 (参数baikeid)
        	INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=baike&a=baike_intro&"+ para;
 			break;
        case 5:// 获取活跃百科成员 (参数baikeid)
        	INTERFACE_URL = "http://api.portal.example/api.php?datatype=json&m=expert&a=expert_list&"+ para;
			break;
        default:

            break;
        }

        return INTERFACE_URL;

    }
    
    /**
     * 函数介绍：获取Baike_List相关信息，ArrayList<Article>：
     * 以ArrayList对象，存放后台返回的json对象
     * 程序简介：1.转换为JSONObject 对象；2.解析JSONObject,获取json对应的嵌套json对象；3.数据判断处理；4.获得指定json对象数据
     * @param jsonArtListData
     *            后台返回的json对象(String类型)
     * @return ArrayList<Article> 返回ArrayList对象，解析失败时返回null
     */
    public static ArrayList<Article> getSiteArtListData(String jsonArtListData) {
    	// A null input skips parsing, leaves jsonArtListObject null and returns null. Text that is
    	// not JSON is logged together with the raw input and also returns null. Only a parsed
    	// object goes on to produce a list, which may be empty.
    	JSONObject jsonArtListObject = null;
        if (jsonArtListData != null) {
            try {
                jsonArtListObject = new JSONObject(jsonArtListData);
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
                Log.e(CommonTool.class.getName(), "ArticleList JSONData is Null: " + jsonArtListData);
                return null;
            }
        }
		ArrayList<Article> list = null;
		if (jsonArtListObject != null) {
			list = new ArrayList<Article>();
			try {
				JSONArray jaArtList = null;
				JSONObject jsonArtListValueObject = jsonArtListObject.getJSONObject("value");
				// articlelist counts as absent when it is JSON null or when its string form is the
				// four letters null. In both cases jaArtList stays null and an empty list is
				// returned rather than null.
				if(!jsonArtListValueObject.isNull("articlelist") && (!TextUtils.equals("null", jsonArtListValueObject.getString("articlelist"))))
				{
					jaArtList = jsonArtListValueObject.getJSONArray("articlelist");
				}
				
				if (jaArtList != null && jaArtList.length() > 0) {
					int n = jaArtList.length();
					for (int i = 0; i < n; i++) {
						// Each element must be a JSON object with id, title, summary and
						// image_url, all of which are required. A missing key throws
						// JSONException, and the list collected so far is discarded in favour of
						// null.
						JSONObject joArt = (JSONObject) jaArtList.get(i);
						int art_id = joArt.getInt("id");
						String art_title = joArt.getString("title");
						String art_summary = joArt.getString("summary");
						String art_image_url = joArt.getString("image_url");
						Article art = new Article();
						art.setArt_id(art_id);
						art.setArt_title(art_title);
						art.setArt_summary(art_summary);
						art.setArt_image_url(art_image_url);
						list.add(art);
					}
				}
			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
				list = null;
			}
		}
        return list;
    }
    
    /** 函数介绍：获取某一具体Article的显示数据，为String类型
     * 输入参数：String para:后台接口所需参数；Activity a：Activity上下文；
     * 返回值：	String：返回后台接口返回的json数据
     */
    public static String getSiteArtJsonData(String para,Activity a){
        // Builds the same article-view URL that getSiteIntefaceURL gives for index 3, and appends
        // para unencoded.
        String urlArtShow = "http://api.portal.example/api.php?datatype=json&m=article&a=view&"+para;
        String jsonArtShowData = CommonTool.getDataFromUrl(urlArtShow, a);
        return jsonArtShowData;
    }
    
    /** 函数介绍：获取这篇文章的Baike_User相关信息json对象，并转换为String以返回
     * 输入参数：String para:后台接口所需参数；Activity a：Activity上下文；
     * 返回值：	String：返回后台接口返回的json数据
     */
    public static String getSiteArtUserInfoJsonData(String para,Activity a){
        // Uses the same get_baike_expert endpoint as getSiteIntefaceURL index 0; para is expected
        // to already carry the needed query parameters.
        String urlBaikeBaseInfo = "http://api.portal.example/api.php?datatype=json&m=baike&a=get_baike_expert&"+para;
        String jsonUserInfoData = CommonTool.getDataFromUrl(urlBaikeBaseInfo, a);
        return jsonUserInfoData;
    }
    
    /** 函数介绍：获取百科统计信息的json数据.
     * 输入参数：Activity a : Activity上下文; int baike_id：百科id
     * 返回值：String：后台接口返回的json数据  */
    public static String getBaikeSiteStatInfoJsonData(Activity a, int baike_id) {
        // Only the baike id is sent. The response is parsed by getBaikeSiteStatInfoFromJsonData.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=baike&a=baike_key_factor_statistics&datatype=json");
        sbURL.append("&baikeid=" + baike_id);

        String jsonBaikeSiteStatInfoData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonBaikeSiteStatInfoData;
    }

    /** 函数介绍：依照获取的json数据获取百科统计信息.
     * 输入参数：String jsonBaikeSiteStatInfoData: 后台接口返回的json数据
     * 返回值：Baike或null  */
    public static Baike getBaikeSiteStatInfoFromJsonData(String jsonBaikeSiteStatInfoData) {
        // Returns a Baike only when status is 1; any other status, or any parse failure, returns
        // null. id, name and img are required, and img is stored as logo.
        Baike baike = null;
        try {
            JSONObject jsonBaikeSiteStatInfoObj = new JSONObject(jsonBaikeSiteStatInfoData);
            String msg = jsonBaikeSiteStatInfoObj.getString("msg");
            int status = jsonBaikeSiteStatInfoObj.getInt("status");

            if (status == 1) {
                baike = new Baike();

                JSONObject jsonTmp = jsonBaikeSiteStatInfoObj.getJSONObject("value");
                if (jsonTmp != null) {
                    int id = jsonTmp.getInt("id");
                    baike.id = id;

                    String name = jsonTmp.getString("name");
                    baike.name = name;

                    String img = jsonTmp.getString("img");
                    baike.logo = img;

                    // Each count is converted only when its string form is all digits. "42"
                    // becomes 42, while "-1", "12.5" or "n/a" all become 0 instead of failing.
                    // This is stricter than the search parser, which only checks for an empty
                    // string.
                    if (TextUtils.isDigitsOnly(jsonTmp.getString("answer_total"))) {
                        int answer_total = jsonTmp.getInt("answer_total");
                        baike.answer_total = answer_total;
                    } else {
                        baike.answer_total = 0;
                    }

                    if (TextUtils.isDigitsOnly(jsonTmp.getString("expert_total"))) {
                        int expert_total = jsonTmp.getInt("expert_total");
                        baike.expert_total = expert_total;
                    } else {
                        baike.expert_total = 0;
                    }

                    if (TextUtils.isDigitsOnly(jsonTmp.getString("article_total"))) {
                        int article_total = jsonTmp.getInt("article_total");
                        baike.article_total = article_total;
                    } else {
                        baike.article_total = 0;
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            baike = null;
        }
        return baike;
    }

    /** 函数介绍：获取百科专家列表方法
     * 输入参数：String jsonExpertListData：网络获取的百科专家列表json数据
     * 返回值： List<BaikeUser>：百科专家列表 */
    public static ArrayList<BaikeUser> getSiteExpertListData(String jsonExpertListData) {
        // There are four outcomes. Either sentinel string gives null. A null input skips parsing
        // and returns an empty list. A status other than 1 also returns an empty list. A parse
        // failure returns null. Every parsed expert is tagged with userrole "expert".
        ArrayList<BaikeUser> lstBaikeUser = new ArrayList<BaikeUser>();

        // The sentinel strings are matched exactly. Any other failure text reaches the JSON
        // parser, throws, and ends as null through the catch block.
        if (jsonExpertListData != null && (TextUtils.equals(jsonExpertListData, "NETWORK_ERROR") || TextUtils.equals(jsonExpertListData, "NETWORK_NOT_CONNECT"))) {

            lstBaikeUser = null;
        } else {
            if (jsonExpertListData != null) {
                try {

                    JSONObject jsonExpertListObject = new JSONObject(jsonExpertListData);
                    if (jsonExpertListObject != null && jsonExpertListObject.getInt("status") == 1) {
                        // Here value must be an object that wraps an "expertlist" array, unlike
                        // getBestExpertListData, where value is the array itself. A missing
                        // wrapper or key throws and yields null.
                        JSONArray jaExpertList = jsonExpertListObject.getJSONObject("value").getJSONArray("expertlist");
                        int jaExpertListLength = jaExpertList == null ? 0 : jaExpertList.length();
                        if (jaExpertListLength > 0) {

                            for (int i = 0; i < jaExpertListLength; i++) {
                                JSONObject joExpert = jaExpertList.getJSONObject(i);
                                if (joExpert != null) {
                                    BaikeUser bu = new BaikeUser();

                                    Long userid = joExpert.getLong("userid");
                                    String usernick = joExpert.getString("usernick");
                                    String userimg = joExpert.getString("userimg");

                                    bu.userid = userid;
                                    bu.usernick = usernick;
                                    bu.userimg = userimg;
                                    bu.userrole = "expert";

                                    lstBaikeUser.add(bu);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(), e);
                    lstBaikeUser = null;
                }
            }
        }
        return lstBaikeUser;
    }

    /** 函数介绍：获取最佳专家列表方法
     * 输入参数：String jsonExpertListData：网络获取的最佳专家列表json数据
     * 返回值： List<BaikeUser>：最佳专家列表，无数据时返回null */
    public static ArrayList<BaikeUser> getBestExpertListData(String jsonExpertListData) {
        // The list starts as null and is created only when "value" holds at least one element, so
        // an empty array, a null input or a sentinel string all return null. The status key is
        // never read. Each expert also carries the baikeid and baikename it belongs to, and no
        // userrole is set.
        ArrayList<BaikeUser> lstBaikeUser = null;
        if (jsonExpertListData == null || TextUtils.equals(jsonExpertListData, "NETWORK_ERROR") || TextUtils.equals(jsonExpertListData, "NETWORK_NOT_CONNECT")) {

            lstBaikeUser = null;
        } else {
            try {

                JSONObject jsonExpertListObject = new JSONObject(jsonExpertListData);

                JSONArray jaExpertList = jsonExpertListObject.getJSONArray("value");
                int jaExpertListLength = jaExpertList == null ? 0 : jaExpertList.length();
                if (jaExpertListLength > 0) {
                    lstBaikeUser = new ArrayList<BaikeUser>();
                    for (int i = 0; i < jaExpertListLength; i++) {
                        JSONObject joExpert = jaExpertList.getJSONObject(i);
                        if (joExpert != null) {
                            BaikeUser bu = new BaikeUser();

                            Long userid = joExpert.getLong("userid");
                            String usernick = joExpert.getString("usernick");
                            String userimg = joExpert.getString("userimg");
                            String userintro = joExpert.getString("userimg");
                            int baikeid = joExpert.getInt("baikeid");
                            String baikename = joExpert.getString("baikename");

                            bu.userid = userid;
                            bu.usernick = usernick;
                            bu.userimg = userimg;
                            bu.userimg = userintro;
                            bu.baikeid = baikeid;
                            bu.baikename = baikename;

                            lstBaikeUser.add(bu);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
                lstBaikeUser = null;
            }
        }
        return lstBaikeUser;
    }

    /** 函数介绍：获取我的百科的专家列表JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数；List<Integer> lstMyFocusBaikeId：本地存储的百科id列表
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getMyFocusBaikeExpertListJsonData(Activity a, int pageNow, int pagePerCount, List<Integer> lstMyFocusBaikeId) {
        // Same login split as the news fetcher: the by_uid endpoint with page and count for a
        // logged-in user, or the by_baikeids endpoint pinned to page 1 for a guest. A null id list
        // returns null without a request.
        StringBuffer sbURL = new StringBuffer("");
        if (CommonTool.isLogin(a)) {
            sbURL.append("http://api.portal.example/api.php?m=expert&a=following_expert_list_by_uid&datatype=json");
            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", a));
            sbURL.append("&count=" + pagePerCount);
            sbURL.append("&page=" + pageNow);
        } else {
            if (lstMyFocusBaikeId != null) {
                String my_focus_baike_ids = "";

                Object[] objFocusBaikeIds = lstMyFocusBaikeId.toArray();
                my_focus_baike_ids = CommonTool.convertBaikeIdList2String(objFocusBaikeIds);
                sbURL.append("http://api.portal.example/api.php?m=expert&a=following_expert_list_by_baikeids&datatype=json");
                sbURL.append("&baikeids=" + my_focus_baike_ids);
                sbURL.append("&count=" + pagePerCount);
                sbURL.append("&page=" + 1);
            } else {
                return null;
            }
        }

        String jsonMyFocusBaikeExpertListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonMyFocusBaikeExpertListData;
    }

    /** 函数介绍：获取我的专家列表信息.
     * 输入参数：String jsonMyFocusExpertListData: 后台接口返回的json数据
     * 返回值：MyFocusSiteBaikeUserInfo(List)或null */
    public static List<MyFocusSiteBaikeUserInfo> getMyFocusExpertListFromJsonData(String jsonMyFocusExpertListData) {
        // Null or whitespace-only input returns null. A status other than 1 returns an empty list.
        // Otherwise each element is one baike group, holding that baike's name and id plus a
        // nested list of its experts. Any missing key returns null for everything.
        List<MyFocusSiteBaikeUserInfo> lstMyFocusExpertList = new ArrayList<MyFocusSiteBaikeUserInfo>();
        MyFocusSiteBaikeUserInfo mfsbui = null;

        if (jsonMyFocusExpertListData != null && !"".equals(jsonMyFocusExpertListData.trim())) {
            try {
                JSONObject jsonMyFocusExpertListDataObj = new JSONObject(jsonMyFocusExpertListData);
                String msg = jsonMyFocusExpertListDataObj.getString("msg");

                int status = jsonMyFocusExpertListDataObj.getInt("status");

                if (status == 1) {
                    JSONArray jaMyFocusExpertList = jsonMyFocusExpertListDataObj.getJSONArray("value");
                    if (jaMyFocusExpertList != null) {
                        int jaMyFocusExpertListLength = jaMyFocusExpertList == null ? 0 : jaMyFocusExpertList.length();
                        if (jaMyFocusExpertListLength > 0) {
                            lstMyFocusExpertList = new ArrayList<MyFocusSiteBaikeUserInfo>();
                            for (int i = 0; i < jaMyFocusExpertListLength; i++) {
                                JSONObject jsonMyBaikeExpertItemObj = jaMyFocusExpertList.getJSONObject(i);
                                if (jsonMyBaikeExpertItemObj != null) {
                                    // A new group object is made for each element, and its baikeid
                                    // and baikename are copied onto every expert below, so each
                                    // BaikeUser knows its baike without a back reference.
                                    mfsbui = new MyFocusSiteBaikeUserInfo();

                                    String baike_name = jsonMyBaikeExpertItemObj.getString("baikename");
                                    int baike_id = jsonMyBaikeExpertItemObj.getInt("baikeid");

                                    mfsbui.baikename = baike_name;
                                    mfsbui.baikeid = baike_id;

                                    // "expertlist" is required in each group. An empty array still
                                    // adds the group, but leaves its lstBaikeUser unassigned.
                                    JSONArray jaMyBaikeExpertItemList = jsonMyBaikeExpertItemObj.getJSONArray("expertlist");
                                    if (jaMyBaikeExpertItemList != null) {
                                        int jaMyBaikeExpertItemListLength = jaMyBaikeExpertItemList == null ? 0 : jaMyBaikeExpertItemList.length();
                                        if (jaMyBaikeExpertItemListLength > 0) {
                                            List<BaikeUser> lstBaikeExpertItem = new ArrayList<BaikeUser>();
                                            for (int j = 0; j < jaMyBaikeExpertItemListLength; j++) {
                                                JSONObject jsonBaikeExpertItem = jaMyBaikeExpertItemList.getJSONObject(j);
                                                if (jsonBaikeExpertItem != null) {
                                                    BaikeUser bu = new BaikeUser();

                                                    bu.baikeid = mfsbui.baikeid;
                                                    bu.baikename = mfsbui.baikename;

                                                    Long userid = jsonBaikeExpertItem.getLong("userid");
                                                    String usernick = jsonBaikeExpertItem.getString("usernick");
                                                    String userimg = jsonBaikeExpertItem.getString("userimg");

                                                    bu.userid = userid;
                                                    bu.usernick = usernick;
                                                    bu.userimg = userimg;
                                                    bu.userrole = "expert";

                                                    lstBaikeExpertItem.add(bu);
                                                }
                                            }
                                            if (mfsbui != null) {
                                                mfsbui.lstBaikeUser = lstBaikeExpertItem;
                                            }
                                        }
                                    }
                                }
                                if (mfsbui != null) {
                                    lstMyFocusExpertList.add(mfsbui);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(DealDataTool.class.getName(), e.getMessage(), e);
                lstMyFocusExpertList = null;
            }
        } else {
            lstMyFocusExpertList = null;
        }
        return lstMyFocusExpertList;
    }

    /** 函数介绍：获取百科种类列表数据
     * 输入参数：String jsonBaikeLibCategoryListData，获取的百科种类列表数据
     * 返回值：List<BaikeLibCmsCategory>，百科CMS Category List */
    public static List<BaikeLibCmsCategory> getBaikeLibCMSCatListData(String jsonBaikeLibCategoryListData) {
        // Sentinel strings return null. A null or empty input returns an empty list. Only entries
        // whose state is 1 are kept, so states [1, 0, 1] give two categories. name, img_url and
        // app_list_url are read only after that filter, so disabled entries may lack them without
        // breaking the parse.
        List<BaikeLibCmsCategory> lstBaikeLibCategory;
        if (jsonBaikeLibCategoryListData != null && (TextUtils.equals(jsonBaikeLibCategoryListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeLibCategoryListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeLibCategory = null;
        } else {
            lstBaikeLibCategory = new ArrayList<BaikeLibCmsCategory>();
            try {
            	if (!TextUtils.isEmpty(jsonBaikeLibCategoryListData)) {
            		JSONObject jsonBaikeLibCatListObj = new JSONObject(jsonBaikeLibCategoryListData);
                    JSONArray jaBaikeLibCategoryList = jsonBaikeLibCatListObj.getJSONArray("value");
                    int jaBaikeLibCategoryListLength = jaBaikeLibCategoryList == null ? 0 : jaBaikeLibCategoryList.length();
                    if (jaBaikeLibCategoryListLength > 0) {
                        for (int i = 0; i < jaBaikeLibCategoryListLength; i++) {
                            JSONObject joBaikeLibCat = jaBaikeLibCategoryList.getJSONObject(i);
                            if (joBaikeLibCat != null) {
                                BaikeLibCmsCategory blc = new BaikeLibCmsCategory();

                                int state = joBaikeLibCat.getInt("state");
                                blc.state = state;
                                if(blc.state==1){
                                    String name = joBaikeLibCat.getString("name");
                                    String img_url = joBaikeLibCat.getString("img_url");
                                    String app_list_url = joBaikeLibCat.getString("app_list_url");
                                    
                                    blc.name = name;
                                    blc.img_url = img_url;
                                    blc.app_list_url = app_list_url;
                                    
                                    // summary字段可能不存在，需要判断。
                                    if(joBaikeLibCat.has("summary")){
                                    	String summary = joBaikeLibCat.getString("summary");
                                    	blc.summary = summary;
                                    }    
                                    lstBaikeLibCategory.add(blc);
                                }
                            }
                        }
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
                lstBaikeLibCategory = null;
            }
        }
        return lstBaikeLibCategory;
    }
    
    /** 函数介绍：获取百科列表数据
     * 输入参数：String jsonBaikeLibBaikeListData，获取的百科列表数据
     * 返回值：List<BaikeLibBaike>，百科Baike List */
    public static List<BaikeLibBaike> getBaikeLibBaikeListData(String jsonBaikeLibBaikeListData) {
        // Follows the same pattern as the category parser: sentinel or parse failure gives null,
        // null or empty input gives an empty list, and only state 1 entries are kept. Their baike
        // fields are read only after the state check.
        List<BaikeLibBaike> lstBaikeLibBaike;
        if (jsonBaikeLibBaikeListData != null && (TextUtils.equals(jsonBaikeLibBaikeListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeLibBaikeListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeLibBaike = null;
        } else {
            lstBaikeLibBaike = new ArrayList<BaikeLibBaike>();
            try {
            	if (!TextUtils.isEmpty(jsonBaikeLibBaikeListData)) {
            		JSONObject jsonBaikeLibBaikeListObj = new JSONObject(jsonBaikeLibBaikeListData);
                    JSONArray jaBaikeLibBaikeList = jsonBaikeLibBaikeListObj.getJSONArray("value");
                    int jaBaikeLibBaikeListLength = jaBaikeLibBaikeList == null ? 0 : jaBaikeLibBaikeList.length();
                    if (jaBaikeLibBaikeListLength > 0) {
                        for (int i = 0; i < jaBaikeLibBaikeListLength; i++) {
                            JSONObject joBaikeLibBaike = jaBaikeLibBaikeList.getJSONObject(i);
                            if (joBaikeLibBaike != null) {
                                BaikeLibBaike blb = new BaikeLibBaike();

                                int state = joBaikeLibBaike.getInt("state");
                                blb.state = state;
                                if(blb.state==1){
                                    int baike_id = joBaikeLibBaike.getInt("baike_id");
                                    String baike_name = joBaikeLibBaike.getString("baike_name");
                                    String baike_icon = joBaikeLibBaike.getString("baike_icon");
                                    String baike_desc = joBaikeLibBaike.getString("baike_desc");
                                    
                                    blb.baike_id = baike_id;
                                    blb.baike_name = baike_name;
                                    blb.baike_icon = baike_icon;
                                    blb.baike_desc = baike_desc;
                                    
                                    lstBaikeLibBaike.add(blb);
                                }
                            }
                        }
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
                lstBaikeLibBaike = null;
            }
        }
        return lstBaikeLibBaike;
    }
    
    /** 函数介绍：获取百科发现列表数据
     * 输入参数：String jsonBaikeLibDiscoveryListData，获取的百科发现列表数据
     * 返回值：List<BaikeLibDiscovery>，百科Discovery List */
    public static List<BaikeLibDiscovery> getBaikeLibDiscoveryListData(String jsonBaikeLibDiscoveryListData) {
        // Unlike the category and baike parsers, this one returns a list only when "value" has at
        // least one element. A sentinel, a null or empty input, an empty array and a parse failure
        // all fall through to the final null.
        List<BaikeLibDiscovery> lstBaikeLibDiscovery;
        if (jsonBaikeLibDiscoveryListData != null && (TextUtils.equals(jsonBaikeLibDiscoveryListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeLibDiscoveryListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeLibDiscovery = null;
        } else {
            try {
            	if (!TextUtils.isEmpty(jsonBaikeLibDiscoveryListData)) {
            		JSONObject jsonBaikeLibDiscoveryListObj = new JSONObject(jsonBaikeLibDiscoveryListData);
                    JSONArray jaBaikeLibDiscoveryList = jsonBaikeLibDiscoveryListObj.getJSONArray("value");
                    int jaBaikeLibDiscoveryListLength = jaBaikeLibDiscoveryList == null ? 0 : jaBaikeLibDiscoveryList.length();
                    if (jaBaikeLibDiscoveryListLength > 0) {
                    	lstBaikeLibDiscovery = new ArrayList<BaikeLibDiscovery>();
                        for (int i = 0; i < jaBaikeLibDiscoveryListLength; i++) {
                            JSONObject joBaikeLibDiscovery = jaBaikeLibDiscoveryList.getJSONObject(i);
                            if (joBaikeLibDiscovery != null) {
                                BaikeLibDiscovery blb = new BaikeLibDiscovery();

                                String name = joBaikeLibDiscovery.getString("name");
                                String summary = joBaikeLibDiscovery.getString("summary");
                                String img = joBaikeLibDiscovery.getString("img");
                                String api = joBaikeLibDiscovery.getString("api");
                                
                                blb.name = name;
                                blb.summary = summary;
                                blb.img = img;
                                blb.api = api;
                                lstBaikeLibDiscovery.add(blb);
                            }
                        }
                        return lstBaikeLibDiscovery;
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
            }
        }
        return null;
    }
    
    /** 函数介绍：获取百科应用列表数据
     * 输入参数：String jsonBaikeLibAppListData，获取的百科应用列表数据
     * 返回值：List<BaikeLibApp>，百科APP List */
    public static List<BaikeLibApp> getBaikeLibAppListData(String jsonBaikeLibAppListData) {
        // Returns an empty list for null or empty input and null for a sentinel or parse failure.
        // Every entry needs id, name, icon, desc and download_url, and id is kept as a string.
        List<BaikeLibApp> lstBaikeLibApp;
        if (jsonBaikeLibAppListData != null && (TextUtils.equals(jsonBaikeLibAppListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeLibAppListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeLibApp = null;
        } else {
            lstBaikeLibApp = new ArrayList<BaikeLibApp>();
            try {
            	if (!TextUtils.isEmpty(jsonBaikeLibAppListData)) {
            		JSONObject jsonBaikeLibAppListObj = new JSONObject(jsonBaikeLibAppListData);
                    JSONArray jaBaikeLibAppList = jsonBaikeLibAppListObj.getJSONArray("value");
                    int jaBaikeLibAppListLength = jaBaikeLibAppList == null ? 0 : jaBaikeLibAppList.length();
                    if (jaBaikeLibAppListLength > 0) {
                        for (int i = 0; i < jaBaikeLibAppListLength; i++) {
                            JSONObject joBaikeLibApp = jaBaikeLibAppList.getJSONObject(i);
                            if (joBaikeLibApp != null) {
                                BaikeLibApp bla = new BaikeLibApp();

                                String id = joBaikeLibApp.getString("id");
                                String name = joBaikeLibApp.getString("name");
                                String icon = joBaikeLibApp.getString("icon");
                                String desc = joBaikeLibApp.getString("desc");
                                String download_url = joBaikeLibApp.getString("download_url");
                                
                                bla.id = id;
                                bla.name = name;
                                bla.icon = icon;
                                bla.desc = desc;
                                bla.download_url = download_url;
                                
                                lstBaikeLibApp.add(bla);
                            }
                        }
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
                lstBaikeLibApp = null;
            }
        }
        return lstBaikeLibApp;
    }
    
    /** 函数介绍：获取百科tuiguang列表数据
     * 输入参数：String jsonBaikeLibTuiguangListData，获取的百科tuiguang列表数据
     * 返回值：List<BaikeLibTuiguang>，百科Tuiguang List */
    public static List<BaikeLibTuiguang> getBaikeLibIndexTuiguagnListData(Activity indexActivity, String jsonBaikeLibTuiguangListData) {
        // indexActivity is used only to look up the screen density level, once before the loop,
        // and that level picks the image size for every entry. A list is returned only for a
        // non-empty "value" array; every other case, including parse failure, returns null.
        List<BaikeLibTuiguang> lstBaikeLibTuiguang;
        if (jsonBaikeLibTuiguangListData != null && (TextUtils.equals(jsonBaikeLibTuiguangListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeLibTuiguangListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeLibTuiguang = null;
        } else {
            try {
            	if (!TextUtils.isEmpty(jsonBaikeLibTuiguangListData)) {
            		JSONObject jsonBaikeLibTuiguangListObj = new JSONObject(jsonBaikeLibTuiguangListData);
                    JSONArray jaBaikeLibTuiguangList = jsonBaikeLibTuiguangListObj.getJSONArray("value");
                    int jaBaikeLibTuiguangListLength = jaBaikeLibTuiguangList == null ? 0 : jaBaikeLibTuiguangList.length();
                    if (jaBaikeLibTuiguangListLength > 0) {
                    	lstBaikeLibTuiguang = new ArrayList<BaikeLibTuiguang>();
                    	int densityLevel = CommonTool.getDensity(indexActivity);
                        for (int i = 0; i < jaBaikeLibTuiguangListLength; i++) {
                            JSONObject joBaikeLibApp = jaBaikeLibTuiguangList.getJSONObject(i);
                            if (joBaikeLibApp != null) {
                                BaikeLibTuiguang blt = new BaikeLibTuiguang();

                                String id = joBaikeLibApp.getString("id");
                                String name = joBaikeLibApp.getString("name");
                                String desc = joBaikeLibApp.getString("desc");
                                int type = joBaikeLibApp.getInt("type");
                                String img_url = joBaikeLibApp.getString("slide_img");
                                // 密度等级3使用原图，其余使用带"_s"后缀的小图
                                if(densityLevel==3){
                                	blt.img_url = img_url;
                                }else if(!TextUtils.isEmpty(img_url) && img_url.lastIndexOf(".")!=-1){
                                	String urlPrefix = img_url.substring(0,img_url.lastIndexOf("."));
                                	String urlImgType = img_url.substring(img_url.lastIndexOf("."),img_url.length());
                                	String small_img_url = urlPrefix+"_s"+urlImgType;
                                	blt.img_url = small_img_url;
                                }else{
                                	blt.img_url = "";
                                }
                                // apk_url and api are required for every entry whatever its type,
                                // so a missing key drops the whole list to null.
                                String apk_url = joBaikeLibApp.getString("apk_url");
                                String api = joBaikeLibApp.getString("api");
                                
                                blt.id = id;
                                blt.name = name;
                                blt.desc = desc;
                                blt.type = type;
                                
                                blt.apk_url = apk_url;
                                blt.api = api;
                                
                                lstBaikeLibTuiguang.add(blt);
                            }
                        }
                        return lstBaikeLibTuiguang;
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
            }
        }
        return null;
    }
    
    /** 函数介绍：获取百科相关tuijian相关百科列表数据
     * 输入参数：String jsonBaikeXiangguanTuijianListData，获取的百科相关推荐百科列表数据
     * 返回值：List<BaikeLibBaike>，百科相关推荐百科 List */
    public static List<BaikeLibBaike> getBaikeXiangguanTuijianListData(String jsonBaikeXiangguanTuijianListData) {
        // Reuses BaikeLibBaike for related baike, filling only baike_id, baike_name and baike_icon
        // from the id, name and icon keys; state and baike_desc are not set. As with discovery,
        // only a non-empty array returns a list, and everything else returns null.
        List<BaikeLibBaike> lstBaikeXiangguanTuijian;
        if (jsonBaikeXiangguanTuijianListData != null && (TextUtils.equals(jsonBaikeXiangguanTuijianListData, "NETWORK_ERROR") || TextUtils.equals(jsonBaikeXiangguanTuijianListData, "NETWORK_NOT_CONNECT"))) {
            lstBaikeXiangguanTuijian = null;
        } else {
            try {
            	if (!TextUtils.isEmpty(jsonBaikeXiangguanTuijianListData)) {
            		JSONObject jsonBaikeXiangguanTuijianListObj = new JSONObject(jsonBaikeXiangguanTuijianListData);
                    JSONArray jaBaikeXiangguanTuijianList = jsonBaikeXiangguanTuijianListObj.getJSONArray("value");
                    int jaBaikeXiangguanTuijianListLength = jaBaikeXiangguanTuijianList == null ? 0 : jaBaikeXiangguanTuijianList.length();
                    if (jaBaikeXiangguanTuijianListLength > 0) {
                    	lstBaikeXiangguanTuijian = new ArrayList<BaikeLibBaike>();
                    	
                        for (int i = 0; i < jaBaikeXiangguanTuijianListLength; i++) {
                            JSONObject joBaikeXiangguanTuijian = jaBaikeXiangguanTuijianList.getJSONObject(i);
                            if (joBaikeXiangguanTuijian != null) {
                            	BaikeLibBaike blt = new BaikeLibBaike();
                            	
                            	int id = joBaikeXiangguanTuijian.getInt("id");
                                String name = joBaikeXiangguanTuijian.getString("name");
                                String icon = joBaikeXiangguanTuijian.getString("icon");
                                
                                blt.baike_id = id;
                                blt.baike_name = name;
                                blt.baike_icon = icon;
                                
                                lstBaikeXiangguanTuijian.add(blt);
                            }
                        }
                        return lstBaikeXiangguanTuijian;
                    }
				}
            } catch (JSONException e) {
                Log.e(CommonTool.class.getName(), e.getMessage(), e);
            }
        }
        return null;
    }
    /** 函数介绍：获取百科问答Question数组JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；int baikeId 当前百科id
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getBaikeWendaQuestionListJsonData(Activity a, int pageNow, int pagePerCount, int baikeId) {
        // Requests one page of questions for a baike; the response is parsed by
        // getBaikeWendaQuestionListFromJsonData.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=ask&a=question_list&datatype=json");
        sbURL.append("&baikeid=" + baikeId);
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&page=" + pageNow);

        String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonWendaQuestionListData;
    }
    
    /** 函数介绍：获取百科问答Question列表
     * 输入参数：String jsonQuestionListData:后台接口返回json数据
     * 返回值：	List<WendaQuestion>：返回存放的WendaQuestion的json实体bean的list */
    public static List<WendaQuestion> getBaikeWendaQuestionListFromJsonData(String jsonQuestionListData) {
        // value is an object that wraps a "list" array. A status other than 1 returns an empty
        // list, and a missing key returns null. id, question, usernick, question_time, reply_total
        // and tags are required for every question.
        List<WendaQuestion> lstQuestion = new ArrayList<WendaQuestion>();
        try {
            JSONObject jsonQuestionListObj = new JSONObject(jsonQuestionListData);
            String msg = jsonQuestionListObj.getString("msg");
            int status = jsonQuestionListObj.getInt("status");

            if (status == 1) {
            	JSONObject jsonValue = jsonQuestionListObj.getJSONObject("value");
            	if(jsonValue != null){
            		JSONArray jaQuestionList = jsonValue.getJSONArray("list");
                    int jaQuestionListLength = jaQuestionList == null ? 0 : jaQuestionList.length();
                    if (jaQuestionListLength > 0) {
                        for (int i = 0; i < jaQuestionListLength; i++) {
                            JSONObject jsonQuestionObj = jaQuestionList.getJSONObject(i);
                            if (jsonQuestionObj != null) {
                                WendaQuestion wq = new WendaQuestion();
                                int id = jsonQuestionObj.getInt("id");
                                //设置id
                                wq.id = id;
                                
                                String question = jsonQuestionObj.getString("question");
                                //设置question
                                wq.question = question;
                                
                                String usernick = jsonQuestionObj.getString("usernick");
                                //设置usernick
                                wq.usernick =usernick;
                                
                                String question_time = jsonQuestionObj.getString("question_time");
                                //设置question_time
                                wq.question_time = question_time;
                                
                                int reply_total = jsonQuestionObj.getInt("reply_total");
                                //设置reply_total
                                wq.reply_total = reply_total;
                                
                                // Tags come as one comma-separated string. "phone, camera" is
                                // split on commas and each part trimmed, giving two maps, each
                                // holding its tag under the key "TAG". An empty tags string leaves
                                // wq.tags unset.
                                if (!TextUtils.isEmpty(jsonQuestionObj.getString("tags"))) {
                                	final String[] tags = TextUtils.split(jsonQuestionObj.getString("tags"), ",");
                                	if(tags.length>0){
                                		List<Map<String, String>> lstTags = new ArrayList<Map<String, String>>();
                                		int n = tags.length;
                                		for(int j=0;j< n;j++){
                                			Map<String, String> m = new HashMap<String, String>();
                                			m.put("TAG", tags[j].trim());
                                			lstTags.add(m);
                                		}
                                		
                                		wq.tags = lstTags;
                                	}
                                }
                                
                                lstQuestion.add(wq);
                            }
                        }
                    }
            	}
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstQuestion = null;
        }
        return lstQuestion;
    }
    
    /** 函数介绍：获取问答Tag数组JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；String tag 查询的问答的集合标签
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getBaikeWendaQuestionTagListJsonData(Activity a, int pageNow, String tag) {
        StringBuffer sbURL = new StringBuffer("");
        
        // The page size comes from a string resource and is parsed on every call. A resource that
        // is not an integer makes Integer.parseInt throw NumberFormatException, which this method
        // does not catch.
        int page_per_count = Integer.parseInt(a.getString(R.string.wenda_question_list_per_count)); 
        
        sbURL.append("http://api.portal.example/api.php?m=ask&a=tag_question_list&datatype=json");
        sbURL.append("&tag=" + URLEncoder.encode(tag));
        sbURL.append("&count="+page_per_count);
        sbURL.append("&page=" + pageNow);

        String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonWendaQuestionListData;
    }
    
    /** 函数介绍：获取问答Answer数组JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；int questionId 当前问题id
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getBaikeWendaAnswerListJsonData(Activity a, int pageNow, int pagePerCount, int questionId) {
        // Requests one page of answers for a question; the response text goes to one of the two
        // answer parsers below, depending on its shape.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=ask&a=answered_list&datatype=json");
        sbURL.append("&questionid=" + questionId);
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&page=" + pageNow);

        String jsonWendaAnswerListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonWendaAnswerListData;
    }
    
    /** 函数介绍：获取问答Answer列表
     * 输入参数：String jsonAnswerListData json数据
     * 返回值：	List<WendaAnswer> 返回索引第一页的WendaAnswer的json实体bean的list */
    public static List<WendaAnswer> getBaikeWendaAnswerPageOneListFromJsonData(String jsonAnswerListData) {
        // Expects value to be an object that wraps an "answerlist" array. The sibling parser
        // expects value to be the array itself, and the fields read are otherwise the same. A
        // status other than 1 gives an empty list, and a missing key gives null.
        List<WendaAnswer> lstAnswer = new ArrayList<WendaAnswer>();
        try {
            JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
            String msg = jsonAnswerListObj.getString("msg");
            int status = jsonAnswerListObj.getInt("status");

            if (status == 1) {
            	JSONObject jsonAnswerListValueObj = jsonAnswerListObj.getJSONObject("value");
            	if(jsonAnswerListValueObj != null){
            		JSONArray jaAnswerList = jsonAnswerListValueObj.getJSONArray("answerlist");
                    if(jaAnswerList != null){
                        int jaAnswerListLength = jaAnswerList == null ? 0 : jaAnswerList.length();
                        if (jaAnswerListLength > 0) {
                            for (int i = 0; i < jaAnswerListLength; i++) {
                                JSONObject jsonAnswerObj = jaAnswerList.getJSONObject(i);
                                if (jsonAnswerObj != null) {
                                	WendaAnswer wa = new WendaAnswer();
                                	
                                	int answer_id = jsonAnswerObj.getInt("answer_id");
                                	//设置answer_id
                                	wa.answer_id = answer_id;
                                	
                                	String answer = jsonAnswerObj.getString("answer");
                                	//设置answer
                                	wa.answer = answer;
                                	
                                	String answer_nick = jsonAnswerObj.getString("answer_nick");
                                	//设置answer_nick
                                	wa.answer_nick = answer_nick;
                                	
                                	String answer_time = jsonAnswerObj.getString("answer_time");
                                	//设置answer_time
                                	wa.answer_time = answer_time;
                                	
                                	int accept_state = jsonAnswerObj.getInt("accept_state");
                                	//设置accept_state
                                	wa.accept_state = accept_state;
                                	
                                	int vote_total = jsonAnswerObj.getInt("vote_total");
                                	//设置vote_total
                                	wa.vote_total = vote_total;
                                	
                                	int comment_total = jsonAnswerObj.getInt("comment_total");
                                	//设置comment_total
                                	wa.comment_total = comment_total;
                                	
                                	lstAnswer.add(wa);
                                }
                            }
                        }
                    }
            	}
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstAnswer = null;
        }
        return lstAnswer;
    }

    /** 函数介绍：获取问答Answer列表
     * 输入参数：String jsonAnswerListData:后台接口返回json数据
     * 返回值：	List<WendaAnswer>：返回存放的List<WendaAnswer >的json实体bean的list */
    public static List<WendaAnswer> getBaikeWendaAnswerListFromJsonData(String jsonAnswerListData) {
        // Here value must be the answer array directly. Passing a response that wraps it in an
        // object makes getJSONArray throw and returns null, so each response shape needs the
        // matching parser.
        List<WendaAnswer> lstAnswer = new ArrayList<WendaAnswer>();
        try {
            JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
            String msg = jsonAnswerListObj.getString("msg");
            int status = jsonAnswerListObj.getInt("status");

            if (status == 1) {
            	JSONArray jaAnswerList = jsonAnswerListObj.getJSONArray("value");
                if(jaAnswerList != null){
                    int jaAnswerListLength = jaAnswerList == null ? 0 : jaAnswerList.length();
                    if (jaAnswerListLength > 0) {
                        for (int i = 0; i < jaAnswerListLength; i++) {
                            JSONObject jsonAnswerObj = jaAnswerList.getJSONObject(i);
                            if (jsonAnswerObj != null) {
                            	WendaAnswer wa = new WendaAnswer();
                            	
                            	int answer_id = jsonAnswerObj.getInt("answer_id");
                            	//设置answer_id
                            	wa.answer_id = answer_id;
                                
                                String answer = jsonAnswerObj.getString("answer");
                                //设置answer
                                wa.answer = answer;
                                
                                String answer_nick = jsonAnswerObj.getString("answer_nick");
                                //设置answer_nick
                                wa.answer_nick = answer_nick;
                                
                                String answer_time = jsonAnswerObj.getString("answer_time");
                                //设置answer_time
                                wa.answer_time = answer_time;
                                
                                int accept_state = jsonAnswerObj.getInt("accept_state");
                                //设置accept_state
                                wa.accept_state = accept_state;
                                
                                int vote_total = jsonAnswerObj.getInt("vote_total");
                                //设置vote_total
                                wa.vote_total = vote_total;
                                
                                int comment_total = jsonAnswerObj.getInt("comment_total");
                                //设置comment_total
                                wa.comment_total = comment_total;
                                
                                lstAnswer.add(wa);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstAnswer = null;
        }
        return lstAnswer;
    }
    
    /** 函数介绍：获取问答Comment数组JsonArray对象，为String类型数据
     * 输入参数：Activity a：Activity上下文；int pageNow：当前页码；int pagePerCount:每页加载条数 ；int answerId 当前回答id
     * 返回值：	String：返回存放的data的JsonArray对象的json数据 */
    public static String getBaikeWendaCommentListJsonData(Activity a, int pageNow, int pagePerCount, int answerId) {
        // Requests one page of comments for an answer; the response is parsed by
        // getBaikeWendaCommentListFromJsonData.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://api.portal.example/api.php?m=ask&a=answer_comment_list&datatype=json");
        sbURL.append("&answerid=" + answerId);
        sbURL.append("&count=" + pagePerCount);
        sbURL.append("&page=" + pageNow);

        String jsonWendaCommentListData = CommonTool.getDataFromUrl(sbURL.toString(), a);
        return jsonWendaCommentListData;
    }
    
    /** 函数介绍：获取问答Comment列表
     * 输入参数：String jsonCommentListData json数据
     * 返回值：	List<WendaComment> 返回存放的WendaComment的json实体bean的list */
    public static List<WendaComment> getBaikeWendaCommentListFromJsonData(String jsonCommentListData) {
        // value must be the comment array. id, comment, usernick and comment_time are required. A
        // status other than 1 gives an empty list, and any missing key gives null.
        List<WendaComment> lstComment = new ArrayList<WendaComment>();
        try {
            JSONObject jsonCommentListObj = new JSONObject(jsonCommentListData);
            String msg = jsonCommentListObj.getString("msg");
            int status = jsonCommentListObj.getInt("status");

            if (status == 1) {
            	JSONArray jaCommentList = jsonCommentListObj.getJSONArray("value");
                int jaCommentListLength = jaCommentList == null ? 0 : jaCommentList.length();
                if (jaCommentListLength > 0) {
                    for (int i = 0; i < jaCommentListLength; i++) {
                        JSONObject jsonCommentObj = jaCommentList.getJSONObject(i);
                        if (jsonCommentObj != null) {
                        	WendaComment wc = new WendaComment();
                            int id = jsonCommentObj.getInt("id");
                            //设置id
                            wc.id = id;
                            
                            String comment = jsonCommentObj.getString("comment");
                            //设置comment
                            wc.comment = comment;
                            
                            String usernick = jsonCommentObj.getString("usernick");
                            //设置usernick
                            wc.usernick =usernick;
                            
                            String comment_time = jsonCommentObj.getString("comment_time");
                            //设置comment_time
                            wc.comment_time = comment_time;
                            
                            lstComment.add(wc);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstComment = null;
        }
        return lstComment;
    }
    
    /** 函数介绍：获取我的问答Question列表
     * 输入参数：String jsonQuestionListData:后台接口返回json数据
     * 返回值：	List<PersonalWendaQuestion>：返回存放的List<PersonalWendaQuestion>的json实体bean的list */
    public static List<PersonalWendaQuestion> getMyWendaQuestionListFromJsonData(String jsonQuestionListData) {
        // value must be an array of the user's own questions. reply_count is converted only when
        // it is all digits, so "3" gives 3 while "-" or "none" give 0. Other fields are required.
        List<PersonalWendaQuestion> lstQuestion = new ArrayList<PersonalWendaQuestion>();
        try {
            JSONObject jsonQuestionListObj = new JSONObject(jsonQuestionListData);
            String msg = jsonQuestionListObj.getString("msg");
            int status = jsonQuestionListObj.getInt("status");

            if (status == 1) {
            	JSONArray jaQuestionList = jsonQuestionListObj.getJSONArray("value");
                int jaQuestionListLength = jaQuestionList == null ? 0 : jaQuestionList.length();
                if (jaQuestionListLength > 0) {
                    for (int i = 0; i < jaQuestionListLength; i++) {
                        JSONObject jsonMyQuestionObj = jaQuestionList.getJSONObject(i);
                        if (jsonMyQuestionObj != null) {
                        	PersonalWendaQuestion pwq = new PersonalWendaQuestion();
                        	
                        	int id = jsonMyQuestionObj.getInt("id");
                        	//设置id
                        	pwq.id = id;
                        	
                        	String question = jsonMyQuestionObj.getString("question");
                        	//设置question
                        	pwq.question = question;
                        	
                        	String question_time = jsonMyQuestionObj.getString("question_time");
                        	//设置question_time
                        	pwq.question_time = question_time;
                        	
                        	//设置reply_count
                        	if (TextUtils.isDigitsOnly(jsonMyQuestionObj.getString("reply_count"))) {
                                int reply_count = jsonMyQuestionObj.getInt("reply_count");
                                pwq.reply_count = reply_count;
                            } else {
                            	pwq.reply_count = 0;
                            }
                        	
                        	String baike_name = jsonMyQuestionObj.getString("baike_name");
                        	//设置baike_name
                        	pwq.baike_name = baike_name;
                        	
                        	lstQuestion.add(pwq);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstQuestion = null;
        }
        return lstQuestion;
    }
    
    /** 函数介绍：获取我的问答Answer列表
     * 输入参数：String jsonAnswerListData:后台接口返回json数据
     * 返回值：	List<PersonalWendaAnswer>：返回存放的List<PersonalWendaAnswer>的json实体bean的list */
    public static List<PersonalWendaAnswer> getMyWendaAnswerListFromJsonData(String jsonAnswerListData) {
        // Same structure as the personal question parser: value is the array, comment_count goes
        // through the same all-digits check, so "5" gives 5 and "n/a" gives 0, and the other
        // fields are required.
        List<PersonalWendaAnswer> lstAnswer = new ArrayList<PersonalWendaAnswer>();
        try {
            JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
            String msg = jsonAnswerListObj.getString("msg");
            int status = jsonAnswerListObj.getInt("status");

            if (status == 1) {
            	JSONArray jaAnswerList = jsonAnswerListObj.getJSONArray("value");
                int jaAnswerListLength = jaAnswerList == null ? 0 : jaAnswerList.length();
                if (jaAnswerListLength > 0) {
                    for (int i = 0; i < jaAnswerListLength; i++) {
                        JSONObject jsonMyAnswerObj = jaAnswerList.getJSONObject(i);
                        if (jsonMyAnswerObj != null) {
                        	PersonalWendaAnswer pwa = new PersonalWendaAnswer();
                        	
                        	int question_id = jsonMyAnswerObj.getInt("question_id");
                        	//设置question_id
                        	pwa.question_id = question_id;
                        	
                        	int answer_id = jsonMyAnswerObj.getInt("answer_id");
                        	//设置answer_id
                        	pwa.answer_id = answer_id;
                        	
                        	String answer_content = jsonMyAnswerObj.getString("answer_content");
                        	//设置answer_content
                        	pwa.answer_content = answer_content;
                        	
                        	String answer_time = jsonMyAnswerObj.getString("answer_time");
                        	//设置answer_time
                        	pwa.answer_time = answer_time;
                        	
                        	//设置comment_count
                        	if (TextUtils.isDigitsOnly(jsonMyAnswerObj.getString("comment_count"))) {
                                int comment_count = jsonMyAnswerObj.getInt("comment_count");
                                pwa.comment_count = comment_count;
                            } else {
                            	pwa.comment_count = 0;
                            }
                        	
                        	String baike_name = jsonMyAnswerObj.getString("baike_name");
                        	//设置baike_name
                        	pwa.baike_name = baike_name;
                        	
                        	lstAnswer.add(pwa);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(DealDataTool.class.getName(), e.getMessage(), e);
            lstAnswer = null;
        }
        return lstAnswer;
    }

    public static String getMyFocusBaikeNewsCountJson(Context c,List<Integer> lstMyFocusBaikeId){
    	// Uses the same login split as the news list fetcher but sends no paging: the by_uid
    	// endpoint for a logged-in user, or the by_baikeids endpoint with the stored ids for a
    	// guest. A null id list returns null before any request.
    	StringBuffer sbURL = new StringBuffer("");
	    String	userid = CommonTool.getGlobal("User", "userId", c);
        // The count uses the notice timestamp, while the list request uses the index timestamp.
        // Both start 7 days back when the user's row is created.
        long last_open_time = CommonTool.getUserLasttimeNotice(c);
        if (CommonTool.isLogin(c)) {
            sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=baike_trends_count_by_uid&datatype=json");
            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", c));
            sbURL.append("&lasttime=" + last_open_time);
        } else {
            if (lstMyFocusBaikeId != null) {
                String my_focus_baike_ids = "";
                Object[] objFocusBaikeIds = lstMyFocusBaikeId.toArray();
                my_focus_baike_ids = CommonTool.convertBaikeIdList2String(objFocusBaikeIds);
                
                sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=baike_trends_count_by_baikeids&datatype=json");
                sbURL.append("&baikeids=" + my_focus_baike_ids);
                sbURL.append("&lasttime=" + last_open_time);
            } else {
                return null;
            }
        }
        // The full request URL is written to the log at error level before each fetch.
        Log.e(DealDataTool.class.getName(), "RequestURL - " + sbURL.toString());
        String jsonMyFocusBaikeNewsCountJson = CommonTool.getDataFromUrl(sbURL.toString(), c);
        return jsonMyFocusBaikeNewsCountJson;
    }
    
    public static int getMyFocusBaikeNewsCount(String jsonMyFocusBaikeCountJson){
    	// Returns 0 on a parse failure, on a missing key and on any status other than 1, so
    	// callers cannot tell a failure from "no new items". Only a status 1 response with
    	// value.total changes the result.
    	JsonDataObject jsonDataObj = new JsonDataObject();
    	int total = 0;
    	try {
    		JSONObject jsonMyFocusBaikeListDataObj = new JSONObject(jsonMyFocusBaikeCountJson);

    		String msg = jsonMyFocusBaikeListDataObj.getString("msg");
    		int status = jsonMyFocusBaikeListDataObj.getInt("status");

    		jsonDataObj.msg = msg;
    		jsonDataObj.status = status;

    		if (status == 1) {
    			JSONObject jsonMyFocusBaikeListDataValueObj = jsonMyFocusBaikeListDataObj.getJSONObject("value");
    			total = jsonMyFocusBaikeListDataValueObj.getInt("total");
    		}
    	} catch (JSONException e) {
    		Log.e(DealDataTool.class.getName(), e.getMessage(), e);
    	}
    	return total;
    }
    
    /** 函数介绍：获取我关注的百科总数. 
     * 输入参数：Context c: Activity上下文;
     * 返回值：BaikeUser(关注百科数及用户头像)，读取失败时返回null  */
    public static BaikeUser getMyFocusBaikesCount(Context c){
    	// A logged-in user's id is added to the attention_count URL. A null or empty response, or
    	// any non-null result from CommonTool.dealNetworkError, gives null. Otherwise parsing is
    	// delegated to the String overload, which Java picks over this one because the argument is
    	// a String.
    	StringBuffer sbURL = new StringBuffer("");
        if (CommonTool.isLogin(c)) {
	        	sbURL.append("http://api.portal.example/api.php?m=baike_apple&a=attention_count&datatype=json");
	            sbURL.append("&userid=" + CommonTool.getGlobal("User", "userId", c));
        }
        String jsonMyFocusBaikesCountJson = CommonTool.getDataFromUrl(sbURL.toString(), c);
        if(jsonMyFocusBaikesCountJson==null || "".equals(jsonMyFocusBaikesCountJson)){
        	return null;
        }else if(CommonTool.dealNetworkError(jsonMyFocusBaikesCountJson)!=null){
        	return null;
        }else{
        	return getMyFocusBaikesCount(jsonMyFocusBaikesCountJson);
        }
    }

    /** 函数介绍：依照获取的json数据获取我关注的百科总数. 
     * 输入参数：String jsonMyFocusBaikesJson: 后台接口返回的json数据
     * 返回值：BaikeUser(关注百科数及用户头像)，读取失败时返回null  */
    public static BaikeUser getMyFocusBaikesCount(String jsonMyFocusBaikesJson) {
    	// A BaikeUser is created only when status is 1, holding baike_count as focusBaikesCount
    	// and user_img as userimg; any other status returns null.
    	BaikeUser user = null;
    	JsonDataObject jsonDataObj = new JsonDataObject();
    	try {
    		JSONObject jsonMyFocusBaikeListDataObj = new JSONObject(jsonMyFocusBaikesJson);

    		String msg = jsonMyFocusBaikeListDataObj.getString("msg");
    		int status = jsonMyFocusBaikeListDataObj.getInt("status");

    		jsonDataObj.msg = msg;
    		jsonDataObj.status = status;

    		if (status == 1) {
    			user = new BaikeUser();
    			JSONObject jsonMyFocusBaikeListDataValueObj = jsonMyFocusBaikeListDataObj.getJSONObject("value");
    			user.focusBaikesCount = jsonMyFocusBaikeListDataValueObj.getInt("baike_count");
				user.userimg = jsonMyFocusBaikeListDataValueObj.getString("user_img");
    		}
    	} catch (JSONException e) {
    		Log.e(DealDataTool.class.getName(), e.getMessage(), e);
    	}
    	
    	return user;
    }
}
