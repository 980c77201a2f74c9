package com.mm.android.direct.gdmssphone;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.DBHelper;

import java.lang.reflect.Field;

/**
 * The app as every test starts it (robolectric.properties). Robolectric keeps the singletons from test to test but
 * gives each test a new data folder and a clock that starts again: what an earlier test left behind goes first, as a
 * new process would have none of it: the open database connection, the device sessions (an earlier test's players may
 * have opened one under a database id this test hands out again) with the SDK's state, and the tap guard's last tap.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        freshProcess();
        super.onCreate();
    }

    static void freshProcess() {
        DBHelper.instance().close();
        LoginManager.instance().logoutAll();
        INetSDK.Cleanup();
        try {
            Field lastTap = UIUtility.class.getDeclaredField("sLastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
