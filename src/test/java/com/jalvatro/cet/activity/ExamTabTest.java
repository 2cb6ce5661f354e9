/*
 * Exercises the exam papers tab and the screens a paper leads to, against the local usage-count
 * service and the real question bank. Each test gets a fresh server on a free port, set as the
 * HTTP proxy and removed afterwards, plus an open MyDataBase from OpenDataBase. Counts are fetched
 * off the main thread, so waitFor polls while idling the main looper. row reads a row by building
 * its view straight from the adapter. Robolectric does not run the activities a screen starts, so
 * each next screen is built from the Intent it was sent.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.fragment.ZhentiFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.UsageCountService;

/** The exam tab as MainActivity hosts it, with the usage-count stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class ExamTabTest {
    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Only the usage-count path is served, and the app's requests for it reach this server as
        // the proxy.
        server = StandInServer.start(0, Collections.singletonMap("/EnglishExamWS.asmx", new UsageCountService()));
        StandInServer.useAsProxy(server);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the proxy properties keeps a later test from sending HTTP to this stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
        // results posted from the request threads reach the views.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so its text does not depend on
        // the ListView having laid out its children.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static ListView examTab(BaseActivity host, int cet) {
        ZhentiFragment fragment = new ZhentiFragment(cet);
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    /** Opens row position of the tab, presses button on the paper screen and returns what that started. */
    private static Intent openPaper(BaseActivity host, ListView list, int position, int button) throws InterruptedException {
        // The started Intent is only recorded, so ZhentiActivity is built from it by hand and the
        // button is pressed there.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent paper = shadowOf(host).getNextStartedActivity();
        assertEquals(ZhentiActivity.class.getName(), paper.getComponent().getClassName());
        ZhentiActivity screen = Robolectric.buildActivity(ZhentiActivity.class, paper).setup().get();
        click(screen.findViewById(button));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void paperListShowsEighteenPapersWithTheirCountsFromTheService() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Sends two requests for the 2015_06_02 paper before the list loads; row 10, which is
            // that paper, is then expected to read 2人做过.
            try (InputStream in = new URL("http://api.quizservice.example/EnglishExamWS.asmx/VolUsedCollotion?sExamType=1&sVolID=2015_06_02").openStream()) {
                in.readAllBytes();
            }
        }
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ListView list = examTab(host, 4);
        // The last row showing its count ends the wait; every other row is read after that.
        waitFor(() -> row(list, 17, R.id.people_do).equals("0人做过"));
        assertEquals(18, list.getAdapter().getCount());
        // Row 10 of level 4 is titled by the string resource of the same paper name.
        assertEquals(host.getString(R.string.cet4_2015_06_02), row(list, 10, R.id.zhentititle));
        assertEquals("2人做过", row(list, 10, R.id.people_do));
        assertEquals("2015-07-16", row(list, 10, R.id.date));
    }

    @Test
    public void aCountRequestThatFailsLeavesItsRowBlankAndTheOtherCountsOnTheirPapers() throws Exception {
        UsageCountService counts = new UsageCountService();
        // Swaps the handler: the 2016_12_02 paper gets a 500 with no body, and every other paper
        // goes to the normal counting service.
        server.removeContext("/EnglishExamWS.asmx");
        server.createContext("/EnglishExamWS.asmx", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("sVolID=2016_12_02")) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                counts.handle(exchange);
            }
        });
        // One request sent ahead makes row 10 show 1人做过, while row 1, the failing paper, stays
        // blank.
        new URL("http://api.quizservice.example/EnglishExamWS.asmx/VolUsedCollotion?sExamType=1&sVolID=2015_06_02").openStream().close();
        ListView list = examTab(Robolectric.buildActivity(BaseActivity.class).setup().get(), 4);
        waitFor(() -> row(list, 0, R.id.people_do).equals("0人做过"));
        assertEquals("", row(list, 1, R.id.people_do));
        assertEquals("1人做过", row(list, 10, R.id.people_do));
        assertEquals("0人做过", row(list, 17, R.id.people_do));
    }

    @Test
    public void practisingADecemberPaperRaisesItsCountAndOpensItsSections() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ListView list = examTab(host, 4);
        waitFor(() -> row(list, 0, R.id.people_do).equals("0人做过"));
        // Row 0 of level 4 is a December paper. Its practice button starts the lianxi screen and
        // adds one to that row's count, while row 3 stays at 0.
        Intent lianxi = openPaper(host, list, 0, R.id.zhenti_lianxi_button);
        assertEquals(ZhentiLianxiActivity.class.getName(), lianxi.getComponent().getClassName());
        waitFor(() -> row(list, 0, R.id.people_do).equals("1人做过"));
        assertEquals("0人做过", row(list, 3, R.id.people_do));

        ZhentiLianxiActivity sections = Robolectric.buildActivity(ZhentiLianxiActivity.class, lianxi).setup().get();
        ListView types = sections.findViewById(R.id.listview_zixue_select);
        assertEquals("选词填空", row(types, 0, R.id.tiku_item));
        // Row 0 of the section list is 选词填空 and row 3 opens FanyiActvity. The extras checked below
        // show that the paper's date and the practice label are passed through.
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        Intent fanyi = shadowOf(sections).getNextStartedActivity();
        assertEquals(FanyiActvity.class.getName(), fanyi.getComponent().getClassName());
        assertEquals("2016_12", fanyi.getStringExtra("date"));
        assertEquals("翻译", fanyi.getStringExtra("type"));
        assertEquals("zhentilianxi", fanyi.getStringExtra("tv_content"));
    }

    @Test
    public void beginningAJunePaperRaisesItsCountAndOpensTheHub() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Uses level 6 this time. Row 3 is a June paper whose begin button opens the hub with date
        // 2016_6, and beginning row 0 afterwards raises that row as well.
        ListView list = examTab(host, 6);
        waitFor(() -> row(list, 3, R.id.people_do).equals("0人做过"));
        Intent hub = openPaper(host, list, 3, R.id.zhenti_begin_button);
        assertEquals(ZhentiSlecticActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("2016_6", hub.getStringExtra("date"));
        assertEquals("zhenti", hub.getStringExtra("zhenti"));
        waitFor(() -> row(list, 3, R.id.people_do).equals("1人做过"));
        assertEquals("0人做过", row(list, 0, R.id.people_do));
        openPaper(host, list, 0, R.id.zhenti_begin_button);
        waitFor(() -> row(list, 0, R.id.people_do).equals("1人做过"));
    }

    private static Intent paperIntent(Class<?> screen) {
        // Holds the extras for level 4, paper 1 of June 2016, in real-exam mode, as the paper
        // screens pass them on; a test overrides any of them with putExtra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cet", 4).putExtra("date", "2016_6")
                .putExtra("paper", "1").putExtra("tv_content", "2016年06月英语四级真题第一套").putExtra("zhenti", "zhenti");
    }

    @Test
    public void hubCountsDownTakesSectionResultsAndSubmitsToTheScore() throws Exception {
        ActivityController<ZhentiSlecticActivity> controller = Robolectric.buildActivity(ZhentiSlecticActivity.class, paperIntent(ZhentiSlecticActivity.class)).setup();
        ZhentiSlecticActivity hub = controller.get();
        TextView clock = hub.findViewById(R.id.jishi_text);
        // Waits until the hub's clock reads 119:5x, its first seconds of counting down.
        waitFor(() -> clock.getText().toString().startsWith("119:5"));
        assertEquals("短新闻", ((TextView) hub.findViewById(R.id.tv_01)).getText().toString());

        click(hub.findViewById(R.id.xuanci));
        Intent section = shadowOf(hub).getNextStartedActivity();
        assertEquals(ZhentiReadActvity.class.getName(), section.getComponent().getClassName());
        assertEquals("选词填空", section.getStringExtra("type"));
        // A section result of 100 min 30 s sets the hub's clock, which ticks on from 100:30, and
        // marks the reading section 完成.
        shadowOf(hub).receiveResult(section, 10, new Intent().putExtra("min", 100).putExtra("miao", 30));
        assertEquals("完成", ((TextView) hub.findViewById(R.id.tv_004)).getText().toString());
        waitFor(() -> clock.getText().toString().startsWith("100:2"));
        Thread.sleep(2500); // the section came back within a second: one clock still ticks
        shadowOf(Looper.getMainLooper()).idle();
        // substring(4) keeps the seconds after "100:". Starting from 30, a drop of at most 4
        // seconds is allowed.
        assertTrue(clock.getText().toString(), Integer.parseInt(clock.getText().toString().substring(4)) >= 26);

        click(hub.findViewById(R.id.xiezuo));
        section = shadowOf(hub).getNextStartedActivity();
        assertEquals(ZhentiWriteActvity.class.getName(), section.getComponent().getClassName());
        shadowOf(hub).receiveResult(section, 4, new Intent().putExtra("min", 100).putExtra("miao", 0));
        assertEquals("完成", ((TextView) hub.findViewById(R.id.tv_008)).getText().toString());

        List<ListenDao> listen = (List<ListenDao>) MyDataBase.getSingle().search("tingli", "4", "2016_6", "1", null);
        List<ReadDao> read = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", "4", "2016_6", "1", null);
        // Adds records for the mock paper before submitting: one listening answer and one reading
        // answer right, and one reading answer wrong.
        MyDataBase.getSingle().add_error("zuodui_mokao", "4", listen.get(0).getId());
        MyDataBase.getSingle().add_error("zuodui_read_mokao", "4", read.get(0).getId());
        MyDataBase.getSingle().add_error("zuocuo_read_mokao", "4", read.get(1).getId());

        click(hub.findViewById(R.id.zhenti_jiaojuan));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button is the one that submits, and idling lets the hub start the score
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent over = shadowOf(hub).getNextStartedActivity();
        assertEquals(ZhentiOverActvity.class.getName(), over.getComponent().getClassName());
        assertEquals(85, over.getIntExtra("xiezuo", 0));
        // Destroying the hub ends it before the score screen is built from its Intent.
        controller.destroy();

        ZhentiOverActvity score = Robolectric.buildActivity(ZhentiOverActvity.class, over).setup().get();
        // all is this paper's listening plus reading question count. The expected total adds 2 to
        // it, and the expected score is the integer division 497 * 2 / all plus the writing mark
        // 85 that the hub sent.
        int all = listen.size() + read.size();
        assertEquals("总题数：" + (all + 2) + "道", ((TextView) score.findViewById(R.id.zhenti_num)).getText().toString());
        assertEquals("3道", ((TextView) score.findViewById(R.id.zhenti_right_num)).getText().toString());
        assertEquals("1道", ((TextView) score.findViewById(R.id.zhenti_wrong_num)).getText().toString());
        assertEquals(497 * 2 / all + 85 + " 分", ((TextView) score.findViewById(R.id.zhenti_sorce)).getText().toString());
    }

    @Test
    public void aPaperWithOnlyItsWrittenPartsDoneRightScoresAHundredPercent() {
        // Paper 3, with only translation and writing marks given and nothing recorded for it, is
        // expected to show 100.00 %.
        Intent intent = paperIntent(ZhentiOverActvity.class).putExtra("paper", "3").putExtra("fanyi", 85).putExtra("xiezuo", 70);
        ZhentiOverActvity score = Robolectric.buildActivity(ZhentiOverActvity.class, intent).setup().get();
        assertEquals("100.00 %", ((TextView) score.findViewById(R.id.right_percent)).getText().toString());
    }

    @Test
    public void clearOnThePapersSectionsAsksThenRemovesThatPapersAnswersOnly() {
        MyDataBase db = MyDataBase.getSingle();
        List<ListenDao> listen = (List<ListenDao>) db.search("tingli", "4", "2016_6", "1", "长对话");
        List<ReadDao> read = (List<ReadDao>) db.search("yuedu", "4", "2016_6", "1", "仔细阅读");
        // The id of a paper-2 reading question; it is recorded below to check that clearing
        // touches only paper 1.
        int other = ((ReadDao) db.search("yuedu", "4", "2016_6", "2", null).get(0)).getId();
        db.add_error("zuocuo", "4", listen.get(0).getId());
        db.add_error("zuodui_read", "4", read.get(0).getId());
        db.add_error("zuocuo_read", "4", read.get(1).getId());
        db.add_error("zuodui_read", "4", other);
        ZhentiLianxiActivity sections = Robolectric.buildActivity(ZhentiLianxiActivity.class, paperIntent(ZhentiLianxiActivity.class)).setup().get();
        // Presses positive first, then negative. The size check at the top of the second pass
        // shows that the positive button left the record, so only the negative press clears.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            assertEquals(1, db.search_error_save("zuocuo", "4").size());
            click(sections.findViewById(R.id.zixue_btn_clear));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the paper-1 records are removed; the paper-2 record in zuodui_read remains.
        assertEquals("清楚记录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(db.search_error_save("zuocuo", "4").isEmpty());
        assertTrue(db.search_error_save("zuocuo_read", "4").isEmpty());
        assertEquals(1, db.search_error_save("zuodui_read", "4").size());
        assertEquals(other, ((ShoucangDao) db.search_error_save("zuodui_read", "4").get(0)).getId());
    }

    @Test
    public void reviewOpensThePracticeScreensInZhentiMode() throws Exception {
        ZhentiOverActvity score = Robolectric.buildActivity(ZhentiOverActvity.class, paperIntent(ZhentiOverActvity.class)).setup().get();
        // Review opens the paper's sections screen, where position 0 is 短新闻 listening, started
        // with the zhenti mark and the paper's date.
        click(score.findViewById(R.id.chankandaan));
        Intent review = shadowOf(score).getNextStartedActivity();
        assertEquals(ZhentiChakandaanActivity.class.getName(), review.getComponent().getClassName());

        ZhentiChakandaanActivity sections = Robolectric.buildActivity(ZhentiChakandaanActivity.class, review).setup().get();
        ListView types = sections.findViewById(R.id.listview_zixue_select);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        Intent listen = shadowOf(sections).getNextStartedActivity();
        assertEquals(ListenActvity.class.getName(), listen.getComponent().getClassName());
        assertEquals("短新闻", listen.getStringExtra("type"));
        assertEquals("zhenti", listen.getStringExtra("zhenti"));
        assertEquals("2016_6", listen.getStringExtra("date"));
    }
}
