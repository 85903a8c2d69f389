/*
 * Robolectric tests of keeping articles as favourites: the keep toggle in the article viewer, the
 * favourites list reached from the More tab, and whose favourites count once a user logs in.
 * keep() opens an article through ArticleReadTest's site-list helper, reports a title through the
 * page callback, then taps the keep button, so the stored title is the one that callback gave.
 * favIcon() reads which drawable the toggle's background was built from, to tell kept from not
 * kept. The counts asserted (3, then 2, then 0) hold only when the keep store starts empty for the
 * device's UUID.
 */
package com.vallavex.hangjia.article;

import static com.vallavex.hangjia.article.ArticleReadTest.callPage;
import static com.vallavex.hangjia.article.ArticleReadTest.openFromSiteList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.keep.KeepObject;
import com.vallavex.hangjia.keep.LocalKeepActivity;
import com.vallavex.hangjia.keep.LocalKeepDBManager;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTest {

    /**
     * Reads the resource id that the keep button's background drawable was created from. The tests
     * compare it with art_tb_fav_y for kept and art_tb_fav_n for not kept, so the icon state is
     * checked without drawing anything.
     */
    static int favIcon(SiteArticleViewActivity art) {
        return shadowOf(art.findViewById(R.id.art_toolbar_fav_button_n).getBackground()).getCreatedFromResId();
    }

    /** Opens the article at `row` of baike 107's list, lets the page report its title, and taps the keep button. */
    static SiteArticleViewActivity keep(int row, String title) throws Exception {
        SiteArticleViewActivity art = openFromSiteList(row);
        // The title is sent URL-encoded in UTF-8 through the page callback before the tap, so the
        // record the tap stores carries it; the first test reads it back from the database.
        callPage(art, "getArticleTitle", java.net.URLEncoder.encode(title, "UTF-8"));
        art.findViewById(R.id.art_toolbar_fav_button_n).performClick();
        return art;
    }

    @Test
    public void keepButtonTogglesTheFavourite() throws Exception {
        SiteArticleViewActivity art = keep(0, "冷泡茶怎么做");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.art_tb_fav_y, favIcon(art));
        shot(art, "article-04-kept");
        // A guest's favourites are keyed by the device UUID. The same key reads back the stored
        // title here and the size 0 after the second tap.
        String device = CommonTool.getUUID(art);
        assertEquals("冷泡茶怎么做", LocalKeepDBManager.getInstance(art).getDBList(device).get(0).getWenzhang_title());

        // the icon follows the article shown
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        assertEquals(R.drawable.art_tb_fav_n, favIcon(art));
        art.findViewById(R.id.art_toolbar_prev_button).performClick();
        assertEquals(R.drawable.art_tb_fav_y, favIcon(art));

        // A second tap on the same button removes the favourite rather than storing a duplicate,
        // so the button toggles.
        art.findViewById(R.id.art_toolbar_fav_button_n).performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.art_tb_fav_n, favIcon(art));
        assertEquals(0, LocalKeepDBManager.getInstance(art).getDBSize(device));
    }

    @Test
    public void favouritesFromMoreListOpenAndDelete() throws Exception {
        // the oldest favourite is of another baike, 摄影
        KeepObject photo = new KeepObject();
        photo.setBaike_id(897);
        photo.setWenzhang_id(5103);
        photo.setWenzhang_title("逆光人像的曝光");
        // Inserted straight into the database under the device UUID, not through the viewer, so
        // the list holds an entry from baike 897 that the site list of 107 does not contain.
        LocalKeepDBManager.getInstance(RuntimeEnvironment.getApplication()).insertToDB(photo, CommonTool.getUUID(RuntimeEnvironment.getApplication()));
        // Moves both the shadow clock and real time forward between the three keeps, so each is
        // stored later than the one before. The newest-first order asserted below must not rest on
        // equal times.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        keep(0, "冷泡茶怎么做");
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        Thread.sleep(5);
        keep(1, "绿茶的冲泡水温");

        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        main.findViewById(R.id.rb_more).performClick();
        MoreIndexActivity more = (MoreIndexActivity) main.getCurrentActivity();
        // The More tab shows the count of all three entries: the direct insert and the two keeps.
        assertEquals("我的收藏(3)", ((TextView) more.findViewById(R.id.more_keep)).getText().toString());
        more.findViewById(R.id.more_keep).performClick();
        // The tap only records an intent; starting it by hand builds the favourites screen.
        LocalKeepActivity keeps = start(LocalKeepActivity.class, shadowOf(more).getNextStartedActivity());
        ListView lv = (ListView) keeps.findViewById(R.id.lv_localkeep);
        assertEquals(3, lv.getAdapter().getCount());
        shot(keeps, "article-05-favourites");
        View first = lv.getAdapter().getView(0, null, lv);
        // Row 0 is the last article kept, so the list runs newest first.
        assertEquals("绿茶的冲泡水温", ((TextView) first.findViewById(R.id.tv_localkeepitem_title)).getText().toString());

        // Tapping row 1 opens the viewer at position 1 of an id list holding every favourite in
        // the screen's order. Prev and next therefore walk the favourites: from 1 back to 0 loads
        // 5001, then on to 2 loads 5103.
        shadowOf(lv).performItemClick(1);
        Intent open = shadowOf(keeps).getNextStartedActivity();
        assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(107, open.getIntExtra("baike_id", 0));
        assertEquals(1, open.getIntExtra("ART_POSITION", -1));
        List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) open.getParcelableExtra("ART_ID_LIST")).getInfo();
        assertEquals(5005, ids.get(1).getArt_id());
        SiteArticleViewActivity art = start(SiteArticleViewActivity.class, open);
        assertEquals(ArticleReadTest.VIEW2 + 5005, ArticleReadTest.loaded(art));
        art.findViewById(R.id.art_toolbar_prev_button).performClick();
        assertEquals(ArticleReadTest.VIEW2 + 5001, ArticleReadTest.loaded(art));
        // stepping on to the 摄影 favourite loads it by its id, with the tapped item's baike_id
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        art.findViewById(R.id.art_toolbar_next_button).performClick();
        assertEquals(ArticleReadTest.VIEW2 + 5103, ArticleReadTest.loaded(art));
        assertTrue(get(ArticleReadTest.loaded(art)).contains("<h2>逆光人像的曝光</h2>"));

        // button_right switches the list into edit mode. A row view fetched from the adapter after
        // the switch shows its delete button.
        keeps.findViewById(R.id.button_right).performClick();
        View row = lv.getAdapter().getView(0, null, lv);
        View delete = row.findViewById(R.id.b_localkeepitem_state);
        assertEquals(View.VISIBLE, delete.getVisibility());
        shot(keeps, "article-06-favourites-edit");
        // Deleting removes the row from the adapter and from the database together, so both counts
        // drop from 3 to 2.
        delete.performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, LocalKeepDBManager.getInstance(keeps).getDBSize(CommonTool.getUUID(keeps)));
        // Nothing resumes the More tab while the other screens are open, so onResume is called by
        // hand to make it re-read the count.
        more.onResume();
        assertEquals("我的收藏(2)", ((TextView) more.findViewById(R.id.more_keep)).getText().toString());
    }

    @Test
    public void favouritesBelongToTheUserOrTheDevice() throws Exception {
        // Kept as a guest, so this favourite is stored under the device UUID before the login.
        keep(2, "红茶为什么要用沸水");
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        main.findViewById(R.id.rb_more).performClick();
        MoreIndexActivity more = (MoreIndexActivity) main.getCurrentActivity();
        more.findViewById(R.id.loginInfoLayout).performClick();
        Login login = start(Login.class, shadowOf(more).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText("chenjie@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edittext)).setText("chen123");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(CommonTool.isLogin(login));
        more.onResume();
        // After login the count reads 0: the tab counts the logged-in user's favourites, not the
        // guest keep above.
        assertEquals("我的收藏(0)", ((TextView) more.findViewById(R.id.more_keep)).getText().toString());

        SiteArticleViewActivity art = openFromSiteList(2);
        // The same article kept as a guest shows as not kept once logged in.
        assertEquals(R.drawable.art_tb_fav_n, favIcon(art));
        art.findViewById(R.id.art_toolbar_fav_button_n).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // One tap while logged in stores one favourite under the user id. The device key still
        // counts only the guest keep from the start.
        assertEquals(1, LocalKeepDBManager.getInstance(art).getDBSize(CommonTool.getGlobal("User", "userId", art)));
        assertEquals(1, LocalKeepDBManager.getInstance(art).getDBSize(CommonTool.getUUID(art)));
        // the user's favourite is dropped again so reruns start clean
        art.findViewById(R.id.art_toolbar_fav_button_n).performClick();
    }
}
