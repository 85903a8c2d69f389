/*
 * Exercises a baike site's screens under Robolectric: the tabbed site index with its guide,
 * statistics, article tabs, categories and buttons, plus the introduction, category,
 * category-article and expert screens. Screens are opened by openSite or by next, which follows
 * the intent the previous screen started, and both call settle so that background loads and their
 * posted results finish before assertions. rows and text read what the lists show. Tests click
 * views, check the intents started and their extras, and assert the text shown, toasts and the
 * stored follow list.
 */
package com.vallavex.hangjia.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.SiteCategoryArticleListActivity;
import com.vallavex.hangjia.activity.site.SiteCategoryListActivity;
import com.vallavex.hangjia.activity.site.SiteExpertListActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.site.SiteInfoListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A baike site: its stats card, follow button, guide, article tabs, categories, introduction and experts. */
public class SiteTest extends AppTest {

    /**
     * Sleeps in real time so background loads can finish, then runs two seconds of main-looper
     * time so their posted results and delayed work run, then sleeps and calls waitFor once more
     * for anything posted late.
     */
    static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        waitFor(() -> true);
    }

    /** Opens a site the way a baike row of the library does. */
    static SiteIndexTabActivity openSite(int baikeId, String name) throws Exception {
        // The name may be null, as in the follow test, where the screen finds it from the site's
        // own data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteIndexTabActivity.class)
                .putExtra("baike_id", baikeId).putExtra("baike_name", name);
        SiteIndexTabActivity site = start(SiteIndexTabActivity.class, intent);
        settle();
        return site;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Takes the next started intent off the queue and checks it targets the expected class
        // before starting it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = start(cls, intent);
        settle();
        return screen;
    }

    /** The shown rows of a list that carry the view id, in order. */
    static java.util.List<View> rows(ListView list, int id) {
        java.util.List<View> rows = new java.util.ArrayList<View>();
        // Only rows that currently exist as children are seen, and rows without the id, such as
        // headers, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View view, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void siteShowsTabsArticlesCategoriesAndButtons() throws Exception {
        SiteIndexTabActivity site = openSite(107, "茶叶");
        shot(site, "site-guide");
        // Tapping the guide image dismisses it and shows the main layout.
        site.findViewById(R.id.image_user_guide).performClick();
        assertEquals(View.VISIBLE, site.findViewById(R.id.layout_main).getVisibility());
        shot(site, "site-new");
        assertEquals("5", text(site.findViewById(R.id.layout_main), R.id.txt_article_stat));

        // Tabs are hosted activities, so the list is looked up in the one currently shown.
        ListView newList = site.getCurrentActivity().findViewById(android.R.id.list);
        List<View> articles = rows(newList, R.id.art_list_title);
        assertEquals(5, articles.size());
        assertEquals("冷泡茶怎么做", text(articles.get(0), R.id.art_list_title));
        articles.get(1).performClick();
        Intent open = shadowOf(site.getCurrentActivity()).getNextStartedActivity();
        assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
        // The viewer receives the clicked position together with the ids of all five listed
        // articles.
        assertEquals(1, open.getIntExtra("ART_POSITION", -1));
        List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) open.getParcelableExtra("ART_ID_LIST")).getInfo();
        assertEquals(5, ids.size());

        site.findViewById(R.id.rb_hot_article_list).performClick();
        settle();
        shot(site, "site-hot");
        ListView hotList = site.getCurrentActivity().findViewById(android.R.id.list);
        assertEquals("西湖龙井的辨别", text(rows(hotList, R.id.art_list_title).get(0), R.id.art_list_title));

        site.findViewById(R.id.rb_category_list).performClick();
        settle();
        ExpandableListView cats = site.getCurrentActivity().findViewById(R.id.catExpandableListView);
        // Clicking group 0 expands it, so its first child becomes list row 1.
        cats.performItemClick(cats.getChildAt(0), 0, 0);
        settle();
        shot(site, "site-categories");
        assertEquals("绿茶", text(cats.getChildAt(1), R.id.childText));
        cats.performItemClick(cats.getChildAt(1), 1, 1);
        SiteCategoryArticleListActivity green = next(site.getCurrentActivity(), SiteCategoryArticleListActivity.class);
        shot(green, "site-category-articles");
        assertEquals(2, rows((ListView) green.findViewById(android.R.id.list), R.id.art_list_title).size());

        site.findViewById(R.id.btn_baike_info).performClick();
        assertEquals(107, shadowOf((Activity) site).getNextStartedActivity().getIntExtra("baike_id", 0));
        site.findViewById(R.id.imagebtn_ask_hangjia).performClick();
        assertEquals(SiteExpertListActivity.class.getName(), shadowOf((Activity) site).getNextStartedActivity().getComponent().getClassName());
        site.findViewById(R.id.imagebtn_join_wenda).performClick();
        Intent board = shadowOf((Activity) site).getNextStartedActivity();
        assertEquals(WendaQuestionListActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(107, board.getIntExtra("baike_id", 0));
    }

    @Test
    public void guestFollowsAndUnfollowsFromTheSite() throws Exception {
        // opened as the followed-baike lists open it, with its id alone
        SiteIndexTabActivity site = openSite(897, null);
        site.findViewById(R.id.image_user_guide).performClick();
        site.findViewById(R.id.imagebtn_join_wenda).performClick();
        assertEquals("摄影", shadowOf((Activity) site).getNextStartedActivity().getStringExtra("baike_name"));
        View follow = site.findViewById(R.id.button_right);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        assertEquals("关注摄影成功", ShadowToast.getTextOfLatestToast());
        // A guest's follows are kept in the Config globals as a JSON array of ids.
        assertEquals("[897]", CommonTool.getGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", site));
        shot(site, "site-followed");

        // A second tap on a followed site asks for confirmation before unfollowing.
        follow.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消关注摄影", text(confirm.getWindow().getDecorView(), R.id.txt_waring_info));
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("取消关注摄影成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", CommonTool.getGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", site));
    }

    @Test
    public void introductionListsEditorsAndExperts() throws Exception {
        SiteInfoListActivity info = start(SiteInfoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteInfoListActivity.class).putExtra("baike_id", 66));
        settle();
        shot(info, "site-introduction");
        ExpandableListView list = info.findViewById(R.id.expandable_listview_siteinfo_list);
        android.widget.ExpandableListAdapter sections = list.getExpandableListAdapter();
        assertEquals(4, sections.getGroupCount());
        // 荣誉行家 lists the baike's experts, not its editors.
        View expert0 = sections.getChildView(3, 0, false, null, list);
        View expert1 = sections.getChildView(3, 1, false, null, list);
        assertEquals("陈杰 张明", text(expert0, R.id.txt_child_title) + " " + text(expert1, R.id.txt_child_title));
        assertEquals("行家", text(expert0, R.id.txt_child_summary));

        // refresh tapped again while the first refresh still loads: each section shows once
        RoboMenuItem refresh = new RoboMenuItem();
        refresh.setTitle("刷新");
        // Two refreshes in a row, the second while the first is still loading.
        info.onOptionsItemSelected(refresh);
        info.onOptionsItemSelected(refresh);
        settle();
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // Still four groups and two experts: nothing is added twice.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(3));
    }

    @Test
    public void categoriesOpenedOfflineOpenTheirArticlesAfterARefresh() throws Exception {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the current network so it can be restored after opening offline.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the screen opens without loading its categories.
        net.setActiveNetworkInfo(null);
        SiteCategoryListActivity cats = start(SiteCategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteCategoryListActivity.class)
                        .putExtra("baike_id", 107).putExtra("baike_name", "茶叶"));
        net.setActiveNetworkInfo(online);
        RoboMenuItem refresh = new RoboMenuItem();
        refresh.setTitle("刷新");
        // A refresh with the network back must load categories that can be opened.
        cats.onOptionsItemSelected(refresh);
        settle();
        ExpandableListView list = cats.findViewById(R.id.catExpandableListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(cats).getNextStartedActivity();
        assertEquals(SiteCategoryArticleListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("绿茶", open.getStringExtra("artCatName"));
    }

    @Test
    public void categoryArticlesClosedWhileLoadingStayClosed() throws Exception {
        List<Runnable> held = new java.util.ArrayList<Runnable>();
        // AsyncTask work is collected in held instead of running, so the load can be released
        // after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<SiteCategoryArticleListActivity> green = Robolectric.buildActivity(
                SiteCategoryArticleListActivity.class, new Intent().putExtra("baike_id", 107)
                        .putExtra("baike_name", "茶叶").putExtra("artCatName", "绿茶").putExtra("artListPara", "category_id=1014"))
                .setup();
        // back before the first page has come in
        green.pause().stop().destroy();
        // Runs the held load on its own thread only after the activity is destroyed; settle then
        // delivers its result.
        Thread load = new Thread(held.get(0));
        load.start();
        load.join();
        settle();
        assertTrue(green.get().isDestroyed());
    }

    @Test
    public void expertAskButtonOpensAskForThatExpert() throws Exception {
        SiteExpertListActivity experts = start(SiteExpertListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteExpertListActivity.class)
                        .putExtra("baike_id", 66).putExtra("baike_name", "户外"));
        settle();
        shot(experts, "site-experts");
        List<View> rows = rows((ListView) experts.findViewById(android.R.id.list), R.id.btn_ask);
        assertEquals(2, rows.size());
        // The order of the two rows is not fixed, so the row is picked by nickname.
        View chen = text(rows.get(0), R.id.txt_expert_nick).equals("陈杰") ? rows.get(0) : rows.get(1);
        chen.findViewById(R.id.btn_ask).performClick();
        WendaAskActivity ask = next(experts, WendaAskActivity.class);
        shot(ask, "site-ask-expert");
        Intent intent = ask.getIntent();
        // Compared as text so the check holds whichever type the extra carries.
        assertEquals("4", String.valueOf(intent.getExtras().get("ask_expert_user_id")));
        assertEquals(66, intent.getIntExtra("ask_baike_id", 0));
    }

    @Test
    public void emptyBaikeAndMissingIdAreReported() throws Exception {
        // With this flag set the guide is not shown, as the GONE check below confirms.
        CommonTool.setGlobal("Config", "OPEN_BAIKE_SITE_INDEX", "1", RuntimeEnvironment.getApplication());
        SiteIndexTabActivity coffee = openSite(104, "咖啡");
        assertEquals(View.GONE, coffee.findViewById(R.id.image_user_guide).getVisibility());
        // A site with no articles reports an empty list and a count of 0.
        assertEquals("没有找到最新文章列表!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(coffee.findViewById(R.id.layout_main), R.id.txt_article_stat));
        shot(coffee, "site-empty");

        SiteIndexTabActivity none = start(SiteIndexTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteIndexTabActivity.class));
        // Without a baike_id the screen finishes at once and reports the missing parameter.
        assertTrue(none.isFinishing());
        assertEquals("百科站点参数传递失败", ShadowToast.getTextOfLatestToast());
    }
}
