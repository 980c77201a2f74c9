/*
 * Lets the user change a device's master code. It reads a device id from the launching intent and
 * looks the device up. The save button validates three text fields, then starts a
 * ModifyPrivateCodeTask with the old and new codes and this activity as the result listener. The
 * wait dialog shown on save is hidden either by a failed check in modifyMasterCode or by one of
 * the three callbacks. On success the change is recorded for this device in shared preferences and
 * the screen closes, while each eye icon toggles its field between masked and plain text.
 */
package com.mm.android.direct.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.preview.ModifyPrivateCodeTask;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.UnsupportedEncodingException;

public class ModifyMasterCodeActivity extends BaseActivity implements
		ModifyPrivateCodeTask.ModifyPrivateCodeResult {
	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	/**
	 * Taken from the "deviceId" extra, or -1 when the extra is absent; it is also the key under
	 * which a successful change is recorded.
	 */
	private int mDeviceId;
	/**
	 * Looked up once in initData; if no device is found, save stops with a timeout message instead
	 * of starting the task.
	 */
	private Device mLocalDevice;
	
	private ImageView oldPasswordEye;
	private ImageView newPasswordEye;
	private ImageView confirmPasswordEye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		initData();
		initUI();
	}

	private void initData() {
		Intent intent = getIntent();
		mDeviceId = intent.getIntExtra("deviceId", -1);
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
	}

	private void initUI() {
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.modify_master_code);
		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView saveImage = (ImageView) findViewById(R.id.title_right_image);
		saveImage.setBackgroundResource(R.drawable.title_save_btn);
		saveImage.setVisibility(View.VISIBLE);
		saveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is shown before any validation, so every early return in
				// modifyMasterCode has to hide it again.
				showProgressDialog(R.string.common_msg_wait, false);
				modifyMasterCode();
			}
		});
		mOldEdit = (EditText) findViewById(R.id.password_old_text);
		mNewEdit = (EditText) findViewById(R.id.password_new_text);
		mConfirmEdit = (EditText) findViewById(R.id.password_confirm_text);
		
		oldPasswordEye = (ImageView) findViewById(R.id.oldPasswordEye);
		newPasswordEye = (ImageView) findViewById(R.id.newPasswordEye);
		confirmPasswordEye = (ImageView) findViewById(R.id.confirmPasswordEye);
		
		
		oldPasswordEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cursor position is saved first because swapping the transformation method
				// can move the cursor; it is put back after the swap.
				int index = mOldEdit.getSelectionStart();
				
				// The icon's selected state means the text is currently shown in plain form, so a
				// click on a selected icon masks the field again.
				if (oldPasswordEye.isSelected()) {
					mOldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					oldPasswordEye.setSelected(false);
				} else {
					mOldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					oldPasswordEye.setSelected(true);
				}
				
				Selection.setSelection(mOldEdit.getText(), index);
	
			}
		});
		
		newPasswordEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = mNewEdit.getSelectionStart();
				
				if (newPasswordEye.isSelected()) {
					mNewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPasswordEye.setSelected(false);
				} else {
					mNewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPasswordEye.setSelected(true);
				}
				
				Selection.setSelection(mNewEdit.getText(), index);
			}
		});
		
		confirmPasswordEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = mConfirmEdit.getSelectionStart();
				
				if (confirmPasswordEye.isSelected()) {
					mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmPasswordEye.setSelected(false);
				} else {
					mConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmPasswordEye.setSelected(true);
				}
				
				Selection.setSelection(mConfirmEdit.getText(), index);
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, marking that field and hiding the
	 * dialog: empty old code, empty new code, empty confirmation, new code under eight UTF-8
	 * bytes, mismatch, then a forbidden character. All values are trimmed, so "  abc  " is checked
	 * as "abc".
	 */
	private void modifyMasterCode() {
		String mPasswordLen = getString(R.string.password_length);
		String newPsd = mNewEdit.getText().toString().trim();
		String confirmPsd = mConfirmEdit.getText().toString().trim();

		String oldPsd = mOldEdit.getText().toString().trim();
		if (oldPsd == null || oldPsd.equals("")) {
			mOldEdit.setError(getResources().getString(
					R.string.modify_password_empty_hint));
			mOldEdit.requestFocus();
			hindProgressDialog();
			return;
		}

		if (newPsd == null || newPsd.equals("")) {
			mNewEdit.setError(getResources().getString(
					R.string.modify_password_empty_hint));
			mNewEdit.requestFocus();
			hindProgressDialog();
			return;
		}

		if (confirmPsd == null || confirmPsd.equals("")) {
			mConfirmEdit.setError(getResources().getString(
					R.string.modify_password_empty_hint));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return;
		}
        
		if(!checkPasswordLen(mNewEdit.getText().toString().trim())) {
			mNewEdit.setError(mPasswordLen);
			mNewEdit.requestFocus();
			hindProgressDialog();
			return;
		}
		
		if (!newPsd.equals(confirmPsd)) {
			mConfirmEdit.setError(getResources().getString(
					R.string.modify_password_not_match_err));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return;
		}
		
		
		if(!checkIllegalCharacter(mNewEdit.getText().toString().trim())) {
			mNewEdit.setError(getString(R.string.password_illegal));
			mNewEdit.requestFocus();
			hindProgressDialog();
			return;
		}

		if (!newPsd.equals(confirmPsd)) {
			mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return;
		}
		
		// With no device, the wait dialog is hidden and the timeout message is shown through
		// showProgressDialog with true as its second argument.
		if (mLocalDevice == null) {
			hindProgressDialog();
			showProgressDialog(R.string.common_msg_connect_timeout, true);
			return;
		}
        
		String oldCode = mOldEdit.getText().toString().trim();
		
		Device localDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		new ModifyPrivateCodeTask(localDevice, oldCode, newPsd, this)
				.execute();
	}

	/**
	 *  checkPasswordLen: the password must be at least 8 bytes in UTF-8
	 */
	private boolean checkPasswordLen(String string) {
		int len = 0;
		try {
			len = string.getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		// For example, "abcdefg" is 7 bytes and fails, while three characters that each take three
		// bytes in UTF-8 count as 9 bytes and pass.
		if (len < 8) {
			return false;
		}
		return true;
	}
	
	private boolean checkIllegalCharacter(String string) {
		// Returns false when the text contains an ampersand, colon, semicolon or double quote; for
		// example, "pass:word1" is rejected.
		return !(string.contains("&")||string.contains(":")||string.contains(";")||string.contains("\"") );
	}

	@Override
	public void onCodeEmptyErr() {
		hindProgressDialog();
	}

	@Override
	public void onOldCodeErr() {
		hindProgressDialog();
		showToast(R.string.enter_master_code_error);
	}

	@Override
	public void onModifyPrivateCodeResult(int ret) {
		hindProgressDialog();
		if (ret == 0) {
			showToast(R.string.modify_master_code_success);
			SharedPreferUtility.setMasterCodeModified(ModifyMasterCodeActivity.this, mDeviceId, true);
			finish();
		} else {
			showToast(ErrorHelper.getError(ret, this));
		}

	}

}
