/*
 * Follows a fresh install from the launcher through the user guide into the main tabs, where the
 * home feed must fill with more than one row.
 */
package com.vallavex.hangjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallavex.hangjia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsGuideThenTabs() throws Exception {
        LoadImage launcher = Robolectric.buildActivity(LoadImage.class).setup().get();
        shot(launcher, "01-launcher");
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // On a first start the launcher opens the guide, and the guide's start button then opens
        // the tabs with the home feed in front.
        Intent next = shadowOf(launcher).peekNextStartedActivity();
        assertEquals(UserGuide.class.getName(), next.getComponent().getClassName());
        UserGuide guide = start(UserGuide.class, next);
        shot(guide, "02-guide");
        guide.findViewById(com.welnetro.hangjia.R.id.startBtn).performClick();
        Intent tabs = shadowOf(guide).getNextStartedActivity();
        IndexTabActivity main = start(IndexTabActivity.class, tabs);
        Activity home = main.getCurrentActivity();
        assertTrue(home instanceof IndexActivity);
        waitFor(() -> ((IndexActivity) home).getListAdapter() != null && ((IndexActivity) home).getListAdapter().getCount() > 1);
        shot(main, "03-home");
    }
}
