/*
 * Checks the guards around the Q&A screens. These cover input checks on the screen and on the
 * server, screens started without the ids they need, and the expert list's menu ask that carries
 * no expert. They also cover posts made while the server is stopped, and paging by ten on the
 * board and the tag list. Screens are started straight from built intents rather than by
 * navigation. Outcomes are read from toasts, row counts and whether a screen is finishing.
 */
package com.vallavex.hangjia.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.vallavex.hangjia.activity.site.SiteExpertListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.activity.wenda.WendaCommentListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionTagListActivity;
import com.vallavex.hangjia.model.WendaQuestion;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stubs.server.StubServer;

/** The rules, branches and error paths the Q&A jobs rest on. */
public class WendaRulesTest extends WendaTest {

    /**
     * Opens a board straight from an intent and waits for a question, so only baikes with seeded
     * questions may be passed. The paging test opens 104 itself because that board may be empty.
     */
    static WendaQuestionListActivity board(int baikeId, String name) {
        Intent i = intent(WendaQuestionListActivity.class);
        i.putExtra("baike_id", baikeId);
        i.putExtra("baike_name", name);
        WendaQuestionListActivity board = start(WendaQuestionListActivity.class, i);
        waitFor(() -> rows(board.getListView()) > 0);
        return board;
    }

    @Test
    public void emptyTextsAreRefused() {
        WendaQuestionListActivity board = board(107, "茶叶");
        int before = rows(board.getListView());
        // An empty text is refused on the screen itself. The toast is read right after the click,
        // which send() would reject because it expects no toast yet.
        post(board, R.id.edit_question_content, R.id.btn_ask, "");
        assertEquals("请输入要提问的问题！", toast());
        // blanks pass the screen's check; the server refuses them after trimming
        assertEquals("请输入要提问的内容！", send(board, R.id.edit_question_content, R.id.btn_ask, "   "));
        // Neither refusal adds a row.
        assertEquals(before, rows(board.getListView()));

        Intent a = intent(WendaAskActivity.class);
        a.putExtra("ask_baike_id", 107);
        a.putExtra("ask_baike", "茶叶");
        WendaAskActivity ask = start(WendaAskActivity.class, a);
        post(ask, R.id.txtedit_ask_content, R.id.btn_ask_submit, "");
        assertEquals("请输入要提问的内容！", toast());
        // A refused ask keeps the screen open.
        assertTrue(!ask.isFinishing());

        Intent q = intent(WendaAnswerListActivity.class);
        q.putExtra("question_id", 7002);
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, q);
        // The answer screen is loaded before its box is used.
        waitFor(() -> rows(answers.getListView()) > 1);
        post(answers, R.id.edit_answer_content, R.id.btn_answer, "");
        assertEquals("请输入回复内容！", toast());

