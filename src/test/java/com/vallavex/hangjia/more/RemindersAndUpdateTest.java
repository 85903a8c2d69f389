/*
 * Robolectric tests for the reminder interval and the app update flow. The More tab and the
 * settings screen each write the chosen interval under group "data", key "noticetime", and start
 * NoticeService. The tests then run NoticeService directly to check the tab badge, and to check
 * that it stops itself when no reminder is stored. Before each update test, AppConnect's static
 * instance is cleared so that starting IndexTabActivity runs the version check again. Accepting
 * the update prompt starts UpdateService, which is then run against the same intent. The
 * preference store and the static ApkUpdateInfo.downloadURL are the state that screens, services
 * and assertions share.
 */
package com.vallavex.hangjia.more;

import static com.vallavex.hangjia.more.MoreTabTest.confirm;
import static com.vallavex.hangjia.more.MoreTabTest.loginFromCard;
import static com.vallavex.hangjia.more.MoreTabTest.menuItem;
import static com.vallavex.hangjia.more.MoreTabTest.moreTab;
import static com.vallavex.hangjia.more.MoreTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.activity.more.SettingActivity;
import com.vallavex.hangjia.model.ApkUpdateInfo;
import com.vallavex.hangjia.service.NoticeService;
import com.vallavex.hangjia.service.UpdateService;
import com.vallavex.hangjia.tools.AppConnect;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class RemindersAndUpdateTest extends AppTest {

    /**
     * The application's shadow is used to pop started service intents, to find the files dir and
     * to change the installed package's versionCode.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void reminderChosenInMoreIsStoredAndStartsTheService() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        MoreIndexActivity more = moreTab(main);
        more.findViewById(R.id.more_message_notice).performClick();
        // The picker is fetched as the latest dialog, so the click above must open it
        // synchronously before this cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.notice_oneday)).performClick();
        // The one-day choice is stored as the string "1". The weekly choice in the next test
        // stores "7".
        assertEquals("1", CommonTool.getGlobal("data", "noticetime", more));
        assertEquals("每天提醒一次", text(more, R.id.layout_more_notice));
        // getNextStartedService removes the intent it returns, so each assertion consumes exactly
        // one service start.
        assertEquals(NoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Picking a radio button closes the picker by itself, with no confirm step.
        assertTrue(!dialog.isShowing());
        shot(main, "more-06-reminder");

        // the next dialog opens on the stored choice
        more.findViewById(R.id.more_message_notice).performClick();
        // Reopening reads the stored "1" back, so the one-day button starts checked.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.notice_oneday)).isChecked());
    }

    @Test
    public void reminderChosenInSettingsFromTheMenu() {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        // Selecting the menu item only records an intent for the settings screen. Robolectric does
        // not launch it, so the next line starts it by hand.
        main.onOptionsItemSelected(menuItem(main, "设置"));
        SettingActivity settings = start(SettingActivity.class, shadowOf((Activity) main).getNextStartedActivity());
        // btn_set opens the same picker as the More tab, and the screen reuses the
        // layout_more_notice id for its label.
        settings.findViewById(R.id.btn_set).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.notice_oneweek)).performClick();
        assertEquals("7", CommonTool.getGlobal("data", "noticetime", settings));
        assertEquals("每周提醒一次", text(settings, R.id.layout_more_notice));
        assertEquals(NoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noticeServiceCountShowsOnTheTabBadge() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        // Notice counts are per user, so the service needs a logged-in user id to query.
        loginFromCard(moreTab(main), "wangfang@example.com", "wang123");
        // the home feed loads the user's baikes first, as on a device
        main.findViewById(R.id.rb_index).performClick();
        // There is no visible condition that marks the feed load as finished, so a fixed pause
        // lets it complete before the service runs.
        Thread.sleep(1000);
        waitFor(() -> true);
        // The reminder is set directly rather than through the picker, so the service sees it as
        // enabled.
        CommonTool.setGlobal("data", "noticetime", "1", main);
        View badge = main.findViewById(R.id.newBaikesCountLaoyut);
        // startCommand takes flags 0 and startId 1.
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // the articles and answers of the last 7 days in 王芳's baikes, not all there ever were
        String count = "http://api.portal.example/api.php?m=baike_apple&a=baike_trends_count_by_uid&datatype=json&userid=3&lasttime=";
        // lasttime is the current Unix time in seconds minus 604800, which is 7 × 24 × 3600, so
        // the server counts only the last week. A lasttime of 0 counts everything.
        int week = new JSONObject(get(count + (System.currentTimeMillis() / 1000 - 604800))).getJSONObject("value").getInt("total");
        // The weekly total must be strictly smaller than the all-time total; otherwise the badge
        // check below could not tell the two apart.
        assertTrue(week < new JSONObject(get(count + 0)).getJSONObject("value").getInt("total"));
        assertEquals(String.valueOf(week), text(main, R.id.updateNewCount));
        shot(main, "more-07-badge");
        // Destroying the service stops it from running into later tests.
        service.destroy();
    }

    @Test
    public void noticeServiceWithoutReminderOrFollowsSendsNothing() {
        ServiceController<NoticeService> off = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        // With no noticetime stored at all, the service stops itself at once.
        assertTrue(shadowOf(off.get()).isStoppedBySelf());

        // a guest who follows nothing: the service runs but has nothing to ask
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        // Any stored value, even "0", keeps the service running. The guest follows nothing, so it
        // has no counts to show.
        CommonTool.setGlobal("data", "noticetime", "0", main);
        ServiceController<NoticeService> on = Robolectric.buildService(NoticeService.class).create().startCommand(0, 2);
        assertTrue(!shadowOf(on.get()).isStoppedBySelf());
        // The pause gives a stray request time to show a badge. The interrupt is rethrown as an
        // AssertionError because this test method declares no exceptions.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
        // The badge stays GONE because nothing came back to count.
        assertEquals(View.GONE, main.findViewById(R.id.newBaikesCountLaoyut).getVisibility());
        on.destroy();
    }

    /** AppConnect asks once per process; a test stands for a fresh start of the app. */
    static void freshProcess() throws Exception {
        // The field is static, so set is given a null target. It must be cleared before
        // IndexTabActivity starts so that the check runs on that start.
        Field f = AppConnect.class.getDeclaredField("appConnectInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void newerVersionOffersTheDownloadWhichUpdateServiceFetches() throws Exception {
        freshProcess();
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        // The version prompt arrives asynchronously, so the test waits until the latest dialog is
        // an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版提示", shadowOf(dialog).getTitle().toString());
        // Only the prefix is checked, because the message may carry more text after the version
        // question.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("有新版本(1.1.0)，是否下载？"));
        // Confirming starts UpdateService and sets the static ApkUpdateInfo.downloadURL asserted
        // below.
        confirm();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://appserver.example/download/hangjia-1.1.0.apk", ApkUpdateInfo.downloadURL);

        // The service is built from the intent the prompt started, so it receives the same extras.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        // The service stops itself once the download finishes.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        File apk = new File(app().getFilesDir(), "/temp/行家_1.1.0.apk");
        // The APK may be written to the internal files dir or to external storage under
        // appSDDataRootDir plus the package name, so both places are tried.
        if (!apk.exists()) {
            apk = new File(android.os.Environment.getExternalStorageDirectory(),
                    app().getString(R.string.appSDDataRootDir) + app().getPackageName() + "/temp/行家_1.1.0.apk");
        }
        assertTrue(apk.length() > 0);
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").length() > 0);
    }

    @Test
    public void noDialogWhenTheServerHasNoNewerVersionAndFailedDownloadsSaySo() throws Exception {
        freshProcess();
        // Raising the installed versionCode to 2 means the server's version is no longer newer, so
        // no prompt may appear.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        start(IndexTabActivity.class, new Intent());
        Thread.sleep(1500);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // UpdateService is started without an intent here, so the URL is set through the static
        // field it reads.
        ApkUpdateInfo.downloadURL = "http://appserver.example/download/nosuch.apk";
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A failed download still leaves exactly one notification posted.
        assertEquals(1, shadowOf(nm).size());
    }
}
