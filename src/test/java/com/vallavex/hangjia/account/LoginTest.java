/*
 * Drives the login screen against StubServer. One test goes from the More tab to Login and back,
 * checking the wrong-password toast, the result intent, the stored user values and the More card
 * before and after logout; the other checks that a stored token logs in at launch and that logout
 * ends it on the server. Login state lives in CommonTool's "User" values, which every activity of
 * a test reads.
 */
package com.vallavex.hangjia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.LoadImage;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Fills both fields and taps login; callers check the toast right after, without waitFor.
     */
    static Login logIn(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void moreCardLogsInThenOut() throws Exception {
        Intent tab = new Intent().putExtra("tab_tag", "more_tab");
        IndexTabActivity main = start(IndexTabActivity.class, tab);
        // The tab extra opens the More tab, so the tab host's current child is the
        // MoreIndexActivity.
        MoreIndexActivity more = (MoreIndexActivity) main.getCurrentActivity();
        more.findViewById(R.id.loginInfoLayout).performClick();
        // The card tap only records the started intent; the test starts Login itself and later
        // returns its result with receiveResult.
        Intent request = shadowOf((Activity) main).getNextStartedActivity();
        Login login = start(Login.class, request);

        logIn(login, "zhangming@example.com", "wrong");
        assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the screen open for another try.
        assertFalse(login.isFinishing());
        shot(login, "account-login-wrong-password");

        logIn(login, "zhangming@example.com", "zhang123");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_ok", false));
        // The user id is stored as a string.
        assertEquals("1", CommonTool.getGlobal("User", "userId", login));
        // Handing Login's result to More plays the activity result the card waits for.
        shadowOf(more).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("张明", ((TextView) more.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("zhangming@example.com", ((TextView) more.findViewById(R.id.tvEmail)).getText().toString());
        // the followed count now comes from the server's count for the user, not the guest's local list
        waitFor(() -> !((TextView) more.findViewById(R.id.more_focus)).getText().toString().equals("我关注的百科(0)"));
        shot(main, "account-more-logged-in");

        more.findViewById(R.id.loginInfoLayout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the confirmation posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CommonTool.isLogin(more));
        assertEquals("点击登录...", ((TextView) more.findViewById(R.id.tvUserName)).getText().toString());
        shot(main, "account-more-logged-out");
    }

    @Test
    public void storedTokenLogsInAtStartUntilLoggedOut() throws Exception {
        Login login = logIn(start(Login.class, new Intent()), "lihua@example.com", "lihua123");
        // Kept to put back after logout; removing the nick lets the launch check show that
        // auto-login writes it again.
        String token = CommonTool.getGlobal("User", "hduser", login);
        CommonTool.removeGlobal("User", "userNick", login);

        LoadImage launcher = start(LoadImage.class, new Intent());
        // LoadImage starts its next screen once its background auto-login ends, so a started
        // intent marks that end.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals("李华", CommonTool.getGlobal("User", "userNick", launcher));

        // logout ends the session on the server: the stored token no longer logs in
        assertTrue(CommonTool.logoff(login));
        // The old token is put back to show the server now refuses it.
        CommonTool.setGlobal("User", "hduser", token, login);
        assertFalse(CommonTool.autoLogin(login));
        // a second login on the device signs in again with a new token
        logIn(start(Login.class, new Intent()), "lihua@example.com", "lihua123");
        assertNotEquals(token, CommonTool.getGlobal("User", "hduser", login));
    }
}
