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
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localsetting.LocalSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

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
    public void thePasswordProtectionIsStoredAsTheHomeScreenReadsIt() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        SharedPreferences pwdProtect = more.getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
        more.findViewById(R.id.more_password).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty password is refused", 0, pwdProtect.getInt("isOpen", 0));

        more.findViewById(R.id.more_password).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(ask.getWindow().getDecorView()).setText("2468");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pwdProtect.getInt("isOpen", 0));
        assertTrue(more.findViewById(R.id.more_password_checkbox).isSelected());

        // MainActivity's checkOrPlay: type 1, the stored password, the push.
        Intent gate = new Intent(more, DialogActivity.class);
        gate.putExtra("type", 1);
        gate.putExtra("password", pwdProtect.getString("password", null));
        gate.putExtra("pushMsg", "1::0::dev::VideoMotion::t::n::c::SN1");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, gate).setup().get();
        ((EditText) dialog.findViewById(R.id.widgets_dialog_input)).setText("2468");
        dialog.findViewById(R.id.widgets_dialog_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Switched off: the home screen no longer asks.
        more.findViewById(R.id.more_password).performClick();
        assertEquals(0, pwdProtect.getInt("isOpen", 1));
        assertNull(pwdProtect.getString("password", null));
        assertFalse(more.findViewById(R.id.more_password_checkbox).isSelected());
    }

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
