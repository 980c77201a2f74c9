package com.mm.android.direct.gdmssphone;

import com.mm.db.DBHelper;

/**
 * The app as every test starts it (robolectric.properties). Robolectric keeps the singletons from test to test but
 * gives each test a new data folder: the database connection an earlier test left open is closed before the start.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        DBHelper.instance().close();
        super.onCreate();
    }
}
