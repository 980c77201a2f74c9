/*
 * Drives DialogActivity through the extras its callers send and checks the outcome of each dialog
 * kind chosen by "type". start binds the intent to DialogActivity and runs it through setup, and
 * enter types a name and taps OK. Each test then reads either the result the activity set or what
 * the database managers hold after the tap.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mm.db.AlarmChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static DialogActivity start(Intent intent) {
        // setClass replaces any component already on the intent, so callers only need to supply
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), DialogActivity.class);
        // setup runs create, start and resume, so the dialog's views exist before enter looks them
        // up.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    private static void enter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.widgets_dialog_input)).setText(text);
        activity.findViewById(R.id.widgets_dialog_ok).performClick();
    }

    /** Type 2, as the alarm output screen sends it (the row's place as channel_id): the name is stored. */
    @Test
    public void alarmOutputRenameIsStored() {
        // Seeds three alarm outputs for device 7; the asserts below show they are named by the
        // prefix plus their position counted from 1.
        AlarmChannelManager.instance().insertAlarmChannelByDev(7, 3, "Alarm out ");
        DialogActivity activity = start(new Intent().putExtra("type", 2).putExtra("deviceId", 7)
                .putExtra("channel_id", 1));
        // channel_id 1 is the second row, so the field starts with that row's current name.
        assertEquals("Alarm out 2",
                ((EditText) activity.findViewById(R.id.widgets_dialog_input)).getText().toString());

        enter(activity, "Garage siren");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only row 1 takes the new name; row 2 keeps its generated one, so the rename goes by the
        // row's place.
        assertEquals("Garage siren", AlarmChannelManager.instance().getAlarmChannelsByDev(7).get(1).getName());
        assertEquals("Alarm out 3", AlarmChannelManager.instance().getAlarmChannelsByDev(7).get(2).getName());
    }

    /** Type 3 hands the e-map name back; type 5 stores the channel in a new favourite group. */
    @Test
    public void emapNameReturnsAndFavouriteGroupStoresTheChannel() {
        DialogActivity emap = start(new Intent().putExtra("type", 3).putExtra("name", "Floor 1"));
        enter(emap, "Floor 2");
        // Type 3 stores nothing here; the typed name only comes back in the result intent under
        // "emapName".
        assertEquals("Floor 2", shadowOf(emap).getResultIntent().getStringExtra("emapName"));

        DialogActivity favourite = start(new Intent().putExtra("type", 5).putExtra("channel_id", 12));
        enter(favourite, "Doors");
        assertEquals(Activity.RESULT_OK, shadowOf(favourite).getResultCode());
        List<Group> groups = GroupManager.instance().getAllGroups();
        // One group after the tap means this dialog created it, holding channel 12 as its only
        // member.
        assertEquals(1, groups.size());
        assertEquals("Doors", groups.get(0).getGroupName());
        assertEquals(Arrays.asList(12), groups.get(0).getChannelIds());
    }
}
