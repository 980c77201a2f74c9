package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.devicemanager.FromAppStart;
import com.mm.android.direct.gdmssphone.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The remote-config menu as the app opens it: app start, device manager, the first device's popup row "remote". */
public final class RemoteConfigMenu {
    public final TeleConfigListActivity activity;
    private final ListView list;

    private RemoteConfigMenu(TeleConfigListActivity activity) {
        this.activity = activity;
        this.list = activity.getListView();
    }

    public static RemoteConfigMenu open(int deviceId) throws InterruptedException {
        DeviceManagerFragment devices = FromAppStart.openDeviceManager();
        FromAppStart.tapDevice(devices, 0).getContentView().findViewById(R.id.devicemanager_remote).performClick();
        Intent intent = FromAppStart.nextStarted(devices);
        FromAppStart.assertScreen(TeleConfigListActivity.class, intent);
        assertEquals(deviceId, intent.getIntExtra("id", -1));
        RemoteConfigMenu menu = new RemoteConfigMenu(Robolectric.buildActivity(TeleConfigListActivity.class, intent)
                .setup().get());
        // the capability query trims the menu once it answers
        for (int i = 0; i < 300; i++) {
            FromAppStart.idle();
            Thread.sleep(10);
        }
        return menu;
    }

    /** The titles the menu shows: a group's in its bold line, a row's in its plain one. */
    public List<String> rows() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.changel_item_cname);
            TextView leaf = (TextView) row.findViewById(R.id.changel_item_dname);
            names.add((group.getVisibility() == View.VISIBLE ? group : leaf).getText().toString());
        }
        return names;
    }

    /** Taps the row with this title; returns the screen it opens (null if none). */
    public Intent tap(int title) throws InterruptedException {
        press(title);
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            FromAppStart.idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    /** Taps the row with this title. */
    public void press(int title) {
        String name = activity.getString(title);
        int position = rows().indexOf(name);
        assertTrue(name + " in " + rows(), position >= 0);
        shadowOf(list).performItemClick(position);
    }

    /** Opens the group with this title, then taps its row. */
    public Intent tap(int group, int title) throws InterruptedException {
        press(group);
        return tap(title);
    }
}
