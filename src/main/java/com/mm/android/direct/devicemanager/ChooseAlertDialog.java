/*
 * Builds a dialog with a message, an optional check box and up to two buttons, all configured
 * through the Builder. Each text is a resource id, and 0 means "not set": that element keeps its
 * layout state and gets no text or listener. create wires the views in one pass, and show is
 * create followed by Dialog.show.
 */
package com.mm.android.direct.devicemanager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

/**
 * A message with up to two buttons and, in check mode, a check box under it (its own message and
 * label). A button runs its listener, then closes the dialog.
 */
public class ChooseAlertDialog extends Dialog {

	public interface OnClickListener {
		void onClick(ChooseAlertDialog dialog, int which);
	}

	public interface OnCheckChangedListener {
		void onCheckChanged(ChooseAlertDialog dialog, boolean checked);
	}

	/**
	 * Only the Builder makes instances. The window feature is requested before setContentView,
	 * because Android refuses it once content is set.
	 */
	private ChooseAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgets_choose_alert_dialog);
	}

	public static class Builder {

		private final Context mContext;
		private boolean mCancelable = true;
		private int mMessage;
		private int mCheckMessage;
		private int mCheckText;
		private boolean mIsCheckMode;
		private boolean mChecked;
		private int mPositiveText;
		private int mNegativeText;
		private OnClickListener mPositiveListener;
		private OnClickListener mNegativeListener;
		private OnCheckChangedListener mCheckListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setMessage(int resId) {
			mMessage = resId;
			return this;
		}

		public Builder setPositiveButton(int resId, OnClickListener listener) {
			mPositiveText = resId;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, OnClickListener listener) {
			mNegativeText = resId;
			mNegativeListener = listener;
			return this;
		}

		/** The message shown in check mode, in place of the plain message. */
		public Builder setCheckMessage(int resId) {
			mCheckMessage = resId;
			return this;
		}

		public Builder setIsCheckMode(boolean isCheckMode) {
			mIsCheckMode = isCheckMode;
			return this;
		}

		public Builder setChecked(boolean checked) {
			mChecked = checked;
			return this;
		}

		public Builder setCheckText(int resId, OnCheckChangedListener listener) {
			mCheckText = resId;
			mCheckListener = listener;
			return this;
		}

		public ChooseAlertDialog create() {
			final ChooseAlertDialog dialog = new ChooseAlertDialog(mContext);
			dialog.setCancelable(mCancelable);
			TextView message = (TextView) dialog.findViewById(R.id.widgets_dialog_message);
			// Check mode with a check message shows that message; every other case shows the plain
			// one. For example, check mode with only setMessage called falls back to the plain
			// message.
			int text = mIsCheckMode && mCheckMessage != 0 ? mCheckMessage : mMessage;
			if (text != 0) {
				message.setText(text);
			}
			CheckBox check = (CheckBox) dialog.findViewById(R.id.widgets_dialog_check);
			if (mIsCheckMode) {
				check.setVisibility(View.VISIBLE);
				// The initial state is set before the listener is attached, so it does not fire
				// onCheckChanged.
				check.setChecked(mChecked);
				if (mCheckText != 0) {
					check.setText(mCheckText);
				}
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (mCheckListener != null) {
							mCheckListener.onCheckChanged(dialog, isChecked);
						}
					}
				});
			}
			// which receives Dialog's BUTTON_POSITIVE or BUTTON_NEGATIVE, letting one listener
			// tell the two buttons apart.
			setButton(dialog, R.id.widgets_dialog_positive, mPositiveText, mPositiveListener, BUTTON_POSITIVE);
			setButton(dialog, R.id.widgets_dialog_negative, mNegativeText, mNegativeListener, BUTTON_NEGATIVE);
			return dialog;
		}

		public ChooseAlertDialog show() {
			ChooseAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private static void setButton(final ChooseAlertDialog dialog, int id, int text,
				final OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button with text 0 is left as the layout has it, with no text or click handler
			// from here.
			if (text == 0) {
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// The dialog is dismissed after the listener runs, and also when no listener
					// was given.
					dialog.dismiss();
				}
			});
		}
	}
}
