/*
 * Opens the privacy-code prompt with the same extras the live preview sends and checks both
 * outcomes. A wrong code shows an error and leaves the activity open. The right code, even with
 * spaces around it, finishes the activity with code_ok and returns the channel id it was given.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The privacy-code prompt the live preview opens (request 153) before it plays a channel in privacy mode. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVerityActivityTest {

    /**
     * Extras: the expected code, the prompt title and the channel id to hand back on success.
     */
    private PrivateVerityActivity start() {
        // The extras LivePreviewFragment.onGetPrivateStatusResult sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateVerityActivity.class);
        intent.putExtra("code", "4321");
        intent.putExtra("title", "Enter the master code");
        intent.putExtra("channelID", 7);
        return Robolectric.buildActivity(PrivateVerityActivity.class, intent).setup().get();
    }

    @Test
    public void theRightCodeReturnsTheChannelAndAWrongOneStays() {
        PrivateVerityActivity activity = start();
        assertEquals("Enter the master code", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        ((EditText) activity.findViewById(R.id.code)).setText("1234");
        activity.findViewById(R.id.btn_ok).performClick();
        // A mismatch only shows the message; the activity does not finish, so the user can try
        // again.
        assertEquals("Wrong code", ((TextView) activity.findViewById(R.id.text_result)).getText().toString());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.code)).setText(" 4321 ");
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(PrivateVerityActivity.code_ok, shadow.getResultCode());
        // The channel id given in the extras, 7, comes back unchanged in the result intent.
        assertEquals(7, shadow.getResultIntent().getIntExtra("channelID", -1));
    }
}
