/*
 * Drives article sharing end to end under Robolectric. An article screen is opened and its
 * JavaScript interface "artShowAction" is fed the title, summary, domain and image taken from the
 * loaded page, then the toolbar share popup produces the SMS, email and microblog intents.
 * Microblog accounts are bound through MBlogSettingActivity and BlogAuthorization by fetching each
 * provider's sign-in URL without following the redirect and passing its Location to the
 * WebViewClient. Results are read from toasts, from timeline JSON fetched over HTTP, from
 * ThirdPartyDBManager and from StubServer's stored posts. The @Before step clears
 * ThirdPartyDBManager's static instance so every test builds its own.
 */
package com.vallavex.hangjia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.share.BlogAuthorization;
import com.vallavex.hangjia.activity.site.share.MBlogSettingActivity;
import com.vallavex.hangjia.activity.site.share.SiteArticleShareActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyBindingObject;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyDBManager;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartySendObject;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Relies on AppTest's start, get, shot and waitFor helpers, which every test and helper below
 * calls.
 */
public class ShareTest extends AppTest {

    /**
     * Every shared text is expected to end with this link; the assertions use it to find where
     * typed words go and to check that it appears only once.
     */
    private static final String LINK = "http://chaye.vallavex.com/article-5001.html";

    @Before
    public void device() throws Exception {
        // a phone with its SD card in, where FileTool keeps the image cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the manager keeps the first Context it is given; each test runs in a fresh application
        Field f = ThirdPartyDBManager.class.getDeclaredField("DBManager");
        // getDeclaredField also finds a private field, and setAccessible lets the write below go
        // through.
        f.setAccessible(true);
        // The field is static, so the target object passed is null.
        f.set(null, null);
    }

