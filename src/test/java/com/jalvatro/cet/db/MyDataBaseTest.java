package com.jalvatro.cet.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseTest {

    @Before
    public void open() {
        MyDataBase.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        MyDataBase.getSingle().close();
    }

    @Test
    public void recordTablesSplitIntoErrorAndShoucangRowsAndIdZeroClearsOneLevel() {
        MyDataBase db = MyDataBase.getSingle();
        db.add_error("zuocuo", "4", 7);
        db.add_error("zuocuo", "6", 7);
        db.add_error("zuodui", "4", 8);
        List errors = db.search_error_save("zuocuo", "4");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ErrorDao);
        assertEquals(7, ((ErrorDao) errors.get(0)).getId());
        assertTrue(db.search_error_save("zuodui", "4").get(0) instanceof ShoucangDao);
        db.delete_error("zuocuo", "4", 0);
        assertTrue(db.search_error_save("zuocuo", "4").isEmpty());
        assertEquals(1, db.search_error_save("zuocuo", "6").size());
    }
}
