/*
 * Starts the mock exam's writing and translation sections with the hub's extras. It checks the
 * task shown, the countdown, and the rating code and remaining time each exit hands back.
 * fromHub() only creates the activity, and clock() then waits in real time, idling the main
 * looper, until the first tick shows. Each test destroys its controller at the end.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.TranslateDao;
import com.jalvatro.cet.dbdao.WriteDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The mock exam's writing and translation sections, started for result as the exam hub starts them. */
@RunWith(RobolectricTestRunner.class)
public class ZhentiWriteTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    @Before
    public void open() {
        // Opens the database before each test. The OpenDataBase rule has already run by this
        // point, because JUnit applies rules around @Before methods.
        MyDataBase.getSingle().getReadableDatabase();
    }

    /**
     * The hub's bundle: the paper, and the exam clock's minutes and seconds. The section's clock
     * thread starts in onCreate, so the test idles right after it to show each tick in time.
     */
    private static <T extends Activity> ActivityController<T> fromHub(Class<T> cls, int min, int miao) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("cet", 4)
                .putExtra("date", "2016_6").putExtra("paper", "1").putExtra("min", min).putExtra("miao", miao);
        // Only create() runs, and the tests read the views and the clock without resuming the
        // screen.
        return Robolectric.buildActivity(cls, intent).create();
    }

    /** Waits for the section clock's first tick to show. */
    private static String clock(Activity activity) throws InterruptedException {
        TextView clock = activity.findViewById(R.id.jishi_text);
        // Polls up to 100 rounds of 20 ms, about two seconds, until the clock shows text. If no
        // text appears, the empty string is returned and the caller's assert fails.
        for (int i = 0; i < 100 && clock.getText().length() == 0; i++) {
            Thread.sleep(20);
            // The clock runs on another thread, so its text only changes once the main looper runs
            // what that thread posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return clock.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void writingShowsThePapersTaskCountsDownAndHandsBackTheRatingWithTheTimeLeft() throws Exception {
        ActivityController<ZhentiWriteActvity> controller = fromHub(ZhentiWriteActvity.class, 100, 0);
        ZhentiWriteActvity section = controller.get();
        // The same query the screen is expected to show: level 4, date 2016_6, paper 1, first
        // writing row.
        WriteDao task = (WriteDao) MyDataBase.getSingle().search("xiezuo", "4", "2016_6", "1", null).get(0);
        assertEquals(task.getQuestion(), text(section, R.id.write_question));
        // A clock starting at 100:00 shows 99:59 on its first tick.
        assertEquals("99:59", clock(section));

        // This rating button closes the section with code 5 and hands back exactly the time shown,
        // 99 and 59.
        click(section.findViewById(R.id.tv_nomal));
        ShadowActivity shadow = shadowOf(section);
        assertTrue(section.isFinishing());
        assertEquals(5, shadow.getResultCode());
        assertEquals(99, shadow.getResultIntent().getIntExtra("min", -1));
        assertEquals(59, shadow.getResultIntent().getIntExtra("miao", -1));
        controller.destroy();
    }

    @Test
    public void aPaperWithoutAWritingTaskOpensUnderTheClock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhentiWriteActvity.class).putExtra("cet", 4)
                .putExtra("date", "2016_6").putExtra("paper", "3").putExtra("min", 100).putExtra("miao", 0);
        ActivityController<ZhentiWriteActvity> controller = Robolectric.buildActivity(ZhentiWriteActvity.class, intent).create();
        // Paper 3 has no writing row, yet the screen still opens and ticks from 100:00 to 99:59
        // instead of closing.
        assertEquals("99:59", clock(controller.get()));
        controller.destroy();
    }

    @Test
    public void translationHandsBackItsOwnRatingCodesAndBackKeepsTheClock() throws Exception {
        ActivityController<ZhentiFanyiActvity> controller = fromHub(ZhentiFanyiActvity.class, 30, 10);
        ZhentiFanyiActvity section = controller.get();
        TranslateDao task = (TranslateDao) MyDataBase.getSingle().search("fanyi", "4", "2016_6", "1", null).get(0);
        assertEquals("翻译", text(section, R.id.cet_main_tv));
        assertEquals(task.getQuestion(), text(section, R.id.write_question));
        // A clock starting at 30:10 shows 30:09 on its first tick.
        assertEquals("30:09", clock(section));

        // tv_diffcult gives code 9 on translation, while writing's rating above gave 5, so each
        // section uses its own codes.
        click(section.findViewById(R.id.tv_diffcult));
        assertEquals(9, shadowOf(section).getResultCode());
        controller.destroy();

        // A fresh screen for the back path. clock() waits for the first tick so that the
        // handed-back minutes come from a running clock.
        controller = fromHub(ZhentiFanyiActvity.class, 30, 10);
        clock(controller.get());
        click(controller.get().findViewById(R.id.image_back));
        // Back hands back code 1 with the minutes still at 30, since only the seconds have ticked.
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        assertEquals(30, shadowOf(controller.get()).getResultIntent().getIntExtra("min", -1));
        controller.destroy();
    }

    @Test
    public void timeUpClosesTheSectionWithCodeThree() throws Exception {
        // Three seconds on the clock, so the first tick shows 0:02.
        ActivityController<ZhentiWriteActvity> controller = fromHub(ZhentiWriteActvity.class, 0, 3);
        ZhentiWriteActvity section = controller.get();
        assertEquals("0:02", clock(section));
        // Polls up to 150 rounds of 20 ms, about three seconds, which is long enough for 0:02 to
        // reach 0:00.
        for (int i = 0; i < 150 && !section.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0:00", text(section, R.id.jishi_text));
        assertTrue(section.isFinishing());
        assertEquals(3, shadowOf(section).getResultCode());
        // Time-up hands back 0 seconds along with code 3.
        assertEquals(0, shadowOf(section).getResultIntent().getIntExtra("miao", -1));
        controller.destroy();
    }
}
