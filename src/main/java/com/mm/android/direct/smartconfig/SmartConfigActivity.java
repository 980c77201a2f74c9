/*
 * Hosts a step-by-step setup flow. It shows Step1Fragment in the fragment_comment container, draws
 * a three-step progress header that hosted fragments drive through setStep, and returns a result
 * to its caller when it closes. mDeviceId is the shared state: fragments set it through
 * setDeviceId, and it survives recreation through the saved-state bundle. On back or cancel it
 * decides between RESULT_OK with a deviceId extra and RESULT_CANCELED. goToPreview and
 * goToAlarmBoxPage close with the custom result code 101 instead, and a 101 result from a child
 * activity is forwarded through goToPreview.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;

public class SmartConfigActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView mTitleLeft;

	private TextView mStep1TextView;
	private TextView mStep2TextView;
	private TextView mStep3TextView;

	private LinearLayout mStep1ImageView;
	private LinearLayout mStep2ImageView;
	private LinearLayout mStep3ImageView;

	private final static String TEXT_COLOR_H = "#666666";
	private final static String TEXT_COLOR_N = "#CECDCD";

	/**
	 * -1 means no device id has been set; any other value makes back and cancel report RESULT_OK
	 * with that id.
	 */
	private int mDeviceId = -1;// 设备id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartconfig_steps);
		getViewElement();

		// Runs on first creation only, because after recreation the fragment manager restores the
		// current fragment itself, and adding a new Step1Fragment would replace it and restart the
		// flow. The activity's intent extras become the fragment's arguments, which later steps
		// extend.
		if (savedInstanceState == null) {
			Step1Fragment fragment = new Step1Fragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_comment, fragment).commit();
		} else {
			// Restores the id written by onSaveInstanceState under the same key, falling back to
			// -1 if none was saved.
			mDeviceId = savedInstanceState.getInt("deviceId", -1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("deviceId", mDeviceId);
	}

	/**
	 * Implemented by a hosted fragment to see key presses before the activity does; returning
	 * false means the fragment has handled the key.
	 */
	public interface OnKeyDownListener {
		boolean onKeyDown(int keyCode, KeyEvent keyEvent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        // A false return from the current fragment consumes the event: the activity skips its own
        // back handling and reports the key as handled.
        if (fragment !=null && fragment instanceof OnKeyDownListener
		        && !((OnKeyDownListener) fragment).onKeyDown(keyCode,
                keyEvent)) {
			return true;
		}

        // Back finishes with the same result rule as the title cancel button, and the event is
        // still passed on to super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(mDeviceId != -1){
                Intent intent = new Intent();
                intent.putExtra("deviceId", mDeviceId);
                setResult(Activity.RESULT_OK, intent);
            }else{
                setResult(Activity.RESULT_CANCELED);
            }

			finish();
			overridePendingTransition(com.mm.android.direct.gdmssphone.R.anim.activity_right_back, com.mm.android.direct.gdmssphone.R.anim.activity_left_back);
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// 101 is the code this activity itself finishes with in goToPreview and goToAlarmBoxPage.
		// A 101 result tagged sourceResult addDevice is left alone here. Any other 101 result is
		// forwarded through goToPreview, with gIds null when data is missing.
		if(resultCode == 101){

			if(data != null){
				String sourceResult = data.getStringExtra("sourceResult");
				if(sourceResult !=null && sourceResult.equals("addDevice")){

				}else{
					ArrayList<Integer> gIds = data.getIntegerArrayListExtra("gIds");
					goToPreview(gIds);
				}
			}else{
				goToPreview(null);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getViewElement() {
		initTitle();
		mStep1ImageView = (LinearLayout) findViewById(R.id.step1_img);
		mStep2ImageView = (LinearLayout) findViewById(R.id.step2_img);
		mStep3ImageView = (LinearLayout) findViewById(R.id.step3_img);

		mStep1TextView = (TextView) findViewById(R.id.step1_tx);
		mStep2TextView = (TextView) findViewById(R.id.step2_tx);
		mStep3TextView = (TextView) findViewById(R.id.step3_tx);
	}

	/*
	 * 功能：初始化标题
	 * 结果：无
	 */
	private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.door_palyback_title_cancel);
		mTitleLeft.setOnClickListener(this);

		TextView textTitle = (TextView) findViewById(R.id.title_center);
		textTitle.setText(getString(R.string.smartconfig_title));
	}

	/**
	 * Steps before stepIndex get their done image, stepIndex gets its highlighted image and later
	 * steps the normal one. Texts up to stepIndex use TEXT_COLOR_H and later ones TEXT_COLOR_N.
	 * For example, setStep(2) shows step 1 done, step 2 highlighted and step 3 normal, with only
	 * step 3's text grey. Values other than 1 to 3 change nothing.
	 */
	public void setStep(int stepIndex) {
		switch (stepIndex) {
		case 1:
			mStep1ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
			mStep2ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
			mStep3ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
			mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
			mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
			break;
		case 2:
			mStep1ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
			mStep2ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
			mStep3ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
			mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_N));
			break;
		case 3:
			mStep1ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
			mStep2ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
			mStep3ImageView
					.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
			mStep1TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			mStep2TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			mStep3TextView.setTextColor(Color.parseColor(TEXT_COLOR_H));
			break;
		default:
			break;
		}
	}

	/*
	 * 用途：将取消按钮设置为可用、不可用状态
	 * 参数说明：enable--true为可用，false为不可用
	 */
	public void setCancelBtnEnable(boolean enable) {
		// Guards against calls that arrive before onCreate has found the title view.
		if (mTitleLeft != null) {
			UIUtility.setEnabled(mTitleLeft, enable);
		}
	}

	public void setDeviceId(int deviceId) {
		this.mDeviceId = deviceId;
	}

	/**
	 * Finishes with code 101 and the extras sourceResult=addDevice and gIds, which may be null.
	 * The tag is the same one that onActivityResult here checks for.
	 */
	public void goToPreview(ArrayList<Integer> gIds) {
		Intent deviceIds = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString("sourceResult", "addDevice");
		bundle.putIntegerArrayList("gIds", gIds);

		deviceIds.putExtras(bundle);
		setResult(101, deviceIds);
		finish();
	}

	@Override
	public void onClick(View view) {
		// Only the title cancel image is handled, and it ends the screen with the same result rule
		// as the back key.
		switch (view.getId()) {
			case R.id.title_left_image:
                if(mDeviceId != -1){
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", mDeviceId);
                    setResult(Activity.RESULT_OK, intent);
                }else{
                    setResult(Activity.RESULT_CANCELED);
                }
				finish();
				overridePendingTransition(com.mm.android.direct.gdmssphone.R.anim.activity_right_back, com.mm.android.direct.gdmssphone.R.anim.activity_left_back);
				break;
		}

	}
	/**
	 * 将设备id作为结果返回并关闭页面
     */
	public void goToAlarmBoxPage(int deviceId){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", deviceId);
		intent.putExtras(bundle);
		setResult(101, intent);
		finish();
	}
}
