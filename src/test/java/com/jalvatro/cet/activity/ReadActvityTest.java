package com.jalvatro.cet.activity;

import static com.jalvatro.cet.activity.ReadScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.dbdao.ReadDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadActvityTest {
    private static final int[] WORDS = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d, R.id.listen_e,
            R.id.listen_f, R.id.listen_g, R.id.listen_h, R.id.listen_i, R.id.listen_j, R.id.listen_k, R.id.listen_l,
            R.id.listen_m, R.id.listen_n, R.id.listen_o};
    private static final int[] WORD_MARKS = {R.id.listen_image_a, R.id.listen_image_b, R.id.listen_image_c,
            R.id.listen_image_d, R.id.listen_image_e, R.id.listen_image_f, R.id.listen_image_g, R.id.listen_image_h,
            R.id.listen_image_i, R.id.listen_image_j, R.id.listen_image_k, R.id.listen_image_l, R.id.listen_image_m,
            R.id.listen_image_n, R.id.listen_image_o};
    private static final int[] SLOTS = {R.id.read_a, R.id.read_b, R.id.read_c, R.id.read_d};
    private static final int[] SLOT_MARKS = {R.id.read_image_a, R.id.read_image_b, R.id.read_image_c, R.id.read_image_d};
    private static final int[] SLOT_TEXTS = {R.id.read_tv_a, R.id.read_tv_b, R.id.read_tv_c, R.id.read_tv_d};

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void bank() {
        TempFixture.load();
    }

    @After
    public void close() {
        closeAll();
    }

    /** The extras ZhentiLianxiActivity sends when one section of a paper is picked. */
    private static Bundle paper(List<ReadDao> rows) {
        Bundle b = new Bundle();
        b.putInt("cet", Integer.parseInt(rows.get(0).getCet()));
        b.putString("date", rows.get(0).getDate());
        b.putString("paper", rows.get(0).getPaper());
        b.putString("type", rows.get(0).getType());
        b.putString("tv_content", "zhentilianxi");
        return b;
    }

    /** The extras ErrorActvity / SaveActvity send for one row of their lists. */
    private static Bundle book(String mode, String cet, String type) {
        Bundle b = new Bundle();
        b.putInt("cet", Integer.parseInt(cet));
        b.putString("type", type);
        b.putString(mode, mode);
        return b;
    }

    @Test
    public void eachReadingSectionOfAPaperOpensWithItsPassageAndFirstQuestion() {
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            ReadDao first = rows.get(0);
            ReadActvity a = start(ReadActvity.class, paper(rows));
            assertEquals(type, text(a.getWindow().getDecorView(), R.id.read_title_tv));
            assertEquals(rows.size() / (type.equals("仔细阅读") ? 5 : 10), outer(a).getAdapter().getCount());
            assertEquals("1/" + rows.size(), text(a.getWindow().getDecorView(), R.id.read_text_datika));
            WebView web = (WebView) a.findViewById(R.id.read_content_webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(first.getListtitle()));
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.diceng).getVisibility());
            if (type.equals("选词填空")) {
                assertEquals(first.getListtitle() + "#" + first.getHtml_num(), shadowOf(web).getLastLoadedUrl());
                View p = page(a, R.id.read_1_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion_num(), text(p, R.id.read_1_qustion_num));
                assertEquals(first.getAn1(), text(p, R.id.listen_tv_a));
                assertEquals(first.getAn15(), text(p, R.id.listen_tv_o));
            } else if (type.equals("信息匹配")) {
                View p = page(a, R.id.read_2_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion(), text(p, R.id.read2_tv_title_ques));
                assertEquals("A", ((TextView) gridCell(p, 'A', SLOT_TEXTS)).getText().toString());
            } else {
                View p = page(a, R.id.read_3_vp_num, "1/" + rows.size());
                assertEquals(first.getQuestion(), text(p, R.id.read_tv_title_ques));
                assertEquals(first.getAn1(), text(p, R.id.read_tv_a));
                assertEquals(first.getAn4(), text(p, R.id.read_tv_d));
            }
        }
    }

    @Test
    public void rightAndWrongAnswersShowTheirMarksAndLandInTheRecords() {
        for (String type : new String[]{"选词填空", "信息匹配", "仔细阅读"}) {
            List<ReadDao> rows = section("6", type);
            ReadActvity a = start(ReadActvity.class, paper(rows));
            ReadDao q1 = rows.get(0), q2 = rows.get(1);
            int r1 = q1.getRight().charAt(0) - 'A', r2 = q2.getRight().charAt(0) - 'A', w2 = wrong(q2.getRight()) - 'A';
            String n = "/" + rows.size();
            if (type.equals("选词填空")) {
                View p1 = page(a, R.id.read_1_vp_num, "1" + n), p2 = page(a, R.id.read_1_vp_num, "2" + n);
                click(p1.findViewById(WORDS[r1]));
                click(p2.findViewById(WORDS[w2]));
                assertEquals(R.drawable.exam_right, image(p1, WORD_MARKS[r1]));
                assertEquals(R.drawable.exam_wrong, image(p2, WORD_MARKS[w2]));
                assertEquals(R.drawable.exam_right, image(p2, WORD_MARKS[r2]));
            } else if (type.equals("信息匹配")) {
                click(gridCell(page(a, R.id.read_2_vp_num, "1" + n), (char) ('A' + r1), SLOTS));
                click(gridCell(page(a, R.id.read_2_vp_num, "2" + n), (char) ('A' + w2), SLOTS));
                assertEquals(R.drawable.exam_right, res(gridCell(page(a, R.id.read_2_vp_num, "1" + n), (char) ('A' + r1), SLOT_MARKS).getBackground()));
                View p2 = page(a, R.id.read_2_vp_num, "2" + n);
                assertEquals(R.drawable.exam_wrong, res(gridCell(p2, (char) ('A' + w2), SLOT_MARKS).getBackground()));
                assertEquals(R.drawable.exam_right, res(gridCell(p2, (char) ('A' + r2), SLOT_MARKS).getBackground()));
            } else {
                View p1 = page(a, R.id.read_3_vp_num, "1" + n), p2 = page(a, R.id.read_3_vp_num, "2" + n);
                click(p1.findViewById(SLOTS[r1]));
                click(p2.findViewById(SLOTS[w2]));
                assertEquals(R.drawable.exam_right, image(p1, SLOT_MARKS[r1]));
                assertEquals(ContextCompat.getColor(app, R.color.green), ((TextView) p1.findViewById(SLOT_TEXTS[r1])).getCurrentTextColor());
                assertEquals(R.drawable.exam_wrong, image(p2, SLOT_MARKS[w2]));
                assertEquals(ContextCompat.getColor(app, R.color.red), ((TextView) p2.findViewById(SLOT_TEXTS[w2])).getCurrentTextColor());
                assertEquals(R.drawable.exam_right, image(p2, SLOT_MARKS[r2]));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(type, ids("zuodui_read", "6").contains(q1.getId()));
            assertTrue(type, ids("zuocuo_read", "6").contains(q2.getId()));
            assertTrue(type, ids("error_read", "6").contains(q2.getId()));
            assertFalse(type, ids("zuocuo_read", "6").contains(q1.getId()) || ids("error_read", "6").contains(q1.getId()));
            assertFalse(type, ids("zuocuo_read_mokao", "6").contains(q2.getId()));
        }
    }
}
