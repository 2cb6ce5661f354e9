/*
 * Tests ReadActvity against the bundled reading bank. They cover opening each section of a paper,
 * answer marks and the records tables they write, the answer sheet, the daily article, the error
 * book and favourites, the jump and night settings, the explanation popup and recreation. paper()
 * and book() build the extras the calling screens send, ReadScreens opens and settles the screen,
 * and closeAll after each test destroys what was opened. An answer letter becomes an index by
 * subtracting 'A', and that index picks a view id from the parallel arrays below.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static com.jalvatro.cet.activity.ReadScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.dbdao.ReadDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadActvityTest {
    /**
     * The 15 word-bank options A to O of a 选词填空 question; WORD_MARKS holds their mark images at
     * the same index.
     */
    private static final int[] WORDS = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d, R.id.listen_e,
            R.id.listen_f, R.id.listen_g, R.id.listen_h, R.id.listen_i, R.id.listen_j, R.id.listen_k, R.id.listen_l,
            R.id.listen_m, R.id.listen_n, R.id.listen_o};
    private static final int[] WORD_MARKS = {R.id.listen_image_a, R.id.listen_image_b, R.id.listen_image_c,
            R.id.listen_image_d, R.id.listen_image_e, R.id.listen_image_f, R.id.listen_image_g, R.id.listen_image_h,
            R.id.listen_image_i, R.id.listen_image_j, R.id.listen_image_k, R.id.listen_image_l, R.id.listen_image_m,
            R.id.listen_image_n, R.id.listen_image_o};
    /**
     * The four options A to D of a 仔细阅读 question and of each row of a 信息匹配 grid; SLOT_MARKS and
     * SLOT_TEXTS hold their mark image and option text at the same index.
     */
    private static final int[] SLOTS = {R.id.read_a, R.id.read_b, R.id.read_c, R.id.read_d};
    private static final int[] SLOT_MARKS = {R.id.read_image_a, R.id.read_image_b, R.id.read_image_c, R.id.read_image_d};
    private static final int[] SLOT_TEXTS = {R.id.read_tv_a, R.id.read_tv_b, R.id.read_tv_c, R.id.read_tv_d};

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Destroying the screens unregisters their receivers so later tests don't hear them, and
        // the bank is closed.
        closeAll();
    }

    /** The extras ZhentiLianxiActivity sends when one section of a paper is picked. */
    private static Bundle paper(List<ReadDao> rows) {
        // Every value comes from the first row, so rows must be non-empty; cet is stored as an int
        // parsed from the row's string, and tv_content marks paper practice.
        Bundle b = new Bundle();
        b.putInt("cet", Integer.parseInt(rows.get(0).getCet()));
        b.putString("date", rows.get(0).getDate());
        b.putString("paper", rows.get(0).getPaper());
        b.putString("type", rows.get(0).getType());
        b.putString("tv_content", "zhentilianxi");
        return b;
    }

    /** The extras ErrorActvity / SaveActvity send for one row of their lists. */
    private static Bundle book(String mode, String cet, String type) {
        // The mode is used as both key and value, so for example book("cuoti", ...) carries
        // cuoti=cuoti alongside cet and type.
        Bundle b = new Bundle();
        b.putInt("cet", Integer.parseInt(cet));
        b.putString("type", type);
        b.putString(mode, mode);
        return b;
    }

    @Test
    public void eachReadingSectionOfAPaperOpensWithItsPassageAndFirstQuestion() {
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            ReadDao first = rows.get(0);
            ReadActvity a = start(ReadActvity.class, paper(rows));
            assertEquals(type, text(a.getWindow().getDecorView(), R.id.read_title_tv));
            // Each outer page is one passage, holding 5 questions for 仔细阅读 and 10 otherwise; 10
            // rows of 仔细阅读, for example, give 2 pages.
            assertEquals(rows.size() / (type.equals("仔细阅读") ? 5 : 10), outer(a).getAdapter().getCount());
            assertEquals("1/" + rows.size(), text(a.getWindow().getDecorView(), R.id.read_text_datika));
            WebView web = (WebView) a.findViewById(R.id.read_content_webview);
            // Robolectric's WebView loads nothing, so the test fires onPageFinished itself and
            // idles so the screen's reaction runs. The diceng layer must then be visible.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(first.getListtitle()));
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.diceng).getVisibility());
            if (type.equals("选词填空")) {
                // For 选词填空, after the page finishes, the url gains "#" plus the row's html_num so
                // the passage scrolls to the blank.
                assertEquals(first.getListtitle() + "#" + first.getHtml_num(), shadowOf(web).getLastLoadedUrl());
                View p = page(a, R.id.read_1_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion_num(), text(p, R.id.read_1_qustion_num));
                assertEquals(first.getAn1(), text(p, R.id.listen_tv_a));
                assertEquals(first.getAn15(), text(p, R.id.listen_tv_o));
            } else if (type.equals("信息匹配")) {
                View p = page(a, R.id.read_2_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion(), text(p, R.id.read2_tv_title_ques));
                // gridCell builds the first grid row from the adapter, and option A's text is the
                // letter itself.
                assertEquals("A", ((TextView) gridCell(p, 'A', SLOT_TEXTS)).getText().toString());
            } else {
                View p = page(a, R.id.read_3_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion(), text(p, R.id.read_tv_title_ques));
                assertEquals(first.getAn1(), text(p, R.id.read_tv_a));
                assertEquals(first.getAn4(), text(p, R.id.read_tv_d));
            }
        }
    }

    @Test
    public void rightAndWrongAnswersShowTheirMarksAndLandInTheRecords() {
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            ReadActvity a = start(ReadActvity.class, paper(rows));
            ReadDao q1 = rows.get(0), q2 = rows.get(1);
            // Letters become indexes: a right answer "C" gives 2. w2 is a wrong letter for q2, 'A'
            // unless q2's answer starts with A, then 'B'.
            int r1 = q1.getRight().charAt(0) - 'A', r2 = q2.getRight().charAt(0) - 'A', w2 = wrong(q2.getRight()) - 'A';
            String n = "/" + rows.size();
            if (type.equals("选词填空")) {
                View p1 = page(a, R.id.read_1_vp_num, "1" + n), p2 = page(a, R.id.read_1_vp_num, "2" + n);
                // q1 is answered right and q2 wrong. The wrong pick shows exam_wrong, and q2's
                // right option is still marked exam_right.
                click(p1.findViewById(WORDS[r1]));
                click(p2.findViewById(WORDS[w2]));
                assertEquals(R.drawable.exam_right, image(p1, WORD_MARKS[r1]));
                assertEquals(R.drawable.exam_wrong, image(p2, WORD_MARKS[w2]));
                assertEquals(R.drawable.exam_right, image(p2, WORD_MARKS[r2]));
            } else if (type.equals("信息匹配")) {
                // gridCell builds a fresh row from the adapter on every call, so the marks
                // asserted below reflect the adapter's state after the clicks, not the clicked
                // views.
                click(gridCell(page(a, R.id.read_2_vp_num, "1" + n), (char) ('A' + r1), SLOTS));
                click(gridCell(page(a, R.id.read_2_vp_num, "2" + n), (char) ('A' + w2), SLOTS));
                assertEquals(R.drawable.exam_right, res(gridCell(page(a, R.id.read_2_vp_num, "1" + n), (char) ('A' + r1), SLOT_MARKS).getBackground()));
                View p2 = page(a, R.id.read_2_vp_num, "2" + n);
                assertEquals(R.drawable.exam_wrong, res(gridCell(p2, (char) ('A' + w2), SLOT_MARKS).getBackground()));
                assertEquals(R.drawable.exam_right, res(gridCell(p2, (char) ('A' + r2), SLOT_MARKS).getBackground()));
            } else {
                View p1 = page(a, R.id.read_3_vp_num, "1" + n), p2 = page(a, R.id.read_3_vp_num, "2" + n);
                click(p1.findViewById(SLOTS[r1]));
                click(p2.findViewById(SLOTS[w2]));
                assertEquals(R.drawable.exam_right, image(p1, SLOT_MARKS[r1]));
                // In 仔细阅读 the option text also turns green for a right pick and red for a wrong
                // one.
                assertEquals(ContextCompat.getColor(app, R.color.green), ((TextView) p1.findViewById(SLOT_TEXTS[r1])).getCurrentTextColor());
                assertEquals(R.drawable.exam_wrong, image(p2, SLOT_MARKS[w2]));
                assertEquals(ContextCompat.getColor(app, R.color.red), ((TextView) p2.findViewById(SLOT_TEXTS[w2])).getCurrentTextColor());
                assertEquals(R.drawable.exam_right, image(p2, SLOT_MARKS[r2]));
            }
            // Idling first lets writes queued on the main looper reach the tables before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // A right answer lands only in zuodui_read, while a wrong one lands in both
            // zuocuo_read and error_read. Paper practice never writes to zuocuo_read_mokao.
            assertTrue(type, ids("zuodui_read", "6").contains(q1.getId()));
            assertTrue(type, ids("zuocuo_read", "6").contains(q2.getId()));
            assertTrue(type, ids("error_read", "6").contains(q2.getId()));
            assertFalse(type, ids("zuocuo_read", "6").contains(q1.getId()) || ids("error_read", "6").contains(q1.getId()));
            assertFalse(type, ids("zuocuo_read_mokao", "6").contains(q2.getId()));
        }
    }

    @Test
    public void answerSheetCountsTheAnswersAndJumpsToTheQuestionPicked() {
        List<ReadDao> rows = section("6", "仔细阅读");
        ReadActvity a = start(ReadActvity.class, paper(rows));
        // Answers question 1 right before the answer sheet opens, so the sheet shows one right and
        // none wrong.
        click(page(a, R.id.read_3_vp_num, "1/" + rows.size()).findViewById(SLOTS[rows.get(0).getRight().charAt(0) - 'A']));
        click(a.findViewById(R.id.datika));
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1", text(sheet, R.id.dui_num));
        assertEquals("0", text(sheet, R.id.cuo_num));
        ListView cells = (ListView) sheet.findViewById(R.id.dakika_listview);
        click(cells.getAdapter().getView(1, null, cells).findViewById(R.id.datikai_2)); // question 8
        // With 5 questions per passage, question 8 is passage (8-1)/5 = 1 and question (8-1)%5 = 2
        // within it, and picking it closes the popup.
        assertEquals(1, outer(a).getCurrentItem());
        assertEquals(2, inner(a).getCurrentItem());
        assertEquals("8/" + rows.size(), text(a.getWindow().getDecorView(), R.id.read_text_datika));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void dailyArticleOpensOnePassageWithAllItsQuestions() {
        Bundle day = new Bundle();
        day.putInt("cet", 6);
        // Model 5 asks for the daily article, a single passage with all its questions.
        day.putInt("model", 5);
        ReadActvity a = start(ReadActvity.class, day);
        assertEquals(1, outer(a).getAdapter().getCount());
        assertEquals("1/1", text(a.getWindow().getDecorView(), R.id.viewpager_num_tv));
        String url = shadowOf((WebView) a.findViewById(R.id.read_content_webview)).getLastLoadedUrl();
        int questions = 0;
        // Counts the level-6 rows whose listtitle begins the loaded url, that is, the questions of
        // the passage shown. The inner pager must hold exactly those.
        for (Object o : db().search("yuedu", "6", null, null, null)) {
            if (url.startsWith(((ReadDao) o).getListtitle())) questions++;
        }
        assertEquals(questions, inner(a).getAdapter().getCount());
        assertTrue(questions == 5 || questions == 10);
    }

    @Test
    public void errorBookAndFavouritesOpenTheirQuestionsOneAPageAndRemoveThem() {
        List<ReadDao> close = section("6", "仔细阅读");
        int words = section("6", "选词填空").get(0).getId();
        // Two 仔细阅读 questions and one 选词填空 question go into both the error table and the favourites
        // table.
        for (String table : new String[]{"error_read", "shoucang_read"}) {
            db().add_error(table, "6", close.get(0).getId());
            db().add_error(table, "6", close.get(1).getId());
            db().add_error(table, "6", words);
        }
        ReadActvity errors = start(ReadActvity.class, book("cuoti", "6", "仔细阅读"));
        // Filtering the error book by 仔细阅读 leaves out the 选词填空 row, so only 2 pages appear, and
        // its button reads 移除.
        assertEquals(2, outer(errors).getAdapter().getCount());
        assertEquals("移除", text(errors.getWindow().getDecorView(), R.id.read_text_shoucang));
        assertEquals(close.get(0).getQuestion(), text(page(errors, R.id.read_3_vp_num, "1/2"), R.id.read_tv_title_ques));
        // Removing from the error book drops the page shown, the first one, from both the pager
        // and error_read, while the second question stays.
        click(errors.findViewById(R.id.shoucang));
        assertEquals("移除错题成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, outer(errors).getAdapter().getCount());
        assertFalse(ids("error_read", "6").contains(close.get(0).getId()));
        assertTrue(ids("error_read", "6").contains(close.get(1).getId()));

        ReadActvity saved = start(ReadActvity.class, book("shoucang", "6", "全部收藏"));
        assertEquals(3, outer(saved).getAdapter().getCount());
        // 全部收藏 shows all three, ordered so the lowest id comes first; close.get(0) is below
        // close.get(1) after sorting, so the lower of it and words is the one removed.
        int first = Math.min(words, close.get(0).getId());
        click(saved.findViewById(R.id.shoucang));
        assertEquals(2, outer(saved).getAdapter().getCount());
        assertEquals(2, ids("shoucang_read", "6").size());
        assertFalse(ids("shoucang_read", "6").contains(first));
    }

    @Test
    public void aQuestionOfTheErrorBookAnsweredWrongAgainAfterPagingAwayIsRecordedOnce() {
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            // With three questions in the error book, question 1 is answered wrong twice, and
            // between the two answers its page is paged away and rebuilt. zuocuo_read must still
            // hold its id only once.
            for (int k = 0; k < 3; k++) db().add_error("error_read", "6", rows.get(k).getId());
            ReadActvity a = start(ReadActvity.class, book("cuoti", "6", type));
            char w = wrong(rows.get(0).getRight());
            for (int turn = 0; turn < 2; turn++) {
                if (type.equals("选词填空")) click(page(a, R.id.read_1_vp_num, "1/3").findViewById(WORDS[w - 'A']));
                else if (type.equals("信息匹配")) click(gridCell(page(a, R.id.read_2_vp_num, "1/3"), w, SLOTS));
                else click(page(a, R.id.read_3_vp_num, "1/3").findViewById(SLOTS[w - 'A']));
                outer(a).setCurrentItem(2, false); // the first page's passage is dropped, then built anew
                settle();
                outer(a).setCurrentItem(0, false);
                settle();
            }
            assertEquals(type, 1, Collections.frequency(ids("zuocuo_read", "6"), rows.get(0).getId()));
        }
    }

    @Test
    public void underJumpingARightAnswerMovesOnInFavouritesAndTheErrorBookShowsTheNextInPlace() {
        // commit() writes the jump setting at once, before the screen reads it.
        app.getSharedPreferences("shezhi_button", 0).edit().putBoolean("tiaozhuan", true).commit();
        List<ReadDao> rows = section("6", "仔细阅读");
        for (String mode : new String[]{"shoucang", "cuoti"}) {
            closeAll(); // one screen at a time, as both would hear the same broadcasts
            for (int k = 0; k < 3; k++) db().add_error(mode.equals("cuoti") ? "error_read" : "shoucang_read", "6", rows.get(k).getId());
            ReadActvity a = start(ReadActvity.class, book(mode, "6", "仔细阅读"));
            click(page(a, R.id.read_3_vp_num, "1/3").findViewById(SLOTS[rows.get(0).getRight().charAt(0) - 'A']));
            // Advances the looper clock 300 ms so a delayed jump after the right answer can run.
            // Favourites move to item 1, while the error book stays at item 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(mode, mode.equals("shoucang") ? 1 : 0, outer(a).getCurrentItem());
        }
    }

    @Test
    public void mixedErrorBookLoadsEachPagesOwnPassageTheWordBankAtItsBlank() {
        ReadDao match = section("6", "信息匹配").get(0);
        // A 选词填空 row from paper 2 of 2016_6 is mixed with a 信息匹配 row in 全部错题.
        ReadDao words = (ReadDao) db().search("yuedu", "6", "2016_6", "2", "选词填空").get(0);
        db().add_error("error_read", "6", match.getId());
        db().add_error("error_read", "6", words.getId());
        ReadActvity a = start(ReadActvity.class, book("cuoti", "6", "全部错题"));
        String[] urls = {match.getListtitle(), words.getListtitle() + "#" + words.getHtml_num()};
        for (int i = 0; i < urls.length; i++) {
            // instantiateItem returns each page's fragment, creating it if needed. Each page loads
            // its own passage, and only the 选词填空 one gets the #html_num anchor.
            Fragment page = (Fragment) outer(a).getAdapter().instantiateItem(outer(a), i);
            assertEquals(urls[i], shadowOf((WebView) page.getView().findViewById(R.id.read_content_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void removingAFavouriteRemovesTheQuestionThatWasAdded() {
        List<ReadDao> rows = section("6", "仔细阅读");
        ReadActvity a = start(ReadActvity.class, paper(rows));
        // Item 1 is the second passage, whose first question is rows.get(5) at 5 questions a
        // passage. The favourite button toggles that question in and back out.
        outer(a).setCurrentItem(1);
        settle();
        click(a.findViewById(R.id.shoucang));
        assertEquals("已收藏", text(a.getWindow().getDecorView(), R.id.read_text_shoucang));
        assertEquals(rows.get(5).getId(), (int) ids("shoucang_read", "6").get(0));
        click(a.findViewById(R.id.shoucang));
        assertEquals("收藏", text(a.getWindow().getDecorView(), R.id.read_text_shoucang));
        assertTrue(ids("shoucang_read", "6").isEmpty());
    }

    @Test
    public void closeReadingAnsweredRightLeavesTheErrorBookWhenTheSettingIsOn() {
        // With the cuoti_button switch on, a right answer in the error book removes the question
        // at once: it leaves error_read, a toast confirms it and the pager drops from 2 pages to
        // 1.
        app.getSharedPreferences("cuoti_button", 0).edit().putBoolean("switch", true).commit();
        List<ReadDao> rows = section("6", "仔细阅读");
        db().add_error("error_read", "6", rows.get(0).getId());
        db().add_error("error_read", "6", rows.get(1).getId());
        ReadActvity a = start(ReadActvity.class, book("cuoti", "6", "仔细阅读"));
        click(page(a, R.id.read_3_vp_num, "1/2").findViewById(SLOTS[rows.get(0).getRight().charAt(0) - 'A']));
        assertFalse(ids("error_read", "6").contains(rows.get(0).getId()));
        assertEquals("移除错题成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, outer(a).getAdapter().getCount());
    }

    @Test
    public void explanationShowsTheParseOfTheQuestionShown() {
        List<ReadDao> rows = section("6", "仔细阅读");
        ReadActvity a = start(ReadActvity.class, paper(rows));
        // Inner item 2 of the first passage is rows.get(2), and the popup shows its parse with the
        // HTML rendered.
        inner(a).setCurrentItem(2);
        settle();
        click(a.findViewById(R.id.jiexi));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(Html.fromHtml(rows.get(2).getParse()).toString(), text(popup, R.id.parse));
    }

    @Test
    public void settingsTurnOnNightModeAndMoveOnAfterARightAnswer() {
        List<ReadDao> rows = section("6", "仔细阅读");
        ReadActvity a = start(ReadActvity.class, paper(rows));
        click(a.findViewById(R.id.shezhi));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((CompoundButton) popup.findViewById(R.id.shezhi_yejian)).setChecked(true);
        ((CompoundButton) popup.findViewById(R.id.shezhi_tiaozhuan)).setChecked(false); // shown on until stored
        ((CompoundButton) popup.findViewById(R.id.shezhi_tiaozhuan)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Night mode must darken both the screen's own root and the question page's root to
        // gray_dark.
        int dark = ContextCompat.getColor(app, R.color.gray_dark);
        assertEquals(dark, ((ColorDrawable) a.findViewById(R.id.all).getBackground()).getColor());
        View first = page(a, R.id.read_3_vp_num, "1/" + rows.size());
        assertEquals(dark, ((ColorDrawable) first.findViewById(R.id.all).getBackground()).getColor());
        click(first.findViewById(SLOTS[rows.get(0).getRight().charAt(0) - 'A']));
        // With the jump on, a right answer moves the inner pager to item 1 once the 300 ms have
        // passed on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, inner(a).getCurrentItem());
    }

    @Test
    public void aRotatedScreenKeepsItsQuestionPagesAnswerable() {
        for (String type : new String[]{"选词填空", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            // The screen is recreated right after opening, and a right answer on the rebuilt first
            // page must still be recorded in zuodui_read.
            ReadActvity a = recreate(start(ReadActvity.class, paper(rows)));
            ReadDao q1 = rows.get(0);
            boolean words = type.equals("选词填空");
            View p1 = page(a, words ? R.id.read_1_vp_num : R.id.read_3_vp_num, "1/" + rows.size());
            click(p1.findViewById((words ? WORDS : SLOTS)[q1.getRight().charAt(0) - 'A']));
            assertTrue(type, ids("zuodui_read", "6").contains(q1.getId()));
        }
    }
}
