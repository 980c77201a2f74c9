/*
 * Settings screen with one toggle for the flurryEnable preference. onCreate loads the current
 * value into mIsOpen before initCheckBox, so the checkbox starts in the saved state. Each tap
 * inverts mIsOpen, writes it to the "dss_config" preferences and updates the checkbox. The back
 * key and title button leave with the same reverse slide.
 */
package com.mm.android.direct.about;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

public class UserExperienceActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Mirrors the stored preference and the checkbox selection; setFlurryEnable keeps all three in
	 * step.
	 */
	private boolean mIsOpen = false;
	
	/**
	 * An ImageView whose selected state acts as the check mark.
	 */
	private ImageView mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_experience_layout);
		
		initData();
		initTitle();
		initCheckBox();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {
		this.finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}
	
	private void initData() {
		mIsOpen = SharedPreferUtility.enableFlurry(this);
	}
	
	private void initTitle() {
		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);

		TextView headTextView = (TextView) findViewById(R.id.title_center);
		headTextView.setText(R.string.user_experience);
	}
	
	private void initCheckBox() {
		mCheckBox = (ImageView) findViewById(R.id.user_experience_checkbox);
		mCheckBox.setOnClickListener(this);
		mCheckBox.setSelected(mIsOpen);
	}
	
	/**
	 * Writes before updating the UI; commit is synchronous and its result is ignored, so the
	 * checkbox changes even if the write fails.
	 */
	private void setFlurryEnable(boolean isEnable) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("flurryEnable", isEnable);
		editor.commit();
		mCheckBox.setSelected(isEnable);
		mIsOpen = isEnable;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.user_experience_checkbox:
			// Toggles from the cached flag rather than rereading preferences.
			setFlurryEnable(!mIsOpen);
			break;
		default:
			break;
		}
	}

}
