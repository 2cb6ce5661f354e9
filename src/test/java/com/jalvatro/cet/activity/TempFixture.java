package com.jalvatro.cet.activity;

import android.database.sqlite.SQLiteDatabase;

import com.jalvatro.cet.db.MyDataBase;

/** TEMPORARY until the question bank lands on main. */
class TempFixture {
    static void load() {
        SQLiteDatabase db = ReadScreens.db().getWritableDatabase();
        if (ReadScreens.db().search("yuedu", "6", null, null, null).size() > 0) return;
        String[] types = {"选词填空", "信息匹配", "仔细阅读"};
        String letters = "CBDAFGHEJI";
        int id = 1000;
        for (String cet : new String[]{"4", "6"}) {
            for (String t : types) {
                for (int k = 0; k < 10; k++) {
                    id++;
                    int block = t.equals("仔细阅读") ? k / 5 : 0;
                    String right = t.equals("仔细阅读") ? "" + "ABCD".charAt(k % 4) : "" + letters.charAt(k);
                    db.execSQL("INSERT INTO yuedu (id,cet,date,paper,listtitle,html_num,question,question_num,type,parse,an1,an2,an3,an4,an5,an6,an7,an8,an9,an10,an11,an12,an13,an14,an15,right) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{id, cet, "2016_6", "1", "file:///android_asset/p" + cet + (t.hashCode() & 0xff) + block + ".html", "q" + k, "Question " + id, "" + (26 + k), t, "parse" + id,
                                    "w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9", "w10", t.equals("仔细阅读") ? "" : "w11", "", "", "", "", right});
                }
            }
        }
    }
}
