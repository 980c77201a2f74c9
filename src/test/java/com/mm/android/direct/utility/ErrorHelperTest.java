/*
 * Checks that ErrorHelper.getError turns error codes into English text, with the Robolectric
 * application as the context for looking up strings. Two codes come from logins that fail through
 * LoginManager; the other two are passed as plain numbers, one known and one that no text exists
 * for.
 */
package com.mm.android.direct.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorHelperTest {

    /**
     * Logs in as admin on port 37777 and returns the SDK's error code. The device id is built from
     * the address, so each address gets its own id.
     */
    private static int loginError(String address, String password) {
        LoginInfo info = new LoginInfo();
        info.deviceId = "errorHelperTest-" + address;
        info.address = address;
        info.port = 37777;
        info.userName = "admin";
        info.password = password;
        LoginHandle h = LoginManager.instance().getLoginHandle(info);
        // A zero handle means the login failed; if it ever succeeds, the test stops here instead
        // of comparing a meaningless code.
        assertEquals(0L, h.handle);
        return h.errorCode;
    }

    @Test
    public void failedLoginsAndUnknownCodesGiveReadableText() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Wrong password", ErrorHelper.getError(loginError("nvr.sim.invalid", "wrong"), c));
        assertEquals("Failed to connect to the device", ErrorHelper.getError(loginError("no.such.invalid", "x"), c));
        assertEquals("Failed to get the configuration", ErrorHelper.getError(20003, c));
        // Any code without its own text falls back to this generic message.
        assertEquals("Unknown error", ErrorHelper.getError(12345, c));
    }
}
