/*
 * Seeds zuodui and zuocuo records through MyDataBase, opens the statistics screen for level 4 with
 * model 1, and checks its counts and percentages against the number of level-4 tingli rows. It
 * then clears through the dialog and checks that only level-4 records were removed.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

/** Statistics as the listening tab opens it: right, wrong and not yet done, and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class StaticsTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    private static String text(StaticsActvity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRightWrongAndRemainingCountsAndClearsThem() {
        MyDataBase db = MyDataBase.getSingle();
        // The weizuo figures are derived from this total, so the test holds for any size of the
        // level-4 bank above zero.
        int total = db.search("tingli", "4", null, null, null).size();
        db.add_error("zuodui", "4", 101);
        db.add_error("zuodui", "4", 102);
        db.add_error("zuocuo", "4", 103);
        // The level-6 record must be left out of every level-4 figure and must survive the clear.
        db.add_error("zuocuo", "6", 301);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticsActvity.class).putExtra("cet", 4).putExtra("model", 1);
        StaticsActvity screen = Robolectric.buildActivity(StaticsActvity.class, intent).setup().get();

        // The format gives two decimals and no grouping: with a total of 80, dadui is 200/80 =
        // 2.50% and weizuo is 77*100/80 = 96.25%.
        DecimalFormat percent = new DecimalFormat("######0.00");
        assertEquals("听力统计", text(screen, R.id.tongji_title));
        assertEquals("2", text(screen, R.id.dadui_num));
        assertEquals("1", text(screen, R.id.dacuo_num));
        assertEquals(String.valueOf(total - 3), text(screen, R.id.weizuo_num));
        assertEquals(percent.format(200.0 / total) + "%", text(screen, R.id.dadui_percent));
        assertEquals(percent.format((total - 3) * 100.0 / total) + "%", text(screen, R.id.weizuo_percent));

        click(screen.findViewById(R.id.tongji_clear));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that clears, as the zeroed counts below
        // confirm.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(screen, R.id.dadui_num));
        assertEquals("0", text(screen, R.id.dacuo_num));
        // After clearing, every level-4 question counts toward weizuo again.
        assertEquals(String.valueOf(total), text(screen, R.id.weizuo_num));
        assertEquals(1, db.search_error_save("zuocuo", "6").size());
    }
}
