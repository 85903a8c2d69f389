/*
 * Checks the home feed inside the main tabs: whose feed it shows after the launcher logs a stored
 * user back in or a guest starts, where its row clicks lead, and how it recovers when the backend
 * cannot be reached. Accounts and follows are set up over HTTP with post before the launcher runs.
 * guestLaunch and guestTabs bring up the tabs as a guest, and rowOf finds a baike's row among the
 * list's laid-out children.
 */
package com.vallavex.hangjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.adapter.IndexBaikeNewsRowAdapter;
import com.vallavex.hangjia.dao.BaikeTrendsUnreadMsgService;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.vallavex.hangjia.ui.view.HDGuideGallery;
import com.vallavex.hangjia.ui.view.HDHorizontalListView;
import com.welnetro.hangjia.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class IndexFeedTest extends AppTest {

    /** A later start logs the stored user in again and goes straight to the tabs, whose feed is that user's; 注销 turns it into the guest's. */
    @Test
    public void laterStartLogsStoredUserInAndFeedFollowsTheLogin() throws Exception {
        // nanoTime makes the email and nickname differ on every run, so registration never meets
        // an existing account.
        String email = "feed" + System.nanoTime() + "@example.com";
        JSONObject user = post("http://passport.portal.example/mobile/registerAndLogin.do",
                "email=" + email + "&password=feed123&nick=feed" + System.nanoTime()).getJSONObject("value");
        // The new user follows baike 897, which should then be the only baike the feed lists.
        post("http://api.portal.example/api.php", "m=attention&a=add&baikeids=897&userid=" + user.getString("userId"));
        Context app = RuntimeEnvironment.getApplication();
        // Marking the install as not the first makes the launcher skip the guide, and the stored
        // hduser value is what it logs in again with.
        CommonTool.setGlobal(Constant.IS_FIRST_INSTALL_XML_NAME, Constant.IS_FIRST_INSTALL_KEY, Constant.IS_FIRST_INSTALL_VALUE, app);
        CommonTool.setGlobal("User", "hduser", user.getString("hduser"), app);

        LoadImage launcher = Robolectric.buildActivity(LoadImage.class).setup().get();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher goes straight to the tabs and has already restored the user's id by the
        // time it starts them.
        assertEquals(IndexTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("userId"), CommonTool.getGlobal("User", "userId", app));

        IndexTabActivity main = start(IndexTabActivity.class, next);
        IndexActivity home = (IndexActivity) main.getCurrentActivity();
        // With one follow the feed holds two rows, and the followed baike's row is at position 1.
        waitFor(() -> home.getListAdapter() != null && home.getListAdapter().getCount() == 2);
        assertEquals("摄影", ((MyBaikeNewsItem) home.getListAdapter().getItem(1)).baike_name);
        assertEquals("我关注了1个百科", ((TextView) home.findViewById(R.id.txt_my_baike_stat)).getText().toString());
        shot(main, "04-home-logged-in");

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        // When logged in, the first menu item is 注销 rather than the guest's 登录. Choosing it logs
        // off and reloads the feed for a guest who follows nothing, so the first-use tip shows,
        // one row is left and the stat counts zero.
        MenuItem logoff = menu.getItem(0);
        assertEquals("注销", logoff.getTitle());
        main.onOptionsItemSelected(logoff);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> home.findViewById(R.id.layout_first_tip).getVisibility() == View.VISIBLE);
        assertEquals(1, home.getListAdapter().getCount());
        assertEquals("我关注了0个百科", ((TextView) home.findViewById(R.id.txt_my_baike_stat)).getText().toString());
    }

    /** Row clicks: article → article view, answer count → the Q&A board (unread count reset), more → baike site, promotion → baike site. */
    @Test
    public void rowClicksRouteToArticleQuestionsAndSite() throws Exception {
        // As a guest, the feed holds the default follows seeded by the launcher, among them 茶叶
        // with baike id 107.
        IndexTabActivity main = guestTabs();
        IndexActivity home = (IndexActivity) main.getCurrentActivity();
        HDHorizontalListView row = (HDHorizontalListView) rowOf(main, home, "茶叶").findViewById(R.id.hd_horizontal_listview_baike_news_list);
        waitFor(() -> row.getAdapter() != null);
        shot(main, "05-home-rows");
        IndexBaikeNewsRowAdapter items = (IndexBaikeNewsRowAdapter) row.getAdapter();

        // Item 1 is an article. The tab activity starts the article view with the baike id and an
        // article parcel whose id matches the adapter's item.
        row.performItemClick(row.getChildAt(1), 1, 0);
        Intent article = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(SiteArticleViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(107, article.getIntExtra("baike_id", 0));
        assertEquals(items.getItem(1).item_id,
                ((Article) ((AppParcelable) article.getParcelableExtra("ART_PARCELABLE")).getInfo()).getArt_id());

        // Item 0 carries a non-zero answer count. Clicking it opens the question list for the
        // baike and clears that baike's count in the stored unread table, after which the row
        // shows 0.
        TextView answerCount = (TextView) row.getChildAt(0).findViewById(R.id.item_answer_count);
        assertNotEquals("0", answerCount.getText().toString());
        row.performItemClick(row.getChildAt(0), 0, 0);
        Intent questions = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(WendaQuestionListActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals("茶叶", questions.getStringExtra("baike_name"));
        assertEquals(0, new BaikeTrendsUnreadMsgService(home).query(0, 107).unread_msg_count);
        shot(main, "05-home-rows");
        assertEquals("0", answerCount.getText().toString());

        // The last item of the row is the "more" entry, which opens the baike's site for the same
        // id.
        int last = items.getCount() - 1;
        row.performItemClick(row.getChildAt(last), last, 0);
        assertEquals(107, shadowOf((Activity) main).getNextStartedActivity().getIntExtra("baike_id", 0));

        // The gallery's first, selected item is a promotion that opens the site of baike 66.
        HDGuideGallery gallery = (HDGuideGallery) home.getListView().findViewById(R.id.image_wall_gallery);
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        Intent site = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(SiteIndexTabActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(66, site.getIntExtra("baike_id", 0));
    }

    /** With the backend unreachable the feed says so and stays empty; pulling the list down once it answers again fills it. */
    @Test
    public void unreachableServerIsReportedAndPullToRefreshReloads() throws Exception {
        // With StubServer stopped, every feed request fails. It is started again in finally so
        // that the refresh below and later tests reach it even if an assertion here fails.
        StubServer.stop();
        IndexTabActivity main;
        IndexActivity home;
        try {
            main = guestLaunch();
            home = (IndexActivity) main.getCurrentActivity();
            waitFor(() -> "网络连接错误，请设置好网络后，通过菜单键进行刷新".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, home.getListAdapter().getCount());
            shot(main, "06-home-unreachable");
        } finally {
            StubServer.start();
        }

        ListView list = home.getListView();
        long t = SystemClock.uptimeMillis();
        // A drag down from y 50 to y 650 in two moves, 100 ms apart, is the pull gesture that
        // makes the list request the feed again. Once the server answers, the four guest rows come
        // back.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 650, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 650, 0));
        waitFor(() -> home.getListAdapter().getCount() == 4);
    }

    /** The launcher on a first install (it seeds the guest's default follows), then the tabs as the guide opens them. */
    private static IndexTabActivity guestLaunch() {
        // On a first install the launcher's started activity is the guide. That intent is popped
        // and the tabs are started directly, as the guide's start button would start them.
        LoadImage launcher = Robolectric.buildActivity(LoadImage.class).setup().get();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        shadowOf(launcher).getNextStartedActivity();
        return start(IndexTabActivity.class, new Intent(launcher, IndexTabActivity.class));
    }

    private static IndexTabActivity guestTabs() {
        IndexTabActivity main = guestLaunch();
        IndexActivity home = (IndexActivity) main.getCurrentActivity();
        // Four rows is what the guest's seeded follows give, and waiting for the full count keeps
        // later row lookups from seeing a half-filled list.
        waitFor(() -> home.getListAdapter() != null && home.getListAdapter().getCount() == 4);
        return main;
    }

    /** The on-screen row of the followed baike (the window laid out as on a screen). */
    private static View rowOf(IndexTabActivity main, IndexActivity home, String baikeName) throws Exception {
        // The shot lays the window out, so the list has child views to search. Rows outside the
        // laid-out area have no child view and are not found.
        shot(main, "05-home-rows");
        ListView list = home.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txt_baike_name);
            if (name != null && baikeName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Reached only when no laid-out row shows the name.
        throw new AssertionError("no row of " + baikeName);
    }

    private static JSONObject post(String url, String form) throws Exception {
        // setDoOutput makes the request a POST with the form as its UTF-8 body, and the response
        // is parsed as one JSON object. getInputStream throws on an error status, which fails the
        // test.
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
