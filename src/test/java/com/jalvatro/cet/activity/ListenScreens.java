/*
 * Shared helpers for the listening-screen tests. They load the expected section from the database
 * and register its recordings with ShadowMediaPlayer, find pages and option views by letter, read
 * record tables as id lists, and run the main looper. section() must run before an activity starts
 * playing, and idle() lets posted UI work finish after each step.
 */
package com.jalvatro.cet.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.cet.Clicks;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the listening screens' tests share: the section they open, its pages and the records. */
final class ListenScreens {
    static final String DATE = "2016_6";
    static final String PAPER = "1";
    static final String TYPE = "长对话";

    private ListenScreens() {
    }

    /** The CET-4 section's rows in page order; each recording is given to the player's host. */
    @SuppressWarnings("unchecked")
    static List<ListenDao> section() {
        List<ListenDao> rows = MyDataBase.getSingle().search("tingli", "4", DATE, PAPER, TYPE);
        // Ascending id order is the page order that the tests expect the pager to follow.
        rows.sort((a, b) -> a.getId() - b.getId());
        for (ListenDao row : rows) {
            // MediaInfo(100000, 0) gives each recording a duration of 100000 ms and no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.getAudio()),
                    new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
        return rows;
    }

    /** The index of the first question whose answer is not A, so option A answers it wrong. */
    static int firstNotA(List<ListenDao> rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).getRight().equals("A")) {
                return i;
            }
        }
        // Fails the test when no question can be answered wrong by choosing A.
        throw new AssertionError("every answer is A");
    }

    static View page(ViewPager pager, int i) {
        // Returns the view of the fragment that getItem gives for i. It is null if that fragment
        // has no view.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The page the pager holds at i, which after a rotation is the page the framework kept. */
    static View shown(ViewPager pager, int i) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    static void choose(View page, String letter) {
        // "ABCD".indexOf turns the letter into an index, for example "C" → 2 → listen_c. Any other
        // letter gives -1 and throws.
        int id = new int[]{R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d}["ABCD".indexOf(letter)];
        Clicks.click(page.findViewById(id));
    }

    static TextView option(View page, String letter) {
        // Returns the option's text view, as opposed to the clickable view that choose uses.
        int id = new int[]{R.id.listen_tv_a, R.id.listen_tv_b, R.id.listen_tv_c, R.id.listen_tv_d}["ABCD".indexOf(letter)];
        return page.findViewById(id);
    }

    /** Ids recorded in a record table for CET-4. */
    static List<Integer> ids(String table) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : MyDataBase.getSingle().search_error_save(table, "4")) {
            // Every row must be an ErrorDao or a ShoucangDao. Any other type fails the cast.
            ids.add(row instanceof ErrorDao ? ((ErrorDao) row).getId() : ((ShoucangDao) row).getId());
        }
        return ids;
    }

    /** How many receivers the local broadcast manager holds for action. */
    @SuppressWarnings("unchecked")
    static int receivers(String action) throws ReflectiveOperationException {
        // Reads LocalBroadcastManager's private action map by reflection. An action with no entry
        // counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return records == null ? 0 : records.size();
    }

    /** Destroys f's view and builds it again, as a pager or back stack does, while f lives on. */
    static void rebuildView(Fragment f) {
        // Each commitNow runs at once, so the view is destroyed by the detach and built again by
        // the attach before idle() runs posted work.
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as posted view updates and broadcasts, so
        // assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