    @Test
    public void smsAndEmailCarryTheArticleAndItsCachedImage() throws Exception {
        // openArticle has already replayed the page's script calls, so title, summary and image
        // are set before any share.
        SiteArticleViewActivity view = openArticle();
        Intent sms = shareFromPopup(view, R.id.mbtn_art_shareto_sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The SMS body is the title followed directly by the link, with no separator.
        assertEquals("绿茶的冲泡水温" + LINK, sms.getStringExtra("sms_body"));
        assertEquals("image/*", sms.getType());
        // The stream Uri must name a local file with content, so the image reported by the page
        // was saved before the intent was built.
        assertTrue(new File(((Uri) sms.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        Intent mail = shareFromPopup(view, R.id.mbtn_art_shareto_email);
        assertEquals("分享一篇好文章：绿茶的冲泡水温", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The email body ends with the last sentence of the summary, again followed directly by
        // the link.
        assertTrue(mail.getStringExtra("body").endsWith("太烫会把茶叶烫熟。" + LINK));
        // Both intents carry the same image Uri.
        assertEquals(sms.getParcelableExtra(Intent.EXTRA_STREAM), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPageWithoutAnImageSharesNoEarlierImage() throws Exception {
        SiteArticleViewActivity view = openArticle();
        // The first share is checked to carry an image, so its absence later can only come from
        // the empty report below.
        assertTrue(shareFromPopup(view, R.id.mbtn_art_shareto_sms).hasExtra(Intent.EXTRA_STREAM));
        assertTrue(snsFilePath(view) != null);
        // the page now shown reports no image
        call(shadowOf((WebView) view.findViewById(R.id.wv_art_show)).getJavascriptInterface("artShowAction"),
                "getArticleImageUrl", "");
        // After an empty image report, neither SMS, email nor the microblog filepath may carry the
        // image saved for the earlier page.
        assertFalse(shareFromPopup(view, R.id.mbtn_art_shareto_sms).hasExtra(Intent.EXTRA_STREAM));
        assertFalse(shareFromPopup(view, R.id.mbtn_art_shareto_email).hasExtra(Intent.EXTRA_STREAM));
        assertEquals(null, snsFilePath(view));
    }

    /** The image file the article's microblog share hands on. */
    private static String snsFilePath(Activity view) {
        view.findViewById(R.id.art_toolbar_share_button).performClick();
        popup().getContentView().findViewById(R.id.mbtn_art_shareto_sns).performClick();
        // Waits until an intent is queued; peek leaves it in place so the next line can take it.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        return shadowOf(view).getNextStartedActivity().getStringExtra("filepath");
    }

    @Test
    public void bindAndUnbindAMicroblogAccount() throws Exception {
        MBlogSettingActivity setting = start(MBlogSettingActivity.class, new Intent());
        ListView list = (ListView) setting.findViewById(R.id.mblog_setting_listview);
        // One row per provider: row 0 is Sina and row 1 Renren, and the other two rows belong to
        // the Tencent and NetEase toasts seen later.
        assertEquals(4, list.getCount());
        bind(setting, 0);
        shot(setting, "share-setting-sina-bound");
        // A bound row shows the provider name, a colon and the account's nickname.
        assertEquals("新浪微博：茶友小张", ((TextView) list.getChildAt(0).findViewById(R.id.mblog_nickname)).getText());
        // With nobody logged in, bindings are stored under the device UUID.
        List<ThirdPartySendObject> bound = ThirdPartyDBManager.getInstance(setting).getSendDBList(CommonTool.getUUID(setting));
        assertEquals(1, bound.size());
        assertEquals("1900000001", bound.get(0).getUid());

        // Tapping a bound row asks whether to unbind rather than opening a sign-in page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否解除新浪微博的绑定？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("新浪微博已解除绑定"));
        // Once unbound, the row falls back to the bare provider name and the stored list is empty.
        assertEquals("新浪微博", ((TextView) list.getChildAt(0).findViewById(R.id.mblog_nickname)).getText());
        assertTrue(ThirdPartyDBManager.getInstance(setting).getSendDBList(CommonTool.getUUID(setting)).isEmpty());
    }

    @Test
    public void shareToEveryBoundAccount() throws Exception {
        SiteArticleViewActivity view = openArticle();
        view.findViewById(R.id.art_toolbar_share_button).performClick();
        popup().getContentView().findViewById(R.id.mbtn_art_shareto_sns).performClick();
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        // Built through a controller, not start, so that it can be paused and resumed after the
        // accounts are bound.
        ActivityController<SiteArticleShareActivity> controller =
                Robolectric.buildActivity(SiteArticleShareActivity.class, shadowOf(view).getNextStartedActivity()).setup();
        SiteArticleShareActivity share = controller.get();
        // The share screen's binding link opens the same settings screen tested above.
        share.findViewById(R.id.ll_bind_mblog_setting).performClick();
        MBlogSettingActivity setting = start(MBlogSettingActivity.class, shadowOf(share).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            bind(setting, i);
        }
        setting.finish();
        // Pausing and resuming makes the share screen read the accounts again, which the count of
        // four below relies on.
        controller.pause().resume();
        ListView accounts = (ListView) share.findViewById(R.id.lv_mblog_count);
        assertEquals(4, accounts.getCount());
        shot(share, "share-microblog-accounts");
        // The timeline is read with the token of the first listed account, the Sina one.
        String timeline = "https://api.weibo.com/2/statuses/user_timeline.json?access_token="
                + ((ThirdPartySendObject) accounts.getAdapter().getItem(0)).getAccess_token();
        // Counting posts before sending lets the check below see exactly one new post.
        int before = new JSONObject(get(timeline)).getInt("total_number");

        // what is typed into the box before the link is sent
        EditText box = (EditText) share.findViewById(R.id.ui_forward_input);
        // The words are inserted right before the link, after the generated summary.
        box.getText().insert(box.getText().toString().indexOf(LINK), "照这篇做好了！");
        share.findViewById(R.id.fl_title_right).performClick();
        // All four providers must report success; the wait ends only when every toast has been
        // shown.
        waitFor(() -> ShadowToast.showedToast("新浪微博发送成功") && ShadowToast.showedToast("人人开放社区发送成功")
                && ShadowToast.showedToast("腾讯微博发送成功") && ShadowToast.showedToast("网易微博发送成功"));
        JSONObject posts = new JSONObject(get(timeline));
        assertEquals(before + 1, posts.getInt("total_number"));
        String text = posts.getJSONArray("statuses").getJSONObject(0).getString("text");
        // Sina prefixes the account mention and a colon, then the bracketed title and summary.
        assertTrue(text, text.startsWith("@示例账号甲:【绿茶的冲泡水温】绿茶芽叶细嫩"));
        // Sending puts "..." between the typed words and the link.
        assertTrue(text, text.endsWith("照这篇做好了！..." + LINK));
        // the link once, at the end
        assertEquals(text.length() - LINK.length(), text.indexOf(LINK));
        // Renren's post loses only the colon after the prefix
        String renren = lastPost("renren");
        assertTrue(renren, renren.startsWith("@示例账号乙(100000001) 【绿茶的冲泡水温】"));
        assertTrue(renren, renren.endsWith("照这篇做好了！..." + LINK));
        // NetEase's is the box and the url of the picture uploaded for it
        String netease = lastPost("netease");
        // NetEase's post ends with a space and the uploaded picture's URL, so the text after the
        // last space is that URL.
        String picture = netease.substring(netease.lastIndexOf(' ') + 1);
        // The rest is the box text unchanged: no mention prefix and no "..." are added for
        // NetEase.
        assertEquals(box.getText() + " " + picture, netease);
        assertFalse(get(picture).isEmpty());

        // a box of one's own words, with no 【, is sent from its start
        box.setText("我家月季去年也得了黑斑病，照这篇做好了！" + LINK);
        // Earlier success toasts are cleared so the wait below needs toasts from this send.
        ShadowToast.reset();
        share.findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("新浪微博发送成功") && ShadowToast.showedToast("网易微博发送成功"));
        // Without 【 the box is sent from its start, still with the mention prefix and "..." before
        // the link.
        assertEquals("@示例账号甲:我家月季去年也得了黑斑病，照这篇做好了！..." + LINK,
                new JSONObject(get(timeline)).getJSONArray("statuses").getJSONObject(0).getString("text"));

        // and one with no link at all
        box.setText("我家月季去年也得了黑斑病，照这篇做好了！");
        ShadowToast.reset();
        share.findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("新浪微博发送成功") && ShadowToast.showedToast("网易微博发送成功"));
        // With no link at all, "..." still ends the text.
        assertEquals("@示例账号甲:我家月季去年也得了黑斑病，照这篇做好了！...",
                new JSONObject(get(timeline)).getJSONArray("statuses").getJSONObject(0).getString("text"));
    }

    @Test
    public void sendingWithNoAccountBoundOrSwitchedOnIsRefused() throws Exception {
        StringBuilder summary = new StringBuilder("@行家：【长文】");
        // Builds a 170-character summary, longer than the 140 the word counter allows.
        while (summary.length() < 170) {
            summary.append("茶");
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", summary + LINK);
        // An empty image URL, so nothing is attached.
        bundle.putString("imgurl", "");
        // Started directly with the bundle's extras, without going through an article screen.
        ActivityController<SiteArticleShareActivity> controller = Robolectric.buildActivity(SiteArticleShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteArticleShareActivity.class).putExtras(bundle)).setup();
        SiteArticleShareActivity share = controller.get();
        // over 136 characters the text is cut before the link, which is kept whole
        String text = ((EditText) share.findViewById(R.id.ui_forward_input)).getText().toString();
        // Example: 170 characters plus the 43-character link become 93 characters of summary,
        // "...", and the link, 139 in all, leaving 1 of 140 as the counter below shows.
        assertEquals(139, text.length());
        assertTrue(text.endsWith("茶..." + LINK));
        assertEquals("还可以输入1字", ((TextView) share.findViewById(R.id.ui_forward_words_count)).getText());
        // as is a box typed past 140 with no link
        ((EditText) share.findViewById(R.id.ui_forward_input)).setText(summary);
        // Without a link the text is cut to its first 136 characters plus "...", again 139.
        assertEquals(summary.substring(0, 136) + "...", ((EditText) share.findViewById(R.id.ui_forward_input)).getText().toString());

        shot(share, "share-no-account");
        // Opening with no account bound shows a dialog asking to bind one.
        assertEquals("未绑定微博帐号，请绑定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        share.findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("无微博启用，请开启微博！"));

        // bound, but switched off on the share screen
        String user = CommonTool.getUUID(share);
        // Binds Sina directly in the database: token, time of issue in milliseconds, a life of
        // 86400 seconds, nickname and uid.
        ThirdPartyDBManager.getInstance(share).insertBasic(user);
        ThirdPartyDBManager.getInstance(share).updateBindingDBItem(new ThirdPartyBindingObject(0, "sina-token-1900000001",
                System.currentTimeMillis(), 86400, "茶友小张", "", "1900000001"), user);
        // Resuming makes the list read the new binding.
        controller.pause().resume();
        ListView accounts = (ListView) share.findViewById(R.id.lv_mblog_count);
        // A ListView creates no child rows until it is measured and laid out, so getChildAt(0)
        // would otherwise return null.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        accounts.layout(0, 0, 480, 400);
        View toggle = accounts.getChildAt(0).findViewById(R.id.b);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time are dispatched as a tap on the view found in
        // that row.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // and stays off when its row is drawn again
        View row = accounts.getAdapter().getView(0, accounts.getChildAt(0), accounts);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) row.findViewById(R.id.b).getLayoutParams()).gravity);
        ShadowToast.reset();
        share.findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("无微博启用，请开启微博！"));
        // Only the refusal toast is shown, so nothing was sent to the switched-off account.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedAndExpiredTokensAreReportedOrDropped() throws Exception {
        SiteArticleViewActivity view = openArticle();
        String user = CommonTool.getUUID(view);
        ThirdPartyDBManager db = ThirdPartyDBManager.getInstance(view);
        db.insertBasic(user);
        long now = System.currentTimeMillis();
        // tokens the providers no longer accept, and a Tencent token two days old with a one-day life
        db.updateBindingDBItem(new ThirdPartyBindingObject(0, "revoked", now, 86400, "茶友小张", "", "1900000001"), user);
        db.updateBindingDBItem(new ThirdPartyBindingObject(2, "revoked", now, 86400, "人人用户", "", "300000003"), user);
        db.updateBindingDBItem(new ThirdPartyBindingObject(4, "revoked", now, 86400, "网易小茶", "", "5000000005"), user);
        // Issued two days ago (2 × 86400000 ms) with a one-day life of 86400 seconds, so the
        // Tencent token has expired.
        db.updateBindingDBItem(new ThirdPartyBindingObject(3, "tencent-old", now - 2 * 86400000L, 86400, "陈杰的微博", "", "TX0000000004"), user);
        view.findViewById(R.id.art_toolbar_share_button).performClick();
        popup().getContentView().findViewById(R.id.mbtn_art_shareto_sns).performClick();
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent intent = shadowOf(view).getNextStartedActivity();
        SiteArticleShareActivity share = start(SiteArticleShareActivity.class, intent);
        // the expired one is unbound as the list is drawn
        assertEquals(3, ((ListView) share.findViewById(R.id.lv_mblog_count)).getCount());

        share.findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("新浪微博发送失败") && ShadowToast.showedToast("人人开放社区发送失败")
                && ShadowToast.showedToast("网易微博发送失败"));
        // Tencent, now unbound, is neither tried nor reported.
        assertFalse(ShadowToast.showedToast("腾讯微博发送成功") || ShadowToast.showedToast("腾讯微博发送失败"));
        assertFalse(ShadowToast.showedToast("网易微博发送成功"));
        // NetEase's refusal of a post with no picture is reported too
        ShadowToast.reset();
        // The copied intent with an empty filepath sends the NetEase post without a picture.
        start(SiteArticleShareActivity.class, new Intent(intent).putExtra("filepath", "")).findViewById(R.id.fl_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("网易微博发送失败"));
        assertFalse(ShadowToast.showedToast("网易微博发送成功"));
    }

    @Test
    public void bindingsArePerUserAndADeniedSignInBindsNothing() throws Exception {
        MBlogSettingActivity device = start(MBlogSettingActivity.class, new Intent());
        // Row 1 is Renren, the only binding expected to remain.
        bind(device, 1);
        // a denied sign-in closes the page without a result
        ListView list = (ListView) device.findViewById(R.id.mblog_setting_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent auth = shadowOf(device).getNextStartedActivity();
        BlogAuthorization page = start(BlogAuthorization.class, auth);
        WebView wv = webView(page);
        // An error carried in the URL fragment makes the page finish with RESULT_CANCELED.
        shadowOf(wv).getWebViewClient().onPageStarted(wv,
                "https://api.weibo.com/oauth2/default.html#error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_code=21330", null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // The cancelled result is delivered to the settings screen, which must bind nothing.
        shadowOf(device).receiveResult(auth, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        List<ThirdPartySendObject> bound = ThirdPartyDBManager.getInstance(device).getSendDBList(CommonTool.getUUID(device));
        assertEquals(1, bound.size());
        assertEquals("人人开放社区", bound.get(0).getName());
        assertEquals("300000003", bound.get(0).getUid());

        // a callback with the error in its query and none in a fragment sets no result; one with an empty value binds
        list.performItemClick(list.getChildAt(2), 2, 2);
        BlogAuthorization query = start(BlogAuthorization.class, shadowOf(device).getNextStartedActivity());
        // An error in the query string, not in a fragment, must leave the result cancelled.
        shadowOf(webView(query)).getWebViewClient().onPageStarted(webView(query),
                "http://passport.vallavex.com/mobile/mblogCallback.do?error=access_denied", null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(query).getResultCode());
        list.performItemClick(list.getChildAt(3), 3, 3);
        BlogAuthorization empty = start(BlogAuthorization.class, shadowOf(device).getNextStartedActivity());
        shadowOf(webView(empty)).getWebViewClient().onPageStarted(webView(empty),
                location(shadowOf(webView(empty)).getLastLoadedUrl()) + "&scope=", null);
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());

        // once logged in, the user's own accounts are listed, none bound
        CommonTool.setGlobal("User", "hduser", "cookie-3", device);
        CommonTool.setGlobal("User", "userId", "3", device);
        MBlogSettingActivity user = start(MBlogSettingActivity.class, new Intent());
        assertEquals("人人开放社区", ((TextView) ((ListView) user.findViewById(R.id.mblog_setting_listview)).getChildAt(1)
                .findViewById(R.id.mblog_nickname)).getText());
        // The device's Renren binding does not carry over to user "3".
        assertTrue(ThirdPartyDBManager.getInstance(user).getSendDBList("3").isEmpty());
    }

    /** Opens article 5001 of baike 107 as the favourites list opens it. */
    private static SiteArticleViewActivity openArticle() throws Exception {
        // Only the article id is set on the Article.
        Article art = new Article();
        art.setArt_id(5001);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ART_PARCELABLE", new AppParcelable(art));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteArticleViewActivity.class);
        intent.putExtra("baike_id", 107);
        intent.putExtras(bundle);
        SiteArticleViewActivity view = start(SiteArticleViewActivity.class, intent);
        // Robolectric's WebView runs no page script, so the page's calls to artShowAction are
        // replayed here.
        runPageScript((WebView) view.findViewById(R.id.wv_art_show));
        return view;
    }

    /** Does what the article page's script does in a WebView: hands its title, summary, domain and image to artShowAction. */
    private static void runPageScript(WebView wv) throws Exception {
        // Fetches the HTML the WebView was told to load.
        String page = get(shadowOf(wv).getLastLoadedUrl());
        Object plugin = shadowOf(wv).getJavascriptInterface("artShowAction");
        // The page declares title and summary as two JavaScript string literals in one var
        // statement.
        Matcher ts = Pattern.compile("var t=(\".*?\"),s=(\".*?\");").matcher(page);
        assertTrue(ts.find());
        // Title and summary are URL-encoded as UTF-8 before the call, while domain and image URL
        // are passed as they are.
        call(plugin, "getArticleTitle", URLEncoder.encode(json(ts.group(1)), "UTF-8"));
        call(plugin, "getArticleSummary", URLEncoder.encode(json(ts.group(2)), "UTF-8"));
        for (String m : new String[] {"getArticleDomain", "getArticleImageUrl"}) {
            // Each call's argument is the quoted literal inside that method's parentheses in the
            // page.
            Matcher a = Pattern.compile(m + "\\((\".*?\")\\)").matcher(page);
            assertTrue(a.find());
            call(plugin, m, json(a.group(1)));
        }
    }

    private static PopupWindow popup() {
        // Returns the most recently shown popup, so it must be called right after the click that
        // shows it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks BUTTON in the article's share popup and answers the intent offered to the chooser. */
    private static Intent shareFromPopup(Activity view, int button) {
        view.findViewById(R.id.art_toolbar_share_button).performClick();
        popup().getContentView().findViewById(button).performClick();
        // Takes the chooser intent off the queue; the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Binds row POSITION of the setting list through BlogAuthorization; the provider's sign-in page approves at once. */
    private static void bind(MBlogSettingActivity setting, int position) throws Exception {
        ListView list = (ListView) setting.findViewById(R.id.mblog_setting_listview);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent auth = shadowOf(setting).getNextStartedActivity();
        BlogAuthorization page = start(BlogAuthorization.class, auth);
        WebView wv = webView(page);
        // The WebView loads nothing under Robolectric, so the provider's redirect is fetched over
        // HTTP instead.
        String redirect = location(shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Both callbacks are fed the redirect, shouldOverrideUrlLoading before onPageStarted, as a
        // WebView reports a navigation.
        client.shouldOverrideUrlLoading(wv, redirect);
        client.onPageStarted(wv, redirect, null);
        assertTrue(page.isFinishing());
        // Toasts are cleared so the wait below sees only the one raised by this binding.
        ShadowToast.reset();
        // Hands the page's result to the settings screen's onActivityResult, which saves the
        // binding and shows a toast.
        shadowOf(setting).receiveResult(auth, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("绑定成功"));
    }

    private static WebView webView(Activity page) {
        // The WebView is the first child of the page's content frame.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The provider's answer to its sign-in page: where it redirects. */
    private static String location(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection follows redirects by default, which would hide the 302 and its
        // Location header.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** The text of the newest post the replacement backend stored for PROVIDER. */
    private static String lastPost(String provider) throws Exception {
        // Reads StubServer's static "microblog" object and its "posts" list through reflection.
        Field mb = StubServer.class.getDeclaredField("microblog");
        mb.setAccessible(true);
        Object microblog = mb.get(null);
        Field posts = microblog.getClass().getDeclaredField("posts");
        posts.setAccessible(true);
        String text = null;
        // Later matching entries overwrite earlier ones, so the newest post wins; null is returned
        // when the provider has none.
        for (Map<?, ?> post : (List<Map<?, ?>>) posts.get(microblog)) {
            if (provider.equals(post.get("provider"))) {
                text = (String) post.get("text");
            }
        }
        return text;
    }

    private static String json(String literal) throws Exception {
        // Wrapping the literal in brackets lets org.json parse a JavaScript string with its
        // escapes; for example the literal "ab" in quotes yields ab.
        return new JSONArray("[" + literal + "]").getString(0);
    }

    private static void call(Object plugin, String name, String arg) throws Exception {
        // getMethod finds public methods only; setAccessible lets the call go through even when
        // the interface's class is not public.
        Method m = plugin.getClass().getMethod(name, String.class);
        m.setAccessible(true);
        m.invoke(plugin, arg);
    }
}
