/*
 * Edge cases of search and asking. It covers the recent-query history limit and its clear row,
 * blank or untyped searches, blank questions in both ask steps, a name search racing the follows
 * load, the no-result path into asking, the list going back to the top on a new search, and asking
 * as a logged-in user. The @Config shadow from SearchTest records the bundle each screen hands to
 * startSearch, so that submitted() sends it back with the query. Results screens start with
 * ACTION_VIEW through results(). Later searches reach the same activity through newIntent, and
 * server state is read back with board().
 */
package com.vallavex.hangjia.search;

import static com.vallavex.hangjia.search.SearchTest.board;
import static com.vallavex.hangjia.search.SearchTest.row;
import static com.vallavex.hangjia.search.SearchTest.rows;
import static com.vallavex.hangjia.search.SearchTest.submitted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.search.SearchArticleActivity;
import com.vallavex.hangjia.activity.search.SearchAskStepOneActivity;
import com.vallavex.hangjia.activity.search.SearchAskStepTwoActivity;
import com.vallavex.hangjia.activity.search.SearchBaikeActivity;
import com.vallavex.hangjia.activity.search.SearchResultTabActivity;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = SearchTest.SearchDialog.class)
public class SearchRulesTest extends AppTest {

    /**
     * setup() drives the activity through create, start, resume and visible. The controller is
     * returned so that tests can deliver later searches with newIntent. The type is "article" or
     * "baike" in these tests.
     */
    static ActivityController<SearchResultTabActivity> results(String keywords, String type) {
        Intent view = new Intent(RuntimeEnvironment.getApplication(), SearchResultTabActivity.class);
        view.setAction(Intent.ACTION_VIEW);
        view.putExtra("search_keywords", keywords);
        view.putExtra("search_type", type);
        return Robolectric.buildActivity(SearchResultTabActivity.class, view).setup();
    }

