/*
 * Drives third-party sign-in from end to end. A provider button on Login starts OAuthActivity for
 * a result, and the provider's redirect is fed into its WebViewClient. The token it returns then
 * leads to one of three places: the nickname screen for a new account, binding to an existing
 * account, or a straight login once the account is bound. signIn and nicknameScreen are shared
 * steps, and signIn must run first because nicknameScreen waits for what Login starts after the
 * result arrives.
 */
package com.vallavex.hangjia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.thirdpartylogin.BindingUserActivity;
import com.vallavex.hangjia.thirdpartylogin.CreateNewUserActivity;
import com.vallavex.hangjia.thirdpartylogin.OAuthActivity;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyDBManager;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyLoginTest extends AppTest {

    /**
     * Presses a provider button on Login and signs in as the provider's account uid. The WebView loads nothing under
     * Robolectric, so the sign-in page's answer (its redirect, fetched from the replacement server) is handed to
     * OAuthActivity's WebViewClient as the page would start it; OAuthActivity's result goes back to Login.
     */
    static void signIn(Login login, int button, String uid) throws Exception {
        login.findViewById(button).performClick();
        // startActivityForResult records the intent in both of Robolectric's started-activity
        // queues. The plain queue is popped as well, so nicknameScreen's later peek sees only what
        // Login starts after the result.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        OAuthActivity oauth = start(OAuthActivity.class, request);
        WebView wv = (WebView) shadowOf(oauth).getContentView();
        // The sign-in page's URL is fetched over plain HTTP with the account uid appended, which
        // picks the account the server signs in.
        HttpURLConnection page = (HttpURLConnection) new URL(
                shadowOf(wv).getLastLoadedUrl().replace("https:", "http:") + "&uid=" + uid).openConnection();
        // Redirects are not followed, so the response keeps the Location header that carries the
        // callback URL with the token; getResponseCode is what sends the request.
        page.setInstanceFollowRedirects(false);
        page.setReadTimeout(5000);
        page.getResponseCode();
        shadowOf(wv).getWebViewClient().onPageStarted(wv, page.getHeaderField("Location"), null);
        // Robolectric hands OAuthActivity's result code and intent to Login's onActivityResult,
        // and Login goes on from there to its next screen.
        shadowOf(login).receiveResult(request, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
    }

    static CreateNewUserActivity nicknameScreen(Login login) {
        // Login may start the next screen only some time after handling the result, so the test
        // waits until an intent is queued before popping it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return start(CreateNewUserActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newWeiboAccountChoosesNicknameThenLogsStraightIn() throws Exception {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class, new Intent()).setup();
        Login login = controller.get();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is captured only around the sign-in and is restored in finally, so a failure
        // there still leaves later output going to the console.
        System.setOut(new PrintStream(log, true));
        try {
            signIn(login, R.id.ib_sina_thirdparty, "1900000009");
        } finally {
            System.setOut(out);
        }
        CreateNewUserActivity create = nicknameScreen(login);
        // the token is handed on but not printed
        String token = create.getIntent().getStringExtra("access_token");
        assertTrue(token.length() > 0);
        assertFalse(log.toString().contains(token));
        shot(create, "account-thirdparty-nickname");

        // A nickname that is already taken keeps the screen open with a toast. The second, free
        // nickname makes the screen finish once the account is created.
        EditText nick = (EditText) create.findViewById(R.id.et_create_user_nickname);
        nick.setText("张明");
        create.findViewById(R.id.login_button_create_newuser).performClick();
        waitFor(() -> "昵称已存在，请重新填写".equals(ShadowToast.getTextOfLatestToast()));
        nick.setText("微博新人");
        create.findViewById(R.id.login_button_create_newuser).performClick();
        waitFor(create::isFinishing);
        // The created account is now the logged-in user, and the provider uid is stored against it
        // under provider index 0, the one the ib_sina_thirdparty button uses.
        String userId = CommonTool.getGlobal("User", "userId", create);
        assertEquals("微博新人", CommonTool.getGlobal("User", "userNick", create));
        assertEquals("1900000009", ThirdPartyDBManager.getInstance(create).getUid(0, userId));
        // the token just stored is in date: no new authorization needed
        assertFalse(ThirdPartyDBManager.getInstance(create).isShouldShouquanAndGetUserInfor(0, userId));
        // Login is paused and resumed as when the user comes back to it, and by then it must have
        // set the login_ok result checked next.
        controller.pause().resume();
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_ok", false));

        // the account is bound now: the next sign-in logs in at once
        CommonTool.logoff(login);
        Login again = start(Login.class, new Intent());
        signIn(again, R.id.ib_sina_thirdparty, "1900000009");
        // No nickname screen appears this time: Login finishes by itself, and the stored user id
        // is the one created above.
        waitFor(again::isFinishing);
        assertEquals(userId, CommonTool.getGlobal("User", "userId", again));
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("login_ok", false));
    }

    @Test
    public void callbackWithAnErrorOrAnEmptyValueIsRead() {
        Login login = start(Login.class, new Intent());
        login.findViewById(R.id.ib_sina_thirdparty).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // Only the callback_uri extra of Login's request is needed here, because each
        // OAuthActivity is handed a crafted callback URL directly.
        String callback = request.getStringExtra("callback_uri");
        // an error in the query brings no token: the page stays, with no result
        OAuthActivity denied = start(OAuthActivity.class, request);
        WebView wv = (WebView) shadowOf(denied).getContentView();
        shadowOf(wv).getWebViewClient().onPageStarted(wv, callback + "?error=access_denied", null);
        assertFalse(denied.isFinishing());
        OAuthActivity granted = start(OAuthActivity.class, request);
        WebView wv2 = (WebView) shadowOf(granted).getContentView();
        // The token arrives in the URL fragment. The empty scope value does not stop the token and
        // uid from reaching the result intent.
        shadowOf(wv2).getWebViewClient().onPageStarted(wv2, callback + "#access_token=t1&expires_in=86400&scope=&uid=42", null);
        assertTrue(granted.isFinishing());
        assertEquals("t1", shadowOf(granted).getResultIntent().getStringExtra("access_token"));
        assertEquals("42", shadowOf(granted).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void renrenAccountBindsToExistingUser() throws Exception {
        Login login = start(Login.class, new Intent());
        // The ib_rr_thirdparty button maps to provider index 2, as the stored uid checked at the
        // end shows.
        signIn(login, R.id.ib_rr_thirdparty, "300000003");
        CreateNewUserActivity create = nicknameScreen(login);
        // The register button on the nickname screen leads to binding an existing account instead
        // of creating a new one.
        create.findViewById(R.id.register_button_create_newuser).performClick();
        BindingUserActivity bind = start(BindingUserActivity.class, shadowOf(create).getNextStartedActivity());

        ((EditText) bind.findViewById(R.id.binding_email_edittext)).setText("wangfang@example.com");
        ((EditText) bind.findViewById(R.id.binding_pass_edittext)).setText("nope");
        // A wrong password keeps the binding screen open with a failure toast and leaves nobody
        // logged in.
        bind.findViewById(R.id.login_button_binding_olduser).performClick();
        waitFor(() -> "绑定失败，请检查邮箱和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CommonTool.isLogin(bind));
        shot(bind, "account-binding-wrong-password");

        ((EditText) bind.findViewById(R.id.binding_pass_edittext)).setText("wang123");
        bind.findViewById(R.id.login_button_binding_olduser).performClick();
        // The correct password finishes the screen. The nickname then comes from the bound
        // account, and the provider uid is stored for user id 3.
        waitFor(bind::isFinishing);
        assertEquals("王芳", CommonTool.getGlobal("User", "userNick", bind));
        assertEquals("300000003", ThirdPartyDBManager.getInstance(bind).getUid(2, "3"));
    }
}
