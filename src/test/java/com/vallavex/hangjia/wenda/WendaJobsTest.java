/*
 * Drives each Q&A job through the screens the way a user reaches them. A site page opens the
 * question board, a board row opens its answers, an answer opens its comments, a tag opens its tag
 * list, and the expert list opens the ask screen. Each hop clicks a view, takes the intent that
 * click started with next(), starts the target from it, and waits for the target's list to load
 * before asserting. Posts go through send(), whose returned toast is the server's reply. The tests
 * use seeded ids such as 7001, 7003 and 7004, and they count rows before each post rather than
 * expecting fixed totals.
 */
package com.vallavex.hangjia.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.personal.PersonalWendaAskMeListActivity;
import com.vallavex.hangjia.activity.site.SiteExpertListActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.activity.wenda.WendaCommentListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionTagListActivity;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.model.WendaAnswer;
import com.vallavex.hangjia.model.WendaComment;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** One test per Q&A job, each reached the way the app routes it. */
public class WendaJobsTest extends WendaTest {

    /**
     * Opens a board the way the site screen does. The global config entry is written before the
     * site tab screen starts. The join-wenda button is then clicked, and the board is started from
     * the intent that click fired. Finally it waits until the board shows at least one question.
     */
    static WendaQuestionListActivity boardFromSite(int baikeId, String name) {
        CommonTool.setGlobal("Config", "OPEN_BAIKE_SITE_INDEX", "1", RuntimeEnvironment.getApplication());
        Intent i = intent(SiteIndexTabActivity.class);
        i.putExtra("baike_id", baikeId);
        i.putExtra("baike_name", name);
        SiteIndexTabActivity site = start(SiteIndexTabActivity.class, i);
        site.findViewById(R.id.imagebtn_join_wenda).performClick();
        WendaQuestionListActivity board = start(WendaQuestionListActivity.class, next(site));
        waitFor(() -> rows(board.getListView()) > 0);
        return board;
    }

