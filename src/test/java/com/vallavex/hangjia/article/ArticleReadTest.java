/*
 * Checks reading articles: the article view opened from a baike site's newest list, paging with
 * previous and next, the font size dialog and its stored choice, full-screen mode, the image
 * viewer started from the page's script bridge, the site button, and how both views close when
 * extras are missing. openFromSiteList starts the same activities the list does. loaded reads the
 * URL the WebView was last asked to load, and callPage calls the bridge as the page's script
 * would.
 */
package com.vallavex.hangjia.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.site.SiteArticleImageShowActivity;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.site.SiteNewArticleListActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleReadTest extends AppTest {

    /**
     * Loaded article URLs are this prefix followed by the article id.
     */
    static final String VIEW2 = "https://www1.vallavex.com/api.php?m=article&a=view2&baike_id=107&article_id=";

    /** Opens row `row` of baike 107's newest-articles tab the way the list does (id list, position, nav buttons on). */
    static SiteArticleViewActivity openFromSiteList(int row) {
        SiteIndexTabActivity site = start(SiteIndexTabActivity.class,
                new Intent().putExtra("baike_id", 107).putExtra("baike_name", "茶叶"));
        SiteNewArticleListActivity list = (SiteNewArticleListActivity) site.getCurrentActivity();
        ListView lv = list.getListView();
        // More than five rows are awaited so that rows 0 to 3, and the one after row 3, exist.
        // getView is offset by the header count, so row 0 is the first article.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
        lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).performClick();
        // The list starts the view for a result, and that intent carries the id list and position
        // that previous and next work from.
        return start(SiteArticleViewActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
    }

    static String loaded(Activity art) {
        return shadowOf((WebView) art.findViewById(R.id.wv_art_show)).getLastLoadedUrl();
    }

    @Test
    public void readsTheListedArticlesWithPreviousAndNext() throws Exception {
        SiteArticleViewActivity art = openFromSiteList(0);
        WebView wv = (WebView) art.findViewById(R.id.wv_art_show);
        // Row 0 is article 5005.
        assertEquals(VIEW2 + 5005, loaded(art));
        // the page comes over TLS and talks to the app through its script bridge; it reads no local files
        assertTrue(get(loaded(art)).contains("artShowAction.getArticleTitle"));
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertFalse(wv.getSettings().getAllowFileAccess());
        // The WebView stays hidden behind the progress bar until its client reports the page
        // finished.
        assertEquals(View.GONE, wv.getVisibility());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, loaded(art));
        assertEquals(View.VISIBLE, wv.getVisibility());
        assertEquals(View.GONE, art.findViewById(R.id.art_show_loading_pb).getVisibility());
        shot(art, "article-01-view");

        // Next from row 0 loads row 1, article 5001. The first step back returns to 5005, and the
        // second stops there with a toast because position 0 has no predecessor.
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        assertEquals(VIEW2 + 5001, loaded(art));
        art.findViewById(R.id.art_toolbar_prev_button).performClick();
        art.findViewById(R.id.art_toolbar_prev_button).performClick();
        assertEquals("已经到第一篇文章！", ShadowToast.getTextOfLatestToast());
        assertEquals(VIEW2 + 5005, loaded(art));
    }

    @Test
    public void nextPastTheLastArticleStaysOnIt() {
        SiteArticleViewActivity art = openFromSiteList(3);
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        String last = loaded(art);
        // Next from the last article of the page keeps both the position and the loaded URL, and
        // shows a toast instead.
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        assertEquals("已经到当前分页的最后一篇文章！", ShadowToast.getTextOfLatestToast());
        assertEquals(last, loaded(art));
        // one step back from the clamped position is the article before the last
        art.findViewById(R.id.art_toolbar_prev_button).performClick();
        assertTrue(loaded(art).endsWith("article_id=5002"));
    }

    @Test
    public void fontSizeChosenInTheDialogIsKept() throws Exception {
        SiteArticleViewActivity art = openFromSiteList(0);
        art.findViewById(R.id.art_toolbar_fontset_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView sizes = (ListView) dialog.findViewById(R.id.art_fontsize_setting_listview);
        shotWindow(dialog.getWindow().getDecorView(), "article-02-font-dialog");
        // Choosing dialog item 1 stores 1 under Config, sets TextSize.LARGER and closes the
        // dialog.
        shadowOf(sizes).performItemClick(1);
        assertEquals("1", CommonTool.getGlobal("Config", "ART_FONT_SIZE", art));
        assertEquals(WebSettings.TextSize.LARGER, ((WebView) art.findViewById(R.id.wv_art_show)).getSettings().getTextSize());
        assertTrue(!dialog.isShowing());

        // A second article reads the stored size when it starts, and its dialog marks item 1 as
        // checked but not item 2.
        SiteArticleViewActivity again = openFromSiteList(1);
        assertEquals(WebSettings.TextSize.LARGER, ((WebView) again.findViewById(R.id.wv_art_show)).getSettings().getTextSize());
        again.findViewById(R.id.art_toolbar_fontset_button).performClick();
        ListView sizes2 = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.art_fontsize_setting_listview);
        assertTrue(((CheckedTextView) sizes2.getAdapter().getView(1, null, sizes2)
                .findViewById(R.id.art_fontsize_setting_item_textview)).isChecked());
        assertTrue(!((CheckedTextView) sizes2.getAdapter().getView(2, null, sizes2)
                .findViewById(R.id.art_fontsize_setting_item_textview)).isChecked());
    }

    @Test
    public void fullScreenMenuHidesAndShowsTheToolbar() {
        SiteArticleViewActivity art = openFromSiteList(0);
        // The activity picks the action by title, so one RoboMenuItem is reused and retitled. The
        // full-screen action toggles both the toolbar and the item's own title.
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle("全屏模式");
        art.onOptionsItemSelected(item);
        assertEquals(View.GONE, art.findViewById(R.id.art_toolbar_layout).getVisibility());
        assertEquals("正常模式", item.getTitle());
        art.onOptionsItemSelected(item);
        assertEquals(View.VISIBLE, art.findViewById(R.id.art_toolbar_layout).getVisibility());
        item.setTitle("刷新");
        // Refresh reloads the current position, which the next button has moved to 5001.
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        art.onOptionsItemSelected(item);
        assertEquals(VIEW2 + 5001, loaded(art));
    }

    @Test
    public void tappedImageOpensTheViewerWhichDownloadsIt() throws Exception {
        SiteArticleViewActivity art = openFromSiteList(0);
        // Drains the activity starts made so far, so the viewer's start is the only one left to
        // wait for.
        while (shadowOf(art).getNextStartedActivity() != null) {
            // the list's start of this article
        }
        // For an image on the article image host, the bridge starts the viewer with the URL of the
        // 950 size, with the suffix inserted before the extension.
        callPage(art, "showImg", "http://att.welnetro.com/img/a5005.png");
        waitFor(() -> shadowOf(art).peekNextStartedActivity() != null);
        Intent show = shadowOf(art).getNextStartedActivity();
        assertEquals("http://att.welnetro.com/img/a5005_950.png", show.getStringExtra("imgURL"));

        // The viewer downloads the image in the background and shows the view once the bitmap,
        // here 640 pixels wide, is set; a tap then closes it.
        SiteArticleImageShowActivity viewer = start(SiteArticleImageShowActivity.class, show);
        ImageView iv = (ImageView) viewer.findViewById(R.id.art_show_iv);
        waitFor(() -> iv.getVisibility() == View.VISIBLE);
        assertEquals(640, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        shot(viewer, "article-03-image");
        iv.performClick();
        assertTrue(viewer.isFinishing());

        // images from other hosts (links, icons) are not opened
        callPage(art, "showImg", "http://example.org/logo.png");
        // The sleep and the trivial wait give any background work from the bridge call time to
        // start something, so the null check cannot pass too early.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(shadowOf(art).getNextStartedActivity());
    }

    @Test
    public void navButtonOpensTheBaikeSite() {
        // as the home feed opens an article: one article, its baike's id and name, no id list
        Article a = new Article();
        a.setArt_id(5101);
        Bundle b = new Bundle();
        b.putParcelable("ART_PARCELABLE", new AppParcelable(a));
        SiteArticleViewActivity art = start(SiteArticleViewActivity.class,
                new Intent().putExtras(b).putExtra("baike_id", 897).putExtra("baike_name", "摄影"));
        // Without an id list the next button is hidden. The right button shows the baike name, and
        // clicking it opens that site and closes the article.
        assertEquals(View.GONE, art.findViewById(R.id.art_toolbar_next_button).getVisibility());
        android.widget.Button nav = (android.widget.Button) art.findViewById(R.id.button_right);
        assertEquals("摄影", nav.getText().toString());
        nav.performClick();
        Intent site = shadowOf(art).getNextStartedActivity();
        assertEquals(SiteIndexTabActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(897, site.getIntExtra("baike_id", 0));
        assertTrue(art.isFinishing());
    }

    @Test
    public void missingParametersCloseTheViews() {
        // Only create runs here, because the extras are checked there and a failed check finishes
        // the activity with a toast.
        SiteArticleViewActivity noExtras = Robolectric.buildActivity(SiteArticleViewActivity.class, new Intent()).create().get();
        assertEquals("系统忙，请稍后访问!", ShadowToast.getTextOfLatestToast());
        assertTrue(noExtras.isFinishing());

        Article a = new Article();
        a.setArt_id(5001);
        Bundle b = new Bundle();
        b.putParcelable("ART_PARCELABLE", new AppParcelable(a));
        // An article without a baike_id is refused as well, with its own toast.
        SiteArticleViewActivity noBaike = Robolectric.buildActivity(SiteArticleViewActivity.class,
                new Intent().putExtras(b)).create().get();
        assertEquals("百科站点参数传递失败", ShadowToast.getTextOfLatestToast());
        assertTrue(noBaike.isFinishing());

        SiteArticleImageShowActivity noUrl = Robolectric.buildActivity(SiteArticleImageShowActivity.class, new Intent()).create().get();
        assertEquals("读取图片出错,请稍后再试!", ShadowToast.getTextOfLatestToast());
        assertTrue(noUrl.isFinishing());

        // A URL that fails to download also closes the viewer with the same toast, once the
        // background load gives up.
        SiteArticleImageShowActivity missing = start(SiteArticleImageShowActivity.class,
                new Intent().putExtra("imgURL", "http://att.welnetro.com/img/nosuch_950.png"));
        waitFor(missing::isFinishing);
        assertEquals("读取图片出错,请稍后再试!", ShadowToast.getTextOfLatestToast());
    }

    /** Calls a method of the page's JS bridge as the page's script does; the WebView lets JS reach only annotated methods. */
    static void callPage(Activity art, String method, String arg) throws Exception {
        Object page = shadowOf((WebView) art.findViewById(R.id.wv_art_show)).getJavascriptInterface("artShowAction");
        // getMethod finds only public methods. setAccessible is still needed because the bridge's
        // class itself may not be public, and the annotation check fails the test for any method
        // the page could not reach.
        java.lang.reflect.Method m = page.getClass().getMethod(method, String.class);
        assertTrue(method + " is not callable from the page", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(page, arg);
    }

    static void shotWindow(View decor, String name) throws Exception {
        // The decor view is measured 440 pixels wide and at most 600 high, then laid out at that
        // size so it can be drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 440, decor.getMeasuredHeight());
        // The height is kept at least 1 because Bitmap.createBitmap rejects a zero size, which an
        // empty window would measure.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(440, Math.max(1, decor.getMeasuredHeight()),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bm));
        // Screenshots are written as PNG files under target/screens, and the folder is created if
        // it is absent.
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
