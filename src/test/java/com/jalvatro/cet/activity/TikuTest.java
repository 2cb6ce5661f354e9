/*
 * Opens the translation and writing bank lists and clicks a paper's row. It then builds the
 * question screen from the intent that row starts and compares what it shows with rows fetched
 * through MyDataBase for the same level, date and paper. The fanwen button leads on to
 * FanwenActivity, whose text is the question's example_parse with its HTML markup rendered away.
 * Picture loading for writing questions is checked against a local HttpServer from StandInServer;
 * servePictures starts it and close stops it, so the field pictures is the only state shared
 * between setup and teardown.
 */
package com.jalvatro.cet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalvatro.cet.Clicks.click;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.TranslateDao;
import com.jalvatro.cet.dbdao.WriteDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PictureService;
import standin.StandInServer;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The translation and writing question banks, the question screens and the model answer. */
@RunWith(RobolectricTestRunner.class)
public class TikuTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    /**
     * Runs after every test; pictures is non-null only when that test called servePictures, since
     * JUnit creates a fresh instance for each test.
     */
    @After
    public void close() {
        if (pictures != null) {
            // Stops the server at once, with no delay, then drops the JVM-wide proxy properties so
            // later tests do not send traffic to a closed server.
            pictures.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Writing questions' pictures are fetched over HTTP from the content host's stand-in, as the start command serves them. */
    private HttpServer pictures;

    private void servePictures() throws Exception {
        // Serves a PictureService under its PATH, and useAsProxy points HTTP traffic at this
        // server, so image URLs naming other hosts still reach it.
        pictures = StandInServer.start(0, Collections.singletonMap(PictureService.PATH, new PictureService()));
        StandInServer.useAsProxy(pictures);
    }

    /** Starts a screen as its caller does, with extras cet and model (and date, paper when given). */
    static Intent intent(Class<?> cls, int cet, int model) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("cet", cet).putExtra("model", model);
    }

    /** Clicks row position of the bank's list and returns the screen it starts. */
    private static Intent clickRow(TikuActvity bank, int position) {
        // Builds a fresh row view from the adapter instead of looking up a laid-out child, so the
        // click does not depend on whether the list has drawn that position; the position also
        // serves as the item id.
        ListView list = bank.findViewById(R.id.listview_tiku);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // The click's listener may post work, so the looper is idled before asking which activity
        // was started; getNextStartedActivity yields null if none was.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bank).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void translationBankListsEighteenPapersAndARowOpensThatPapersQuestion() {
        TikuActvity bank = Robolectric.buildActivity(TikuActvity.class, intent(TikuActvity.class, 4, 1)).setup().get();
        assertEquals("翻译题库", text(bank, R.id.tiku_title));
        // Model 1 gives the translation bank here and model 2 gives the writing bank in the next
        // test; both list 18 papers.
        assertEquals(18, ((ListView) bank.findViewById(R.id.listview_tiku)).getAdapter().getCount());

        // Position 4 maps to date 2016_6, paper 2, while in the writing test position 3 gives the
        // same date with paper 1, so the two tests pin neighbouring rows.
        Intent opened = clickRow(bank, 4);
        assertEquals(FanyiActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2016_6", opened.getStringExtra("date"));
        assertEquals("2", opened.getStringExtra("paper"));

        FanyiActvity question = Robolectric.buildActivity(FanyiActvity.class, opened).setup().get();
        // The screen is expected to show the first row the database returns for the same level,
        // date and paper.
        List<TranslateDao> rows = MyDataBase.getSingle().search("fanyi", "4", "2016_6", "2", null);
        assertEquals("翻译", text(question, R.id.cet_main_tv));
        assertEquals(rows.get(0).getQuestion(), text(question, R.id.write_question));
    }

    @Test
    public void writingBankOpensThatPapersQuestionForTheOtherLevel() {
        TikuActvity bank = Robolectric.buildActivity(TikuActvity.class, intent(TikuActvity.class, 6, 2)).setup().get();
        assertEquals("写作题库", text(bank, R.id.tiku_title));
        assertEquals(18, ((ListView) bank.findViewById(R.id.listview_tiku)).getAdapter().getCount());

        Intent opened = clickRow(bank, 3);
        assertEquals(WriteActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2016_6", opened.getStringExtra("date"));
        assertEquals("1", opened.getStringExtra("paper"));

        WriteActvity question = Robolectric.buildActivity(WriteActvity.class, opened).setup().get();
        List<WriteDao> rows = MyDataBase.getSingle().search("xiezuo", "6", "2016_6", "1", null);
        assertEquals("写作", text(question, R.id.cet_main_tv));
        assertEquals(rows.get(0).getQuestion(), text(question, R.id.write_question));

        click(question.findViewById(R.id.fanwen));
        FanwenActivity answer = Robolectric.buildActivity(FanwenActivity.class, shadowOf(question).getNextStartedActivity()).setup().get();
        assertEquals("写作", text(answer, R.id.cet_main_tv));
        // Html.fromHtml drops the markup, so the comparison is on the plain text the TextView ends
        // up holding.
        assertEquals(Html.fromHtml(rows.get(0).getExample_parse()).toString(), text(answer, R.id.write_fanwen));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writingQuestionWithAPictureShowsItLoadedOverHttp() throws Exception {
        WriteDao withPicture = null;
        for (Object row : MyDataBase.getSingle().search("xiezuo", "4", null, null, null)) {
            String image = ((WriteDao) row).getImage();
            // Keeps the first level-4 writing row whose image names an http URL; if none exists,
            // withPicture stays null and building the intent below throws.
            if (withPicture == null && image != null && image.contains("http")) {
                withPicture = (WriteDao) row;
            }
        }
        // The server must be up before the activity starts, since the screen may begin the load as
        // soon as it is set up.
        servePictures();
        Intent intent = intent(WriteActvity.class, 4, 2).putExtra("date", withPicture.getDate()).putExtra("paper", withPicture.getPaper());
        ImageView image = Robolectric.buildActivity(WriteActvity.class, intent).setup().get().findViewById(R.id.write_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The expected picture is the resource the server reads: the URL's path without its
        // leading slash, resolved relative to PictureService's package, so a path /img/a.png
        // becomes img/a.png.
        Bitmap served = BitmapFactory.decodeStream(PictureService.class.getResourceAsStream(new URL(withPicture.getImage()).getPath().substring(1)));
        // Polls for up to 100 rounds of 50 ms, about five seconds, idling the main looper each
        // time so a result posted to the main thread reaches the view.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
    }

    @Test
    public void dailyQuestionIsOneOfTheLevelsQuestions() throws Exception {
        // Started in case the question picked carries a picture, so any load goes to the local
        // server.
        servePictures();
        // No date or paper extras are given, so the screen chooses a level-4 question itself.
        WriteActvity daily = Robolectric.buildActivity(WriteActvity.class, intent(WriteActvity.class, 4, 2)).setup().get();
        List<String> questions = new ArrayList<>();
        for (Object row : MyDataBase.getSingle().search("xiezuo", "4", null, null, null)) {
            questions.add(((WriteDao) row).getQuestion());
        }
        // Separates an empty bank from the case where the shown question is simply not in it.
        assertFalse(questions.isEmpty());
        assertTrue(questions.contains(text(daily, R.id.write_question)));
    }

    @Test
    public void nightModeFromTheSettingsDarkensTheQuestionScreen() {
        // commit() writes synchronously, so the setting is in place before the screen reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE).edit().putBoolean("yejian", true).commit();
        Intent intent = intent(FanyiActvity.class, 6, 1).putExtra("date", "2016_6").putExtra("paper", "1");
        FanyiActvity question = Robolectric.buildActivity(FanyiActvity.class, intent).setup().get();
        int dark = ContextCompat.getColor(question, R.color.gray_dark);
        assertEquals(dark, ((ColorDrawable) question.findViewById(R.id.all2).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(question, R.color.gray), ((TextView) question.findViewById(R.id.write_question)).getCurrentTextColor());
    }

    @Test
    public void modelAnswerShowsTheQuestionsExampleRenderedFromHtml() {
        Intent intent = intent(FanyiActvity.class, 4, 1).putExtra("date", "2016_6").putExtra("paper", "1");
        FanyiActvity question = Robolectric.buildActivity(FanyiActvity.class, intent).setup().get();
        click(question.findViewById(R.id.fanwen));
        Intent opened = shadowOf(question).getNextStartedActivity();
        assertEquals(FanwenActivity.class.getName(), opened.getComponent().getClassName());

        FanwenActivity answer = Robolectric.buildActivity(FanwenActivity.class, opened).setup().get();
        String html = ((TranslateDao) MyDataBase.getSingle().search("fanyi", "4", "2016_6", "1", null).get(0)).getExample_parse();
        assertEquals("翻译", text(answer, R.id.cet_main_tv));
        assertEquals(Html.fromHtml(html).toString(), text(answer, R.id.write_fanwen));
    }
}
