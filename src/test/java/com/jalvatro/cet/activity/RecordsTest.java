/*
 * Drives the error book and favourites screens with records placed through MyDataBase, then reads
 * each screen's list back as one string of type and count pairs. Rows are clicked to check which
 * question screen starts and with which extras. The error book's switch and clear button are
 * exercised to check what they persist and what they remove. Each test runs under the OpenDataBase
 * rule.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static com.jalvatro.cet.activity.ZixueTest.clickRow;
import static com.jalvatro.cet.activity.ZixueTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The error book and favourites as the listening and reading tabs open them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    /**
     * Builds the screen the way its caller does, with cet as the level and model choosing the
     * section; setup() carries it through create, start and resume, so its list is filled before
     * the test reads it.
     */
    private static <T extends Activity> T start(Class<T> cls, int cet, int model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("cet", cet).putExtra("model", model);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** "type count" of each row of the screen's list. */
    private static String rows(Activity screen) {
        StringBuilder rows = new StringBuilder();
        int count = ((android.widget.ListView) screen.findViewById(R.id.listview_zixue_select)).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The first pair has no leading separator, so four rows come out shaped like "a 1, b
            // 2, c 3, d 4", which the tests compare as a whole.
            rows.append(i == 0 ? "" : ", ").append(row(screen, R.id.listview_zixue_select, i, R.id.type_item))
                    .append(' ').append(row(screen, R.id.listview_zixue_select, i, R.id.count_item));
        }
        return rows.toString();
    }

    @Test
    public void errorBookCountsPerTypeOpensListeningInErrorModeKeepsTheSwitchAndClears() {
        MyDataBase db = MyDataBase.getSingle();
        // Four level-4 errors and one level-6 error are added; only the level-4 ones may appear in
        // the book opened with cet 4.
        for (int id : new int[]{101, 105, 106, 109}) {
            db.add_error("error", "4", id);
        }
        db.add_error("error", "6", 301);
        ErrorActvity book = start(ErrorActvity.class, 4, 1);
        assertEquals("听力错题", ((TextView) book.findViewById(R.id.zixue_title)).getText().toString());
        // Row 0 is the sum of the type rows: 1 + 0 + 2 + 1 = 4, and the level-6 record adds
        // nothing to it.
        assertEquals("全部错题 4题, 短新闻 1题, 短对话 0题, 长对话 2题, 短文理解 1题", rows(book));

        // Position 3 counts the summary row, so it lands on the third type; the intent it starts
        // carries that type and the cuoti marker.
        Intent opened = clickRow(book, R.id.listview_zixue_select, 3);
        assertEquals(ListenActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("长对话", opened.getStringExtra("type"));
        assertEquals("cuoti", opened.getStringExtra("cuoti"));
        assertEquals(4, opened.getIntExtra("cet", 0));
        // A type with 0 records starts nothing, so the click yields null and shows a toast
        // instead.
        assertNull(clickRow(book, R.id.listview_zixue_select, 2));
        assertEquals("没有错题！", ShadowToast.getTextOfLatestToast());

        ((SwitchButton) book.findViewById(R.id.switch_button_cuoti)).setChecked(true);
        // The preference is read right after setChecked, without idling, so it must be visible as
        // soon as the switch changes.
        assertTrue(book.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE).getBoolean("switch", false));

        click(book.findViewById(R.id.clear_cuoti));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog's button runs before the counts are
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("全部错题 0题, 短新闻 0题, 短对话 0题, 长对话 0题, 短文理解 0题", rows(book));
        // The clear is scoped to level 4: the level-6 error added at the start survives it.
        assertEquals(1, db.search("error", "6", null, null, null).size());
    }

    @Test
    public void favouritesCountPerTypeAndOpenReadingInFavouritesMode() {
        MyDataBase db = MyDataBase.getSingle();
        for (int id : new int[]{3001, 3011, 3021, 3022}) {
            db.add_error("shoucang_read", "6", id);
        }
        SaveActvity saved = start(SaveActvity.class, 6, 2);
        assertEquals("阅读收藏", ((TextView) saved.findViewById(R.id.zixue_title)).getText().toString());
        // Again the first row is the total: 1 + 1 + 2 = 4 favourites at level 6 under
        // shoucang_read.
        assertEquals("全部收藏 4题, 选词填空 1题, 信息匹配 1题, 仔细阅读 2题", rows(saved));

        Intent opened = clickRow(saved, R.id.listview_zixue_select, 3);
        assertEquals(ReadActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("仔细阅读", opened.getStringExtra("type"));
        assertEquals("shoucang", opened.getStringExtra("shoucang"));
        assertEquals(6, opened.getIntExtra("cet", 0));
    }
}
