/*
 * Shows a full-screen, untitled dialog with a transparent window background, holding a delete
 * control inside a dialog area. Clicks are forwarded to the EventDeleteDialogInterface given
 * through setListener. A tap on the dialog area calls onDialogDismiss, and a tap on delete calls
 * onMessageDelete. The fragment never dismisses itself, so closing it is left to the listener.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mm.android.direct.gdmssphone.R;

public class EventDeleteDialogFragment extends DialogFragment
        implements View.OnClickListener {
    private View mDelete;
    private View mDialogFragment;

    private EventDeleteDialogInterface mListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null here only when the fragment is shown as a dialog. Colour 0 is
        // fully transparent, so only the inflated layout is visible.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.alarm_eventmessage_dialogfragment, null);
        init(view);
        return view;
    }

    private void init(View v)
    {
        mDelete = v.findViewById(R.id.alarm_delete);
        mDialogFragment =  v.findViewById(R.id.alarm_eventmessage_dialog);
        mDelete.setOnClickListener(this);
        mDialogFragment.setOnClickListener(this);
    }

    /**
     * The listener should be set before the user can click. While it is null, both clicks are
     * ignored.
     */
    public void setListener(EventDeleteDialogInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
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
