/*
 * Screen for changing a device's password, or for setting one when the intent's "source" extra is
 * "addDevice". onCreate reads the device id and source, loads the Device from DeviceManager and
 * builds the form. Save shows a progress dialog, then modifyPassword checks the fields in a fixed
 * order and passes them to AccountModule.modifyPW. The outcome comes back in onModifyPW, because
 * onResume registers this activity as the AccountModule callback. On success the stored device
 * password is updated and the device is logged out through LoginModule. In add-device mode the
 * screen cannot be left with back, has no old-password row, returns channel ids to the caller and
 * finishes.
 */
package com.mm.android.direct.remoteconfig.account;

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

public class ModifyPasswordActivity extends BaseActivity implements
        AccountModule.AccountCallBack {
    /**
     * Device id from the "deviceId" extra, or -1 when it is missing; used to reload the device and
     * to look up its channels after success.
     */
    private int mDeviceId;
    private EditText mOldEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;
    private ImageView oldPasswordEye, newPasswordEye, confirmPasswordEye;
    /**
     * Null when DeviceManager has no device for mDeviceId; modifyPassword then shows a timeout
     * dialog instead of calling AccountModule.
     */
    private Device mLocalDevice;
    /**
     * Created while the activity is constructed, so refrashUI's posted runnable runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Either "addDevice" or anything else, including null; "addDevice" switches the layout, the
     * back handling, where the old password comes from and the result handling.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUP();
        setContentView(R.layout.modify_password);
        initUI();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("disconnect");
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registered on every resume so that AccountModule reports to this instance and onModifyPW
        // receives the result of modifyPW.
        AccountModule.instance().setCallback(this);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened while adding a device, the password must be set before leaving
        if (source != null && source.equals("addDevice")) {
            // Consumes every key, not just back, so in add-device mode onKeyDown never reaches
            // exit() or the superclass.
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exit() is used instead of the default back handling so that the progress dialog is
            // hidden and the reverse slide animation runs.
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back presses that reach this method are ignored in add-device mode too, matching the
        // onKeyDown guard.
        if (source != null && source.equals("addDevice"))
            return;
        super.onBackPressed();
    }

    private void startUP() {
        UIUtility.checkInit(ModifyPasswordActivity.this);
        Intent intent = getIntent();
        mDeviceId = intent.getIntExtra("deviceId", -1);
        source = intent.getStringExtra("source");
        getLocalDevice(mDeviceId);
    }

    private void clear() {
        // Hides any progress dialog left open, so none remains after finish() or destroy.
        hindProgressDialog();
    }

    private void exit() {
        clear();
        finish();
        // Must come right after finish() so that the right-back and left-back animations replace
        // the default transition.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exit();
            };
        });

        ImageView title_right_btn = (ImageView) findViewById(R.id.title_right_image);
        title_right_btn.setBackgroundResource(R.drawable.title_save_btn);
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown before any check; each failed check in modifyPassword hides it again, and
                // on the path that calls modifyPW it stays up until onModifyPW.
                showProgressDialog(R.string.common_msg_wait, false);
                modifyPassword();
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
                // The caret position is saved here and restored below, so toggling visibility
                // keeps the cursor where the user left it.
                int lastPosition = mOldEdit.getSelectionStart();
                // The eye's selected state is the visibility flag: selected means the password is
                // shown as plain text and not selected means it is masked.
                if (oldPasswordEye.isSelected()) {
                    mOldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPasswordEye.setSelected(false);
                } else {
                    mOldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPasswordEye.setSelected(true);
                }
                Selection.setSelection(mOldEdit.getText(), lastPosition);
            }
        });

        newPasswordEye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int lastPosition = mNewEdit.getSelectionStart();
                if (newPasswordEye.isSelected()) {
                    mNewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordEye.setSelected(false);
                } else {
                    mNewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordEye.setSelected(true);
                }
                Selection.setSelection(mNewEdit.getText(), lastPosition);
            }
        });

        confirmPasswordEye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int lastPosition = mConfirmEdit.getSelectionStart();
                if (confirmPasswordEye.isSelected()) {
                    mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEye.setSelected(false);
                } else {
                    mConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordEye.setSelected(true);
                }
                Selection.setSelection(mConfirmEdit.getText(), lastPosition);
            }
        });

        // In add-device mode there is no old password to enter and no back button, and the labels
        // ask the user to set a password rather than change one.
        if (source != null && source.equals("addDevice")) {
            title_left_image.setVisibility(View.GONE);
            findViewById(R.id.oldPassword).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.password_new_label)).setText(getResources().getString(R.string.add_device_password));
            ((TextView) findViewById(R.id.title_center)).setText(R.string.add_device_password_title);
        }

        mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears an error such as the mismatch message once the user leaves the confirm
                // field.
                if (!hasFocus) {
                    mConfirmEdit.setError(null);
                }
            }
        });
    }

    private void getLocalDevice(int deviceId) {
        mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    /**
     * Checks run in order and the first failure wins: old password not empty (only outside
     * add-device mode), new and confirm not empty, length, match, then allowed characters. Each
     * failure sets the field's error, moves focus there, hides the progress dialog and returns.
     * Every value is trimmed, so "  secret12  " is checked and sent as "secret12".
     */
    private void modifyPassword() {
        String message = getString(R.string.password_length);
        String newPassword = mNewEdit.getText().toString().trim();
        String confirmPassword = mConfirmEdit.getText().toString().trim();
        if (source == null || !source.equals("addDevice")) {
            String oldPassword = mOldEdit.getText().toString().trim();
            if (oldPassword == null || oldPassword.equals("")) {
                mOldEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
                mOldEdit.requestFocus();
                hindProgressDialog();
                return;
            }
        }

        if (newPassword == null || newPassword.equals("")) {
            mNewEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
            mNewEdit.requestFocus();
            hindProgressDialog();
            return;
        }

        if (confirmPassword == null || confirmPassword.equals("")) {
            mConfirmEdit.setError(getResources().getString(R.string.modify_password_empty_hint));
            mConfirmEdit.requestFocus();
            hindProgressDialog();
            return;

        }
        // Runs only after all fields are known to be non-empty, so a short password such as "abc"
        // gets the length message rather than the empty hint.
        if (checkPasswordLen(mNewEdit.getText().toString().trim()) != true) {
            mNewEdit.setError(message);
            mNewEdit.requestFocus();
            hindProgressDialog();
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            mConfirmEdit
                    .setError(getResources().getString(R.string.modify_password_not_match_err));
            mConfirmEdit.requestFocus();
            hindProgressDialog();
            return;
        }
        if (checkIllegalCharacter(mNewEdit.getText().toString().trim()) != true) {
            mNewEdit.setError(getString(R.string.password_illegal));
            mNewEdit.requestFocus();
            hindProgressDialog();
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
            mConfirmEdit.requestFocus();
            hindProgressDialog();
            return;
        }

        // Reached only after all field checks pass; the confirm button closes the screen because
        // exit is true.
        if (mLocalDevice == null) {
            hindProgressDialog();
            showMyDialog(R.string.common_msg_connect_timeout, true);
            return;
        }

        String oldPassword;
        // In add-device mode the password already stored on the Device is sent as the old
        // password, since the user never typed one.
        if (source != null && source.equals("addDevice")) {
            oldPassword = mLocalDevice.getPassWord().trim();
        } else {
            oldPassword = mOldEdit.getText().toString().trim();
        }

        // The progress dialog stays visible until AccountModule reports back to onModifyPW.
        AccountModule.instance().modifyPW(mLocalDevice, oldPassword, newPassword);
    }

    /**
     * Length is counted in UTF-8 bytes, not characters: "abcdefgh" is 8 bytes and passes, "abcdéf"
     * is 6 characters but 7 bytes and fails, and a failed encoding also returns false.
     */
    private boolean checkPasswordLen(String pwd) {

        int len = 0;
        try {
            len = pwd.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        if (len < 8) {
            return false;
        }

        return true;
    }

    /**
     * Rejects a password containing any of & : ; " or '; for example "pass:word1" fails and
     * "password1" passes.
     */
    private boolean checkIllegalCharacter(String pwd) {
        if (pwd.contains("&") || pwd.contains(":") || pwd.contains(";") || pwd.contains("\"") || pwd.contains("'")) {
            return false;
        }

        return true;
    }

    private void showMyDialog(final int message, final boolean exit) {
        // Posted with runOnUiThread so it can be called from any thread; the isFinishing check
        // keeps a dialog from being shown on a closing activity.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                try {
                    new AlertDialog.Builder(ModifyPasswordActivity.this)
                            .setTitle(R.string.common_msg_title).setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The exit flag decides whether confirming the dialog also
                                    // closes the screen; the dialog cannot be dismissed any other
                                    // way because setCancelable is false.
                                    if (exit) {
                                        exit();
                                    }
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refrashUI() {
        // Posted through mHandler, so the fields are cleared after onModifyPW has already read the
        // new password.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
            }
        });
    }

    @Override
    public void onModifyPW(int result) {
        hindProgressDialog();
        if (result == 0) {
            // The new password is read from the field now, before the posted refrashUI clears it,
            // and saved through DeviceManager.
            mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
            DeviceManager.instance().updateDevice(mLocalDevice);
            // Reloads the device after the update so mLocalDevice matches what DeviceManager now
            // returns.
            getLocalDevice(mDeviceId);
            refrashUI();
            LoginModule.instance().logOut(mLocalDevice.getId());
            if (source != null && source.equals("addDevice")) {
                showToast(R.string.add_device_pwd_modify_success);
                Intent resultIntent = new Intent();

                ArrayList<Integer> gIds = new ArrayList<>();
                // Collects the ids of the device's normal channels so the add-device caller
                // receives them under "gIds".
                for (Channel channel : ChannelManager.instance().getNormalChannelsByDid(mDeviceId)) {
                    gIds.add(channel.getId());
                }

                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("gIds", gIds);
                bundle.putString("sourceResult", "addDevice");
                resultIntent.putExtras(bundle);

                hindProgressDialog();
                // Result code 101 together with "sourceResult" = "addDevice" lets the caller see
                // that the add-device password step has finished.
                setResult(101, resultIntent);
                finish();
            } else {
                showToast(R.string.common_msg_pwd_modify_success);
                finish();
            }

        } else if (result == -2147483623) {
            // no permission on the device
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(result, ModifyPasswordActivity.this));
        } else {
            // Covers every other non-zero code; only the message text differs from the
            // no-permission case above.
            showToast(ErrorHelper.getError(result, ModifyPasswordActivity.this));
        }

    }
}
