/*
 * Helpers the Q&A tests share, built on the base class's start and waitFor. Rows are counted and
 * read past the list's header and footer views, so row 0 is always the first data row. Row views
 * come from a fixed 480x800 layout. Posts type into the real text box and click the real button,
 * and each post's outcome is read as the latest Robolectric toast. next() hands on the intent a
 * screen started, which tests pass to start() to follow navigation.
 */
package com.vallavex.hangjia.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.AppTest;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.model.ListItemModel;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the Q&A tests share: rows as a user sees them, typing and posting, logging in through the real screen. */
public abstract class WendaTest extends AppTest {

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Data rows (the pull-to-refresh header and load-more footer left out). */
    static int rows(ListView list) {
        // A list whose adapter is not set yet has 0 rows. Otherwise the adapter count includes
        // header and footer views, so a count of 12 with one of each gives 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row's model (a question, answer or comment; the answer screen's rows unwrapped). */
    static Object item(ListView list, int row) {
        // Positions count the header views, so with one header, row 0 is read at position 1.
        Object item = list.getItemAtPosition(list.getHeaderViewsCount() + row);
        return item instanceof ListItemModel ? ((ListItemModel) item).item_obj : item;
    }

    /** The row's view on screen after laying the window out at 480x800. */
    static View row(Activity activity, ListView list, int row) {
        View decor = activity.getWindow().getDecorView();
        // The window is measured and laid out first because a list only creates row views during
        // layout; without this, getChildAt finds nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Children exist only for visible rows, so the index is shifted by the first visible
        // position. A row outside the 800-pixel height gives null.
        return list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
    }

    static void post(Activity activity, int editId, int buttonId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
        activity.findViewById(buttonId).performClick();
    }

    /** Posts as post() does and returns the toast that answers it; none comes before the main looper runs, as the screen sends off the UI thread. */
    static String send(Activity activity, int editId, int buttonId, String text) {
        int shown = ShadowToast.shownToastCount();
        post(activity, editId, buttonId, text);
        // A toast already shown here would be a synchronous refusal on the screen; tests read
        // those with post() and toast() instead.
        assertEquals(shown, ShadowToast.shownToastCount());
        // Waits on the count rather than the text, since a reply may repeat the previous toast's
        // text.
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the app's own login screen. */
    static void login(String email, String password) {
        Login login = start(Login.class, intent(Login.class));
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
        post(login, R.id.login_pass_edittext, R.id.login_button, password);
        // The toast is read right after the click without waiting, so the login screen must show
        // it before performClick returns.
        assertEquals("登录成功！", toast());
        assertTrue(CommonTool.isLogin(login));
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next one, or null
        // when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
