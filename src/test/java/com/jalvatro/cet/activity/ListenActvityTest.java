/*
 * Drives ListenActvity under Robolectric through its listening-practice flows: opening a paper
 * section, playing audio through ListenPlayService, answering questions, explanations, night mode,
 * the answer sheet, favourites, the error book, a daily recording and a recreate. Each test brings
 * the activity up with start(), acts through clicks, pager moves and touch events, and then checks
 * views, the intents the activity sent to start services, and the record tables that
 * ListenScreens.ids reads. The rows loaded in open() are the expected content, and row i is
 * expected on pager page i. close() tears down whatever service and activity a test built.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.activity.ListenScreens.choose;
import static com.jalvatro.cet.activity.ListenScreens.firstNotA;
import static com.jalvatro.cet.activity.ListenScreens.idle;
import static com.jalvatro.cet.activity.ListenScreens.ids;
import static com.jalvatro.cet.activity.ListenScreens.option;
import static com.jalvatro.cet.activity.ListenScreens.page;
import static com.jalvatro.cet.activity.ListenScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvatro.cet.Clicks;
import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.service.ListenPlayService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenActvityTest {
    /**
     * The application context, used for intents, shared preferences and colour lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Sorted by id in section(), so that row i matches pager page i in a paper section.
     */
    private List<ListenDao> rows;
    private ActivityController<ListenActvity> controller;
    private ListenActvity activity;
    private ViewPager pager;
    /**
     * Built only by the player test. The other tests leave it null, which is why close() checks
     * it.
     */
    private ServiceController<ListenPlayService> service;

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    @Before
    public void open() {
        // section() also registers each recording with ShadowMediaPlayer as 100000 ms long, so it
        // has to run before any activity asks the service to play.
        rows = ListenScreens.section();
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        // Stays null when a test fails before start(), so there is nothing to tear down then.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** As the self-study paper list starts it. */
    private void startPaperSection() {
        // These extras select CET-4 and the same date, paper and type that section() queries, so
        // the pages line up with rows.
        Intent intent = new Intent(app, ListenActvity.class)
                .putExtra("cet", 4).putExtra("date", ListenScreens.DATE).putExtra("paper", ListenScreens.PAPER)
                .putExtra("type", ListenScreens.TYPE).putExtra("tv_content", "zixue").putExtra("zixue", 1);
        start(intent);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle() that
        // follows runs posted work, such as building the pager's pages.
        controller = Robolectric.buildActivity(ListenActvity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.listen_viewpager);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        Clicks.click(activity.findViewById(id));
    }

    private void preference(String file, String key, boolean value) {
        // commit() writes synchronously, so a switch set here is already in place when the
        // activity starts and reads it.
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    private int color(int id) {
        // Resolves a colour resource to the ARGB int that getCurrentTextColor and
        // ColorDrawable.getColor return.
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void paperSectionOpensOnItsFirstQuestionAndStartsItsRecording() {
        startPaperSection();
        assertEquals(ListenScreens.TYPE, text(R.id.listen_title_tv));
        assertEquals("1/" + rows.size(), text(R.id.listen_datika_text));
        assertEquals("1/" + rows.size(), text(R.id.listen_title_num));
        assertEquals(rows.get(0).getListtitle(), text(R.id.question_title));
        assertEquals("收藏", text(R.id.listen_shoucang_text));
        View first = page(pager, 0);
        assertEquals("Question " + rows.get(0).getQuestion_num(), ((TextView) first.findViewById(R.id.listen_tv_title_ques)).getText().toString());
        assertEquals(rows.get(0).getAn1(), option(first, "A").getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.jiexi_hide).getVisibility());
        // getNextStartedService removes and returns the oldest recorded service intent. Type 1
        // with the first row's audio is the expected play request.
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(ListenPlayService.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("type", 0));
        assertEquals(rows.get(0).getAudio(), play.getStringExtra("url"));
    }

    @Test
    public void playerPlaysPausesSeeksAndReportsProgress() throws Exception {
        // A one-element array lets the create listener lambda hand out the shadow of the player
        // the service builds.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        startPaperSection();
        // Robolectric only records startService calls, so the service is built from the activity's
        // intent and given it as start id 1.
        service = Robolectric.buildService(ListenPlayService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(rows.get(0).getAudio()), player[0].getDataSource());

        click(R.id.listen_play_pause);
        // The click only sends a pause intent. It reaches the player only once the test delivers
        // it to onStartCommand.
        service.get().onStartCommand(shadowOf(activity).getNextStartedService(), 0, 2);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        controller.pause().resume(); // leaving and coming back keeps the user's pause
        // Delivers every intent the pause/resume cycle sent. The player must still be PAUSED after
        // all of them.
        for (Intent sent; (sent = shadowOf(activity).getNextStartedService()) != null; ) {
            service.get().onStartCommand(sent, 0, 2);
        }
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        click(R.id.listen_play_pause);
        service.get().onStartCommand(shadowOf(activity).getNextStartedService(), 0, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A max of 100000 matches the registered duration. Progress 65000 ms is 65 s, which shows
        // as "01:05", and 100000 ms shows as "01:40".
        seekBar.setMax(100000);
        seekBar.setProgress(65000);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly to
        // commit the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        // The check is >= rather than == because the playing shadow player may already have moved
        // past the seek point.
        assertTrue(player[0].getCurrentPositionRaw() >= 65000);

        // The service reports the position once a second; the screen shows it.
        TextView time = activity.findViewById(R.id.listen_time);
        // Polls for up to 30 × 100 ms = 3 s of real time, because the once-a-second report runs on
        // real time. idle() lets each posted update reach the TextView.
        for (int i = 0; i < 30 && !time.getText().toString().startsWith("01:05"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("01:05 / 01:40", time.getText().toString());
        assertEquals(100000, seekBar.getMax());
    }

    @Test
    public void answersAreMarkedAndRecordedOnce() {
        startPaperSection();
        // Picks a question whose answer is not A, so choosing A is a wrong answer.
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        View page = page(pager, wrong);
        choose(page, "A");
        assertEquals(color(R.color.red), option(page, "A").getCurrentTextColor());
        assertEquals(color(R.color.green), option(page, rows.get(wrong).getRight()).getCurrentTextColor());
        int id = rows.get(wrong).getId();
        // A wrong answer goes into zuocuo as the only entry and also into error, but not into
        // zuodui.
        assertEquals(Arrays.asList(id), ids("zuocuo"));
        assertTrue(ids("error").contains(id));
        assertFalse(ids("zuodui").contains(id));

        // Requires a row after the wrong one. If wrong were the last index, rows.get(next) would
        // throw.
        int next = wrong + 1;
        pager.setCurrentItem(next);
        idle();
        choose(page(pager, next), rows.get(next).getRight());
        assertEquals(color(R.color.green), option(page(pager, next), rows.get(next).getRight()).getCurrentTextColor());
        assertEquals(Arrays.asList(rows.get(next).getId()), ids("zuodui"));
        // A right answer on another page leaves zuocuo unchanged.
        assertEquals(Arrays.asList(id), ids("zuocuo"));
    }

    @Test
    public void aWrongAnswerGivenAgainAfterSwipingAwayCountsOnceInTheStatistics() {
        startPaperSection();
        int wrong = firstNotA(rows);
        // Jumps from the wrong page to the last one without smooth scrolling, which lets the pager
        // drop the first page's view, then comes back and answers A a second time on the rebuilt
        // page.
        for (int page : new int[]{wrong, rows.size() - 1, wrong}) {
            pager.setCurrentItem(page, false);
            idle();
            if (page == wrong) {
                choose(page(pager, wrong), "A");
            }
        }
        Intent intent = new Intent(app, StaticsActvity.class).putExtra("cet", 4).putExtra("model", 1);
        StaticsActvity statistics = Robolectric.buildActivity(StaticsActvity.class, intent).setup().get();
        // Statistics for CET-4 in model 1 are expected to count the repeated wrong answer as one.
        assertEquals("1", ((TextView) statistics.findViewById(R.id.dacuo_num)).getText().toString());
    }

    @Test
    public void explanationButtonTogglesOnlyTheCurrentQuestion() {
        startPaperSection();
        // The first click shows page 0's explanation. Page 1's toggle must leave page 0 visible,
        // and the third click, back on page 0, hides it again.
        click(R.id.jiexi);
        View first = page(pager, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.jiexi_hide).getVisibility());
        assertEquals("答案： " + rows.get(0).getRight(), ((TextView) first.findViewById(R.id.daan)).getText().toString());
        pager.setCurrentItem(1);
        idle();
        click(R.id.jiexi);
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.jiexi_hide).getVisibility());
        pager.setCurrentItem(0);
        idle();
        click(R.id.jiexi);
        assertEquals(View.GONE, first.findViewById(R.id.jiexi_hide).getVisibility());
    }

    @Test
    public void explanationButtonTogglesAPageWhoseViewWasRebuilt() {
        startPaperSection();
        // The fragment is taken from the adapter so its view can be rebuilt. The click must then
        // reach the new view, which is why getView() is read again afterwards.
        Fragment first = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        ListenScreens.rebuildView(first);
        click(R.id.jiexi);
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.jiexi_hide).getVisibility());
    }

    @Test
    public void nightModeRepaintsWithoutTogglingTheFirstExplanation() {
        startPaperSection();
        click(R.id.shezhi);
        // The latest popup is the settings popup that the shezhi click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SwitchButton) popup.getContentView().findViewById(R.id.shezhi_yejian)).setChecked(true);
        idle();
        assertEquals(color(R.color.gray_dark), ((ColorDrawable) activity.findViewById(R.id.all).getBackground()).getColor());
        View first = page(pager, 0);
        assertEquals(color(R.color.gray_dark), ((ColorDrawable) first.findViewById(R.id.all4).getBackground()).getColor());
        // Repainting for night mode must leave page 0's explanation hidden, as it was before.
        assertEquals(View.GONE, first.findViewById(R.id.jiexi_hide).getVisibility());
    }

    @Test
    public void answerSheetCountsAndColoursAnswersAndJumps() {
        startPaperSection();
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        choose(page(pager, wrong), "A");
        click(R.id.datika);
        // The datika click opens the answer-sheet popup. After one wrong answer it shows 0 right
        // and 1 wrong.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("0", ((TextView) sheet.findViewById(R.id.dui_num)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.cuo_num)).getText().toString());
        ListView list = sheet.findViewById(R.id.dakika_listview);
        // getView builds the first row outside the list's layout. With six cells per row,
        // cells[wrong] needs wrong below 6.
        View row = list.getAdapter().getView(0, null, list);
        int[] cells = {R.id.datikai_1, R.id.datikai_2, R.id.datikai_3, R.id.datikai_4, R.id.datikai_5, R.id.datikai_6};
        TextView cell = row.findViewById(cells[wrong]);
        assertEquals(color(R.color.red), cell.getCurrentTextColor());
        // The third cell of row 0 is question index 2, so the pager moves to page 2 and the
        // counter shows "3/n".
        row.findViewById(R.id.datikai_3).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/" + rows.size(), text(R.id.listen_datika_text));
        assertEquals(rows.get(2).getListtitle(), text(R.id.question_title));
    }

    @Test
    public void draggingPastTheLastPageOffersReturnOrTheResults() {
        startPaperSection();
        pager.setCurrentItem(rows.size() - 1, false);
        idle();
        // A down event at x=200 followed by moves to 180, 140, 100, 60 and 20 drags leftward, past
        // the last page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        for (int x = 180; x >= 20; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button leads to the answer sheet. No question was answered, so its right
        // count is "0".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("0", ((TextView) sheet.findViewById(R.id.dui_num)).getText().toString());
    }

    @Test
    public void favouriteIsAddedAndRemoved() {
        startPaperSection();
        int id = rows.get(0).getId();
        // The first click stores the current question's id in shoucang and the second removes it,
        // switching the label back and forth.
        click(R.id.shoucang);
        assertEquals("已收藏", text(R.id.listen_shoucang_text));
        assertEquals(Arrays.asList(id), ids("shoucang"));
        click(R.id.shoucang);
        assertEquals("收藏", text(R.id.listen_shoucang_text));
        assertTrue(ids("shoucang").isEmpty());
    }

    @Test
    public void errorBookRemovesTheQuestionAnsweredRightUnderAutoAdvance() {
        for (int i = 0; i < 3; i++) {
            // Seeds the error table with the first three rows, so error-book mode opens with 3
            // pages.
            MyDataBase.getSingle().add_error("error", "4", rows.get(i).getId());
        }
        // Both switches are written before start() so the activity reads them on creation.
        preference("cuoti_button", "switch", true);
        preference("shezhi_button", "tiaozhuan", true);
        start(new Intent(app, ListenActvity.class).putExtra("cet", 4).putExtra("type", "全部错题").putExtra("cuoti", "cuoti"));
        assertEquals("移除", text(R.id.listen_shoucang_text));
        assertEquals("1/3", text(R.id.listen_datika_text));

        // A right answer in this mode removes row 0 from error. The pager stays on index 0, which
        // now holds the next question, and the counter drops from 1/3 to 1/2.
        choose(page(pager, 0), rows.get(0).getRight());
        assertEquals(Arrays.asList(rows.get(1).getId(), rows.get(2).getId()), ids("error"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", text(R.id.listen_datika_text));

        // In error-book mode this button removes the current question. Only row 2 remaining shows
        // that row 1 was the one on screen.
        click(R.id.shoucang);
        assertEquals(Arrays.asList(rows.get(2).getId()), ids("error"));
        assertEquals("1/1", text(R.id.listen_datika_text));
    }

    @Test
    public void favouritesOpenInTheirModeAndRemoveTakesTheQuestionOut() {
        MyDataBase.getSingle().add_error("shoucang", "4", rows.get(0).getId());
        MyDataBase.getSingle().add_error("shoucang", "4", rows.get(1).getId());
        // The "shoucang" extra opens favourites mode with the two seeded rows.
        start(new Intent(app, ListenActvity.class).putExtra("cet", 4).putExtra("type", "全部收藏").putExtra("shoucang", "shoucang"));
        assertEquals("移除", text(R.id.listen_shoucang_text));
        assertEquals("1/2", text(R.id.listen_datika_text));
        click(R.id.shoucang);
        assertEquals(Arrays.asList(rows.get(1).getId()), ids("shoucang"));
        assertEquals("1/1", text(R.id.listen_datika_text));
        // After row 0 is removed, row 1 is what is shown at index 0.
        assertEquals(rows.get(1).getListtitle(), text(R.id.question_title));
    }

    @Test
    public void dailyRecordingHoldsOneRecordingsQuestionsAndBackCloses() {
        // Model 5 gets no date, paper or type. The recording it plays is read from the service
        // intent it sends.
        start(new Intent(app, ListenActvity.class).putExtra("cet", 4).putExtra("model", 5));
        String audio = shadowOf(activity).getNextStartedService().getStringExtra("url");
        int count = 0;
        // Null filters search all CET-4 listening rows. The expected page count is the number of
        // rows sharing the played recording.
        for (Object row : MyDataBase.getSingle().search("tingli", "4", null, null, null)) {
            if (((ListenDao) row).getAudio().equals(audio)) {
                count++;
            }
        }
        assertEquals("1/" + count, text(R.id.listen_datika_text));
        click(R.id.listen_image_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRotatedScreenKeepsItsQuestionsAndRecordsTheirAnswers() {
        startPaperSection();
        int wrong = firstNotA(rows);
        pager.setCurrentItem(wrong);
        idle();
        // recreate() destroys the activity and builds a new one from saved state, so the activity
        // and pager fields must be fetched again.
        controller.recreate();
        activity = controller.get();
        pager = activity.findViewById(R.id.listen_viewpager);
        idle();
        // Uses shown() because the restored fragments are the ones the pager holds, not new ones
        // from getItem.
        assertEquals(rows.get(wrong).getAn1(), option(shown(pager, wrong), "A").getText().toString());
        choose(shown(pager, wrong), "A");
        assertEquals(Arrays.asList(rows.get(wrong).getId()), ids("zuocuo"));
    }
}
