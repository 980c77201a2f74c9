/*
 * Dialog-style screen that asks for a device master code and toggles privacy mode with it. The
 * Device and an optional title come from the launching intent. OK runs TooglePrivateTask with the
 * trimmed code. A successful result then starts IndicatorLightTask, and its callback finishes with
 * code_ok and an "isOpen" extra. Cancel finishes with code_cancel, and touch-downs outside the
 * window are consumed.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.Device;

public class OpenClosePrivateBtnActivity extends BaseActivity implements TooglePrivateTask.OnTooglePrivateTaskResult, IndicatorLightTask.OnIndicatorLightCallback{

	
	private Button btn_ok;
	private Button btn_cancel;
	private EditText code;
	private TextView title;
	
	private TextView text_result;
	
	private int channelID = -1;
	private String titleText; 
	/**
	 * Holds the privacy state from the last successful toggle. onIndicatorLightResult returns it
	 * as "isOpen".
	 */
	private boolean openPrivateBtn = false;
	private Device mDevice;
	private ImageView codeEye;
	
	/**
	 * Result codes given to setResult for the caller.
	 */
	public static final int code_ok = 200;
	public static final int code_cancel = -200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_verify_layout);
		initData();
		initView();
	}

	private void initData() {
		titleText = getIntent().getStringExtra("title");
		mDevice = (Device) getIntent().getSerializableExtra("Device");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		code = (EditText) findViewById(R.id.code);
		codeEye = (ImageView) findViewById(R.id.codeEye);
		text_result = (TextView) findViewById(R.id.text_result);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		if(titleText != null && !titleText.equals("")){
			title.setText(titleText);
		}
		// This runs after the optional intent title, so the fixed unlock prompt is the title that
		// stays on screen.
		title.setText(getResources().getString(R.string.enter_master_code_unlock_privacy_mode));
		codeEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saves the cursor position before the password and plain-text transformations are
				// swapped, and restores it afterwards. The eye's selected state tracks whether the
				// text is visible.
				int index = code.getSelectionStart();
				if(codeEye.isSelected())
				{
					code.setTransformationMethod(PasswordTransformationMethod.getInstance());
					codeEye.setSelected(false);
				}
				else
				{
					code.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					codeEye.setSelected(true);
				}
				Selection.setSelection(code.getText(), index);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String psw = code.getText().toString().trim();
				if(mDevice != null){
					showProgressDialog(R.string.common_msg_wait, false);
					new TooglePrivateTask(OpenClosePrivateBtnActivity.this, mDevice, psw,OpenClosePrivateBtnActivity.this).execute();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				setResult(code_cancel, data);
				finish();
			}
		});
		
		// Shows the code hint when SharedPreferUtility reports that this device's master code has
		// not been modified.
		if(!SharedPreferUtility.masterCodeModified(this, mDevice.getId())){
			showToast(R.string.code_hint);
		}
	}

	@Override
	public void onTooglePrivateTaskCallback(int resultCode, int enablePush, boolean bOpenPrivateBtn) {
		hindProgressDialog();
		StringBuilder sb = new StringBuilder(" ");
		// An enablePush of 0 picks the motion-detection line from bOpenPrivateBtn: opening privacy
		// reports detection disabled, and closing reports it enabled. Any other value reports a
		// push failure.
		if(enablePush == 0){
			if(!bOpenPrivateBtn){
				sb.append(getResources().getString(R.string.motion_detect_enabled));
			}else
			{
				sb.append(getResources().getString(R.string.motion_detect_disabled));
			}
		}else
		{
			sb.append(getResources().getString(R.string.push_enable_failed));
		}
		sb.append("\n");
		
		// A non-zero resultCode shows the mapped error in text_result and returns. The screen
		// stays open, and no indicator-light task runs.
		if(resultCode == 0){
			this.openPrivateBtn = bOpenPrivateBtn;
			if(bOpenPrivateBtn){
				sb.append(getResources().getString(R.string.open_private_protection));
			}else
			{
				sb.append(getResources().getString(R.string.close_private_protection));
			}
		}else
		{
			String error = ErrorHelper.getError(resultCode, this);
			sb.append(error);
			text_result.setText(sb.toString());
			return;
		}
		// The indicator light is turned off when privacy was opened and on when it was closed.
		// Channel -1 is passed either way.
		if(openPrivateBtn)
		{
			new IndicatorLightTask(mDevice, -1, false, this).execute(); 
			showToast(sb.toString());
		}
		else
		{
			new IndicatorLightTask(mDevice, -1, true, this).execute(); 
			showToast(sb.toString());
		}
	}

	@Override
	public void onCodeError() {
		// A wrong code only shows an error message, and the screen stays open for another try.
		hindProgressDialog();
		text_result.setText(getString(R.string.enter_master_code_error));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 如果是在窗口之外的点击,就直接忽略事件
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The window touch slop widens the bounds. For example, with a slop of 16 and a window
		// width of 720, x = 730 counts as inside and x = 740 as outside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) 
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public void onIndicatorLightResult(int resultCode, boolean isOK) {
		// Finishes with code_ok whatever resultCode and isOK hold. The toggle had already
		// succeeded before this task started.
		Intent data = new Intent();
		data.putExtra("isOpen", openPrivateBtn);
		setResult(code_ok, data);
		finish();
	}

}
