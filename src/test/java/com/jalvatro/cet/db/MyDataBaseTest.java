/*
 * Checks MyDataBase against the shipped question data. It covers how search() filters tingli,
 * yuedu, fanyi and xiezuo rows, and how add_error, search_error_save and delete_error keep
 * per-level record tables. It also covers how record tables join back to question rows of their
 * level. The last test walks every listening and reading row of both levels and asserts the
 * grouping and answer shape the screens index by.
 */
package com.jalvatro.cet.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalvatro.cet.OpenDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.dbdao.TranslateDao;
import com.jalvatro.cet.dbdao.WriteDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseTest {

    @Rule
    public final OpenDataBase dataBase = new OpenDataBase();

    @Test
    public void recordTablesSplitIntoErrorAndShoucangRowsAndIdZeroClearsOneLevel() {
        MyDataBase db = MyDataBase.getSingle();
        // The same id 7 is stored for levels 4 and 6, so the level-4 search must return only one
        // row.
        db.add_error("zuocuo", "4", 7);
        db.add_error("zuocuo", "6", 7);
        db.add_error("zuodui", "4", 8);
        List errors = db.search_error_save("zuocuo", "4");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ErrorDao);
        assertEquals(7, ((ErrorDao) errors.get(0)).getId());
        // search_error_save returns ErrorDao rows for zuocuo but ShoucangDao rows for zuodui.
        assertTrue(db.search_error_save("zuodui", "4").get(0) instanceof ShoucangDao);
        // Id 0 deletes every zuocuo row of level 4, not just a row whose id is 0, while level 6's
        // row stays.
        db.delete_error("zuocuo", "4", 0);
        assertTrue(db.search_error_save("zuocuo", "4").isEmpty());
        assertEquals(1, db.search_error_save("zuocuo", "6").size());
    }

    @Test
    public void searchFiltersByEachArgumentAndNullDoesNot() {
        MyDataBase db = MyDataBase.getSingle();
        // With all four filters null, search() returns every listening row of both levels.
        assertEquals(48, db.search("tingli", null, null, null, null).size());
        List cet4 = db.search("tingli", "4", null, null, null);
        assertEquals(24, cet4.size());
        for (Object row : cet4) {
            assertEquals("4", ((ListenDao) row).getCet());
        }
        // Level 6 with date 2016_6 returns all 24 level-6 rows, and 2016_12 returns none.
        assertEquals(24, db.search("tingli", "6", "2016_6", null, null).size());
        assertTrue(db.search("tingli", "6", "2016_12", null, null).isEmpty());
        List paper2 = db.search("yuedu", "6", null, "2", null);
        // 30 rows make up one paper: ten 选词填空, ten 信息匹配, and two 仔细阅读 passages of five each.
        assertEquals(30, paper2.size());
        assertEquals("2", ((ReadDao) paper2.get(29)).getPaper());
        // 短新闻 exists for level 4 only.
        assertEquals(8, db.search("tingli", "4", null, null, "短新闻").size());
        assertTrue(db.search("tingli", "6", null, null, "短新闻").isEmpty());
        assertEquals(10, db.search("yuedu", "4", "2016_6", "1", "信息匹配").size());
        List fanyi = db.search("fanyi", "4", "2016_6", "1", null);
        assertEquals(1, fanyi.size());
        // The translation's parse is stored as markup that starts with a paragraph tag.
        assertTrue(((TranslateDao) fanyi.get(0)).getExample_parse().startsWith("<p>"));
        List xiezuo = db.search("xiezuo", "6", null, null, null);
        assertEquals(2, xiezuo.size());
        // A writing row may have an empty image: the first level-6 row does and the second does
        // not.
        assertEquals("", ((WriteDao) xiezuo.get(0)).getImage());
        assertTrue(((WriteDao) xiezuo.get(1)).getImage().startsWith("http://res.study-content.example/"));
    }

    @Test
    public void recordTablesJoinTheirLevelsQuestionRows() {
        MyDataBase db = MyDataBase.getSingle();
        db.add_error("error", "4", 101);
        db.add_error("error", "6", 101);
        db.add_error("error", "6", 301);
        db.add_error("shoucang", "4", 102);
        db.add_error("error_read", "6", 3021);
        db.add_error("shoucang_read", "4", 1001);
        // Record tables store only ids, and search() on them returns the matching question rows of
        // the searched level.
        List errors = db.search("error", "4", null, null, null);
        assertEquals(1, errors.size());
        assertEquals(101, ((ListenDao) errors.get(0)).getId());
        assertEquals(301, ((ListenDao) db.search("error", "6", null, null, null).get(0)).getId());
        // Level 6 stored 101 and 301 but gets only 301 back, so an id with no question row at that
        // level is dropped.
        assertEquals(1, db.search("error", "6", null, null, null).size());
        assertEquals(102, ((ListenDao) db.search("shoucang", "4", null, null, null).get(0)).getId());
        assertEquals(3021, ((ReadDao) db.search("error_read", "6", null, null, null).get(0)).getId());
        // error_read at level 4 is empty because its only row was stored for level 6.
        assertTrue(db.search("error_read", "4", null, null, null).isEmpty());
        assertEquals(1001, ((ReadDao) db.search("shoucang_read", "4", null, null, null).get(0)).getId());
        assertTrue(db.search("shoucang_read", "6", null, null, null).isEmpty());
    }

    @Test
    public void shippedPapersHaveTheShapeTheScreensIndexBy() throws Exception {
        for (String cet : new String[]{"4", "6"}) {
            List listen = MyDataBase.getSingle().search("tingli", cet, null, null, null);
            Map<String, String> audioOf = new HashMap<>();
            Set<String> audios = new HashSet<>();
            for (int i = 0; i < listen.size(); i++) {
                ListenDao row = (ListenDao) listen.get(i);
                assertTrue(row.getRight().matches("[A-D]"));
                assertNotNull(row.getParse());
                // A row continuing the previous relate_num group must have the next id and the
                // group's audio.
                if (i > 0 && row.getRelate_num().equals(((ListenDao) listen.get(i - 1)).getRelate_num())) {
                    assertEquals(((ListenDao) listen.get(i - 1)).getId() + 1, row.getId());
                    assertEquals(audioOf.get(row.getRelate_num()), row.getAudio());
                } else {
                    // A new group must bring a relate_num not seen before and an audio no earlier
                    // group used, and at least one more row must follow it. A single-row group at
                    // the very end would throw on i + 1.
                    assertFalse(audioOf.containsKey(row.getRelate_num()));
                    assertTrue(audios.add(row.getAudio()));
                    audioOf.put(row.getRelate_num(), row.getAudio());
                    assertEquals(row.getRelate_num(), ((ListenDao) listen.get(i + 1)).getRelate_num());
                }
            }
            List read = MyDataBase.getSingle().search("yuedu", cet, null, null, null);
            Set<String> pages = new HashSet<>();
            // Walks the reading rows one passage at a time: five rows for 仔细阅读, ten otherwise.
            for (int i = 0; i < read.size(); ) {
                ReadDao first = (ReadDao) read.get(i);
                int size = first.getType().equals("仔细阅读") ? 5 : 10;
                // Each passage's listtitle must be a page no earlier passage used.
                assertTrue(pages.add(first.getListtitle()));
                String page = asset(first.getListtitle());
                for (int j = i; j < i + size; j++) {
                    ReadDao row = (ReadDao) read.get(j);
                    assertEquals(first.getListtitle(), row.getListtitle());
                    assertEquals(first.getType(), row.getType());
                    int options = options(row);
                    // 选词填空 must have 15 options and 仔细阅读 4. 信息匹配 is compared with itself, so any
                    // count passes.
                    assertEquals(first.getType().equals("选词填空") ? 15 : first.getType().equals("仔细阅读") ? 4 : options, options);
                    // The answer must be one capital letter within the option count. With 4
                    // options, 'D' gives 3 < 4 and passes, while 'E' fails.
                    assertTrue(row.getRight().matches("[A-Z]") && row.getRight().charAt(0) - 'A' < options);
                    assertNotNull(row.getParse());
                    if (row.getType().equals("选词填空")) {
                        assertEquals(first.getAn15(), row.getAn15());
                        // Every 选词填空 row's html_num must appear as an element id in the passage
                        // page.
                        assertTrue(page.contains("id=\"" + row.getHtml_num() + "\""));
                    }
                }
                i += size;
            }
            // Each level must have eight distinct passage pages.
            assertEquals(8, pages.size());
        }
    }

    //与 Read_2_ListviewAdapter 一样数 an1..an20 中的非空选项
    private static int options(ReadDao row) throws Exception {
        int total = 0;
        for (int k = 1; k <= 20; k++) {
            // Calls getAn1 through getAn20 by reflection. A missing getter throws, which fails the
            // test.
            Object an = ReadDao.class.getMethod("getAn" + k).invoke(row);
            // Null and empty both count as no option.
            if (an != null && !an.equals("")) {
                total++;
            }
        }
        return total;
    }

    private static String asset(String url) throws Exception {
        // Cuts the asset-URL prefix by length alone, so url must start with it, then opens the
        // rest from the app's assets.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
