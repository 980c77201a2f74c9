/*
 * Drives TalkModule's start and stop for a recorder. It checks the login count that LoginManager
 * keeps under the device id "7" and the sample-audio switch of TalkServer. The class is the
 * module's callback; each result is turned into a string and queued in results, and next polls
 * that queue while draining the main looper. A second start while a talk is running is refused
 * with -1 and an error code, and it leaves the login count at 1.
 */
package com.mm.buss.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkModuleTest implements TalkModule.TalkCallBack {
    /**
     * FIFO of formatted results; next removes from the front, so results are matched in the order
     * they arrived.
     */
    private final List<String> results = new ArrayList<String>();

    public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam out) {
        // Format is start, result, window index, device id and out.errorCode; for example, "start
        // 0 3 7 0" is a started talk in window 3 of device 7.
        results.add("start " + result + " " + index + " " + deviceId + " " + out.errorCode);
    }

    public void onStopTalkResult(int result) {
        results.add("stop " + result);
    }

    /** The next result, once the module's worker has posted it to the UI thread. */
    private String next() throws InterruptedException {
        // Waits about 10 s at most; if nothing arrives, remove(0) throws IndexOutOfBoundsException
        // and the test fails.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    @After
    public void shutDown() {
        LoginModule.instance().logOutAll();
        INetSDK.Cleanup();
    }

    @Test
    public void talkStartsHoldingTheLoginStopsReleasingItAndASecondTalkIsRefused() throws Exception {
        LoginModule.instance().init(RuntimeEnvironment.getApplication());
        Device recorder = new Device();
        recorder.setId(7);
        recorder.setDeviceType(3);
        recorder.setIp("nvr.sim.invalid");
        recorder.setPort("37777");
        recorder.setUserName("admin");
        recorder.setPassWord("admin123");
        TalkModule.instance().setCallback(this);
        // As the live view starts a talk from the selected window
        IN_StartTalkParam start = new IN_StartTalkParam();
        start.mIndex = 3;
        start.mLoginDevice = recorder;

        TalkModule.instance().startTalk(start);
        assertEquals("start 0 3 7 0", next());
        // While it runs, the talk holds one login for device 7.
        assertEquals(1, LoginManager.instance().getUserCount("7"));
        // The door screen's send-sound button mutes and restores the microphone of the talk
        assertEquals(1, TalkServer.instance().stopSampleAudio());
        assertEquals(1, TalkServer.instance().startSampleAudio());
        TalkModule.instance().startTalk(start);
        // The int 0x80000045 is concatenated as Java prints it, a negative decimal, matching how
        // out.errorCode is formatted in the callback.
        assertEquals("start -1 3 7 " + 0x80000045, next());
        assertEquals(1, LoginManager.instance().getUserCount("7"));

        TalkModule.instance().stopTalk(new IN_StopTalkParam());
        assertEquals("stop 0", next());
        // Stopping releases the login, dropping the count to 0.
        assertEquals(0, LoginManager.instance().getUserCount("7"));
        assertEquals(0, TalkServer.instance().startSampleAudio());
    }
}
