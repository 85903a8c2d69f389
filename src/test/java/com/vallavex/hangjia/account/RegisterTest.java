/*
 * Exercises registration through StubServer: a bad email, a missing field, a taken email and a
 * taken nickname, and a successful signup started from Login that logs the user in and carries a
 * guest's followed baike over. Register is opened from the intent Login records, and its result is
 * handed back to Login with receiveResult.
 */
package com.vallavex.hangjia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.more.Register;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    /**
     * Clears toasts first so the wait ends on this tap's toast rather than an earlier one, then
     * returns that toast's text.
     */
    static String register(Register reg, String email, String nick, String password) {
        ((EditText) reg.findViewById(R.id.reg_email_edittext)).setText(email);
        ((EditText) reg.findViewById(R.id.reg_nick_edittext)).setText(nick);
        ((EditText) reg.findViewById(R.id.reg_pass_edittext)).setText(password);
        ShadowToast.reset();
        reg.findViewById(R.id.reg_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerFromLoginLogsInAndKeepsGuestFollows() throws Exception {
        Login login = start(Login.class, new Intent());
        // Baike 104 is followed as a guest; the last check finds it followed on the new account.
        CommonTool.saveBaikeFoucsIdForNoLogin(Arrays.asList(104), login);
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText("newbie@example");
        login.findViewById(R.id.register_button).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        Register reg = start(Register.class, request);
        assertEquals("newbie@example", ((EditText) reg.findViewById(R.id.reg_email_edittext)).getText().toString());

        // Lacks a dot after the at sign and fails the format check before any request.
        assertEquals("邮箱格式不正确，请重新输入", register(reg, "newbie@example", "新人甲", "pw123"));
        shot(reg, "account-register-bad-email");
        // the passport is asked off the UI thread: the tap returns before its answer
        ((EditText) reg.findViewById(R.id.reg_email_edittext)).setText("newbie@example.com");
        ShadowToast.reset();
        reg.findViewById(R.id.reg_button).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        waitFor(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Register's result, handed to Login, makes Login finish with register_ok.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("register_ok", false));
        assertEquals("新人甲", CommonTool.getGlobal("User", "userNick", login));
        // the guest's follow moved to the new account
        assertTrue(CommonTool.checkIsFocusBaike(104, login));
    }

    @Test
    public void refusedRegistrationsKeepTheUserLoggedOut() {
        Register reg = start(Register.class, new Intent().putExtra("content", ""));
        // Each refusal comes as a toast and leaves the screen open; the final checks show no login
        // took place.
        assertEquals("请输入邮箱、昵称或密码", register(reg, "someone@example.com", "", "pw"));
        // An email and a nickname that already belong to existing users on the server.
        assertEquals("该邮箱已经注册", register(reg, "zhangming@example.com", "另一个人", "pw"));
        assertEquals("用户昵称已经存在", register(reg, "someone@example.com", "张明", "pw"));
        assertFalse(reg.isFinishing());
        assertFalse(CommonTool.isLogin(reg));
    }
}
