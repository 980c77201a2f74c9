/*
 * Checks that leaving the app from the home screen and from the CCTV screen logs out, stops SDK
 * work and reaches System.exit(0). A SecurityManager whose checkExit throws ExitCalled turns the
 * exit call into an exception the test can catch. backAndConfirm installs it only around the
 * confirming click and removes it in finally, and the @After hook removes it again after every
 * test. The test reuses one stored device for both screens, opening a fresh login session and
 * device search on each pass before pressing back.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** Exit after the question, from the home screen and from the CCTV module, up to the System.exit call. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExitTest {

    /** Stops System.exit where it is called (the test JVM must go on); everything else is allowed. */
    private static final class ExitCalled extends SecurityException {
        /**
         * The status handed to System.exit, carried up to backAndConfirm.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /**
     * Every permission check passes, so installing this manager changes nothing but the exit
     * check.
     */
    @SuppressWarnings("removal")
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing instead of returning keeps the test JVM running; the exception comes back
            // out of the click, possibly wrapped.
            throw new ExitCalled(status);
        }
    };

    @After
    @SuppressWarnings("removal")
    public void allowExit() {
        // Resets the manager after each test, however it ended.
        System.setSecurityManager(null);
    }

    /**
     * Drops every search result; the test only needs the search handle to check it was stopped.
     */
    private static final CB_fSearchDevicesCB IGNORE = new CB_fSearchDevicesCB() {
        @Override
        public void invoke(DEVICE_NET_INFO_EX info) {
        }
    };

    /** Back, then the exit question confirmed: the exit call is reached (and stopped) with status 0. */
    @SuppressWarnings("removal")
    public static void backAndConfirm(Activity screen) {
        // The back key must be reported as handled by the screen itself.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        // Back alone must not finish the screen; it only asks the exit question.
        assertFalse("the question is asked first", screen.isFinishing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.common_msg_exit_app), shadowMessage(question));
        // Installed only now, so the setup and the question above run with normal exit handling.
        System.setSecurityManager(NO_EXIT);
        int status = -1;
        try {
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        } catch (Throwable t) {
            // Walks the cause chain because the framework's click or looper code may wrap the
            // thrown exception; a throwable with no ExitCalled anywhere in its chain is a real
            // failure and is rethrown.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof ExitCalled) {
                    status = ((ExitCalled) c).status;
                }
            }
            if (status == -1) {
                throw new AssertionError(t);
            }
        } finally {
            System.setSecurityManager(null);
        }
        // The -1 sentinel stays if no exit was attempted, so this also asserts that the click
        // reached System.exit.
        assertEquals(0, status);
        assertTrue(screen.isFinishing());
    }

    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void exitFromHomeAndFromCctvLogsOutAndCleansUpTheSdkFirst() {
        Device nvr = new Device();
        nvr.setDeviceName("NVR");
        nvr.setIp("nvr.sim.invalid");
        nvr.setPort("37777");
        nvr.setUserName("admin");
        nvr.setPassWord("admin123");
        nvr.setDeviceType(0);
        nvr.setChannelCount(4);
        DeviceManager.instance().addDevice(nvr);
        // Reloads the stored device to get its database id, which the login count below is keyed
        // on.
        nvr = DeviceManager.instance().getDeviceBySN("nvr.sim.invalid");

        for (int module = 0; module < 2; module++) {
            // The screens' sessions and a device search running, as the app leaves them in use.
            LoginHandle session = LoginModule.instance().getLoginHandle(nvr);
            // A non-zero handle shows the login succeeded before the exit.
            assertTrue(session.handle != 0);
            long search = INetSDK.StartSearchDevices(IGNORE);

            Activity screen;
            if (module == 0) {
                screen = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                        .getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication()
                                .getPackageName())).setup().get();
            } else {
                // The CCTV pass starts from the intent the home screen sends, which also leaves a
                // home activity behind that must finish too.
                screen = Robolectric.buildActivity(CCTVMainActivity.class,
                        CCTVMainActivityTest.cctvIntentFromHome()).setup().get();
            }
            backAndConfirm(screen);

            assertEquals(0, LoginManager.instance().getUserCount(String.valueOf(nvr.getId())));
            // Logout of the old handle now fails, showing the exit already logged it out; a failed
            // stop of the search likewise shows the SDK was cleaned up.
            assertFalse("logged out", INetSDK.Logout(session.handle));
            assertFalse("the SDK was cleaned up", INetSDK.StopSearchDevices(search));
            if (module == 1) {
                assertTrue("the home screen behind goes too",
                        MyApplication.getInstance().getMainActivity().isFinishing());
            }
        }
    }
}