        Intent c = intent(WendaCommentListActivity.class);
        c.putExtra("answer_id", 8005);
        // The comment screen is not awaited, since the empty check needs no loaded comments.
        WendaCommentListActivity comments = start(WendaCommentListActivity.class, c);
        post(comments, R.id.edit_comment_content, R.id.btn_comment, "");
        assertEquals("请输入评论内容！", toast());
    }

    @Test
    public void screensOpenedWithoutTheirIdStop() {
        // Each screen is started with an intent that carries no id extra. All but the comment
        // screen toast and finish; the comment screen is checked only for showing a toast and
        // having no adapter set.
        WendaQuestionListActivity board = start(WendaQuestionListActivity.class, intent(WendaQuestionListActivity.class));
        assertEquals("参数传递失败!", toast());
        assertTrue(board.isFinishing());
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, intent(WendaAnswerListActivity.class));
        assertEquals("问答参数传递失败!", toast());
        assertTrue(answers.isFinishing());
        WendaAskActivity ask = start(WendaAskActivity.class, intent(WendaAskActivity.class));
        assertEquals("提问参数传递错误", toast());
        assertTrue(ask.isFinishing());
        WendaCommentListActivity comments = start(WendaCommentListActivity.class, intent(WendaCommentListActivity.class));
        assertEquals("参数解析失败!", toast());
        assertNull(comments.getListView().getAdapter());
    }

    @Test
    public void siteMenuAsksTheBaikeWithoutAnExpert() {
        Intent i = intent(SiteExpertListActivity.class);
        i.putExtra("baike_id", 897);
        i.putExtra("baike_name", "摄影");
        SiteExpertListActivity experts = start(SiteExpertListActivity.class, i);
        // RoboMenu lets the test build the options menu and pick its ask item without a real
        // action bar. onCreateOptionsMenu must run first, or findItem has nothing to find.
        RoboMenu menu = new RoboMenu(experts);
        experts.onCreateOptionsMenu(menu);
        experts.onOptionsItemSelected(menu.findItem(R.id.menu_item_ask));
        WendaAskActivity ask = start(WendaAskActivity.class, next(experts));
        View screen = ask.getWindow().getDecorView();
        assertEquals("我要提问", text(screen, R.id.txt_nav_title));
        assertEquals("摄影", text(screen, R.id.txt_ask_baike));
        // With no expert, the expert line is hidden; the baike shown is the one the expert list
        // was opened with.
        assertEquals(View.GONE, ask.findViewById(R.id.layout_ask_expert).getVisibility());
        assertEquals("发表提问成功", send(ask, R.id.txtedit_ask_content, R.id.btn_ask_submit, "微单和单反怎么选？"));
        assertTrue(ask.isFinishing());

        // The ask lands on the baike's board, and its first tag is the baike name.
        WendaQuestion top = (WendaQuestion) item(board(897, "摄影").getListView(), 0);
        assertEquals("微单和单反怎么选？", top.question);
        assertEquals("摄影", top.tags.get(0).get("TAG"));
    }

    @Test
    public void aPostTheBackendNeverGotKeepsItsText() {
        // All three screens are opened and loaded before the server stops, because loading needs
        // it.
        WendaQuestionListActivity board = board(107, "茶叶");
        Intent q = intent(WendaAnswerListActivity.class);
        q.putExtra("question_id", 7002);
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, q);
        waitFor(() -> rows(answers.getListView()) > 1);
        Intent a = intent(WendaAskActivity.class);
        a.putExtra("ask_baike_id", 107);
        a.putExtra("ask_baike", "茶叶");
        WendaAskActivity ask = start(WendaAskActivity.class, a);
        // The finally block restarts the server even when an assert fails, so later tests still
        // have one.
        StubServer.stop();
        try {
            // Each failed post shows the same toast and leaves the typed text in place for a
            // retry; the ask screen also stays open.
            assertEquals("提交出现异常，请重试", send(ask, R.id.txtedit_ask_content, R.id.btn_ask_submit, "白茶能存几年？"));
            assertEquals("白茶能存几年？", text(ask.getWindow().getDecorView(), R.id.txtedit_ask_content));
            assertTrue(!ask.isFinishing());
            assertEquals("提交出现异常，请重试", send(board, R.id.edit_question_content, R.id.btn_ask, "白茶能存几年？"));
            assertEquals("白茶能存几年？", text(board.getWindow().getDecorView(), R.id.edit_question_content));
            assertEquals("提交出现异常，请重试", send(answers, R.id.edit_answer_content, R.id.btn_answer, "三年以上的老白茶更香。"));
            assertEquals("三年以上的老白茶更香。", text(answers.getWindow().getDecorView(), R.id.edit_answer_content));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void boardAndTagListLoadTenAtATime() throws Exception {
        Intent i = intent(WendaQuestionListActivity.class);
        i.putExtra("baike_id", 104);
        i.putExtra("baike_name", "咖啡");
        WendaQuestionListActivity board = start(WendaQuestionListActivity.class, i);
        ListView list = board.getListView();
        // a board without questions says so (unless another test asked here already)
        waitFor(() -> rows(list) > 0 || "没有找到问答列表!".equals(toast()));
        // Eleven posts guarantee more than one page of ten. After each post the board shows at
        // most ten rows: with 9 before, it waits for 10; with 10 before, it stays at 10 while the
        // new question moves to the top.
        for (int n = 0; n < 11; n++) {
            int before = rows(list);
            String asked = "咖啡问题" + n;
            post(board, R.id.edit_question_content, R.id.btn_ask, asked);
            // the reload after the post has ended once the new question heads the list
            waitFor(() -> rows(list) == Math.min(before + 1, 10) && asked.equals(((WendaQuestion) item(list, 0)).question));
        }
        // A full first page shows the load-more button in the list's footer.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_more).getVisibility());
        list.findViewById(R.id.btn_more).performClick();
        // More than ten rows means page 2 has been appended.
        waitFor(() -> rows(list) > 10);
        // page 2 follows page 1 without repeating it
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (int r = 0; r < rows(list); r++) {
            ids.add(((WendaQuestion) item(list, r)).id);
        }
        // Equal sizes mean no id appeared twice across the two pages.
        assertEquals(rows(list), ids.size());

        Intent t = intent(WendaQuestionTagListActivity.class);
        t.putExtra("tag", "咖啡");
        // Questions posted on board 104 carry its name as a tag, so the tag list for 咖啡 fills a
        // whole first page.
        WendaQuestionTagListActivity tags = start(WendaQuestionTagListActivity.class, t);
        ListView tagList = (ListView) tags.findViewById(R.id.listview_question_tag_list);
        waitFor(() -> rows(tagList) == 10);
        // refresh tapped twice, the first load still running: page 1 shows once, and paging goes on from page 2
        tags.findViewById(R.id.button_right).performClick();
        tags.findViewById(R.id.button_right).performClick();
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in the order given. This marker therefore
        // runs only after the background work of any AsyncTask queued there earlier, as the two
        // refresh loads are if they use the default executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        waitFor(loaded::get);
        // One more waitFor, met at once, lets results posted back to the main thread arrive before
        // the count is read.
        waitFor(() -> true);
        // Ten rows, not twenty, shows the second refresh did not add page 1 again.
        assertEquals(10, rows(tagList));
        tagList.findViewById(R.id.btn_more).performClick();
        waitFor(() -> rows(tagList) > 10);
        shot(tags, "wenda-tag-page2");
        // Once page 2 has loaded, the list must have dropped its load-more footer.
        assertEquals(0, tagList.getFooterViewsCount());
    }
}
