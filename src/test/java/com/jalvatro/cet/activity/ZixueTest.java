/*
 * Walks the self-study screens in order: the paper list for a level and subject, a paper's section
 * list, and the section screen each row starts. clickRow() clicks a row and returns the Intent it
 * started. The next step builds its activity from that Intent, so each screen is checked against
 * the extras the previous one sent. Counts come from the shipped database opened by the
 * OpenDataBase rule.
 */
package com.jalvatro.cet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Self-study as the listening tab opens it: the papers, a paper's sections, a section's questions. */
@RunWith(RobolectricTestRunner.class)
public class ZixueTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    /** Clicks row position of the screen's list and returns the screen it starts. */
    static Intent clickRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // getView() with a null convertView builds a fresh row, so the click does not depend on
        // the list having been laid out.
        View row = list.getAdapter().getView(position, null, list);
        // Runs the list's item listener, passing the position as both position and id.
        list.performItemClick(row, position, position);
        // Idles the main looper so anything the listener posted runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity() takes the intent off the shadow's queue, so each call sees the
        // next start. It returns null if the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    static String row(Activity screen, int listId, int position, int textId) {
        ListView list = screen.findViewById(listId);
        // Reads one text view from a freshly built row at that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheListeningPapersThenAPapersSectionsAndOpensASection() {
        // Model 1 with level 4 opens the listening paper list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZixueActvity.class).putExtra("cet", 4).putExtra("model", 1);
        ZixueActvity papers = Robolectric.buildActivity(ZixueActvity.class, intent).setup().get();
        assertEquals("听力", text(papers, R.id.tiku_title));
        // Level 4 lists ten listening papers.
        assertEquals(10, ((ListView) papers.findViewById(R.id.listview_tiku)).getAdapter().getCount());

        Intent paper = clickRow(papers, R.id.listview_tiku, 0);
        assertEquals(ZixueSelectActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("2016_6", paper.getStringExtra("date"));
        assertEquals("1", paper.getStringExtra("paper"));

        ZixueSelectActivity sections = Robolectric.buildActivity(ZixueSelectActivity.class, paper).setup().get();
        assertEquals("听力", text(sections, R.id.zixue_title));
        assertEquals(3, ((ListView) sections.findViewById(R.id.listview_zixue_select)).getAdapter().getCount());
        // Row 0 of the listening sections is 短新闻, and row 1 opens 长对话 below.
        assertEquals("短新闻", row(sections, R.id.listview_zixue_select, 0, R.id.tiku_item));

        Intent section = clickRow(sections, R.id.listview_zixue_select, 1);
        assertEquals(ListenActvity.class.getName(), section.getComponent().getClassName());
        assertEquals("长对话", section.getStringExtra("type"));
        assertEquals("2016_6", section.getStringExtra("date"));
        assertEquals("1", section.getStringExtra("paper"));
        assertEquals(4, section.getIntExtra("cet", 0));

        // The expected total is the section's row count in the database, so the first label reads
        // "1/" plus that count.
        int questions = MyDataBase.getSingle().search("tingli", "4", "2016_6", "1", "长对话").size();
        ListenScreens.section();
        ActivityController<ListenActvity> listen = Robolectric.buildActivity(ListenActvity.class, section).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/" + questions, text(listen.get(), R.id.listen_datika_text));
        // Tears the listening screen all the way down before the test ends.
        listen.pause().stop().destroy();
    }

    @Test
    public void readingPaperListsItsThreeSectionsAndOpensTheReadingScreen() {
        // Starts the section list directly with the extras a paper row would send: level 6, model
        // 2, paper 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZixueSelectActivity.class).putExtra("cet", 6).putExtra("model", 2)
                .putExtra("date", "2016_6").putExtra("paper", "2").putExtra("tv_content", "2016年 06月 (第二套)阅读");
        ZixueSelectActivity sections = Robolectric.buildActivity(ZixueSelectActivity.class, intent).setup().get();
        assertEquals(3, ((ListView) sections.findViewById(R.id.listview_zixue_select)).getAdapter().getCount());

        // Row 2, the third reading section, opens ReadActvity with 仔细阅读 and passes paper "2"
        // through.
        Intent section = clickRow(sections, R.id.listview_zixue_select, 2);
        assertEquals(ReadActvity.class.getName(), section.getComponent().getClassName());
        assertEquals("仔细阅读", section.getStringExtra("type"));
        assertEquals("2", section.getStringExtra("paper"));
    }

    @Test
    public void aRotatedPaperListStaysOneListForTheSameLevelAndSubject() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZixueActvity.class).putExtra("cet", 6).putExtra("model", 2);
        ActivityController<ZixueActvity> controller = Robolectric.buildActivity(ZixueActvity.class, intent).setup();
        // recreate() rebuilds the activity, and its fragment manager restores the fragments it
        // held.
        controller.recreate();
        ZixueActvity papers = controller.get();
        // One fragment after recreation means the restored list was reused and no second copy was
        // added beside it.
        assertEquals(1, papers.getSupportFragmentManager().getFragments().size());
        assertEquals("阅读", text(papers, R.id.tiku_title));
        // The rebuilt list still passes level 6 on when a paper is clicked.
        assertEquals(6, clickRow(papers, R.id.listview_tiku, 0).getIntExtra("cet", 0));
    }
}
