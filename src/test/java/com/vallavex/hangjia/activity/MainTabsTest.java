/*
 * Checks the main tab host: opening a tab from the tab_tag extra, switching tabs with the radio
 * buttons, the More tab's guide, the new-trends badge fed by broadcast, and the common options
 * menu the tabs share. Each test starts IndexTabActivity and reads the child activity in front
 * through getCurrentActivity.
 */
package com.vallavex.hangjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.activity.search.SearchIndexActivity;
import com.vallavex.hangjia.util.Constant;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MainTabsTest extends AppTest {

    /** The tab_tag extra opens its tab; the radios switch tabs; the guide opened from More just closes. */
    @Test
    public void tabTagRadiosAndGuideFromMore() throws Exception {
        // The search_tab tag both puts the search activity in front and checks its radio button.
        IndexTabActivity main = start(IndexTabActivity.class, new Intent().putExtra("tab_tag", "search_tab"));
        assertTrue(main.getCurrentActivity() instanceof SearchIndexActivity);
        assertEquals(R.id.rb_search, ((RadioGroup) main.findViewById(R.id.rg_index)).getCheckedRadioButtonId());
        shot(main, "07-tab-search");

        main.findViewById(R.id.rb_more).performClick();
        MoreIndexActivity more = (MoreIndexActivity) main.getCurrentActivity();
        // When opened from More, the guide's close button just finishes it and starts nothing,
        // unlike the start button on a first run.
        more.findViewById(R.id.more_guide).performClick();
        Intent guideIntent = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(UserGuide.class.getName(), guideIntent.getComponent().getClassName());
        UserGuide guide = start(UserGuide.class, guideIntent);
        guide.findViewById(R.id.imgUserGuideClose).performClick();
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /** The new-trends broadcast feeds the badge; the tabs' common menu starts with 登录 for a guest and every item is handled. */
    @Test
    public void badgeAndCommonMenus() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        View badge = main.findViewById(R.id.newBaikesCountLaoyut);
        // A count of 120 shows the badge capped at 99+, and a count of 0 hides it again.
        main.sendBroadcast(new Intent(Constant.ACTION_BROADCASTRECEIVEE).putExtra(Constant.BAIKE_NEWS_COUNT_KEY, 120));
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("99+", ((TextView) main.findViewById(R.id.updateNewCount)).getText().toString());
        main.sendBroadcast(new Intent(Constant.ACTION_BROADCASTRECEIVEE).putExtra(Constant.BAIKE_NEWS_COUNT_KEY, 0));
        waitFor(() -> badge.getVisibility() == View.GONE);

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        // For a guest the first item is 登录, and choosing 搜索 switches the host to the search tab.
        assertEquals("登录", menu.getItem(0).getTitle());
        main.onOptionsItemSelected(menu.findMenuItem("搜索"));
        assertTrue(main.getCurrentActivity() instanceof SearchIndexActivity);

        // Every item must be consumed by the host, so a new menu item without a handler fails
        // here.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            assertTrue("menu item not handled: " + item.getTitle(), main.onOptionsItemSelected(item));
        }
    }
}
