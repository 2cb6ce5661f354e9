/*
 * Checks the level choice screen. Choosing a level saves it in the "CET" preferences and opens
 * MainActivity with it, and a later start skips the choice and forwards the saved level.
 * Confirming with no choice saves 4, and back must be pressed twice to leave.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.cet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    /**
     * A result of 0 means no level has been saved.
     */
    private static int savedLevel() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CET", Context.MODE_PRIVATE).getInt("cet", 0);
    }

    @Test
    public void chosenLevelIsSavedAndLaterStartsGoStraightToMain() throws Exception {
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertTrue(((TextView) enter.findViewById(R.id.date_tv)).getText().toString().startsWith("题库更新日期："));
        click(enter.findViewById(R.id.cet_six));
        // Choosing six clears the four icon and sets the six icon, so only one level shows as
        // chosen.
        assertNull(((ImageView) enter.findViewById(R.id.cet_four_ig)).getDrawable());
        assertNotNull(((ImageView) enter.findViewById(R.id.cet_six_ig)).getDrawable());
        click(enter.findViewById(R.id.enter_sure_tv));
        assertEquals(6, savedLevel());
        Intent main = shadowOf(enter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(6, main.getIntExtra("CET", 0));
        assertTrue(enter.isFinishing());

        // A second start in the same test sees the saved 6, finishes at once and hands 6 to
        // MainActivity without any click.
        EnterActivity again = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(6, shadowOf(again).getNextStartedActivity().getIntExtra("CET", 0));
    }

    @Test
    public void confirmingWithoutChoiceSavesLevelFour() throws Exception {
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // Confirming with nothing tapped still saves a level: 4.
        click(enter.findViewById(R.id.enter_sure_tv));
        assertEquals(4, savedLevel());
        assertEquals(4, shadowOf(enter).getNextStartedActivity().getIntExtra("CET", 0));
    }

    @Test
    public void backTwiceExits() {
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // The first back press only warns with a toast and keeps the screen open; the second,
        // right after it, finishes the screen.
        enter.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
        enter.onBackPressed();
        assertTrue(enter.isFinishing());
    }
}
