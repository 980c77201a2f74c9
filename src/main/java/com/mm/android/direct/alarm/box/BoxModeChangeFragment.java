/*
 * Full-screen dialog that lets the user switch an alarm box between arming scenes. It reads the
 * box and its current global config from the fragment arguments "alarmBoxInfo" and
 * "alarmBoxStateInfo". init marks the current state and turns the option for the active scene into
 * a disarm choice by tagging its view. onClick dismisses the dialog and either reports a mode
 * number to the ChangeModeListener or opens BoxModeSettingActivity when a setting page is needed.
 * The three option views start shrunk and are scaled up by a short animation posted after the view
 * is built.
 */
package com.mm.android.direct.alarm.box;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.AlarmBoxDevice;

public class BoxModeChangeFragment extends DialogFragment implements
		View.OnClickListener {
	private View mainView;

	private AlarmBoxDevice mCurAlarmBox;

	private SharedPreferences mPrefs;
	private ChangeModeListener mListener;

	private CFG_COMMGLOBAL_INFO currentInfo;

	private ImageView mThirdImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog is only non-null when the fragment is shown as a dialog, so this fragment must
		// be opened with show rather than added as a plain fragment.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		mainView = inflater.inflate(R.layout.alarm_choose_mode, null);
		init(mainView);
		// The animation is delayed by 100 ms so it starts after the options are laid out at the
		// reduced 0.6 scale set in init.
		mainView.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAnim(mainView.findViewById(R.id.box_state_1),
						mainView.findViewById(R.id.box_state_2),
						mainView.findViewById(R.id.box_state_3));
			}
		}, 100);
		return mainView;
	}

	/**
	 * Set the listener before the user taps an option, or the choice is not delivered and the
	 * dialog simply dismisses.
	 */
	public void setListener(ChangeModeListener listener) {
		mListener = listener;
	}

	private void init(View mainView) {
		// Both arguments are required: a missing "alarmBoxStateInfo" leaves currentInfo null, and
		// the bEnable check below then throws.
		mCurAlarmBox = (AlarmBoxDevice) getArguments().getSerializable(
				"alarmBoxInfo");
		currentInfo = (CFG_COMMGLOBAL_INFO) getArguments().getSerializable(
				"alarmBoxStateInfo");
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		View layout1 = mainView.findViewById(R.id.box_state_1);
		View layout2 = mainView.findViewById(R.id.box_state_2);
		View layout3 = mainView.findViewById(R.id.box_state_3);
		// The options start at 60% size to match the first keyframe of startAnim, so nothing jumps
		// when the animation begins.
		layout1.setScaleX(0.6f);
		layout2.setScaleX(0.6f);
		layout3.setScaleX(0.6f);
		layout1.setScaleY(0.6f);
		layout2.setScaleY(0.6f);
		layout3.setScaleY(0.6f);
		layout3.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		mainView.findViewById(R.id.setting).setOnClickListener(this);
		mainView.findViewById(R.id.cancle).setOnClickListener(this);
			// The third option always starts with the custom-scene icon; scene 8 below replaces it
			// with the disarm icon.
			mThirdImg = (ImageView) mainView.findViewById(R.id.img_3);
			mThirdImg.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.alarm_body_custom_h));

		ImageView currentStateImg = (ImageView) mainView
				.findViewById(R.id.current_state_img);
		TextView  currentName=(TextView)mainView.findViewById(R.id.current_state_text);
		// When the config is not enabled, the header shows disarm and no option is tagged, so
		// every option arms its own mode.
		if (currentInfo.bEnable) {
			// the option matching the active scene turns into a disarm button, marked by its tag
			switch (currentInfo.emCurrentScene) {
			// Scene 1 shows the outdoor header and swaps option 2 to disarm; scene 2 shows the
			// indoor header and swaps option 1; scene 8 shows the custom header and swaps option
			// 3.
			case 1:
				currentStateImg.setImageResource(R.drawable.alarm_body_out_h);
				currentName.setText(R.string.alarmbox_state_outdoor);
				ImageView img2=(ImageView)mainView.findViewById(R.id.img_2);
				img2.setImageResource(R.drawable.alarm_body_disarm_h);
				TextView text2=(TextView)mainView.findViewById(R.id.text_2);
				text2.setText(R.string.alarmbox_state_disarm);
				mainView.findViewById(R.id.box_state_2).setTag(1);
				break;
			case 2:
				currentStateImg.setImageResource(R.drawable.alarm_body_home_h);
				currentName.setText(R.string.alarmbox_state_indoor);
				ImageView img1=(ImageView)mainView.findViewById(R.id.img_1);
				img1.setImageResource(R.drawable.alarm_body_disarm_h);
				TextView text1=(TextView)mainView.findViewById(R.id.text_1);
				text1.setText(R.string.alarmbox_state_disarm);
				mainView.findViewById(R.id.box_state_1).setTag(1);
				break;
			case 8:
				currentStateImg.setImageResource(R.drawable.alarm_body_custom_h);
				currentName.setText(R.string.alarmbox_state_mystyle);
				ImageView img3=(ImageView)mainView.findViewById(R.id.img_3);
				img3.setImageResource(R.drawable.alarm_body_disarm_h);
				TextView text3=(TextView)mainView.findViewById(R.id.text_3);
				text3.setText(R.string.alarmbox_state_disarm);
				mainView.findViewById(R.id.box_state_3).setTag(1);
				break;
			// Any other scene value falls back to the same display as scene 2.
			default:
				currentStateImg.setImageResource(R.drawable.alarm_body_home_h);
				currentName.setText(R.string.alarmbox_state_indoor);
				ImageView img4=(ImageView)mainView.findViewById(R.id.img_1);
				img4.setImageResource(R.drawable.alarm_body_disarm_h);
				TextView text4=(TextView)mainView.findViewById(R.id.text_1);
				text4.setText(R.string.alarmbox_state_disarm);
				mainView.findViewById(R.id.box_state_1).setTag(1);
				break;
			}

		} else {
			currentStateImg.setImageResource(R.drawable.alarm_body_disarm);
			
			currentName.setText(R.string.alarmbox_state_disarm);
		}

	}

	@Override
	public void onClick(View v) {
		// Each option sends 0 when it carries the disarm tag and otherwise sends its own number,
		// 1, 2 or 3. For example, with scene 1 active, option 2 is tagged, so tapping it sends 0
		// and tapping option 1 sends 1. The dialog is dismissed before the listener runs.
		switch (v.getId()) {
		case R.id.box_state_1:
			dismiss();
			if(v.getTag()!=null){
				if (mListener != null) {
					mListener.changeMode(0);
				}
			}else{
				if (mListener != null) {
					mListener.changeMode(1);
				}
			}
			
			break;
		case R.id.box_state_2:
			dismiss();
			if(v.getTag()!=null){
				if (mListener != null) {
					mListener.changeMode(0);
				}
			}else{
				if (mListener != null) {
					mListener.changeMode(2);
				}
			}
		
			break;
		case R.id.box_state_3:
			dismiss();
			// Option 3 needs a saved custom configuration in preferences. Without one it opens the
			// setting screen for CUSTOM and sends nothing to the listener, even when it is tagged
			// as disarm.
			if (!AlarmBoxHelper.hasModeConfig(mPrefs, mCurAlarmBox,
					AlarmBoxHelper.AlarmBoxMode.CUSTOM)) {
				gotoModeSetting(AlarmBoxHelper.AlarmBoxMode.CUSTOM);
			} else {
				if(v.getTag()!=null){
					if (mListener != null) {
						mListener.changeMode(0);
					}
				}else{
					if (mListener != null) {
						mListener.changeMode(3);
					}
				}
			
			}
			break;
		case R.id.setting:
			dismiss();
			// The setting button always opens the setting screen on the HOME mode.
			gotoModeSetting(AlarmBoxHelper.AlarmBoxMode.HOME);
			break;
		case R.id.cancle:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void gotoModeSetting(
			AlarmBoxHelper.AlarmBoxMode mode) {
		// The same box and config objects are passed on under the argument keys read in init, plus
		// the requested mode under "mode".
		Intent intent = new Intent(getActivity(), BoxModeSettingActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("alarmBoxStateInfo", currentInfo);
		intent.putExtra("alarmBoxInfo", mCurAlarmBox);
		startActivity(intent);
	}

	public static interface ChangeModeListener {
		void changeMode(int flag);
	}

	private void startAnim(View... views) {
		// The keyframes grow to full size, drop to 0.8 and settle at 0.9, so the options end
		// slightly smaller than their layout size.
		PropertyValuesHolder scale_x = PropertyValuesHolder.ofFloat("scaleX",
				0.6f, 1f, 0.8f, 0.9f);
		PropertyValuesHolder scale_y = PropertyValuesHolder.ofFloat("scaleY",
				0.6f, 1f, 0.8f, 0.9f);
		for (View view : views) {
			// All animators share the same value holders and are started in one pass, so the
			// options animate together over 800 ms.
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					view, scale_x, scale_y).setDuration(800);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
		}
	}
}