    /**
     * Opens the answers of a board row by clicking it. The row must lie within the 480x800 layout
     * that row() uses; otherwise row() returns null and the click throws.
     */
    static WendaAnswerListActivity answersOf(Activity from, ListView list, int row) {
        row(from, list, row).performClick();
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, next(from));
        waitFor(() -> rows(answers.getListView()) > 0);
        return answers;
    }

    @Test
    public void boardListsQuestionsAndQuickAsksAsGuest() throws Exception {
        // Baike 107 is seeded with questions, and no one is logged in, so the question below is
        // asked as a guest.
        WendaQuestionListActivity board = boardFromSite(107, "茶叶");
        ListView list = board.getListView();
        int before = rows(list);
        // The header counts the same data rows the list shows, so with 5 rows it must read 共有5个问答.
        assertEquals("共有" + before + "个问答", text(board.getWindow().getDecorView(), R.id.txt_wenda_stat));

        // The result is dropped; the call only lays the window out so that row 0 becomes a real
        // view. The list then reuses that view for the new question after the post, which is what
        // the tag check below depends on.
        row(board, list, 0);
        assertEquals("发表提问成功", send(board, R.id.edit_question_content, R.id.btn_ask, "冷水能泡绿茶吗？"));
        // The board reloads after the post; waiting for exactly one more row keeps the reads below
        // from seeing the old list.
        waitFor(() -> rows(list) == before + 1);
        shot(board, "wenda-board");
        WendaQuestion mine = (WendaQuestion) item(list, 0);
        assertEquals("冷水能泡绿茶吗？", mine.question);
        // A guest's question gets a nick starting with 网友.
        assertTrue(mine.usernick.startsWith("网友"));
        // the new question carries only the baike's tag: no tag left over from the row shown there before
        View top = row(board, list, 0);
        assertEquals("茶叶", text(top, R.id.txt_question_tag_1));
        // With one tag, the second slot must be GONE rather than left visible and empty.
        assertEquals(View.GONE, top.findViewById(R.id.txt_question_tag_2).getVisibility());

        top.findViewById(R.id.txt_question_tag_1).performClick();
        // Clicking a tag starts the tag list with the tag's text as the tag extra.
        assertEquals("茶叶", next(board).getStringExtra("tag"));
        top.performClick();
        // A row click starts the answer screen with the question's id; the 0 default below is only
        // what a missing extra would read as.
        Intent open = next(board);
        assertEquals(WendaAnswerListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mine.id, open.getIntExtra("question_id", 0));
    }

    @Test
    public void askingAnExpertReachesTheBoardAndTheExpertsAskedMe() throws Exception {
        // Logged in, the question is posted under this user's nick, which the board check below
        // compares.
        login("wangfang@example.com", "wang123");
        Intent i = intent(SiteExpertListActivity.class);
        i.putExtra("baike_id", 66);
        i.putExtra("baike_name", "户外");
        SiteExpertListActivity experts = start(SiteExpertListActivity.class, i);
        waitFor(() -> rows(experts.getListView()) > 1);
        View chenjie = null;
        // All rows are searched and the last match is kept. Every row must lie within the 480x800
        // layout, because row() returns null for rows off screen. If no nick matches, chenjie
        // stays null and the click below throws.
        for (int r = 0; r < rows(experts.getListView()); r++) {
            View v = row(experts, experts.getListView(), r);
            if (text(v, R.id.txt_expert_nick).equals("陈杰")) {
                chenjie = v;
            }
        }
        chenjie.findViewById(R.id.btn_ask).performClick();
        WendaAskActivity ask = start(WendaAskActivity.class, next(experts));
        // The ask screen names the expert taken from the clicked row.
        assertEquals("陈杰", text(ask.getWindow().getDecorView(), R.id.txt_ask_expert));
        shot(ask, "wenda-ask-expert");
        assertEquals("发表提问成功", send(ask, R.id.txtedit_ask_content, R.id.btn_ask_submit, "冬天露营睡袋怎么选？"));
        // A successful ask closes the ask screen.
        assertTrue(ask.isFinishing());

        // The board for the same baike 66 is opened directly; the new question must head it under
        // the asker's nick.
        Intent b = intent(WendaQuestionListActivity.class);
        b.putExtra("baike_id", 66);
        b.putExtra("baike_name", "户外");
        WendaQuestionListActivity board = start(WendaQuestionListActivity.class, b);
        waitFor(() -> rows(board.getListView()) > 0);
        WendaQuestion top = (WendaQuestion) item(board.getListView(), 0);
        assertEquals("冬天露营睡袋怎么选？", top.question);
        assertEquals("王芳", top.usernick);

        // On the expert's account, the same question must head the asked-me list, whose rows are
        // PersonalWendaQuestion models.
        login("chenjie@example.com", "chen123");
        PersonalWendaAskMeListActivity askedMe = start(PersonalWendaAskMeListActivity.class, intent(PersonalWendaAskMeListActivity.class));
        waitFor(() -> rows(askedMe.getListView()) > 0);
        assertEquals("冬天露营睡袋怎么选？", ((PersonalWendaQuestion) item(askedMe.getListView(), 0)).question);
    }

    @Test
    public void answersShowTheQuestionAndTakeAnAnswer() throws Exception {
        WendaQuestionListActivity board = boardFromSite(897, "摄影");
        int row = 0;
        // 7003 is searched for rather than assumed at a fixed row, since questions posted on this
        // board push it down. If it is absent, the loop runs off the list and throws instead of
        // failing an assert.
        while (((WendaQuestion) item(board.getListView(), row)).id != 7003) {
            row++;
        }
        WendaAnswerListActivity answers = answersOf(board, board.getListView(), row);
        ListView list = answers.getListView();
        // Row 0 of the answer screen is the question itself, unwrapped by item(); answers follow
        // from row 1.
        assertEquals("夜景拍摄一定要三脚架吗？", ((WendaQuestion) item(list, 0)).question);
        int before = rows(list);

        assertEquals("发表回复成功", send(answers, R.id.edit_answer_content, R.id.btn_answer, "先买二手机身，把钱花在镜头上。"));
        // Waiting for exactly one more row means the reload after the post has landed.
        waitFor(() -> rows(list) == before + 1);
        shot(answers, "wenda-answers");
        boolean found = false;
        // The loop starts at row 1 to skip the question row and checks every answer, because the
        // new answer's position is not asserted.
        for (int r = 1; r < rows(list); r++) {
            found |= "先买二手机身，把钱花在镜头上。".equals(((WendaAnswer) item(list, r)).answer);
        }
        assertTrue(found);
    }

    @Test
    public void commentsOnAnAnswerListAndPost() throws Exception {
        Intent i = intent(WendaAnswerListActivity.class);
        i.putExtra("question_id", 7004);
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, i);
        // More than one row means the question row plus at least one answer, so row 1 exists.
        waitFor(() -> rows(answers.getListView()) > 1);
        // The first answer is read before its row is clicked, so its comment total can be compared
        // with the comments that load.
        WendaAnswer answer = (WendaAnswer) item(answers.getListView(), 1);
        row(answers, answers.getListView(), 1).performClick();
        WendaCommentListActivity comments = start(WendaCommentListActivity.class, next(answers));
        ListView list = comments.getListView();
        waitFor(() -> rows(list) > 0);
        int before = rows(list);
        // The comment list must hold exactly as many rows as the answer's comment_total, e.g. 3
        // rows for a total of 3.
        assertEquals(answer.comment_total, before);

        assertEquals("发表评论成功", send(comments, R.id.edit_comment_content, R.id.btn_comment, "这双鞋我也穿过，确实要大半码。"));
        waitFor(() -> rows(list) == before + 1);
        shot(comments, "wenda-comments");
        // Unlike an answer, a new comment is expected at the top of its list.
        assertEquals("这双鞋我也穿过，确实要大半码。", ((WendaComment) item(list, 0)).comment);
        // A successful post clears the box, whereas a failed one keeps the text.
        assertEquals("", text(comments.getWindow().getDecorView(), R.id.edit_comment_content));
    }

    @Test
    public void aQuestionsTagListsItsQuestions() throws Exception {
        // asked with the tag 绿茶 alone, a question has it in the first slot, where 7001 has 茶叶
        Intent a = intent(WendaAskActivity.class);
        // Asking a second question with 绿茶 as its only tag gives the tag list at least two rows,
        // which the swap check at the end needs.
        a.putExtra("ask_baike_id", 107);
        a.putExtra("ask_baike", "绿茶");
        assertEquals("发表提问成功", send(start(WendaAskActivity.class, a), R.id.txtedit_ask_content, R.id.btn_ask_submit, "绿茶要洗茶吗？"));
        Intent i = intent(WendaAnswerListActivity.class);
        i.putExtra("question_id", 7001);
        WendaAnswerListActivity answers = start(WendaAnswerListActivity.class, i);
        waitFor(() -> rows(answers.getListView()) > 0);
        View question = row(answers, answers.getListView(), 0);
        // Question 7001 holds 绿茶 in its second slot, the one clicked next.
        assertEquals("绿茶", text(question, R.id.txt_question_tag_2));
        question.findViewById(R.id.txt_question_tag_2).performClick();
        WendaQuestionTagListActivity tags = start(WendaQuestionTagListActivity.class, next(answers));
        // The tag screen's list is looked up by id, not through getListView().
        ListView list = (ListView) tags.findViewById(R.id.listview_question_tag_list);
        waitFor(() -> rows(list) > 0);
        shot(tags, "wenda-tag");
        int row = 0;
        // Finds 7001's row, whose tag slots the clicks below use. The row must lie within the
        // laid-out window for row() to return it.
        while (((WendaQuestion) item(list, row)).id != 7001) {
            row++;
        }
        assertEquals("绿茶", text(tags.getWindow().getDecorView(), R.id.txt_tag_name));
        // Every row must carry 绿茶 among its tags, each tag being a map whose TAG entry holds the
        // tag name.
        for (int r = 0; r < rows(list); r++) {
            boolean tagged = false;
            for (java.util.Map<String, String> t : ((WendaQuestion) item(list, r)).tags) {
                tagged |= "绿茶".equals(t.get("TAG"));
            }
            assertTrue(tagged);
        }
        // the list's own tag is greyed and opens nothing; another tag opens its own list
        View first = row(tags, list, row);
        first.findViewById(R.id.txt_question_tag_2).performClick();
        // next() consumes started intents, so null here means the greyed tag started nothing.
        assertEquals(null, next(tags));
        first.findViewById(R.id.txt_question_tag_1).performClick();
        assertEquals("茶叶", next(tags).getStringExtra("tag"));
        first.performClick();
        // A click outside the tags opens the row's own question.
        assertEquals(7001, next(tags).getIntExtra("question_id", 0));

        // the two rows swapped as the list reuses them: each slot takes the look and click of its new tag
        int other = 0;
        // Finds the new question's row, the partner for the swap.
        while (!"绿茶要洗茶吗？".equals(((WendaQuestion) item(list, other)).question)) {
            other++;
        }
        View second = row(tags, list, other);
        // Passing each row's view to getView as the other position's convertView makes the adapter
        // rebind both, as the list does when it recycles rows. After this, second shows 7001 and
        // first shows the new question.
        list.getAdapter().getView(row, second, list);
        list.getAdapter().getView(other, first, list);
        TextView tea = (TextView) second.findViewById(R.id.txt_question_tag_1);
        assertEquals("茶叶", tea.getText().toString());
        // The first slot of second held the greyed 绿茶 before; now that it holds 茶叶, it must be
        // blue again.
        assertEquals(tags.getResources().getColor(R.color.blue), tea.getCurrentTextColor());
        // The first slot of first held the clickable 茶叶 before and now holds 绿茶, the list's own
        // tag, so its click must start nothing.
        first.findViewById(R.id.txt_question_tag_1).performClick();
        assertEquals(null, next(tags));
    }
}
