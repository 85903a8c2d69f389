/*
 * The main search flows, plus helpers that SearchRulesTest reuses. A hot word on the search tab
 * leads to article and baike results, each of which opens its own screen. A typed search then
 * loads a second page when the list is scrolled to its end. Asking from a search posts to the
 * chosen baike's board, and reused baike rows must drop an old logo. SearchDialog records the
 * bundle a screen gives startSearch. submitted() then builds the ACTION_SEARCH intent around it,
 * the way the system would deliver a typed query.
 */
package com.vallavex.hangjia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.search.SearchArticleActivity;
import com.vallavex.hangjia.activity.search.SearchAskStepOneActivity;
import com.vallavex.hangjia.activity.search.SearchAskStepTwoActivity;
import com.vallavex.hangjia.activity.search.SearchBaikeActivity;
import com.vallavex.hangjia.activity.search.SearchIndexActivity;
import com.vallavex.hangjia.activity.search.SearchResultTabActivity;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.model.SearchItem;
import com.vallavex.hangjia.ui.view.HDListView;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = SearchTest.SearchDialog.class)
public class SearchTest extends AppTest {

    /** The system's search dialog: keeps the app data a screen hands to startSearch, to send with the typed query. */
    @Implements(SearchManager.class)
    public static class SearchDialog extends ShadowSearchManager {
        /**
         * The field is static so that the static submitted() can read it. Each startSearch call
         * overwrites it.
         */
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                Bundle appSearchData, boolean globalSearch) {
            // No dialog is shown; the call only records the bundle.
            appData = appSearchData;
        }
    }

    /** What the search dialog sends to the searchable screen when the user submits QUERY. */
    static Intent submitted(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(RuntimeEnvironment.getApplication(), SearchResultTabActivity.class);
        intent.putExtra(SearchManager.QUERY, query);
        // APP_DATA is added only when a screen passed a bundle. Otherwise the intent looks like a
        // search started from a screen that gives no type.
        if (SearchDialog.appData != null) {
            intent.putExtra(SearchManager.APP_DATA, SearchDialog.appData);
        }
        return intent;
    }

    static int rows(ListView list) {
        // The adapter count includes footer views. For example, 10 articles plus a loading footer
        // give a count of 11 and 10 rows. A null adapter counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row view for that position, which carries the
        // adapter's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** The baike's Q&A board as the server lists it. */
    static String board(Activity a, int baikeId) {
        // The board lists at most 50 questions, so a contains check depends on the new question
        // being among them.
        return CommonTool.getDataFromUrl("http://www1.wiki-api.example/api.php?m=ask&a=question_list&count=50&baikeid="
                + baikeId + "&datatype=json", a);
    }

    @Test
    public void searchFromTheSearchTabShowsArticlesAndBaikesThatOpen() throws Exception {
        Intent tabs = new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity.class);
        // The tab_tag extra opens the index on the search tab.
        tabs.putExtra("tab_tag", "search_tab");
        IndexTabActivity main = start(IndexTabActivity.class, tabs);
        SearchIndexActivity index = (SearchIndexActivity) main.getCurrentActivity();
        ListView hot = (ListView) index.findViewById(R.id.grid_search_hot_words);
        waitFor(() -> rows(hot) >= 5);
        shot(main, "search-01-hot-words");
        int tea = 0;
        // Scans the hot words for the tea entry. If it is missing, the loop runs past the end and
        // the adapter throws.
        while (!"绿茶".equals(((SearchItem) hot.getAdapter().getItem(tea)).key)) {
            tea++;
        }
        // The position is also passed as the row id.
        hot.performItemClick(row(hot, tea), tea, tea);

        ActivityController<SearchResultTabActivity> rc = Robolectric.buildActivity(SearchResultTabActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        SearchResultTabActivity result = rc.get();
        SearchArticleActivity articles = (SearchArticleActivity) result.getCurrentActivity();
        ListView articleList = articles.getListView();
        waitFor(() -> rows(articleList) == 2);
        assertEquals("“绿茶”的搜索结果，共2条", ((TextView) articles.findViewById(R.id.txt_search_tip)).getText().toString());
        shot(result, "search-02-articles");
        row(articleList, 0).performClick();
        Intent article = shadowOf(articles).getNextStartedActivity();
        assertEquals(SiteArticleViewActivity.class.getName(), article.getComponent().getClassName());
        // The article opens within baike 107, the same baike the baike tab shows below.
        assertEquals(107, article.getIntExtra("baike_id", 0));

        // Switching the radio tab replaces the current child activity.
        result.findViewById(R.id.rb_search_baike).performClick();
        SearchBaikeActivity baikes = (SearchBaikeActivity) result.getCurrentActivity();
        waitFor(() -> rows(baikes.getListView()) == 1);
        shot(result, "search-03-baikes");
        row(baikes.getListView(), 0).performClick();
        Intent site = shadowOf(baikes).getNextStartedActivity();
        assertEquals(SiteIndexTabActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("茶叶", site.getStringExtra("baike_name"));
        assertEquals(107, site.getIntExtra("baike_id", 0));

        // a typed search from the search box, whose results page in as the list is scrolled to its end
        result.findViewById(R.id.rb_search_article).performClick();
        // The click records the article type with startSearch, so the typed search stays on
        // articles.
        result.findViewById(R.id.txt_search_input).performClick();
        rc.newIntent(submitted("的"));
        waitFor(() -> rows(articleList) == 10);
        shot(result, "search-04-typed-search");
        articleList.setSelection(articleList.getCount() - 1);
        shot(result, "search-05-page-end");
        ((HDListView) articleList).onScrollStateChanged(articleList, 0);
        // The second page adds one row, which gives 11 in total, as the tip confirms.
        waitFor(() -> rows(articleList) == 11);
        assertEquals("“的”的搜索结果，共11条", ((TextView) articles.findViewById(R.id.txt_search_tip)).getText().toString());
        shot(result, "search-06-page-two");
    }

    /** A row used again for a baike without a logo shows the plain picture, not the logo it showed before. */
    static void reusedRowDropsItsLogo(ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter because of the footer, so the
        // baike ArrayAdapter is unwrapped to add rows and reuse views.
        ArrayAdapter<Baike> baikes = (ArrayAdapter<Baike>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = baikes.getView(0, null, list);
        ImageView logo = row.findViewById(R.id.imageview_baike_list_img);
        Drawable.ConstantState plain = list.getContext().getDrawable(R.drawable.defaultimg).getConstantState();
        // The logo loads asynchronously. Its constant state differs from defaultimg's once it is
        // shown.
        waitFor(() -> logo.getDrawable().getConstantState() != plain);
        Baike bare = new Baike();
        bare.name = "无图";
        baikes.add(bare);
        // Passing the logo row as convertView for a baike with no logo must reset the image to
        // defaultimg. Drawables loaded from the same resource share one constant state, so
        // assertSame holds.
        baikes.getView(baikes.getCount() - 1, row, list);
        assertSame(plain, logo.getDrawable().getConstantState());
    }

    @Test
    public void reusedRowsShowNoLogoTheirBaikeLacks() {
        // The guest follows baike 66, so step two has one followed row.
        CommonTool.setGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", "[66]", RuntimeEnvironment.getApplication());
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), SearchAskStepOneActivity.class);
        ask.putExtra("ask_keywords", "绿茶");
        SearchAskStepOneActivity one = start(SearchAskStepOneActivity.class, ask);
        ListView matching = (ListView) one.findViewById(R.id.listview_ask_keywords_baike_result);
        waitFor(() -> rows(matching) == 1);
        reusedRowDropsItsLogo(matching);
        one.findViewById(R.id.btn_baike_select).performClick();
        SearchAskStepTwoActivity two = start(SearchAskStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
        ListView follows = (ListView) two.findViewById(R.id.listview_baike_list);
        waitFor(() -> rows(follows) == 1);
        reusedRowDropsItsLogo(follows);
    }

    @Test
    public void askFromASearchPostsToTheChosenBaikesBoard() throws Exception {
        CommonTool.setGlobal("Config", "NOLOGIN_BAIKE_FOCUS_LIST", "[66]", RuntimeEnvironment.getApplication());
        Intent view = new Intent(RuntimeEnvironment.getApplication(), SearchResultTabActivity.class);
        view.setAction(Intent.ACTION_VIEW);
        view.putExtra("search_keywords", "绿茶");
        view.putExtra("search_type", "article");
        SearchResultTabActivity result = start(SearchResultTabActivity.class, view);
        SearchArticleActivity articles = (SearchArticleActivity) result.getCurrentActivity();
        waitFor(() -> rows(articles.getListView()) == 2);
        // Asking from the results carries the query into step one as the question.
        articles.findViewById(R.id.btn_baike_ask).performClick();

        SearchAskStepOneActivity one = start(SearchAskStepOneActivity.class, shadowOf(articles).getNextStartedActivity());
        ListView matching = (ListView) one.findViewById(R.id.listview_ask_keywords_baike_result);
        waitFor(() -> rows(matching) == 1);
        assertEquals("茶叶", ((Baike) matching.getAdapter().getItem(0)).name);
        ((EditText) one.findViewById(R.id.edittxt_ask_keywords)).setText("绿茶第二泡要等多久？");
        shot(one, "search-07-ask-step-one");
        // Asking from this row posts to baike 107, which the board check below reads.
        row(matching, 0).findViewById(R.id.btn_baike_ask).performClick();
        waitFor(() -> "发表提问成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(board(one, 107).contains("绿茶第二泡要等多久？"));

        // another baike: step two offers the followed ones, or any found by name
        one.findViewById(R.id.btn_baike_select).performClick();
        SearchAskStepTwoActivity two = start(SearchAskStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
        ListView choices = (ListView) two.findViewById(R.id.listview_baike_list);
        waitFor(() -> rows(choices) == 1);
        // Step two first lists the guest's followed baike.
        assertEquals("户外", ((Baike) choices.getAdapter().getItem(0)).name);
        shot(two, "search-08-ask-step-two");
        ((EditText) two.findViewById(R.id.edittxt_search_baike_keywords)).setText("咖啡");
        two.findViewById(R.id.btn_search_baike).performClick();
        // A name search replaces the followed list with the single baike it finds.
        waitFor(() -> rows(choices) == 1 && "咖啡".equals(((Baike) choices.getAdapter().getItem(0)).name));
        // The toasts are cleared so that the wait below cannot be satisfied by the first ask's
        // identical toast.
        ShadowToast.reset();
        row(choices, 0).findViewById(R.id.btn_baike_ask).performClick();
        waitFor(() -> "发表提问成功".equals(ShadowToast.getTextOfLatestToast()));
        String coffee = board(two, 104);
        // The question typed in step one is carried to step two, and the post to baike 104 is
        // tagged with that baike's name.
        assertTrue(coffee.contains("绿茶第二泡要等多久？") && coffee.contains("\"tags\":\"咖啡\""));
        shot(two, "search-09-asked");
    }
}
