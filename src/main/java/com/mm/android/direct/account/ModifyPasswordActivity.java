/*
 * Changes the stored password of a device through AccountModule. The "source" extra chooses
 * between two modes. In "addDevice" mode the old-password row and back button are hidden, key
 * presses and back are blocked, and the old password is taken from the device record. In the
 * normal mode the user types the old password. The activity registers itself as the AccountModule
 * callback in onResume, and onModifyPW handles the result. On success it saves the new password in
 * the device record, clears the fields and logs the device out. Then it either returns the
 * device's channel ids to the caller or simply finishes.
 */
package com.mm.android.direct.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ModifyPasswordActivity extends BaseActivity
  implements AccountModule.AccountCallBack
{
  private EditText mOldEdit;
  private EditText mNewEdit;
  private EditText mConfirmEdit;
  private ImageView oldPasswordEye;
  private ImageView newPasswordEye;
  private ImageView confirmPasswordEye;
  /**
   * Created when the activity is constructed; refrashUI posts the clearing of the fields through
   * it onto the thread that owns it.
   */
  private Handler mHandler = new Handler();
  private int mDeviceId;
  private Device mLocalDevice;
  /**
   * The "source" extra; "addDevice" selects the add-device mode, and null or any other value
   * selects normal editing.
   */
  private String source;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // startUP must run before initUI because initUI reads source to decide whether to hide the
    // old-password row and the back button.
    startUP();
    setContentView(R.layout.modify_password);
    initUI();
    IntentFilter filter = new IntentFilter();
    filter.addAction("disconnect");
  }

  protected void onDestroy() {
    clear();
    super.onDestroy();
  }

  protected void onResume() {
    // The callback is set on every resume, so results are delivered to this activity whenever it
    // comes back to the front.
    AccountModule.instance().setCallback(this);
    super.onResume();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // In add-device mode every key-down event is consumed, including back, so the user cannot
    // leave before setting a password.
    if ((this.source != null) && (this.source.equals("addDevice"))) {
      return true;
    }

    // Key code 4 is KEYCODE_BACK; it is routed through exit so the dialog is hidden and the
    // closing animation plays.
    if (keyCode == 4) {
      exit();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  public void onBackPressed()
  {
    if ((this.source != null) && (this.source.equals("addDevice"))) {
      return;
    }
    super.onBackPressed();
  }

  private void startUP()
  {
    UIUtility.checkInit(this);
    Intent intent = getIntent();
    this.mDeviceId = intent.getIntExtra("deviceId", -1);
    this.source = getIntent().getStringExtra("source");

    getLocalDevice(this.mDeviceId);
  }

  private void clear() {
    hindProgressDialog();
  }

  private void exit() {
    clear();
    finish();
    // The slide-back animations are applied after finish so the screen slides out to the right.
    overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
  }

  private void initUI()
  {
    ((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);

    ImageView backImage = (ImageView)findViewById(R.id.title_left_image);
    backImage.setBackgroundResource(R.drawable.title_btn_back);
    backImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ModifyPasswordActivity.this.exit();
      }
    });
    ImageView saveImage = (ImageView)findViewById(R.id.title_right_image);
    saveImage.setBackgroundResource(R.drawable.title_save_btn);
    saveImage.setVisibility(View.VISIBLE);
    saveImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        ModifyPasswordActivity.this.showProgressDialog(R.string.common_msg_wait, false);
        ModifyPasswordActivity.this.modifyPassword();
      }
    });
    this.mOldEdit = ((EditText)findViewById(R.id.password_old_text));
    this.mNewEdit = ((EditText)findViewById(R.id.password_new_text));

    this.mConfirmEdit = ((EditText)findViewById(R.id.password_confirm_text));
    
    this.oldPasswordEye = ((ImageView)findViewById(R.id.oldPasswordEye));
    this.newPasswordEye = ((ImageView)findViewById(R.id.newPasswordEye));
    this.confirmPasswordEye = ((ImageView)findViewById(R.id.confirmPasswordEye));
    
    this.oldPasswordEye.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = mOldEdit.getSelectionStart();
			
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
    
    this.newPasswordEye.setOnClickListener(new View.OnClickListener() {
		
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
    
    this.confirmPasswordEye.setOnClickListener(new View.OnClickListener() {
		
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

    // In add-device mode the old-password row is removed and the labels are retitled for entering
    // the device password.
    if ((this.source != null) && (this.source.equals("addDevice"))) {
      backImage.setVisibility(View.GONE);
      findViewById(R.id.oldPassword).setVisibility(View.GONE);
      ((TextView)findViewById(R.id.password_new_label)).setText(getResources().getString(R.string.add_device_password));

      ((TextView)findViewById(R.id.title_center)).setText(R.string.add_device_password_title);
    }

    // Removes the error on the confirmation field when it loses focus, so a mismatch message does
    // not stay after the user moves on.
    this.mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
          ModifyPasswordActivity.this.mConfirmEdit.setError(null);
      }
    });
  }

  private void getLocalDevice(int deviceId)
  {
    Device local = DeviceManager.instance().getDeviceByID(deviceId);
    this.mLocalDevice = local;
  }

  /**
   * Uses the same ordered checks as the master-code screen, but the old-password check is skipped
   * in add-device mode because that field is hidden.
   */
  private void modifyPassword() {
    String mPasswordLen = getString(R.string.password_length);
    String newPsd = this.mNewEdit.getText().toString().trim();
    String confirmPsd = this.mConfirmEdit.getText().toString().trim();
    if ((this.source == null) || (!this.source.equals("addDevice"))) {
      String oldPsd = this.mOldEdit.getText().toString().trim();
      if ((oldPsd == null) || (oldPsd.equals(""))) {
        this.mOldEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
        this.mOldEdit.requestFocus();
        hindProgressDialog();
        return;
      }
    }
    if ((newPsd == null) || (newPsd.equals(""))) {
      this.mNewEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
      this.mNewEdit.requestFocus();
      hindProgressDialog();
      return;
    }
    if ((confirmPsd == null) || (confirmPsd.equals(""))) {
      this.mConfirmEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
      this.mConfirmEdit.requestFocus();
      hindProgressDialog();
      return;
    }
    if (!checkPasswordLen(this.mNewEdit.getText().toString().trim())) {
      this.mNewEdit.setError(mPasswordLen);
      this.mNewEdit.requestFocus();
      hindProgressDialog();
      return;
    }

    if (!newPsd.equals(confirmPsd)) {
      this.mConfirmEdit.setError(getResources().getString(R.string.modify_password_not_match_err));
      this.mConfirmEdit.requestFocus();
      hindProgressDialog();
      return;
    }
    if (!checkIllegalCharacter(this.mNewEdit.getText().toString().trim())) {
      this.mNewEdit.setError(getString(R.string.password_illegal));
      this.mNewEdit.requestFocus();
      hindProgressDialog();
      return;
    }

    if (!newPsd.equals(confirmPsd)) {
      this.mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
      this.mConfirmEdit.requestFocus();
      hindProgressDialog();
      return;
    }
    if (this.mLocalDevice == null) {
      hindProgressDialog();
      // Passing true makes the dialog's confirm button close the whole activity.
      showMyDialog(R.string.common_msg_connect_timeout, true);
      return;
    }

    String oldPws = null;
    if ((this.source != null) && (this.source.equals("addDevice"))) {
      // In add-device mode the current password comes from the device record, trimmed, since the
      // user never typed one.
      oldPws = this.mLocalDevice.getPassWord().trim();
    } else {
      oldPws = this.mOldEdit.getText().toString().trim();
    }

    // Nothing is handled here after the call; the wait dialog stays up until onModifyPW hides it.
    AccountModule.instance().modifyPW(this.mLocalDevice, oldPws, newPsd);
  }

  private boolean checkPasswordLen(String string)
  {
    int len = 0;
    try {
      len = string.getBytes("utf-8").length;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return false;
    }

    // For example, "pass123" is 7 bytes and fails, while "pass1234" is 8 bytes and passes.
    if (len < 8) {
      return false;
    }
    return true;
  }

  private boolean checkIllegalCharacter(String string) {
    // Besides &, colon, semicolon and double quote, this version also rejects an apostrophe; for
    // example, "it's12345" fails.
    return !((string.contains("&")) || (string.contains(":")) || (string.contains(";")) || (string.contains("\"")) || (string.contains("'")));
  }

  private void showMyDialog(final int resId, final boolean exit)
  {
    // Runs on the UI thread so it works whatever thread calls it, and returns early if the
    // activity is finishing, when no dialog should be shown.
    runOnUiThread(new Runnable()
    {
      public void run() {
        if (ModifyPasswordActivity.this.isFinishing()) {
          return;
        }
        try {
          // The dialog cannot be cancelled, so it closes only through the confirm button; any
          // exception from building or showing it is caught and printed.
          new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle(R.string.common_msg_title).setMessage(resId).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              if (exit)
                ModifyPasswordActivity.this.exit();
            }
          }).show();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void refrashUI() {
    this.mHandler.post(new Runnable()
    {
      
	public void run() {
        ModifyPasswordActivity.this.mOldEdit.setText("");
        ModifyPasswordActivity.this.mNewEdit.setText("");
        ModifyPasswordActivity.this.mConfirmEdit.setText("");
      }
    });
  }

  /**
   * Hides the dialog on every outcome. A result of 0 is success, one particular code gets a
   * no-permission prefix, and any other code goes through ErrorHelper.
   */
  public void onModifyPW(final int resultCode)
  {
    hindProgressDialog();
    if (resultCode == 0) {
      // The new password has to be read before refrashUI clears the fields; the clearing is posted
      // through the handler, so it runs later.
      this.mLocalDevice.setPassWord(this.mNewEdit.getText().toString().trim());
      DeviceManager.instance().updateDevice(this.mLocalDevice);
      // The device is loaded again after the update, so mLocalDevice holds the record as it is now
      // stored.
      getLocalDevice(this.mDeviceId);
      refrashUI();
      // Logs the device out because its session was opened with the old password.
      LoginModule.instance().logOut(this.mLocalDevice.getId());

      if ((this.source != null) && (this.source.equals("addDevice"))) {
        showToast(R.string.add_device_pwd_modify_success);
        Intent intent = new Intent();
        // Collects the ids of the device's channels from getNormalChannelsByDid. They are returned
        // with result code 101 under "gIds", and "sourceResult" is set to "addDevice".
        ArrayList<Integer> idList = new ArrayList<Integer>();
        List<Channel> list = ChannelManager.instance().getNormalChannelsByDid(this.mDeviceId);
        for (Channel localChannel : list) {
          idList.add(Integer.valueOf(localChannel.getId()));
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("gIds", idList);
        bundle.putString("sourceResult", "addDevice");
        intent.putExtras(bundle);
        hindProgressDialog();
        setResult(101, intent);
        finish();
      } else {
        showToast(R.string.common_msg_pwd_modify_success);
        finish();
      }
    } else if (resultCode == -2147483623)
      showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(resultCode, this));
    else
      showToast(ErrorHelper.getError(resultCode, this));
  }
}
