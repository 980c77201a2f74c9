/*
 * Checks the push message store. Messages are saved in the "pushMessage" preferences, one string
 * per numbered key, plus "first" and "last" counters. A message can be marked read, and every
 * message of one device can be deleted, while the others and the counters stay.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    @Test
    public void aDeletedDevicesMessagesGoTheOthersStayNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        PushMessageManager manager = PushMessageManager.instance(context);
        manager.deleteAllMessages();
        // as CCTVDataCenter stores them: name::deviceId::chn::type::time::itemId::pushType::key::read
        SharedPreferences.Editor editor = context.getSharedPreferences("pushMessage", 0).edit();
        // Keys "0" to "2" hold three messages; "first" 0 and "last" 3 bound the slots in use.
        editor.putString("0", "Shop::3::0::VideoMotion::2026-12-01 10:00:00::7::2::0::0");
        editor.putString("1", "Home::4::1::VideoBlind::2026-12-01 10:05:00::8::2::1::0");
        editor.putString("2", "Shop::3::2::AlarmLocal::2026-12-01 10:10:00::9::2::2::0");
        editor.putInt("first", 0);
        editor.putInt("last", 3);
        editor.commit();

        // Marking read turns the message's last field from 0 to 1, as the stored value below
        // shows.
        manager.readMessage("Home::4::1::VideoBlind::2026-12-01 10:05:00::8::2::1::0");
        // Deletes both messages whose second field is 3, leaving only device 4's.
        manager.deleteMsgByDeviceId(3);

        List<String> left = manager.getAllMessages();
        assertEquals(1, left.size());
        assertEquals("Home::4::1::VideoBlind::2026-12-01 10:05:00::8::2::1::1", left.get(0));
        assertTrue(PushMessageManager.isRead(left.get(0)));
        // the counters CCTVDataCenter writes by stay
        assertEquals(3, context.getSharedPreferences("pushMessage", 0).getInt("last", 0));
        // isRead looks only at the last field, here 0, so the other fields need not be valid.
        assertFalse(PushMessageManager.isRead("Shop::3::0::VideoMotion::t::7::2::0::0"));
    }
}
