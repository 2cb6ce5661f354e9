/*
 * Serves the question bank and the per-level answer records from one shared SQLiteOpenHelper. init
 * must run before getSingle, and the first open builds the database from the bundled script.
 * search resolves a question or record table to a question table and a row class, filters on the
 * arguments that are not null, and turns the rows into beans through read. The record methods add,
 * list and delete (id, cet) pairs, but only in tables that records accepts.
 */
package com.jalvatro.cet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.dbdao.TranslateDao;
import com.jalvatro.cet.dbdao.WriteDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The question bank on the device's SQLite. The schema and data come from assets/cet.sql
 * (one statement a line), run when the database is first created.
 */
public class MyDataBase extends SQLiteOpenHelper {
    private static final String NAME = "cet.db";
    /**
     * Maps each question table to the class that each of its rows becomes in read.
     */
    private static final Map<String, Class<?>> QUESTIONS = new HashMap<>();
    /**
     * Maps each record table to the question table its ids point into; search accepts only these
     * four as record tables.
     */
    private static final Map<String, String> RECORDED = new HashMap<>();
    private static final List<String> ERRORS = Arrays.asList("error", "error_read", "zuocuo", "zuocuo_read", "zuocuo_mokao", "zuocuo_read_mokao");
    private static final List<String> SAVES = Arrays.asList("shoucang", "shoucang_read", "zuodui", "zuodui_read", "zuodui_mokao", "zuodui_read_mokao");
    private static MyDataBase single;
    private final Context context;

    static {
        QUESTIONS.put("tingli", ListenDao.class);
        QUESTIONS.put("yuedu", ReadDao.class);
        QUESTIONS.put("fanyi", TranslateDao.class);
        QUESTIONS.put("xiezuo", WriteDao.class);
        RECORDED.put("error", "tingli");
        RECORDED.put("shoucang", "tingli");
        RECORDED.put("error_read", "yuedu");
        RECORDED.put("shoucang_read", "yuedu");
    }

    private MyDataBase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    public static void init(Context context) {
        // Keeps the application context, never an activity's. A different application context,
        // such as a new Application instance brings, gets a new helper.
        if (single == null || single.context != context.getApplicationContext()) {
            single = new MyDataBase(context.getApplicationContext());
        }
    }

    public static MyDataBase getSingle() {
        return single;
    }

    @Override
    public synchronized void close() {
        super.close();
        // After this, getSingle returns null until init runs again.
        single = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on the first getReadableDatabase or getWritableDatabase call when cet.db does not
        // exist yet.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cet.sql"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // execSQL takes a single statement, hence one statement per line. Blank lines and
                // lines that start with "--" are skipped.
                if (!line.trim().isEmpty() && !line.startsWith("--")) {
                    db.execSQL(line);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable script makes that first open call throw instead of returning
            // a database.
            throw new IllegalStateException("assets/cet.sql", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //查询题目: tingli, yuedu (read), fanyi, xiezuo; error, shoucang (听力), error_read, shoucang_read (阅读); null 不过滤
    public List search(String table, String cet, String date, String paper, String type) {
        // For example, "error_read" resolves to "yuedu", "read" also resolves to "yuedu", and
        // "xiezuo" stays "xiezuo". A name found in neither map, such as "zuocuo", finds no class
        // and throws below.
        String questions = RECORDED.containsKey(table) ? RECORDED.get(table) : "read".equals(table) ? "yuedu" : table;
        Class<?> dao = QUESTIONS.get(questions);
        if (dao == null) {
            throw new IllegalArgumentException(table);
        }
        // Starting with an always-true term lets every filter be appended as " AND ...". For
        // example, search("yuedu", "4", null, null, "仔细阅读") gives "1 = 1 AND cet = ? AND type = ?"
        // with the args 4 and 仔细阅读.
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        String[] columns = {"cet", "date", "paper", "type"};
        String[] values = {cet, date, paper, type};
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                where.append(" AND ").append(columns[i]).append(" = ?");
                args.add(values[i]);
            }
        }
        // The table name joined into this subquery is always a RECORDED key, because table names
        // cannot be bound as ? arguments.
        if (RECORDED.containsKey(table)) {
            where.append(" AND id IN (SELECT id FROM ").append(table).append(" WHERE cet = ?)");
            args.add(cet);
        }
        return read(getReadableDatabase().query(questions, null, where.toString(), args.toArray(new String[0]), null, null, "rowid"), dao);
    }

    //查询记录表: ErrorDao 或 ShoucangDao
    public List search_error_save(String table, String cet) {
        Cursor cursor = getReadableDatabase().query(records(table), null, "cet = ?", new String[]{cet}, null, null, "id");
        return read(cursor, ERRORS.contains(table) ? ErrorDao.class : ShoucangDao.class);
    }

    public void add_error(String table, String cet, int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("cet", cet);
        getWritableDatabase().insert(records(table), null, values);
    }

    //id 为 0 时清空该级别的记录
    public void delete_error(String table, String cet, int id) {
        if (id == 0) {
            // For example, delete_error("zuocuo", "4", 0) empties every level-4 row of zuocuo,
            // while an id of 12 removes only the row with that id and level.
            getWritableDatabase().delete(records(table), "cet = ?", new String[]{cet});
        } else {
            getWritableDatabase().delete(records(table), "cet = ? AND id = ?", new String[]{cet, Integer.toString(id)});
        }
    }

    private static String records(String table) {
        // Only the twelve names in ERRORS and SAVES pass; any other name throws before it can
        // reach SQL.
        if (!ERRORS.contains(table) && !SAVES.contains(table)) {
            throw new IllegalArgumentException(table);
        }
        return table;
    }

    //每列交给同名的 setter
    private static List read(Cursor cursor, Class<?> dao) {
        List<Object> result = new ArrayList<>();
        try {
            Map<String, Method> setters = new HashMap<>();
            for (Method method : dao.getMethods()) {
                if (method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
                    // The key is the setter name after "set", lowercased, so setCet and setId give
                    // "cet" and "id". These keys are matched against the lowercased column names.
                    setters.put(method.getName().substring(3).toLowerCase(), method);
                }
            }
            while (cursor.moveToNext()) {
                Object row = dao.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Method setter = setters.get(cursor.getColumnName(i).toLowerCase());
                    if (setter != null) {
                        // An int parameter gets getInt; any other parameter gets the column as a
                        // String. Columns with no matching setter are left out, and each row class
                        // needs a public no-argument constructor.
                        setter.invoke(row, setter.getParameterTypes()[0] == int.class ? (Object) cursor.getInt(i) : cursor.getString(i));
                    }
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed here even when reflection fails, so callers never have to close
            // it.
            cursor.close();
        }
        return result;
    }
}
