package com.mm.android.direct.remoteconfig.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.RemoteConfigMenu;
import com.mm.buss.SimDevices;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The region grid edited in DetectAreaActivity lands in the motion config the editor saves. */
@RunWith(RobolectricTestRunner.class)
public class MotionRegionTest {
    private final List<Object[]> got = new ArrayList<Object[]>();
    private Device nvr;

    private final GetMotionDetectTask.OnGetMotionDetectResultListener menu = new GetMotionDetectTask.OnGetMotionDetectResultListener() {
        public void OnGetMotionDetectResult(int error, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
            got.add(new Object[] { error, handle, alarmOutCount, info });
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        assertTrue(DeviceManager.instance().addDevice(SimDevices.recorder(0, "admin123")));
        nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    private Object[] fetch() throws InterruptedException {
        MotionDetectManager.instance().getMotionDetectConfig(nvr, 0, menu);
        SimDevices.await(got, 1);
        Object[] answer = got.remove(0);
        assertEquals(0, answer[0]);
        return answer;
    }

    @Test
    public void aCellSetInTheGridIsSavedToTheChannelsMotionConfig() throws InterruptedException {
        // the remote-config menu's motion detection row
        Intent intent = RemoteConfigMenu.open(nvr.getId()).tap(R.string.remote_type_video_detect_motion);
        MotionDetectConfigActivity editor = Robolectric.buildActivity(MotionDetectConfigActivity.class, intent).setup().get();

        editor.findViewById(R.id.region_layout).performClick();
        Intent toGrid = shadowOf(editor).getNextStartedActivity();
        assertNotNull(toGrid);
        DetectAreaActivity grid = Robolectric.buildActivity(DetectAreaActivity.class, toGrid).setup().get();
        View cells = grid.findViewById(R.id.detect_area_view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.5f * cells.getWidth() / 32,
                7.5f * cells.getHeight() / 32, 0);
        cells.dispatchTouchEvent(down);
        grid.findViewById(R.id.title_right_image).performClick();
        shadowOf(editor).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        editor.findViewById(R.id.title_right_image).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((CFG_MOTION_INFO) fetch()[3]).byRegion[7][10]);
    }
}
