/*
 * Shows a dialog fragment with a transparent window that offers a delete action and reacts to taps
 * on its container view. Both clicks are only forwarded to the listener set through setListener;
 * the fragment neither dismisses itself nor deletes anything, leaving both to that listener. If no
 * listener has been set, clicks do nothing.
 */
package com.mm.android.direct.eventmanager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mm.android.direct.gdmssphone.R;

public class EventDeleteDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mDelete;
    private View mDialogFragment;
    private EventDeleteDialogInterface mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a no-title theme instead of the default dialog frame.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so that only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.alarm_eventmessage_dialogfragment, null);
        init(view);
        return view;
    }

    private void init(View paramView) {
        mDelete = paramView.findViewById(R.id.alarm_delete);
        mDialogFragment = paramView.findViewById(R.id.alarm_eventmessage_dialog);
        mDelete.setOnClickListener(this);
        mDialogFragment.setOnClickListener(this);
    }

    public void setListener(EventDeleteDialogInterface listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the dialog's root area reports a dismissal; whether the dialog actually
            // closes is up to the listener.
            case R.id.alarm_eventmessage_dialog:
                if (mListener != null) {
                    mListener.onDialogDismiss();
                }
                break;
            case R.id.alarm_delete:
                if (mListener != null) {
                    mListener.onMessageDelete();
                }
                break;
            default:
                break;
        }
    }
}
