/*
 * Covers the personal questions tab: the logged-out tip, logging in from it, the list of the
 * user's questions, opening one and logging out; then list screens that are destroyed, or
 * refreshed, while their first page is still loading. Nested tab children are reached through
 * getCurrentActivity, which RealTabs supplies, and background page loads are awaited with waitFor.
 */
package com.vallavex.hangjia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.personal.PersonalWendaAskMeListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIAnswerListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIAskListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIndexTabActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MyWendaTest extends AppTest {

    @Test
    public void loggedOutTabLogsInListsMyQuestionsAndLogsOut() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent().putExtra("tab_tag", "personal_tab"));
        // Two levels of tabs: the main host holds PersonalWendaIndexTabActivity, whose own current
        // tab is the I-ask list.
        PersonalWendaIndexTabActivity tabs = (PersonalWendaIndexTabActivity) main.getCurrentActivity();
        PersonalWendaIAskListActivity iask = (PersonalWendaIAskListActivity) tabs.getCurrentActivity();
        View loginButton = iask.findViewById(R.id.btn_my_wenda_login_tip);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        shot(main, "account-my-wenda-logged-out");

        loginButton.performClick();
        // Login is started by hand from the intent the tab screen recorded.
        Login login = start(Login.class, shadowOf((Activity) tabs).getNextStartedActivity());
        LoginTest.logIn(login, "wangfang@example.com", "wang123");
        // back on the tab: the list shown again reloads, as the login set its refresh flag
        tabs.findViewById(R.id.rb_wenda_i_answer).performClick();
        tabs.findViewById(R.id.rb_wenda_i_ask).performClick();
        ListView list = iask.getListView();
        // Needs more than two rows, so the wait ends only once questions have loaded, not when the
        // list merely becomes visible.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2);
        shot(main, "account-my-wenda-i-ask");

        ListAdapter rows = list.getAdapter();
        // Rows are scanned because the question's position is not fixed; only the row holding
        // question 7001 is clicked, through a freshly built row view.
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            if (item instanceof PersonalWendaQuestion && ((PersonalWendaQuestion) item).id == 7001) {
                rows.getView(i, null, list).performClick();
            }
        }
        Intent answers = shadowOf(iask).getNextStartedActivity();
        assertEquals(WendaAnswerListActivity.class.getName(), answers.getComponent().getClassName());
        // The question travels as the int extra question_id.
        assertEquals(7001, answers.getIntExtra("question_id", 0));

        // A RoboMenuItem with the exit id and its title is handed to onOptionsItemSelected in
        // place of opening the menu.
        RoboMenuItem logout = new RoboMenuItem(R.id.menu_item_exit);
        logout.setTitle("注销");
        iask.onOptionsItemSelected(logout);
        assertFalse(CommonTool.isLogin(iask));
        // Logout hides the list and shows the login tip again without restarting the screen.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, loginButton.getVisibility());
    }

    @Test
    public void myWendaListsClosedWhileTheirFirstPageLoads() throws Exception {
        LoginTest.logIn(start(Login.class, new Intent()), "lihua@example.com", "lihua123");
        // Each screen is created and destroyed at once, so its first page request is still in
        // flight when it goes.
        for (Class<? extends Activity> cls : Arrays.asList(PersonalWendaIAskListActivity.class,
                PersonalWendaAskMeListActivity.class, PersonalWendaIAnswerListActivity.class)) {
            Robolectric.buildActivity(cls).create().destroy();
        }
        // the pages arrive after the screens are gone
        Thread.sleep(1000);
        // One pass of main-looper work delivers the late results; the test passes if none of them
        // throws on a destroyed screen.
        waitFor(() -> true);
    }

    /**
     * Adapter count less the footer rows; header rows, if any, still count.
     */
    static int shown(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void aboutMeListFooterTapAndRefreshWhileLoading() throws Exception {
        LoginTest.logIn(start(Login.class, new Intent()), "wangfang@example.com", "wang123");
        // The server's first page for this user gives the row count the screen must end with.
        int page = new JSONObject(get("http://api.portal.example/api.php?m=ask&a=aboutme&datatype=json&userid=3&count=10&pagenum=1"))
                .getJSONArray("value").length();
        // earlier background work holds the first page back
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) runs on the default serial executor, so tasks queued there
        // behind this one wait until the latch opens.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Only created, not resumed.
        PersonalWendaListActivity wenda = Robolectric.buildActivity(PersonalWendaListActivity.class).create().get();
        ListView list = wenda.findViewById(R.id.listview_wenda_list);
        // The finally block opens the latch even when an assertion fails, so the blocked task
        // cannot hold back later tests.
        try {
            // the footer row, tapped while the first page loads, opens nothing
            list.performItemClick(null, list.getCount() - 1, 0);
            assertNull(shadowOf(wenda).getNextStartedActivity());
            // refresh tapped before that page comes: page 1 shows once
            wenda.findViewById(R.id.imagebutton_right).performClick();
        } finally {
            busy.countDown();
        }
        // Ends once the footer is gone or a full page is shown.
        waitFor(() -> list.getFooterViewsCount() == 0 || shown(list) >= page);
        // The extra sleep and looper pass let a second page-1 load arrive if one was queued; a
        // doubled page would show 2 × page rows and fail the check.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(page, shown(list));
    }
}
