/*
 * Tests DoorMessageManager's storage without the UI. A message is added from a bean and comes back
 * as an encoded "::" string whose first field is its key. The tests check newest-first listing,
 * parsing back into a bean, read and delete by key, a cap of fifty kept messages, and parsing of
 * null or short strings. Each test starts from a cleared store.
 */
package com.mm.android.direct.door.eventmassage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorMessageManagerTest {
    private Context mContext;
    /**
     * The app's singleton is used, and its stored messages outlive a test; setUp clears them.
     */
    private final DoorMessageManager mManager = DoorMessageManager.instance();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mManager.clearAllMessage(mContext);
    }

    /**
     * Returns the encoded string addMessage builds, which the tests split on "::" to get the key.
     */
    private String add(String type, int deviceId, String time) {
        DoorMessageBean bean = new DoorMessageBean();
        bean.mEventType = type;
        bean.mDeviceId = deviceId;
        bean.mDeviceName = "Gate";
        bean.mDateTime = time;
        bean.mCallID = "77";
        bean.mTarget = "NULL";
        return mManager.addMessage(mContext, bean);
    }

    @Test
    public void newestFirstAndThePushMsgParsesBack() {
        add(DoorMessageBean.EVENT_ALARM, 3, "2026-12-01 10:00:00");
        String call = add(DoorMessageBean.EVENT_CALL, 4, "2026-12-01 11:00:00");

        List<DoorMessageBean> list = mManager.getMassages(mContext);
        assertEquals(2, list.size());
        // The call was added last, so it is listed first.
        assertEquals("call", list.get(0).mEventType);
        assertEquals("alarm", list.get(1).mEventType);
        assertFalse(list.get(0).mIsRead);
        assertEquals(call, list.get(0).mMessage);

        DoorMessageBean bean = mManager.getDoorMessageBean(call);
        assertEquals(4, bean.mDeviceId);
        assertEquals("77", bean.mCallID);
        assertEquals("NULL", bean.mTarget);
        assertEquals("Gate", bean.mDeviceName);
        assertEquals("2026-12-01 11:00:00", bean.mDateTime);
        // The parsed key is field 0 of the encoded string.
        assertEquals(call.split("::")[0], bean.mMessageKey);
    }

    @Test
    public void readDeleteAndForeignKeys() {
        String first = add(DoorMessageBean.EVENT_ALARM, 3, "t1");
        String second = add(DoorMessageBean.EVENT_ALARM, 3, "t2");
        // MainActivity passes field 0 of every push, a CCTV device name too
        mManager.readMessageByKey(mContext, "Front NVR");
        mManager.readMessageByKey(mContext, first.split("::")[0]);
        List<DoorMessageBean> list = mManager.getMassages(mContext);
        assertEquals(2, list.size());
        // Newest first: index 0 is the second message, still unread; index 1 is the first, now
        // read.
        assertFalse(list.get(0).mIsRead);
        assertTrue(list.get(1).mIsRead);

        // Deletes the newer message, leaving only the one timed t1.
        mManager.deleteMessageByKey(mContext, second.split("::")[0]);
        list = mManager.getMassages(mContext);
        assertEquals(1, list.size());
        assertEquals("t1", list.get(0).mDateTime);
    }

    @Test
    public void keepsTheNewestFifty() {
        // 53 adds against a cap of 50 drop t0 to t2, leaving t52 at index 0 and t3 at index 49.
        for (int i = 0; i < 53; i++) {
            add(DoorMessageBean.EVENT_ALARM, 1, "t" + i);
        }
        List<DoorMessageBean> list = mManager.getMassages(mContext);
        assertEquals(50, list.size());
        assertEquals("t52", list.get(0).mDateTime);
        assertEquals("t3", list.get(49).mDateTime);
    }

    @Test
    public void aMissingOrShortMsgStillGivesABean() {
        // Null still yields a bean, with the device id at -1.
        DoorMessageBean none = mManager.getDoorMessageBean(null);
        assertNotNull(none);
        assertEquals(-1, none.mDeviceId);
        // A two-field string fills only the event type; the device id stays -1 and the call id
        // stays null.
        DoorMessageBean shortMsg = mManager.getDoorMessageBean("5::call");
        assertEquals("call", shortMsg.mEventType);
        assertEquals(-1, shortMsg.mDeviceId);
        assertNull(shortMsg.mCallID);
    }
}
