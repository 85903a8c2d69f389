/*
 * Robolectric tests driving the library screens against StubServer, where every check waits on
 * data the app loads on its own threads. Each step that needs an answer calls settle(), which
 * spends real time for the threads and then idles the main looper for what they posted. next()
 * pairs the intent the last tap recorded with starting and settling that screen, after checking
 * its class. Rows are found by the text they show rather than by position, so the tests rest on
 * the stub's names and ids. One test stops the stub server and holds a silent socket to see late
 * answers land on destroyed screens.
 */
package com.vallavex.hangjia.baikelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexActivity;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.baikelib.BaikeLibAppListActivity;
import com.vallavex.hangjia.activity.baikelib.BaikeLibBaikeListActivity;
import com.vallavex.hangjia.activity.baikelib.BaikeLibCMSCategoryForGridViewActivity;
import com.vallavex.hangjia.activity.baikelib.BaikeLibCMSCategoryForListViewActivity;
import com.vallavex.hangjia.activity.baikelib.BaikeLibIndexViewPagerActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The baike library tab: its three pages, the baike lists with follow buttons, topics and the recommended apps. */
public class BaikeLibTest extends AppTest {

    /** Lets the app's threads answer, then runs what they posted and finishes pager scrolls. */
    static void settle() throws Exception {
        // The first sleep gives worker threads real time to reach the server. Idling the main
        // looper for two seconds of shadow time then runs their posted callbacks and lets pager
        // scrolls finish, and the short sleep and final wait pick up work started by those
        // callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        waitFor(() -> true);
    }

    /** The shown row of the list whose text view with the given id reads text. */
    static View row(ListView list, int textId, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found. The
        // first match wins, and no match fails the test with the text in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void click(ListView list, View row) {
        // The list works out the adapter position from the row view, counting any header rows, and
        // passes it with its id as a real tap would.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the class before starting, so a tap that opened another screen fails here rather
        // than later on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = start(cls, intent);
        settle();
        return screen;
    }

