/*
 * Robolectric tests of the More tab and the screens it leads to: cache and search-history
 * clearing, guide, about, feedback, and the list of followed baikes in its edit, unfollow, empty,
 * offline and load-more cases. moreTab() switches the tab host to More and returns its activity.
 * Screens opened from there are started by hand from the intent each tap recorded, and a login
 * result is fed back with receiveResult. Confirmations are tapped through the last dialog or popup
 * the shadows recorded, and asynchronous loads are awaited with waitFor on a visible condition.
 */
package com.vallavex.hangjia.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.UserGuide;
import com.vallavex.hangjia.activity.more.About;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.activity.more.PersonalMyFocusBaikeListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.FileTool;
import com.welnetro.hangjia.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoreTabTest extends AppTest {

    static MoreIndexActivity moreTab(IndexTabActivity main) {
        main.findViewById(R.id.rb_more).performClick();
        return (MoreIndexActivity) main.getCurrentActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in through the account card and the Login screen, and hands the result back as the platform does. */
    static void loginFromCard(MoreIndexActivity more, String email, String password) {
        more.findViewById(R.id.loginInfoLayout).performClick();
        // The card starts Login for a result, so the intent is taken from the for-result queue.
        // The same intent is passed back to receiveResult to pair the result with its request.
        Intent toLogin = shadowOf(more).getNextStartedActivityForResult().intent;
        Login login = start(Login.class, toLogin);
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The result code and data are copied from the finished Login screen into the More tab's
        // result callback.
        shadowOf(more).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Taps the positive button of the dialog shown last (its listener runs from the main looper). */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait runs the listener's posted work before the test reads the toast.
        waitFor(() -> true);
    }

    /** Whether this process holds the file open. */
    static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd is a link to an open file, and making it canonical resolves
        // that link, so this check needs a procfs system such as Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    static MenuItem menuItem(Activity a, String title) {
        RoboMenu menu = new RoboMenu(a);
        // The activity fills a fresh RoboMenu as it would its options menu. The item is picked by
        // title, and a missing title fails the test.
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void hubClearsCachesAndOpensGuideAndAbout() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        MoreIndexActivity more = moreTab(main);
        // an image fetched into the cache on the SD card is written, closed and found fresh there until the cache is cleared
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String img = "http://att.welnetro.com/img/b101.png";
        assertNotNull(FileTool.getUpdatedFileCache(img, 24, 1, more, 1, null, 1));
        // An unclosed descriptor on the cache file would show in /proc/self/fd, so this checks the
        // write closed it.
        assertFalse(isOpen(FileTool.getCacheFilePathName(img, 1, more, 1, null)));
        assertTrue(FileTool.checkFileCache(img, 24, 1, more, 1));
        // a refresh writes the file that the cache reads
        FileTool.writeFileCache("http://att.welnetro.com/img/b102.png", 24, 1, more, 1);
        assertTrue(FileTool.getCacheFilePathName("http://att.welnetro.com/img/b102.png", 1, more, 1, null).exists());
        more.findViewById(R.id.more_clear_img).performClick();
        confirm();
        assertEquals("图片缓存删除成功", ShadowToast.getTextOfLatestToast());
        // After the clear, the same URL no longer counts as cached.
        assertFalse(FileTool.checkFileCache(img, 24, 1, more, 1));

        // One saved query gives the clear something to delete, under the same authority that is
        // queried below.
        new SearchRecentSuggestions(more, "SearchSuggestionProvider", 1).saveRecentQuery("绿茶", null);
        more.findViewById(R.id.more_clear_search).performClick();
        confirm();
        assertEquals("搜索历史清除成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        try (Cursor c = more.getContentResolver().query(
                Uri.parse("content://SearchSuggestionProvider/suggestions"), null, null, null, null)) {
            // The clear leaves zero rows, and try-with-resources closes the cursor.
            assertEquals(0, c.getCount());
        }
        // clearing again, with nothing left, still just confirms
        more.findViewById(R.id.more_clear_search).performClick();
        confirm();
        assertEquals("搜索历史清除成功", ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.more_guide).performClick();
        Intent guide = shadowOf(more).getNextStartedActivity();
        assertEquals(UserGuide.class.getName(), guide.getComponent().getClassName());
        // Opened from More, the guide gets no fromWhere extra.
        assertNull(guide.getStringExtra("fromWhere"));

        more.findViewById(R.id.more_about).performClick();
        About about = start(About.class, shadowOf(more).getNextStartedActivity());
        assertEquals("1.0版", text(about, R.id.about_row12));
        shot(about, "more-03-about");
    }

    @Test
    public void feedbackFromMoreAndFromTheMenu() {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        MoreIndexActivity more = moreTab(main);
        more.findViewById(R.id.more_feedback).performClick();
        assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
        // Resetting between the two taps means the second assertion sees only the toast from the
        // menu item.
        ShadowToast.reset();
        main.onOptionsItemSelected(menuItem(main, "反馈"));
        assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followedBaikesEditAndUnfollowWithConfirmation() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        MoreIndexActivity more = moreTab(main);
        // A successful add returns 1. After two guest follows, onResume makes the row count read
        // 2.
        assertEquals(1, CommonTool.dealBaikeFoucsOpt(66, "ADD", more));
        assertEquals(1, CommonTool.dealBaikeFoucsOpt(897, "ADD", more));
        more.onResume();
        assertEquals("我关注的百科(2)", text(more, R.id.more_focus));
        more.findViewById(R.id.more_focus).performClick();
        PersonalMyFocusBaikeListActivity list = start(PersonalMyFocusBaikeListActivity.class, shadowOf(more).getNextStartedActivity());
        ListView lv = list.getListView();
        // The adapter count includes header and footer rows, so the two followed baikes are
        // counted on top of them.
        waitFor(() -> lv.getAdapter().getCount() == 2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        // another list screen (a question's answers) opened and closed meanwhile; loading more keeps the rows
        ActivityController<WendaAnswerListActivity> answers = Robolectric.buildActivity(WendaAnswerListActivity.class,
                new Intent().putExtra("question_id", 7001)).setup();
        ListView alv = answers.get().getListView();
        waitFor(() -> alv.getAdapter() != null && alv.getAdapter().getCount() > alv.getHeaderViewsCount() + alv.getFooterViewsCount());
        answers.destroy();
        ShadowToast.reset();
        // Asks for the next page. With both baikes already shown, the answer is the no-more toast,
        // and the wait also ends if the list is hidden so a failure shows in the assertions rather
        // than as a timeout.
        list.onPageChanging();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || lv.getVisibility() != View.VISIBLE);
        assertEquals("没有更多我关注的百科列表!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lv.getVisibility());

        list.findViewById(R.id.button_right).performClick();
        // Edit mode shows an unfollow button on each row; the row at the header count is the first
        // baike.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        String name = ((TextView) row.findViewById(R.id.txt_baike_name)).getText().toString();
        Button unfollow = (Button) row.findViewById(R.id.button_cancel_focus);
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        shot(list, "more-04-followed-edit");
        unfollow.performClick();
        // The confirmation is a PopupWindow, not a dialog, so it is found through the
        // application's shadow. Its text names the baike being unfollowed.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("是否取消关注" + name, ((TextView) confirm.getContentView().findViewById(R.id.txt_waring_info)).getText().toString());
        confirm.getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !confirm.isShowing());
        assertEquals("取消关注" + name + "成功", ShadowToast.getTextOfLatestToast());
        // One row is left after the confirmed unfollow, counted without headers and footers, and
        // the guest follow list agrees.
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals(1, CommonTool.getFocusBaikeIdAllListForNoLogin(list).size());
        // with the last one removed, removing again (a row left on another screen) still succeeds
        assertEquals(1, CommonTool.dealBaikeFoucsOpt(66, "REMOVE", list));
        assertEquals(1, CommonTool.dealBaikeFoucsOpt(897, "REMOVE", list));
        // Once the last id is removed, the guest list reads as null rather than as an empty list.
        assertNull(CommonTool.getFocusBaikeIdAllListForNoLogin(list));
    }

    @Test
    public void noFollowedBaikesOffersTheLibrary() throws Exception {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        main.onOptionsItemSelected(menuItem(main, "我的关注"));
        PersonalMyFocusBaikeListActivity list = start(PersonalMyFocusBaikeListActivity.class,
                shadowOf((Activity) main).getNextStartedActivity());
        // With no follows, the list is hidden and a tip with a button to the library shows
        // instead.
        waitFor(() -> list.findViewById(R.id.layout_no_focus_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getListView().getVisibility());
        shot(list, "more-05-followed-empty");
        list.findViewById(R.id.btn_goto_baikelib).performClick();
        Intent lib = shadowOf(list).getNextStartedActivity();
        assertEquals(IndexTabActivity.class.getName(), lib.getComponent().getClassName());
        assertEquals("baike_library_tab", lib.getStringExtra("tab_tag"));
        // The button opens the tab host on the library tab and finishes this screen.
        assertTrue(list.isFinishing());
        // the edit button has nothing to edit
        assertEquals(View.INVISIBLE, list.findViewById(R.id.button_right).getVisibility());
    }

    @Test
    public void followedBaikesEditWithoutNetworkAndAfterFollowingFromEmpty() {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is saved and then cleared so the list opens offline; putting back the
        // saved info later brings the network back.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onOptionsItemSelected(menuItem(main, "我的关注"));
        PersonalMyFocusBaikeListActivity list = start(PersonalMyFocusBaikeListActivity.class,
                shadowOf((Activity) main).getNextStartedActivity());
        // opened offline nothing loads, and edit asks for a refresh
        list.findViewById(R.id.button_right).performClick();
        assertEquals("没有找到我关注的百科，请下拉刷新后重试!", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        list.onOptionsItemSelected(menuItem(list, "刷新"));
        // A refresh online with nothing followed shows the empty tip and hides the edit button.
        waitFor(() -> list.findViewById(R.id.layout_no_focus_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.button_right).getVisibility());
        // a baike followed meanwhile shows on the next refresh, with the edit button back
        assertEquals(1, CommonTool.dealBaikeFoucsOpt(66, "ADD", list));
        list.onOptionsItemSelected(menuItem(list, "刷新"));
        waitFor(() -> list.getListView().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_right).getVisibility());
    }

    @Test
    public void loadingMoreAfterTheLastFollowedBaikeSaysThereIsNoMore() {
        IndexTabActivity main = start(IndexTabActivity.class, new Intent());
        MoreIndexActivity more = moreTab(main);
        // Once logged in, the follows come from the server rather than from the guest list.
        loginFromCard(more, "zhangming@example.com", "zhang123");
        more.findViewById(R.id.more_focus).performClick();
        PersonalMyFocusBaikeListActivity list = start(PersonalMyFocusBaikeListActivity.class, shadowOf(more).getNextStartedActivity());
        ListView lv = list.getListView();
        // lastId turns non-zero once the first page is in, so the count read next is the full
        // first page.
        waitFor(() -> list.lastId != 0);
        int shown = lv.getAdapter().getCount();
        ShadowToast.reset();
        // what the footer's load-more asks for: the page after the last shown baike (next_attentions)
        list.onPageChanging();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更多我关注的百科列表!", ShadowToast.getTextOfLatestToast());
        // The empty next page leaves the row count unchanged.
        assertEquals(shown, lv.getAdapter().getCount());
    }
}
