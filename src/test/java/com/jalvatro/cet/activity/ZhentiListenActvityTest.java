/*
 * Starts the mock exam's listening section with a date, paper and type taken from ListenScreens
 * and a clock given in minutes and seconds. It then answers, navigates and closes the section the
 * way a user would. Answers are checked in the records that ListenScreens.ids reads back, and
 * closing is checked through the result code and extras handed back to the caller. The controller,
 * pager and optional player service are kept in fields so close() can tear down whatever a test
 * built; tests that recreate the activity must refresh activity and pager.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.activity.ListenScreens.choose;
import static com.jalvatro.cet.activity.ListenScreens.firstNotA;
import static com.jalvatro.cet.activity.ListenScreens.idle;
import static com.jalvatro.cet.activity.ListenScreens.ids;
import static com.jalvatro.cet.activity.ListenScreens.page;
import static com.jalvatro.cet.activity.ListenScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.Clicks;
import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.service.ZhentiListenPlayService;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

/** The mock exam's listening section, as the exam hub starts it for a result. */
@RunWith(RobolectricTestRunner.class)
public class ZhentiListenActvityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private List<ListenDao> rows;
    /**
     * Every test must assign this, since close() uses it without a null check.
     */
    private ActivityController<ZhentiListenActvity> controller;
    private ZhentiListenActvity activity;
    private ViewPager pager;
    /**
     * Built only by the playback test and null otherwise, which close() allows for.
     */
    private ServiceController<ZhentiListenPlayService> service;

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    @Before
    public void open() {
        rows = ListenScreens.section();
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        // Runs the activity through the rest of its lifecycle after each test.
        controller.pause().stop().destroy();
    }

    /**
     * min and miao set where the section's clock starts: 30, 0 shows 29:59 after one tick, and 0,
     * 1 reaches 0:00 after one tick.
     */
    private void start(int min, int miao) {
        Intent intent = new Intent(app, ZhentiListenActvity.class)
                .putExtra("cet", 4).putExtra("date", ListenScreens.DATE).putExtra("paper", ListenScreens.PAPER)
                .putExtra("tv_content", "zhenti").putExtra("type", ListenScreens.TYPE).putExtra("min", min).putExtra("miao", miao);
        controller = Robolectric.buildActivity(ZhentiListenActvity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.listen_viewpager);
        // Idles again so work queued during setup has run before tests read the screen.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        Clicks.click(activity.findViewById(id));
    }

    /** Idles until the section's clock has ticked to the text or the screen has closed. */
    private void waitFor(String clock) throws InterruptedException {
        // Runs at most 30 rounds of 100 ms, about three seconds; it does not fail by itself, so
        // callers assert on the clock or on finishing afterwards.
        for (int i = 0; i < 30 && !clock.equals(text(R.id.listen_jishi_text)) && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void sectionOpensUnderTheClockAndPlaysItsRecording() throws Exception {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of whichever MediaPlayer gets created, here the service's, so its
        // state can be read later.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        start(30, 0);
        waitFor("29:59");
        assertEquals("29:59", text(R.id.listen_jishi_text));
        assertEquals("1/" + rows.size(), text(R.id.listen_datika_text));
        assertEquals(rows.get(0).getListtitle(), text(R.id.question_title));
        assertEquals("收藏", text(R.id.listen_shoucang_text));
        assertEquals("Question " + rows.get(0).getQuestion_num(),
                ((TextView) page(pager, 0).findViewById(R.id.listen_tv_title_ques)).getText().toString());
        // The activity asks for playback through a service intent carrying the first question's
        // audio as url; Robolectric only records that intent, so the test builds the service from
        // it.
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(rows.get(0).getAudio(), play.getStringExtra("url"));
        service = Robolectric.buildService(ZhentiListenPlayService.class, play).create().startCommand(0, 1);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        click(R.id.listen_play_pause);
        controller.pause().resume(); // leaving and coming back keeps the user's pause
        // Intents sent to a running service are only recorded, so each one the click, pause and
        // resume produced is delivered to onStartCommand by hand, in order.
        for (Intent sent; (sent = shadowOf(activity).getNextStartedService()) != null; ) {
            service.get().onStartCommand(sent, 0, 2);
        }
        // The player is still paused: resuming the activity must not send a play request that
        // undoes the user's pause.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
    }

    @Test
    public void aSectionWithNoQuestionsClosesThoughFavouritesAreSaved() {
        MyDataBase.getSingle().add_error("shoucang", "4", rows.get(0).getId());
        Intent intent = new Intent(app, ZhentiListenActvity.class).putExtra("cet", 4).putExtra("date", ListenScreens.DATE)
                .putExtra("paper", "3").putExtra("type", ListenScreens.TYPE);
        controller = Robolectric.buildActivity(ZhentiListenActvity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void answersLandInTheExamRecordsOnly() {
        start(30, 0);
        // Choosing A at this index is a wrong answer, and the index after it is answered right, so
        // the section needs a question after it.
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        choose(page(pager, wrong), "A");
        assertEquals(Arrays.asList(rows.get(wrong).getId()), ids("zuocuo_mokao"));
        // Exam answers stay out of the ordinary zuocuo records.
        assertTrue(ids("zuocuo").isEmpty());
        pager.setCurrentItem(wrong + 1);
        idle();
        choose(page(pager, wrong + 1), rows.get(wrong + 1).getRight());
        assertEquals(Arrays.asList(rows.get(wrong + 1).getId()), ids("zuodui_mokao"));
    }

    @Test
    public void aChangedAnswerScoresAsTheLastPickOnly() {
        start(30, 0);
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        choose(page(pager, wrong), "A");
        // Wrong then right on one question, right then wrong on the next; the score screen must
        // count each by its last pick, giving one right and one wrong rather than two of either.
        choose(page(pager, wrong), rows.get(wrong).getRight());
        pager.setCurrentItem(wrong + 1);
        idle();
        choose(page(pager, wrong + 1), rows.get(wrong + 1).getRight());
        choose(page(pager, wrong + 1), rows.get(wrong + 1).getRight().equals("A") ? "B" : "A");
        Intent intent = new Intent(app, ZhentiOverActvity.class).putExtra("cet", 4).putExtra("date", ListenScreens.DATE)
                .putExtra("paper", ListenScreens.PAPER).putExtra("zhenti", "zhenti");
        ZhentiOverActvity score = Robolectric.buildActivity(ZhentiOverActvity.class, intent).setup().get();
        assertEquals("1道", ((TextView) score.findViewById(R.id.zhenti_wrong_num)).getText().toString());
        assertEquals("1道", ((TextView) score.findViewById(R.id.zhenti_right_num)).getText().toString());
    }

    @Test
    public void aPageWhoseViewIsRebuiltKeepsOneReceiver() throws Exception {
        start(30, 0);
        int before = ListenScreens.receivers("ListenseContentFragment");
        // Rebuilds page 0's view in place; a receiver registered on each view build without being
        // released would raise the count.
        ListenScreens.rebuildView(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0));
        assertEquals(before, ListenScreens.receivers("ListenseContentFragment"));
    }

    @Test
    public void errorReviewUnderAutoAdvanceRemovesOnlyTheQuestionAnsweredRight() {
        for (ListenDao row : rows) {
            MyDataBase.getSingle().add_error("error", "4", row.getId());
        }
        // The error-review switch and the auto-advance setting are stored before the screen is
        // built, so setup reads both.
        app.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE).edit().putBoolean("switch", true).commit();
        app.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE).edit().putBoolean("tiaozhuan", true).commit();
        Intent intent = new Intent(app, ZhentiListenActvity.class).putExtra("cet", 4).putExtra("date", ListenScreens.DATE)
                .putExtra("paper", ListenScreens.PAPER).putExtra("type", ListenScreens.TYPE).putExtra("cuoti", "cuoti");
        controller = Robolectric.buildActivity(ZhentiListenActvity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.listen_viewpager);
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        // A wrong answer keeps every error record and moves on one page: with wrong at 0, the
        // counter goes from 1/N to 2/N.
        choose(page(pager, wrong), "A");
        assertEquals(rows.size(), ids("error").size());
        assertEquals((wrong + 2) + "/" + rows.size(), text(R.id.listen_datika_text));

        // There is no setCurrentItem here: the page is the one auto-advance moved to.
        choose(page(pager, wrong + 1), rows.get(wrong + 1).getRight());
        assertFalse(ids("error").contains(rows.get(wrong + 1).getId()));
        assertEquals(rows.size() - 1, ids("error").size());
        // The right answer removes that record, and the counter's total drops by one while its
        // position stays: with 5 questions and wrong at 0, 2/5 becomes 2/4.
        assertEquals((wrong + 2) + "/" + (rows.size() - 1), text(R.id.listen_datika_text));
    }

    @Test
    public void answerSheetJumpsToTheQuestionPicked() {
        start(30, 0);
        click(R.id.datika);
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = sheet.findViewById(R.id.dakika_listview);
        // The cell datikai_3 of the sheet's first row jumps the pager to index 2, shown as 3/N, so
        // sheet cells count from 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.datikai_3).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/" + rows.size(), text(R.id.listen_datika_text));
    }

    @Test
    public void favouriteIsRecorded() {
        start(30, 0);
        click(R.id.shoucang);
        assertEquals("已收藏", text(R.id.listen_shoucang_text));
        // The favourite is stored under shoucang for the question on screen, the first one.
        assertEquals(Arrays.asList(rows.get(0).getId()), ids("shoucang"));
    }

    @Test
    public void nightModeRepaintsWithoutTogglingTheFirstExplanation() {
        start(30, 0);
        click(R.id.shezhi);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SwitchButton) popup.findViewById(R.id.shezhi_yejian)).setChecked(true);
        // Idles before reading colours, so work the switch triggers has run.
        idle();
        int dark = ContextCompat.getColor(app, R.color.gray_dark);
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.all).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) page(pager, 0).findViewById(R.id.all4).getBackground()).getColor());
        // Repainting must leave the first page's explanation hidden rather than toggling it open.
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.jiexi_hide).getVisibility());
    }

    @Test
    public void backHandsBackTheRemainingTime() throws Exception {
        start(30, 0);
        waitFor("29:59");
        click(R.id.listen_image_back);
        assertTrue(activity.isFinishing());
        // Result code 1 comes from the back button; one tick after 30:00 the clock read 29:59, so
        // 29 whole minutes go back.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(29, shadowOf(activity).getResultIntent().getIntExtra("min", -1));
    }

    @Test
    public void submittingWithEveryQuestionAnsweredReportsTheSectionDone() {
        start(30, 0);
        for (int i = 0; i < rows.size(); i++) {
            pager.setCurrentItem(i);
            idle();
            // Every question is answered right, so the submit button closes the section with
            // result code 11 and its remaining seconds.
            choose(page(pager, i), rows.get(i).getRight());
        }
        click(R.id.jiexi);
        assertTrue(activity.isFinishing());
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("miao"));
    }

    @Test
    public void timeUpClosesTheSectionWithNoTimeLeft() throws Exception {
        start(0, 1);
        // A one-second clock runs out after one tick; time-up closes with code 3 and zero seconds
        // left.
        waitFor("0:00");
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("miao", -1));
    }

    @Test
    public void aRotatedSectionKeepsItsQuestionsAndRecordsTheirAnswers() {
        start(30, 0);
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        // Recreation replaces the activity, so the old activity and pager references point at the
        // destroyed instance and must be fetched again.
        controller.recreate();
        activity = controller.get();
        pager = activity.findViewById(R.id.listen_viewpager);
        idle();
        // An answer on the restored page must still land in zuocuo_mokao.
        choose(shown(pager, wrong), "A");
        assertEquals(Arrays.asList(rows.get(wrong).getId()), ids("zuocuo_mokao"));
    }
}
