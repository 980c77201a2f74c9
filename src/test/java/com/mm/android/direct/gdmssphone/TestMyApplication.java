package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.utility.UIUtility;
import com.mm.db.DBHelper;

import java.lang.reflect.Field;

/**
 * The app as every test starts it (robolectric.properties). Robolectric keeps the singletons from test to test but
 * gives each test a new data folder and a clock that starts again: what an earlier test left behind goes first, as a
 * new process would have none of it: the open database connection, and the tap guard's last tap.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        freshProcess();
        super.onCreate();
    }

    static void freshProcess() {
        DBHelper.instance().close();
        try {
            Field lastTap = UIUtility.class.getDeclaredField("sLastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