    static IndexTabActivity openLibrary() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity.class)
                .putExtra("tab_tag", "baike_library_tab");
        IndexTabActivity main = start(IndexTabActivity.class, intent);
        settle();
        return main;
    }

    /** Taps the library's page title in its gallery, the way a user turns the page. */
    static void showPage(BaikeLibIndexViewPagerActivity lib, int page) throws Exception {
        Gallery gallery = lib.findViewById(R.id.gallery_baike_library_type);
        // The pager follows the gallery's selection, and settle lets the scroll finish; the final
        // assertion checks that the pager landed on the page.
        gallery.setSelection(page);
        settle();
        // Draws one frame, as the device does while the pager scrolls to the page.
        View decor = lib.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(page, ((ViewPager) lib.findViewById(R.id.viewpager_baikelib_index)).getCurrentItem());
    }

    /** What a tap on the discovery page's row NAME starts. */
    static Intent discovery(BaikeLibIndexViewPagerActivity lib, String name) throws Exception {
        // Page 2 is the discovery page. The entry is found by its name, so the order of its
        // entries does not matter.
        showPage(lib, 2);
        ListView discovery = lib.findViewById(R.id.listview_discovery_list);
        click(discovery, row(discovery, R.id.txt_discovery_name, name));
        return shadowOf(lib).getNextStartedActivity();
    }

    static int rows(ListView list) {
        // Footer rows are left out, and a list with no adapter yet counts 0, so the shown > 0
        // check fails cleanly if no data arrived.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Refreshes the list screen from its menu, then opens a second one over it: both show each row once. */
    static void refreshAndOpenAgain(Class<? extends Activity> cls, Intent intent, int listId) throws Exception {
        Activity first = start(cls, intent);
        settle();
        ListView list = first.findViewById(listId);
        int shown = rows(list);
        assertTrue(shown > 0);
        // Only the title is set on this item, so the refresh is reached through the menu's title
        // alone.
        MenuItem refresh = new RoboMenuItem();
        refresh.setTitle("刷新");
        first.onOptionsItemSelected(refresh);
        settle();
        // The same count after the refresh, and on a second screen opened over the first, shows a
        // reload replaces rows rather than appending to them.
        assertEquals(shown, rows(list));
        Activity second = start(cls, intent);
        settle();
        assertEquals(shown, rows((ListView) second.findViewById(listId)));
    }

    @Test
    public void refreshedOrReopenedTopicsAndAppsShowEachRowOnce() throws Exception {
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) openLibrary().getCurrentActivity();
        refreshAndOpenAgain(BaikeLibCMSCategoryForListViewActivity.class, discovery(lib, "专题推荐"), R.id.listview_baike_zhuanti);
        refreshAndOpenAgain(BaikeLibAppListActivity.class, discovery(lib, "应用下载"), R.id.listview_app_list);
    }

    @Test
    public void answersThatComeAfterTheScreenClosedAreDropped() throws Exception {
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) openLibrary().getCurrentActivity();
        Intent topics = discovery(lib, "专题推荐");
        // the topics arrive while their screen closes
        ActivityController<BaikeLibCMSCategoryForListViewActivity> topicList =
                Robolectric.buildActivity(BaikeLibCMSCategoryForListViewActivity.class, topics).create();
        Thread.sleep(1000);
        topicList.destroy();
        settle();

        // the backend takes the requests for the library's categories but answers only when it goes away
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // The old default handler is saved so the finally block puts it back. In between, uncaught
        // exceptions on any thread are collected instead of ending the run, and the final
        // assertion expects none.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<BaikeLibIndexViewPagerActivity> pages = Robolectric.buildActivity(BaikeLibIndexViewPagerActivity.class).setup();
        settle();
        StubServer.stop();
        // With the stub server stopped, a socket on the loopback port 80 with a backlog of 50
        // completes connections but never accepts or answers them. Requests from the page shown
        // next and from the grid screen stay pending until the try block closes the socket.
        try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            showPage(pages.get(), 0);
            ActivityController<BaikeLibCMSCategoryForGridViewActivity> grid =
                    Robolectric.buildActivity(BaikeLibCMSCategoryForGridViewActivity.class).setup();
            // Both screens are destroyed while their requests are still unanswered.
            pages.destroy();
            grid.destroy();
        } finally {
            // The sleep gives the threads whose connections were cut time to fail and post back
            // before the stub server returns and the handler is restored.
            Thread.sleep(1000);
            StubServer.start();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        settle();
        // Comparing the list's text puts any caught exceptions into the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void libraryPagesOpenBaikeListsTopicsAndSites() throws Exception {
        IndexTabActivity main = openLibrary();
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) main.getCurrentActivity();
        ViewPager pager = lib.findViewById(R.id.viewpager_baikelib_index);
        // The newest page, shown first, is found by android.R.id.list inside the pager, and the
        // two row lookups fail if either baike is missing.
        ListView newest = pager.findViewById(android.R.id.list);
        shot(main, "baikelib-1-newest");
        row(newest, R.id.txt_baike_name, "咖啡");
        row(newest, R.id.txt_baike_name, "茶叶");

        showPage(lib, 0);
        GridView grid = pager.findViewById(R.id.gridview_baikelib_category);
        shot(main, "baikelib-0-categories");
        // The stub serves two categories. Item 0 opens the list checked below, and item 1 is the
        // one openInterests taps.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BaikeLibBaikeListActivity life = next(lib, BaikeLibBaikeListActivity.class);
        shot(life, "baikelib-list-life");
        ListView lifeList = life.findViewById(android.R.id.list);
        row(lifeList, R.id.txt_baike_name, "茶叶");
        // Here the row view itself is tapped, and it starts the site screen with the baike's id
        // 104 and name.
        row(lifeList, R.id.txt_baike_name, "咖啡").performClick();
        Intent site = shadowOf(life).getNextStartedActivity();
        assertEquals(SiteIndexTabActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(104, site.getIntExtra("baike_id", 0));
        assertEquals("咖啡", site.getStringExtra("baike_name"));

        showPage(lib, 2);
        ListView discovery = pager.findViewById(R.id.listview_discovery_list);
        shot(main, "baikelib-2-discovery");
        click(discovery, row(discovery, R.id.txt_discovery_name, "专题推荐"));
        BaikeLibCMSCategoryForListViewActivity topics = next(lib, BaikeLibCMSCategoryForListViewActivity.class);
        shot(topics, "baikelib-topics");
        ListView topicList = topics.findViewById(R.id.listview_baike_zhuanti);
        // A topic opens the same baike list screen that a category does, here showing both baikes.
        click(topicList, row(topicList, R.id.txt_item_name, "一杯好茶"));
        BaikeLibBaikeListActivity tea = next(topics, BaikeLibBaikeListActivity.class);
        ListView teaList = tea.findViewById(android.R.id.list);
        row(teaList, R.id.txt_baike_name, "茶叶");
        row(teaList, R.id.txt_baike_name, "咖啡");
    }

    @Test
    public void appListDownloadHandsUrlToViewer() throws Exception {
        IndexTabActivity main = openLibrary();
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) main.getCurrentActivity();
        showPage(lib, 2);
        ListView discovery = lib.findViewById(R.id.listview_discovery_list);
        click(discovery, row(discovery, R.id.txt_discovery_name, "应用下载"));
        BaikeLibAppListActivity apps = next(lib, BaikeLibAppListActivity.class);
        shot(apps, "baikelib-apps");
        ListView list = apps.findViewById(R.id.listview_app_list);
        row(list, R.id.txt_app_name, "行家·茶叶");
        // The download button in the row starts an ACTION_VIEW intent for the app's file. Only the
        // end of the URL is checked, with the full URL as the failure message.
        row(list, R.id.txt_app_name, "户外助手").findViewById(R.id.btn_app_download).performClick();
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("huwai.apk"));
    }

    /** Opens the library category 兴趣 (户外, 摄影) from page 0. */
    static BaikeLibBaikeListActivity openInterests(BaikeLibIndexViewPagerActivity lib) throws Exception {
        showPage(lib, 0);
        GridView grid = lib.findViewById(R.id.gridview_baikelib_category);
        // Taps position 1 of the category grid, with both position and id set to 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        return next(lib, BaikeLibBaikeListActivity.class);
    }

    static List<MyBaikeNewsItem> homeFeed(IndexTabActivity main) throws Exception {
        main.switchTab("index_tab");
        IndexActivity home = (IndexActivity) main.getCurrentActivity();
        settle();
        // More than one entry is needed before reading. The loop keeps only MyBaikeNewsItem
        // entries that have a baike name, so other rows in the adapter are skipped.
        waitFor(() -> home.getListAdapter() != null && home.getListAdapter().getCount() > 1);
        List<MyBaikeNewsItem> items = new java.util.ArrayList<MyBaikeNewsItem>();
        for (int i = 0; i < home.getListAdapter().getCount(); i++) {
            Object item = home.getListAdapter().getItem(i);
            if (item instanceof MyBaikeNewsItem && ((MyBaikeNewsItem) item).baike_name != null) {
                items.add((MyBaikeNewsItem) item);
            }
        }
        return items;
    }

    static boolean hasBaike(List<MyBaikeNewsItem> feed, int baikeId) {
        for (MyBaikeNewsItem item : feed) {
            if (item.baike_id == baikeId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void guestFollowKeepsLocalListAndShowsInHomeFeed() throws Exception {
        IndexTabActivity main = openLibrary();
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) main.getCurrentActivity();
        BaikeLibBaikeListActivity interests = openInterests(lib);
        // The first follow is made on the library's newest page, not on the 兴趣 screen opened above
        // it.
        ListView newest = lib.findViewById(android.R.id.list);
        Button follow = row(newest, R.id.txt_baike_name, "户外").findViewById(R.id.btn_baike_subscribe);
        follow.performClick();
        assertEquals("关注户外成功", ShadowToast.getTextOfLatestToast());
        // A followed row's button loses its click listener, which is how these tests read a button
        // as followed.
        assertFalse(follow.hasOnClickListeners());
        // A guest's follows are stored in the Config globals as a list of baike ids, newest first:
        // [66] now, and [897,66] after 摄影 below.
        assertEquals("[66]", CommonTool.getGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", lib));

        // The 兴趣 list was loaded before the follow: following 户外 there again is refused.
        ListView list = interests.findViewById(android.R.id.list);
        row(list, R.id.txt_baike_name, "户外").findViewById(R.id.btn_baike_subscribe).performClick();
        assertEquals("已经关注过", ShadowToast.getTextOfLatestToast());
        row(list, R.id.txt_baike_name, "摄影").findViewById(R.id.btn_baike_subscribe).performClick();
        assertEquals("[897,66]", CommonTool.getGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", lib));

        List<MyBaikeNewsItem> feed = homeFeed(main);
        shot(main, "baikelib-home-after-follow");
        assertTrue(hasBaike(feed, 66) && hasBaike(feed, 897));
        // Baike 107 was never followed here, so it must be absent from the feed.
        assertFalse(hasBaike(feed, 107));

        // A reopened list shows both as followed.
        BaikeLibBaikeListActivity again = openInterests(lib);
        ListView againList = again.findViewById(android.R.id.list);
        shot(again, "baikelib-list-followed");
        // A fresh 兴趣 screen reads the stored follows, so both buttons come without click
        // listeners.
        assertFalse(row(againList, R.id.txt_baike_name, "户外").findViewById(R.id.btn_baike_subscribe).hasOnClickListeners());
        assertFalse(row(againList, R.id.txt_baike_name, "摄影").findViewById(R.id.btn_baike_subscribe).hasOnClickListeners());
    }

    @Test
    public void loggedInFollowGoesToServerAndShowsInHomeFeed() throws Exception {
        // Logging in first makes the library load the account's follow state from the server.
        Login login = start(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        ((TextView) login.findViewById(R.id.login_email_edittext)).setText("wangfang@example.com");
        ((TextView) login.findViewById(R.id.login_pass_edittext)).setText("wang123");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(CommonTool.isLogin(login));

        IndexTabActivity main = openLibrary();
        BaikeLibIndexViewPagerActivity lib = (BaikeLibIndexViewPagerActivity) main.getCurrentActivity();
        ListView newest = lib.findViewById(android.R.id.list);
        // Whether the server already lists 摄影 as followed for this account is read from the
        // button, because the account's server state carries over between runs.
        boolean followsPhoto = !row(newest, R.id.txt_baike_name, "摄影").findViewById(R.id.btn_baike_subscribe).hasOnClickListeners();
        BaikeLibBaikeListActivity interests = openInterests(lib);
        ListView list = interests.findViewById(android.R.id.list);
        // 王芳 follows 户外: the list shows it followed from the server's answer.
        assertFalse(row(list, R.id.txt_baike_name, "户外").findViewById(R.id.btn_baike_subscribe).hasOnClickListeners());
        if (followsPhoto) {
            // Removing the follow through CommonTool brings 摄影 back to not followed, so the tap
            // below succeeds. The 兴趣 screen still offers the button because it loaded before the
            // removal.
            CommonTool.dealBaikeFoucsOpt(897, "REMOVE", interests);
        }
        row(list, R.id.txt_baike_name, "摄影").findViewById(R.id.btn_baike_subscribe).performClick();
        assertEquals("关注摄影成功", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonTool.checkIsFocusBaike(897, interests));
        assertTrue(hasBaike(homeFeed(main), 897));

        // The newest page still offers 摄影: the server refuses a second follow.
        if (!followsPhoto) {
            // Switching back shows the same pager screen, whose row kept its follow listener from
            // before the follow.
            main.switchTab("baike_library_tab");
            row(newest, R.id.txt_baike_name, "摄影").findViewById(R.id.btn_baike_subscribe).performClick();
            assertEquals("已经关注过", ShadowToast.getTextOfLatestToast());
        }
    }
}
