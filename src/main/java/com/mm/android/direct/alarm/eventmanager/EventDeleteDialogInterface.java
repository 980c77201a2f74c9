/*
 * Declares two listener callbacks: one for dismissing a dialog, one for deleting a message.
 */
package com.mm.android.direct.alarm.eventmanager;

public interface EventDeleteDialogInterface {
    public void onDialogDismiss();

    public void onMessageDelete();
}
