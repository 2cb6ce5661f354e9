/*
 * Robolectric tests drive MainActivity, opened with a "CET" extra of 4 or 6, through its tab bar,
 * side menu, weather line, back handling, the entries on its writing, reading and translation
 * pages, and recreation. start() builds the screen and runs the main looper so work posted during
 * creation is done before any assertion. page() taps a tab and finds that tab's fragment among the
 * activity's fragments. tap() clicks a view and takes the Intent it started from the shadow
 * activity. The database singleton is shared across tests, so it is closed after each one.
 */
package com.jalvatro.cet.activity;

import static com.jalvatro.cet.Clicks.click;
import static com.jalvatro.cet.Clicks.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.fragment.MainListenFragment;
import com.jalvatro.cet.fragment.MainWriteFragment;
import com.jalvatro.cet.fragment.MainfanyiFragment;
import com.jalvatro.cet.fragment.MainreadFragment;
import com.jalvatro.cet.fragment.ZhentiFragment;
import com.jalvatro.cet.fragment.SlideFragment;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The database singleton outlives a single test in the same JVM, so it is closed here; the
     * null check covers a test that never opened it.
     */
    @After
    public void closeDatabase() {
        if (MyDataBase.getSingle() != null) MyDataBase.getSingle().close();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are already due, so results posted during
        // creation or by a click are applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start(int cet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CET", cet);
        // setup() drives the activity through create, start, resume and becoming visible before it
        // is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if no
        // such view is under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity main) {
        // The title is read through the decor view so the helper works for any Activity, as with
        // the WebViewActivity checked at the end of writingTabButtonsOpenTheirScreens.
        return text(main.getWindow().getDecorView(), R.id.cet_main_tv);
    }

    /** Taps a tab and returns the view of its page. */
    private static View page(MainActivity main, int tab, Class<? extends Fragment> page) throws Exception {
        click(main.findViewById(tab));
        // getFragments lists the fragments currently added to the manager, and the first instance
        // of the requested class wins. If none is found, the AssertionError names the class that
        // was sought.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(page);
    }

    private static Intent tap(MainActivity main, View page, int id) throws Exception {
        click(page.findViewById(id));
        // Takes the next started Intent from the shadow's queue, or null if the click started
        // nothing, in which case the caller's getComponent() throws.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchPagesAndTitlesForTheLevel() throws Exception {
        // Listen is the pager's item 0, so a fresh screen shows the listening title for the level
        // passed in.
        assertEquals("四级听力", title(start(4)));
        MainActivity main = start(6);
        assertEquals("六级听力", title(main));
        int[] tabs = {R.id.read, R.id.translate, R.id.write, R.id.exam};
        String[] titles = {"六级阅读", "六级翻译", "六级写作", "六级真题"};
        // The tabs map to pager items in order, read to 1 through exam to 4, and each switch must
        // also rewrite the title for level 6.
        for (int i = 0; i < tabs.length; i++) {
            click(main.findViewById(tabs[i]));
            assertEquals(i + 1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(titles[i], title(main));
        }
        // After the last tap, the exam tab's label must be in the selected colour and the listen
        // tab's label back in gray.
        int selected = main.getResources().getColor(android.R.color.holo_blue_dark, null);
        assertEquals(selected, ((TextView) main.findViewById(R.id.exam_text)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.gray, null),
                ((TextView) main.findViewById(R.id.listen_text)).getCurrentTextColor());
    }

    @Test
    public void sideMenuSwitchesTheLevel() throws Exception {
        MainActivity main = start(6);
        // image_user opens the side menu, which shows the current level in slide_tiku.
        click(main.findViewById(R.id.image_user));
        View slide = main.findViewById(R.id.slide_fragment);
        assertTrue(slide.isShown());
        assertEquals("英语六级", text(slide, R.id.slide_tiku));
        assertEquals("", text(slide, R.id.tianshu)); // the exam day in the code, 2017-12-16, is past: no count below zero
        click(slide.findViewById(R.id.select_cet));
        // Confirms the level change through the dialog's continue button, then idles so the change
        // spreads to the menu, the title and the pages.
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_tv).performClick();
        idle();
        assertEquals("英语四级考生", text(slide, R.id.kaosheng));
        assertEquals("四级听力", title(main));
        // The new level is written to the "CET" preferences under "cet"; the default of 0 would
        // show that nothing was stored.
        assertEquals(4, main.getSharedPreferences("CET", Context.MODE_PRIVATE).getInt("cet", 0));
        // The listening page is rebuilt for level 4, so its first entry shows the level-4 label.
        assertEquals("短新闻", text(page(main, R.id.listen, MainListenFragment.class), R.id.tv_01));
    }

    @Test
    public void weatherLineShowsTheDeviceCityAndItsTemperature() throws Exception {
        // Port 0 lets the system pick a free port, and WeatherService answers on its PATH. The
        // finally block later clears http.proxyHost and http.proxyPort together with the two
        // settings set here.
        HttpServer server = StandInServer.start(0, Collections.singletonMap(WeatherService.PATH, new WeatherService()));
        StandInServer.useAsProxy(server);
        System.setProperty(LocationClient.CITY_SETTING, "北京");
        System.setProperty(WeatherService.TEMPERATURE_SETTING, "12℃");
        try {
            View slide = start(4).findViewById(R.id.slide_fragment);
            // Polls up to 200 times with 50 ms sleeps, about 10 s in all, and idles each round so
            // results posted to the main looper are applied. The loop stops as soon as the city
            // reads 北京.
            for (int i = 0; i < 200 && !text(slide, R.id.city).equals("北京"); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("北京", text(slide, R.id.city));
            assertEquals("12℃", text(slide, R.id.temp));
        } finally {
            server.stop(0);
            for (String setting : new String[]{"http.proxyHost", "http.proxyPort", LocationClient.CITY_SETTING,
                    WeatherService.TEMPERATURE_SETTING}) {
                System.clearProperty(setting);
            }
        }
    }

    @Test
    public void aFixWithoutACityLeavesTheWeatherLineAsItIs() throws Exception {
        MainActivity main = start(4);
        // The String constructor of BDLocation is not accessible here, so it is opened by
        // reflection. Each SlideFragment's listener is then handed a location built from a null
        // string.
        Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(String.class);
        fix.setAccessible(true);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SlideFragment) ((SlideFragment) fragment).myListener.onReceiveLocation(fix.newInstance((String) null));
        }
        // The city line keeps its initial 定位中, so a location without a city must not overwrite it.
        assertEquals("定位中", text(main.findViewById(R.id.slide_fragment), R.id.city));
    }

    @Test
    public void backWalksTheGuidePagesThenExitsOnASecondPress() throws Exception {
        MainActivity main = start(4);
        // Each row pairs a tab id with its fragment class. With back history on the page's guide
        // WebView, a back press must call goBack once instead of leaving the screen. History is
        // then cleared so the next press reaches the activity.
        for (Object[] tab : new Object[][]{{R.id.translate, MainfanyiFragment.class}, {R.id.write, MainWriteFragment.class}}) {
            @SuppressWarnings("unchecked")
            WebView guide = page(main, (Integer) tab[0], (Class<? extends Fragment>) tab[1]).findViewById(R.id.webview);
            shadowOf(guide).setCanGoBack(true);
            main.onBackPressed();
            assertEquals(1, shadowOf(guide).getGoBackInvocations());
            shadowOf(guide).setCanGoBack(false);
        }
        // No toast may have been shown yet, because both earlier presses were taken by the guide
        // pages.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first back with no history left only warns with a toast; the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void writingTabButtonsOpenTheirScreens() throws Exception {
        MainActivity main = start(6);
        View write = page(main, R.id.write, MainWriteFragment.class);
        // day_layout opens WriteActvity carrying the level as "cet".
        Intent day = tap(main, write, R.id.day_layout);
        assertEquals(WriteActvity.class.getName(), day.getComponent().getClassName());
        assertEquals(6, day.getIntExtra("cet", 0));
        // zhunbei and miji both open a WebViewActivity whose "url" points into the CET6 writing
        // folder; miji also carries type "miji".
        Intent zhunbei = tap(main, write, R.id.zhunbei);
        assertEquals(WebViewActivity.class.getName(), zhunbei.getComponent().getClassName());
        assertTrue(zhunbei.getStringExtra("url").endsWith("CET6/cet6-Writing/Prepare.html"));
        Intent miji = tap(main, write, R.id.miji);
        assertEquals("miji", miji.getStringExtra("type"));
        assertTrue(miji.getStringExtra("url").endsWith("CET6/cet6-Writing/Cheats.html"));
        // The writing page's bank opens TikuActvity with model 2, while the translation page's
        // bank uses model 1.
        Intent tiku = tap(main, write, R.id.tiku);
        assertEquals(TikuActvity.class.getName(), tiku.getComponent().getClassName());
        assertEquals(2, tiku.getIntExtra("model", 0));
        // Starting each screen from its captured Intent checks that the extras are enough for it
        // to open and stay open.
        for (Intent opened : new Intent[]{day, zhunbei, miji, tiku}) {
            // Resolves the screen class from the component name; asSubclass throws if that class
            // is not an Activity.
            Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            assertFalse(Robolectric.buildActivity(screen, opened).setup().get().isFinishing());
        }
        // The preparation page shows the 写作准备 title and loads the same url it was sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, zhunbei).setup().get();
        assertEquals("写作准备", title(page));
        assertEquals(zhunbei.getStringExtra("url"), ((WebView) page.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void aTapOnTheWritingBanksCountOpensTheBank() throws Exception {
        MainActivity main = start(4);
        View write = page(main, R.id.write, MainWriteFragment.class);
        // touch() from Clicks delivers a touch inside the write page to the tiku_count view, which
        // has to open the bank from a touch.
        touch(write, write.findViewById(R.id.tiku_count));
        Intent tiku = shadowOf(main).getNextStartedActivity();
        assertEquals(TikuActvity.class.getName(), tiku.getComponent().getClassName());
    }

    @Test
    public void readingAndTranslationTabsOpenTheirEntries() throws Exception {
        MainActivity main = start(4);
        View read = page(main, R.id.read, MainreadFragment.class);
        // The expected count comes straight from the database: level-4 选词填空 rows with no date or
        // paper filter, shown as the count followed by 题.
        int xuanciRows = MyDataBase.getSingle().search("yuedu", "4", null, null, "选词填空").size();
        assertEquals(xuanciRows + "题", text(read, R.id.tv_001));
        Intent xuanci = tap(main, read, R.id.xuanci);
        assertEquals(ReadActvity.class.getName(), xuanci.getComponent().getClassName());
        assertEquals("选词填空", xuanci.getStringExtra("type"));
        View fanyi = page(main, R.id.translate, MainfanyiFragment.class);
        Intent tiku = tap(main, fanyi, R.id.tiku);
        assertEquals(TikuActvity.class.getName(), tiku.getComponent().getClassName());
        assertEquals(1, tiku.getIntExtra("model", 0));
    }

    @Test
    public void aRotatedMainScreenKeepsTheLevelOnItsPages() throws Exception {
        // The controller is kept so that recreate() can destroy and rebuild the activity the way a
        // configuration change does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CET", 4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        controller.recreate();
        idle();
        // After one recreation the listening page must still show level-4 content, so the level
        // survives the rebuild.
        assertEquals("短新闻", text(page(controller.get(), R.id.listen, MainListenFragment.class), R.id.tv_01));
        controller.recreate();
        idle();
        ListView papers = page(controller.get(), R.id.exam, ZhentiFragment.class).findViewById(R.id.listview);
        // getView(0, null, ...) builds row 0 straight from the adapter. After a second recreation
        // the first paper must be the level-4 one named by cet4_2016_12_01.
        assertEquals(controller.get().getString(R.string.cet4_2016_12_01),
                text(papers.getAdapter().getView(0, null, papers), R.id.zhentititle));
        // The controller is torn down here because it was not made through start(), and @After
        // only closes the database.
        controller.pause().stop().destroy();
    }
}