    /** The recent queries the search dialog offers when opened with an empty box. */
    static List<String> recentQueries() {
        List<String> out = new ArrayList<String>();
        // The selection " ?" with an empty argument stands for an empty search box.
        // try-with-resources closes the cursor once each row's suggest_intent_query is copied out.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://SearchSuggestionProvider/search_suggest_query"), null, " ?", new String[] {""}, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow("suggest_intent_query")));
            }
        }
        return out;
    }

    @Test
    public void recentQueriesKeepTenAndTheClearRowWhichClearsThem() {
        ActivityController<SearchResultTabActivity> rc = results("绿茶", "article");
        // Clicking the input calls startSearch, and the shadow keeps its bundle, so the submitted
        // queries carry the search type.
        rc.get().findViewById(R.id.txt_search_input).performClick();
        for (int i = 1; i <= 12; i++) {
            String word = "最近" + i;
            recentQueries();
            rc.newIntent(submitted(word));
            // History is written asynchronously, so each query waits until it is listed before the
            // next is sent.
            waitFor(() -> recentQueries().contains(word));
        }
        List<String> kept = recentQueries();
        // Twelve queries were submitted. The history keeps 10 of them, and the clear row makes 11.
        assertEquals(11, kept.size());
        assertTrue(kept.contains("清除搜索记录") && kept.contains("最近12"));

        // Submitting the clear row's text clears the history instead of searching for it, so the
        // box keeps the last real query.
        rc.newIntent(submitted("清除搜索记录"));
        waitFor(() -> recentQueries().isEmpty());
        assertEquals("最近12", ((TextView) rc.get().findViewById(R.id.txt_search_input)).getText().toString());
        rc.newIntent(submitted("摄影"));
        // After one new query, the history holds that query plus the clear row, which gives 2.
        waitFor(() -> recentQueries().size() == 2);
        assertTrue(recentQueries().contains("清除搜索记录"));
    }

    @Test
    public void blankOrUntypedSearchesAreRefused() {
        ActivityController<SearchResultTabActivity> rc = results("摄影", "baike");
        SearchBaikeActivity baikes = (SearchBaikeActivity) rc.get().getCurrentActivity();
        // Waiting for the single result first means an unchanged list afterwards shows that the
        // blank query was refused.
        waitFor(() -> rows(baikes.getListView()) == 1);
        rc.get().findViewById(R.id.txt_search_input).performClick();
        // A query of only spaces counts as blank.
        rc.newIntent(submitted("   "));
        assertEquals("请输入要搜索的百科关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals("摄影", ((Baike) baikes.getListView().getAdapter().getItem(0)).name);

        // the search key pressed on a screen that hands no search type
        SearchTest.SearchDialog.appData = null;
        SearchResultTabActivity other = Robolectric.buildActivity(SearchResultTabActivity.class, submitted("摄影")).setup().get();
        assertEquals("搜索类型参数传递错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void emptyQuestionsAreRefusedAndNothingIsPosted() {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), SearchAskStepOneActivity.class);
        ask.putExtra("ask_keywords", "露营");
        SearchAskStepOneActivity one = start(SearchAskStepOneActivity.class, ask);
        ListView matching = (ListView) one.findViewById(R.id.listview_ask_keywords_baike_result);
        waitFor(() -> rows(matching) == 1);
        // The board is captured before the attempt, so an unchanged board proves nothing was
        // posted.
        String before = board(one, 66);
        ((EditText) one.findViewById(R.id.edittxt_ask_keywords)).setText("  ");
        row(matching, 0).findViewById(R.id.btn_baike_ask).performClick();
        assertEquals("请输入要提问的内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, board(one, 66));

        // Choosing another baike with a blank question still starts step two, which refuses at
        // once and finishes.
        one.findViewById(R.id.btn_baike_select).performClick();
        SearchAskStepTwoActivity two = start(SearchAskStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
        assertEquals("请输入提问内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(two.isFinishing());

        // A real question but an empty baike-name box is refused by step two's own check.
        Intent asked = new Intent(one, SearchAskStepTwoActivity.class);
        asked.putExtra("ask_keywords", "露营要带什么？");
        two = start(SearchAskStepTwoActivity.class, asked);
        two.findViewById(R.id.btn_search_baike).performClick();
        assertEquals("请输入要搜索的百科关键字！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchStartedWhileTheFollowsLoadShowsOnlyWhatItFinds() {
        // The guest's followed baike ids are stored as a JSON array. Step two loads them on
        // creation.
        CommonTool.setGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", "[66]", RuntimeEnvironment.getApplication());
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), SearchAskStepTwoActivity.class);
        ask.putExtra("ask_keywords", "咖啡豆怎么保存？");
        // Only create() runs, so the follows load may still be in flight when the name search is
        // clicked.
        SearchAskStepTwoActivity two = Robolectric.buildActivity(SearchAskStepTwoActivity.class, ask).create().get();
        ((EditText) two.findViewById(R.id.edittxt_search_baike_keywords)).setText("咖啡");
        two.findViewById(R.id.btn_search_baike).performClick();
        ListView choices = (ListView) two.findViewById(R.id.listview_baike_list);
        // The wait ends once the found baike is the last row. One row in total then proves that
        // the late follows did not join the results.
        waitFor(() -> rows(choices) > 0 && "咖啡".equals(((Baike) choices.getAdapter().getItem(rows(choices) - 1)).name));
        assertEquals(1, rows(choices));
    }

    @Test
    public void noResultOffersAskingAndEachStepSaysWhatIsMissing() {
        ActivityController<SearchResultTabActivity> rc = results("潜水", "article");
        SearchArticleActivity articles = (SearchArticleActivity) rc.get().getCurrentActivity();
        View none = articles.findViewById(R.id.layout_no_search_article_result);
        // A query with no article results shows the empty layout and hides the list.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, articles.findViewById(R.id.layout_search_article_result_list).getVisibility());
        articles.findViewById(R.id.btn_baike_ask_no_result).performClick();

        Intent ask = shadowOf(articles).getNextStartedActivity();
        // The ask button on the empty result carries the query on as the question.
        assertEquals("潜水", ask.getStringExtra("ask_keywords"));
        SearchAskStepOneActivity one = start(SearchAskStepOneActivity.class, ask);
        waitFor(() -> "没有更多百科搜索列表".equals(ShadowToast.getTextOfLatestToast()));
        one.findViewById(R.id.btn_baike_select).performClick();
        start(SearchAskStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
        // With no followed baikes, step two reports that the list is empty.
        waitFor(() -> "您没有关注的百科列表!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newSearchShowsItsResultsFromTheTop() throws Exception {
        // A very common query fills the first page of 10 rows.
        ActivityController<SearchResultTabActivity> rc = results("的", "article");
        SearchArticleActivity articles = (SearchArticleActivity) rc.get().getCurrentActivity();
        ListView list = articles.getListView();
        waitFor(() -> rows(list) == 10);
        shot(rc.get(), "search-rules-01-results");
        list.setSelection(8);
        shot(rc.get(), "search-rules-02-scrolled");
        // This confirms the scroll really moved before the new search.
        assertTrue(list.getFirstVisiblePosition() > 0);
        rc.get().findViewById(R.id.txt_search_input).performClick();
        rc.newIntent(submitted("露营 的"));
        TextView tip = (TextView) articles.findViewById(R.id.txt_search_tip);
        // The tip starts with the quoted new query only after its results arrive, so the position
        // check waits for that.
        waitFor(() -> tip.getText().toString().startsWith("“露营 的”"));
        shot(rc.get(), "search-rules-03-new-search-at-top");
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void loggedInUserAsksAmongTheirFollowsUnderTheirName() throws Exception {
        // nanoTime makes the nick and email unique on each run, so registration does not collide
        // with earlier accounts.
        String nick = "asker" + System.nanoTime();
        JSONObject user = post("http://passport.portal.example/mobile/registerAndLogin.do",
                "email=ask" + System.nanoTime() + "@example.com&password=ask123&nick=" + nick).getJSONObject("value");
        // The new user follows baike 66 on the server, which is what step two should list.
        post("http://api.portal.example/api.php", "m=attention&a=add&baikeids=66&userid=" + user.getString("userId"));
        Context app = RuntimeEnvironment.getApplication();
        // Storing hduser and userId under the "User" group makes the app act as this user.
        CommonTool.setGlobal("User", "hduser", user.getString("hduser"), app);
        CommonTool.setGlobal("User", "userId", user.getString("userId"), app);

        Intent ask = new Intent(app, SearchAskStepTwoActivity.class);
        ask.putExtra("ask_keywords", "帐篷怎么防凝露？");
        SearchAskStepTwoActivity two = start(SearchAskStepTwoActivity.class, ask);
        ListView follows = (ListView) two.findViewById(R.id.listview_baike_list);
        waitFor(() -> rows(follows) == 1);
        assertEquals("户外", ((Baike) follows.getAdapter().getItem(0)).name);
        row(follows, 0).findViewById(R.id.btn_baike_ask).performClick();
        waitFor(() -> "发表提问成功".equals(ShadowToast.getTextOfLatestToast()));
        // The question followed directly by usernick equal to the unique nick proves the post was
        // made under this user's name.
        assertTrue(board(two, 66).contains("\"question\":\"帐篷怎么防凝露？\",\"usernick\":\"" + nick + "\""));
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST with the UTF-8 form as its body. The
     * response body is parsed as JSON, and getInputStream throws on an error status.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
