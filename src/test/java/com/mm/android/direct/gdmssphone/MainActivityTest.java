/*
 * Launches the home screen as a push notification does and checks that it forwards the push to the
 * alarm screen once.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mm.android.direct.alarm.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aPushLaunchIsRoutedToItsModuleWithThePushOnce() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With "type" true, this message and source 10, the home screen starts AlarmActivity right
        // after setup.
        push.putExtra("type", true);
        push.putExtra("msg", "42::1::3::Panel::2026-12-17 10:00:00");
        push.putExtra("source", 10);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, push).setup().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        // The message string reaches the alarm screen unchanged.
        assertEquals("42::1::3::Panel::2026-12-17 10:00:00", next.getStringExtra("msg"));
        // The push is handed on once: a later entry tap does not carry it again.
        assertNull(home.getIntent().getStringExtra("msg"));
    }
}
