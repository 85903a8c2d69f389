package com.vallavex.hangjia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.personal.PersonalWendaIAskListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIndexTabActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MyWendaTest extends AppTest {

    @Test
    public void loggedOutTabLogsInListsMyQuestionsAndLogsOut() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent().putExtra("tab_tag", "personal_tab"));
        PersonalWendaIndexTabActivity tabs = (PersonalWendaIndexTabActivity) main.getCurrentActivity();
        PersonalWendaIAskListActivity iask = (PersonalWendaIAskListActivity) tabs.getCurrentActivity();
        View loginButton = iask.findViewById(R.id.btn_my_wenda_login_tip);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        shot(main, "account-my-wenda-logged-out");

        loginButton.performClick();
        Login login = start(Login.class, shadowOf((Activity) tabs).getNextStartedActivity());
        LoginTest.logIn(login, "wangfang@example.com", "wang123");
        // back on the tab: the list shown again reloads, as the login set its refresh flag
        tabs.findViewById(R.id.rb_wenda_i_answer).performClick();
        tabs.findViewById(R.id.rb_wenda_i_ask).performClick();
        ListView list = iask.getListView();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2);
        shot(main, "account-my-wenda-i-ask");

        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            if (item instanceof PersonalWendaQuestion && ((PersonalWendaQuestion) item).id == 7001) {
                rows.getView(i, null, list).performClick();
            }
        }
        Intent answers = shadowOf(iask).getNextStartedActivity();
        assertEquals(WendaAnswerListActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals(7001, answers.getIntExtra("question_id", 0));

        RoboMenuItem logout = new RoboMenuItem(R.id.menu_item_exit);
        logout.setTitle("注销");
        iask.onOptionsItemSelected(logout);
        assertFalse(CommonTool.isLogin(iask));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, loginButton.getVisibility());
    }
}
