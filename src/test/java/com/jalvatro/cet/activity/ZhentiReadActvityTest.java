/*
 * Drives the mock exam's reading section under Robolectric, started with the bundle hub() builds,
 * and checks the page text, the answer records, the exam clock and the result the screen hands
 * back. Each test gets a section's rows with section(), starts the activity from hub(), and acts
 * through the ReadScreens helpers page(), gridCell(), outer() and inner(). It then reads the
 * record tables back with ids(). Most tests start the clock at 100:30 so that handedBack() can put
 * bounds on the time left.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static com.jalvatro.cet.activity.ReadScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.fragment.ZhentiReadContentFragmentChild2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZhentiReadActvityTest {
    /**
     * Option views for the word-bank pages, indexed by answer letter minus 'A'. For example, 'C'
     * picks index 2, which is R.id.listen_c, and the fifteen entries cover A to O.
     */
    private static final int[] WORDS = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d, R.id.listen_e,
            R.id.listen_f, R.id.listen_g, R.id.listen_h, R.id.listen_i, R.id.listen_j, R.id.listen_k, R.id.listen_l,
            R.id.listen_m, R.id.listen_n, R.id.listen_o};
    /**
     * Option views A to D for the other two section types, indexed the same way. A letter past 'D'
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] SLOTS = {R.id.read_a, R.id.read_b, R.id.read_c, R.id.read_d};

    @After
    public void close() {
        closeAll();
    }

    /** The shared bundle ZhentiSlecticActivity hands a reading section it starts for result. */
    private static Bundle hub(List<ReadDao> rows, int min, int miao) {
        Bundle b = new Bundle();
        // Level, date, paper and type all come from the first row. So rows must not be empty, and
        // its cet must parse as an int, or hub() throws before any screen starts.
        b.putInt("cet", Integer.parseInt(rows.get(0).getCet()));
        b.putString("date", rows.get(0).getDate());
        b.putString("paper", rows.get(0).getPaper());
        // The content key is fixed here and is not taken from rows.
        b.putString("tv_content", "cet4_2016_06_01");
        b.putString("type", rows.get(0).getType());
        // min and miao are the clock's starting minutes and seconds, so passing 100 and 30 starts
        // it at 100:30.
        b.putInt("min", min);
        b.putInt("miao", miao);
        return b;
    }

    /** The result code, and that the time handed back is what was left on the clock started at 100:30. */
    private static int handedBack(ZhentiReadActvity a) {
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // Minutes still at 100 show that no minute rolled over while the test ran.
        assertEquals(100, result.getIntExtra("min", -1));
        int miao = result.getIntExtra("miao", -1);
        // Seconds below 30 prove that at least one tick ran, and seconds above 20 cap the ticks at
        // nine. The actual value goes into the failure message, so a slow run shows how far the
        // clock got.
        assertTrue("" + miao, miao < 30 && miao > 20);
        // The code is returned so each caller asserts its own: 1 for back or for the last-page
        // dialog, 2 for submit.
        return shadowOf(a).getResultCode();
    }

    @Test
    public void eachSectionOpensUnderTheClockAndRecordsAnswersInTheExamTables() {
        // Runs the same flow over all three reading types, choosing the page label id and option
        // views for each type below.
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("4", type);
            ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(rows, 100, 30));
            assertEquals(type, text(a.getWindow().getDecorView(), R.id.read_title_tv));
            // Only the minutes are checked, because the seconds may already have ticked down from
            // 30.
            assertTrue(text(a.getWindow().getDecorView(), R.id.read_jishi_text).startsWith("100:"));
            ReadDao q1 = rows.get(0), q2 = rows.get(1);
            // r1 is q1's right letter. w2 comes from wrong() on q2's answer, and the test asserts
            // it into the error table below, so it must differ from that answer.
            char r1 = q1.getRight().charAt(0), w2 = wrong(q2.getRight());
            // Page labels read "k/size". With 10 rows, the first page is "1/10".
            String n = "/" + rows.size();
            if (type.equals("选词填空")) {
                assertEquals(q1.getAn1(), text(page(a, R.id.read_1_vp_num, "1" + n), R.id.listen_tv_a));
                // q1 gets a wrong letter first and then the right one, so the checks at the end
                // show that the later answer replaces the earlier record.
                click(page(a, R.id.read_1_vp_num, "1" + n).findViewById(WORDS[wrong(q1.getRight()) - 'A'])); // changed to right
                click(page(a, R.id.read_1_vp_num, "1" + n).findViewById(WORDS[r1 - 'A']));
                click(page(a, R.id.read_1_vp_num, "2" + n).findViewById(WORDS[w2 - 'A']));
            } else if (type.equals("信息匹配")) {
                assertEquals(q1.getQuestion(), text(page(a, R.id.read_2_vp_num, "1" + n), R.id.read2_tv_title_ques));
                // Matching pages lay their options out in a grid, so gridCell() finds the view for
                // a letter instead of a direct findViewById.
                click(gridCell(page(a, R.id.read_2_vp_num, "1" + n), wrong(q1.getRight()), SLOTS)); // changed to right
                click(gridCell(page(a, R.id.read_2_vp_num, "1" + n), r1, SLOTS));
                click(gridCell(page(a, R.id.read_2_vp_num, "2" + n), w2, SLOTS));
            } else {
                assertEquals(q1.getQuestion(), text(page(a, R.id.read_3_vp_num, "1" + n), R.id.read_tv_title_ques));
                click(page(a, R.id.read_3_vp_num, "1" + n).findViewById(SLOTS[wrong(q1.getRight()) - 'A'])); // changed to right
                click(page(a, R.id.read_3_vp_num, "1" + n).findViewById(SLOTS[r1 - 'A']));
                click(page(a, R.id.read_3_vp_num, "2" + n).findViewById(SLOTS[w2 - 'A']));
            }
            // Exam answers for level "4" go to the _mokao tables: q1 must end up in zuodui only,
            // and q2 in zuocuo.
            assertTrue(type, ids("zuodui_read_mokao", "4").contains(q1.getId()));
            assertFalse(type, ids("zuocuo_read_mokao", "4").contains(q1.getId()));
            assertTrue(type, ids("zuocuo_read_mokao", "4").contains(q2.getId()));
            // The wrong answer must not also reach zuocuo_read, so exam records stay apart from
            // that table.
            assertFalse(type, ids("zuocuo_read", "4").contains(q2.getId()));
        }
    }

    @Test
    public void aMatchingQuestionWhoseViewIsRebuiltKeepsOneReceiver() throws Exception {
        ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(section("4", "信息匹配"), 100, 30));
        ViewPager pages = outer(a);
        // Gets the passage fragment at the pager's current position through its adapter.
        Fragment passage = (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
        // Counts receivers on "readfragmentchild2" before the rebuild, so the check compares
        // against this run's own baseline.
        int before = ListenScreens.receivers("readfragmentchild2");
        // Rebuilds the view of the passage's first child fragment. An equal count afterwards means
        // the new view did not register a second receiver.
        ListenScreens.rebuildView(passage.getChildFragmentManager().getFragments().get(0));
        assertEquals(before, ListenScreens.receivers("readfragmentchild2"));
    }

    @Test
    public void aMatchingPageOnCarefulReadingRowsCountsTheRowItShows() {
        List<ReadDao> rows = section("4", "仔细阅读");
        // Hosts the fragment in a bare FragmentActivity outside ZhentiReadActvity, so only its
        // constructor arguments decide which row it shows.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new ZhentiReadContentFragmentChild2(0, null, null, null, 1, 2, rows)).commitNow();
        // Expects row 7 and the label "8/size". These are the same row and label the answer sheet
        // reaches at outer page 1, inner page 2, so the fragment indexes careful-reading rows
        // correctly.
        assertEquals(rows.get(7).getQuestion(), text(host.getWindow().getDecorView(), R.id.read2_tv_title_ques));
        assertEquals("8/" + rows.size(), text(host.getWindow().getDecorView(), R.id.read_2_vp_num));
    }

    @Test
    public void aPaperWithoutTheSectionOrModelFiveWithoutAPaperCloses() {
        // Starts from a valid bundle and swaps in paper "3", for which the section is expected to
        // have no rows.
        Bundle empty = hub(section("4", "仔细阅读"), 100, 30);
        empty.putString("paper", "3");
        assertTrue(start(ZhentiReadActvity.class, empty).isFinishing());
        // A bundle holding only model 5 and no paper must also finish at once.
        Bundle model5 = new Bundle();
        model5.putInt("model", 5);
        assertTrue(start(ZhentiReadActvity.class, model5).isFinishing());
    }

    @Test
    public void answerSheetJumpsToTheQuestionPicked() {
        List<ReadDao> rows = section("4", "仔细阅读");
        ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        // The answer sheet opens as a popup window, which the test reads back as the latest popup
        // from the application's shadow.
        click(a.findViewById(R.id.datika));
        ListView cells = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dakika_listview);
        // getView() builds a fresh row, and clicking its cell runs that cell's listener just as a
        // tap on screen would.
        click(cells.getAdapter().getView(1, null, cells).findViewById(R.id.datikai_2)); // question 8
        // Question 8 lies on outer page 1, inner page 2, and the label shows it as "8/size".
        assertEquals(1, outer(a).getCurrentItem());
        assertEquals(2, inner(a).getCurrentItem());
        assertEquals("8/" + rows.size(), text(a.getWindow().getDecorView(), R.id.read_text_datika));
    }

    @Test
    public void autoAdvanceMovesOnHalfASecondLaterWithoutHoldingTheScreen() {
        // Turns auto-advance on in preferences before the screen starts, so the screen sees it
        // from the first answer.
        RuntimeEnvironment.getApplication().getSharedPreferences("shezhi_button", 0).edit().putBoolean("tiaozhuan", true).commit();
        List<ReadDao> rows = section("4", "仔细阅读");
        ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        click(page(a, R.id.read_3_vp_num, "1/" + rows.size()).findViewById(SLOTS[rows.get(0).getRight().charAt(0) - 'A']));
        // Answering does not move the page at once.
        assertEquals(0, inner(a).getCurrentItem());
        // Exactly 500 ms of main-looper time runs the delayed move to the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, inner(a).getCurrentItem());
        // An answer followed at once by 返回: the posted move must not run on the destroyed page.
        List<ReadDao> words = section("4", "选词填空");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhentiReadActvity.class).putExtras(hub(words, 100, 30));
        // Built with its own controller so this screen can be paused, stopped and destroyed
        // explicitly.
        ActivityController<ZhentiReadActvity> left = Robolectric.buildActivity(ZhentiReadActvity.class, intent).setup();
        settle();
        click(page(left.get(), R.id.read_1_vp_num, "1/" + words.size()).findViewById(WORDS[words.get(0).getRight().charAt(0) - 'A']));
        click(left.get().findViewById(R.id.listen_image_back));
        // Destroys the screen before the 500 ms pass, so the later idle runs the pending move
        // against a dead screen. This half has no assertion and passes as long as that run throws
        // nothing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void backSubmitAndTimeUpHandTheRemainingTimeBackToTheHub() {
        List<ReadDao> rows = section("4", "仔细阅读");
        ZhentiReadActvity back = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        back.onBackPressed();
        assertEquals(1, handedBack(back));
        ZhentiReadActvity submit = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        // Clicking jiexi submits the section and hands back code 2.
        click(submit.findViewById(R.id.jiexi));
        assertEquals(2, handedBack(submit));
        // With one second left, the clock runs out during start(), so the screen is already
        // finishing with code 3. handedBack() is not used here because its 100-minute check would
        // not hold.
        ZhentiReadActvity timeUp = start(ZhentiReadActvity.class, hub(rows, 0, 1));
        assertTrue(timeUp.isFinishing());
        assertEquals(3, shadowOf(timeUp).getResultCode());
    }

    @Test
    public void leavingStopsTheClock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhentiReadActvity.class).putExtras(hub(section("4", "仔细阅读"), 100, 30));
        ActivityController<ZhentiReadActvity> controller = Robolectric.buildActivity(ZhentiReadActvity.class, intent).setup();
        settle();
        // Leaves through back before the teardown, as a user would.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        settle();
        // Reads the clock after teardown and again 1.5 seconds later. Since the clock ticks each
        // second, unchanged text shows that it stopped.
        String left = text(controller.get().getWindow().getDecorView(), R.id.read_jishi_text);
        pause(1500);
        settle();
        assertEquals(left, text(controller.get().getWindow().getDecorView(), R.id.read_jishi_text));
    }

    @Test
    public void lastPageDialogReturnHandsBackTheRemainingTime() {
        List<ReadDao> rows = section("4", "仔细阅读");
        ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        ViewPager pages = outer(a);
        // Jumps straight to the last passage without animation, then to its inner item 4, the
        // fifth question of a careful-reading passage.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        settle();
        inner(a).setCurrentItem(4);
        settle();
        pages.beginFakeDrag();
        // A negative drag swipes past the last page, which should raise the closing dialog instead
        // of moving the pager.
        pages.fakeDragBy(-40);
        pages.endFakeDrag();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button leaves the section with code 1, the same code as back.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, handedBack(a));
    }

    @Test
    public void favouriteIsTheQuestionShownAndRemovingItRemovesThatQuestion() {
        List<ReadDao> rows = section("4", "仔细阅读");
        ZhentiReadActvity a = start(ZhentiReadActvity.class, hub(rows, 100, 30));
        // Outer page 1, inner page 2 shows row 7, the row the favourite must record.
        outer(a).setCurrentItem(1);
        settle();
        inner(a).setCurrentItem(2);
        settle();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("readfragment").putExtra("webviewfinish", true));
        settle();
        click(a.findViewById(R.id.shoucang));
        // The stored id is row 7's, so the favourite follows the question on screen and not the
        // passage's first question.
        assertEquals(rows.get(7).getId(), (int) ids("shoucang_read", "4").get(0));
        // A second click toggles the favourite off: the label returns to "收藏" and the table
        // empties.
        click(a.findViewById(R.id.shoucang));
        assertEquals("收藏", text(a.getWindow().getDecorView(), R.id.read_text_shoucang));
        assertTrue(ids("shoucang_read", "4").isEmpty());
    }

    @Test
    public void aRotatedSectionKeepsItsQuestionPagesAnswerable() {
        for (String type : new String[]{"选词填空", "仔细阅读"}) {
            List<ReadDao> rows = section("4", type);
            // recreate() rebuilds the activity, and the pages found afterwards must still record
            // answers.
            ZhentiReadActvity a = recreate(start(ZhentiReadActvity.class, hub(rows, 100, 30)));
            ReadDao q1 = rows.get(0);
            boolean words = type.equals("选词填空");
            View p1 = page(a, words ? R.id.read_1_vp_num : R.id.read_3_vp_num, "1/" + rows.size());
            // Answers q1 correctly, so its id must reach zuodui_read_mokao through the rebuilt
            // pages.
            click(p1.findViewById((words ? WORDS : SLOTS)[q1.getRight().charAt(0) - 'A']));
            assertTrue(type, ids("zuodui_read_mokao", "4").contains(q1.getId()));
        }
    }
}
