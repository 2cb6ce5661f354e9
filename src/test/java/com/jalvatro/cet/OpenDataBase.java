/*
 * The after step closes the helper, which also clears MyDataBase.getSingle, so the before step of
 * each test builds a helper for its own application.
 */
package com.jalvatro.cet;

import com.jalvatro.cet.db.MyDataBase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Opens the shipped question bank (MyDataBase) before each test and closes it after: {@code @Rule public final OpenDataBase dataBase = new OpenDataBase();} */
public final class OpenDataBase extends ExternalResource {

    @Override
    protected void before() {
        MyDataBase.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        MyDataBase.getSingle().close();
    }
}
