/*
 * Shared helpers open reading screens, let them settle, find their pages and read the bundled bank
 * and its records tables. Every controller start() makes is kept in one static list: recreate()
 * finds a screen there by identity, and closeAll() destroys them all, clears the list and closes
 * the database. settle() waits in real time and then idles the main looper, because the pagers are
 * filled from a Timer. page() walks the fragment tree for a question page whose counter shows the
 * given text.
 */
package com.jalvatro.cet.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.fragment.ReadContentFragment;
import com.jalvatro.cet.fragment.ZhentiReadContentFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Shared steps for the reading screens' tests: the shipped question bank, starting, settling and finding pages. */
class ReadScreens {
    static MyDataBase db() {
        MyDataBase.init(RuntimeEnvironment.getApplication());
        return MyDataBase.getSingle();
    }

    /** One paper's rows of a section, sorted by id as the screens sort them. */
    @SuppressWarnings("unchecked")
    static List<ReadDao> section(String cet, String type) {
        // The first row of the type picks a date and paper, and the second search returns only
        // that paper's rows of the type.
        ReadDao first = ((List<ReadDao>) db().search("yuedu", cet, null, null, type)).get(0);
        List<ReadDao> rows = new ArrayList<>((List<ReadDao>) db().search("yuedu", cet, first.getDate(), first.getPaper(), type));
        Collections.sort(rows, new Comparator<ReadDao>() {
            @Override
            public int compare(ReadDao a, ReadDao b) {
                // Sorts by ascending id.
                return a.getId() - b.getId();
            }
        });
        return rows;
    }

    /**
     * Static, so the list spans tests until closeAll() clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends FragmentActivity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        // Window focus is given after setup, as a shown screen would have it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Recreates a screen start() opened, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    static <T extends FragmentActivity> T recreate(T a) {
        for (ActivityController<?> c : started) {
            // Matches by identity, so only a screen opened through start() can be found; any other
            // throws AssertionError.
            if (c.get() == a) {
                c.recreate();
                settle();
                return (T) c.get();
            }
        }
        throw new AssertionError(a);
    }

    /** Destroys the screens a test started (their receivers go with them) and closes the bank. */
    static void closeAll() {
        for (ActivityController<?> c : started) {
            // Each controller is paused, stopped and destroyed in lifecycle order.
            c.pause().stop().destroy();
        }
        started.clear();
        MyDataBase.getSingle().close();
    }

    /** The screens build their pagers from a 100 ms Timer; wait for it and run the main looper. */
    static void settle() {
        // Four rounds of 60 ms give 240 ms of real time, past the 100 ms Timer, and idling after
        // each round runs whatever it posted.
        for (int i = 0; i < 4; i++) {
            pause(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    static ViewPager outer(FragmentActivity a) {
        return (ViewPager) a.findViewById(R.id.read_viewpager);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The question page whose counter (read_1_vp_num, read_2_vp_num or read_3_vp_num) reads counter. */
    static View page(FragmentActivity a, int counterId, String counter) {
        View found = page(a.getSupportFragmentManager(), counterId, counter);
        if (found == null) throw new AssertionError("no page " + counter);
        return found;
    }

    private static View page(FragmentManager fm, int counterId, String counter) {
        for (Fragment f : fm.getFragments()) {
            View v = f.getView();
            // A page matches only when it holds the counter id, has no child fragments and shows
            // the wanted text. The no-children check skips a passage page, whose view contains its
            // question pages' counters too. Otherwise the search goes down into the child manager.
            if (v != null && v.findViewById(counterId) != null && f.getChildFragmentManager().getFragments().isEmpty()
                    && text(v, counterId).equals(counter)) {
                return v;
            }
            View inChild = page(f.getChildFragmentManager(), counterId, counter);
            if (inChild != null) return inChild;
        }
        return null;
    }

    /** The inner question pager of the passage page shown. */
    static ViewPager inner(FragmentActivity a) {
        ViewPager outer = outer(a);
        // instantiateItem returns the fragment already at the current position; the passage
        // fragment is one of two classes, each with its own pager.
        Object f = outer.getAdapter().instantiateItem(outer, outer.getCurrentItem());
        return f instanceof ReadContentFragment ? ((ReadContentFragment) f).getViewPager() : ((ZhentiReadContentFragment) f).getViewPager();
    }

    /** The drawable id d was loaded from, among the answer marks. */
    static int res(Drawable d) {
        for (int id : new int[]{R.drawable.exam_right, R.drawable.exam_wrong, R.drawable.chushi}) {
            // Drawables loaded from the same resource share a constant state, so comparing states
            // names the source. A null drawable or one from another resource gives 0.
            if (d != null && d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(id).getConstantState()) {
                return id;
            }
        }
        return 0;
    }

    static int image(View root, int id) {
        return res(((ImageView) root.findViewById(id)).getDrawable());
    }

    static int background(View root, int id) {
        return res(root.findViewById(id).getBackground());
    }

    /** The option row of a 信息匹配 answer grid holding letter, rendered by the list's adapter. */
    static View gridCell(View page, char letter, int[] slotIds) {
        ListView lv = (ListView) page.findViewById(R.id.rend_listview);
        // Rows hold four letters, so 'G' gives index 6, row 6/4 = 1 and slot 6%4 = 2.
        int n = letter - 'A';
        View row = lv.getAdapter().getView(n / 4, null, lv);
        return row.findViewById(slotIds[n % 4]);
    }

    @SuppressWarnings("unchecked")
    static List<Integer> ids(String table, String cet) {
        List<Integer> out = new ArrayList<>();
        // Depending on the table, rows come back as ErrorDao or ShoucangDao, and both give their
        // question id.
        for (Object o : db().search_error_save(table, cet)) {
            out.add(o instanceof ErrorDao ? ((ErrorDao) o).getId() : ((ShoucangDao) o).getId());
        }
        return out;
    }

    /** A letter other than right. */
    static char wrong(String right) {
        // Picks 'B' when right starts with 'A' and 'A' otherwise, so only the first letter of
        // right counts.
        return right.charAt(0) == 'A' ? 'B' : 'A';
    }
}
