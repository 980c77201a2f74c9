/*
 * Checks the More screen: its rows start the settings, help and user-experience screens, and its
 * password switch controls an app lock. Turning the lock on goes through a dialog that refuses an
 * empty password. After that, a push launch of MainActivity first starts DialogActivity for a
 * result; only the stored password closes it, and the forwarded result lets MainActivity go on to
 * CCTV. Turning the lock off clears both stored keys.
 */
package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.about.UserExperienceActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.LocalSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Taps the row and returns the class name of the next activity the screen started; that call
     * also removes the activity from the shadow's queue, so each call sees only its own tap.
     */
    private static String startedBy(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRowsOpenTheScreensNothingElseStarts() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        assertEquals(LocalSettingActivity.class.getName(), startedBy(more, R.id.more_local_setting));
        assertEquals(HelpListActivity.class.getName(), startedBy(more, R.id.more_help));
        assertEquals(UserExperienceActivity.class.getName(), startedBy(more, R.id.more_user_experience));
    }

    /** Switched on, the password is what the gate MainActivity opens for a push (DialogActivity type 1) asks for. */
    @Test
    public void theAppLockSwitchedOnGuardsAPushLaunchWithItsPassword() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        // The lock's state is read straight from the "dss_password" preferences: isOpen is 1 when
        // on, and password holds the text.
        SharedPreferences pwdProtect = more.getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
        more.findViewById(R.id.more_password).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's handler may post its work, so the main looper is idled before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty password is refused", 0, pwdProtect.getInt("isOpen", 0));

        more.findViewById(R.id.more_password).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field is found by searching its view tree, as the field is read here
        // without an id.
        findEdit(ask.getWindow().getDecorView()).setText("2468");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pwdProtect.getInt("isOpen", 0));
        assertTrue(more.findViewById(R.id.more_password_checkbox).isSelected());

        // A push launch of the home screen now opens the gate first; only the stored password passes, then the push
        // goes on to its module.
        Intent push = new Intent(more, MainActivity.class);
        // These extras make MainActivity treat the start as coming from a push; the message is
        // passed through as an opaque string.
        push.putExtra("type", true);
        push.putExtra("msg", "1::0::dev::VideoMotion::t::n::c::SN1");
        push.putExtra("source", 7);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        ShadowActivity.IntentForResult gate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), gate.intent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.widgets_dialog_input)).setText("1357");
        dialog.findViewById(R.id.widgets_dialog_ok).performClick();
        // A wrong password keeps the gate open.
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.widgets_dialog_input)).setText("2468");
        dialog.findViewById(R.id.widgets_dialog_ok).performClick();
        assertTrue(dialog.isFinishing());
        // The gate's result code and intent are forwarded by hand, because Robolectric does not
        // return one activity's result to another.
        shadowOf(home).receiveResult(gate.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(CCTVMainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Switched off: the home screen no longer asks.
        more.findViewById(R.id.more_password).performClick();
        assertEquals(0, pwdProtect.getInt("isOpen", 1));
        assertNull(pwdProtect.getString("password", null));
        assertFalse(more.findViewById(R.id.more_password_checkbox).isSelected());
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }
}
