/*
 * A screen for changing a device's master code. It has old, new and confirm fields, each with an
 * eye icon that toggles masking. Save shows a wait dialog, validates the fields in a fixed order
 * and starts a ModifyPrivateCodeTask. That task reports back through the three callbacks at the
 * end, and each of them closes the dialog. On success a per-device "master code modified" flag is
 * stored and the screen closes.
 */
package com.mm.android.direct.remoteconfig.account;

import android.os.Bundle;
import android.text.Editable;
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

public class ModifyMasterCodeActivity extends BaseActivity implements ModifyPrivateCodeTask.ModifyPrivateCodeResult {
	
	private EditText mOldEdit, mNewEdit, mConfirmEdit;
	private Device mLocalDevice;
	/**
	 * Holds the "deviceId" intent extra, or -1 when it is absent. It is used again on success to
	 * key the stored flag.
	 */
	private int mDeviceId;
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
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
	}

	private void initUI() {
		TextView center = (TextView)findViewById(R.id.title_center);
		center.setText(R.string.modify_master_code);
		ImageView left = (ImageView)findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_btn_back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView right = (ImageView)findViewById(R.id.title_right_image);
		right.setBackgroundResource(R.drawable.title_save_btn);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before validation, so every early return in modifyMasterCode
				// has to hide it again.
				showProgressDialog(R.string.common_msg_wait, false);
				modifyMasterCode();
			}
		});
		
		mOldEdit = (EditText)findViewById(R.id.password_old_text);
		mNewEdit = (EditText)findViewById(R.id.password_new_text);
		mConfirmEdit = (EditText)findViewById(R.id.password_confirm_text);
		
		oldPasswordEye = (ImageView)findViewById(R.id.oldPasswordEye);
		newPasswordEye = (ImageView)findViewById(R.id.newPasswordEye);
		confirmPasswordEye = (ImageView)findViewById(R.id.confirmPasswordEye);

		oldPasswordEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caret position is saved because swapping the transformation method resets
				// it. It is restored afterwards so the caret stays where the user left it.
				int index = mOldEdit.getSelectionStart();
				// The icon's selected state tracks plain-text display. A click on a selected icon
				// masks the text again; otherwise the text is shown in clear.
				if (oldPasswordEye.isSelected()) {
					mOldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					oldPasswordEye.setSelected(false);
				} else {
					mOldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					oldPasswordEye.setSelected(true);
				}
				Editable etable = mOldEdit.getText();
				Selection.setSelection(etable, index);
			}
		});

		// Same toggle as for the old-code field, applied to the new-code field.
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
				Editable etable = mNewEdit.getText();
				Selection.setSelection(etable, index);
			}
		});

		// Same toggle again, for the confirmation field.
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
				Editable etable = mConfirmEdit.getText();
				Selection.setSelection(etable, index);
			}
		});
	}
	
	private void modifyMasterCode() {
		String passwordLenErr = getString(R.string.password_length);
		
		// Values are trimmed, so a field holding only spaces counts as empty, and leading or
		// trailing spaces never reach the device.
		String newPassWd = mNewEdit.getText().toString().trim();
		String comPassWd = mConfirmEdit.getText().toString().trim();
		String oldPassWd = mOldEdit.getText().toString().trim();
		// The checks run in order: the old, new and confirm fields are not empty, then new-code
		// length, then match, then forbidden characters. Only the first failure is marked on its
		// field.
		if(null == oldPassWd || oldPassWd.equals("")) {
			mOldEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
			mOldEdit.requestFocus();
			hindProgressDialog();
			return ;
		} else if(null == newPassWd || newPassWd.equals("")) {
			mNewEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
			mNewEdit.requestFocus();
			hindProgressDialog();
			return ;
		} else if(null == comPassWd || comPassWd.equals("")) {
			mConfirmEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return ;
		} else if( !checkPasswordLen(mNewEdit.getText().toString().trim())){
			mNewEdit.setError(passwordLenErr);
			mNewEdit.requestFocus();
			hindProgressDialog();
			return ;
		}else if(!newPassWd.equals(comPassWd)) {
			mConfirmEdit.setError(getResources().getString(R.string.modify_password_not_match_err));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return ;
		}else if(!checkIllegalCharacter(mNewEdit.getText().toString().trim())) {
			mNewEdit.setError(getString(R.string.password_illegal));
			mNewEdit.requestFocus();
			hindProgressDialog();
			return ;
		} else if(!newPassWd.equals(comPassWd)) {
			mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmEdit.requestFocus();
			hindProgressDialog();
			return;
		} 
		// With no device found for the id, the wait dialog is replaced by one showing the
		// connect-timeout message, and no task starts.
		if (mLocalDevice == null) {
			hindProgressDialog();
        	showProgressDialog(R.string.common_msg_connect_timeout, true);
        	return;
		}
		// The old-code field's text is passed to the task as its account argument, and the device
		// is looked up again by id.
		String account = mOldEdit.getText().toString().trim();
		Device dev = DeviceManager.instance().getDeviceByID(mDeviceId);
		ModifyPrivateCodeTask modifyPrivateCodeTask = new ModifyPrivateCodeTask(dev, account, newPassWd, this);
		// The task's outcome comes back through onCodeEmptyErr, onOldCodeErr or
		// onModifyPrivateCodeResult.
		modifyPrivateCodeTask.execute();
	}
	
	private boolean checkPasswordLen(String pass) {
		int len = 0;
		try {
			// Length counts UTF-8 bytes, not characters. "abcdefg" is 7 bytes and is rejected,
			// while "密码abc" is 9 bytes and passes with only 5 characters.
			len = pass.getBytes("utf-8").length;
            if (len < 8) {
            	return false;
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * Rejects & : ; and "
	 */
	private boolean checkIllegalCharacter(String newpsw) {
		// Null input counts as legal; only a non-null string holding one of the listed characters
		// fails, for example "abc;12345".
		boolean isRight = true;
        if(newpsw != null) {
            if(newpsw.contains("&") || newpsw.contains(":") || newpsw.contains(";") || newpsw.contains("\"") ) {
            	isRight = false;
            }
        }
		return isRight;
	}

	@Override
	public void onCodeEmptyErr() {
		// Only closes the dialog and shows no message.
		hindProgressDialog();
	}
	
	@Override
	public void onOldCodeErr() {
		hindProgressDialog();
		showToast(R.string.enter_master_code_error);
	}
	
	@Override
	public void onModifyPrivateCodeResult(int result) {
		hindProgressDialog();
		// 0 means success. Any other code is turned into text by ErrorHelper and shown, and the
		// screen stays open for another try.
		if (result == 0) {
			showToast(R.string.modify_master_code_success);
			// The flag is stored under this device's id before finish() closes the screen.
			SharedPreferUtility.setMasterCodeModified(ModifyMasterCodeActivity.this, mDeviceId, true);
			finish();
		}else{ 
			showToast(ErrorHelper.getError(result, ModifyMasterCodeActivity.this));
		}
	}
}
