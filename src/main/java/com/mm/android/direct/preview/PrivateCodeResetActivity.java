/*
 * Screen that asks for a device master code and uses it to reset privacy mode. The Device and an
 * optional title come from the launching intent. OK runs ResetPrivateWithCodeTask with the trimmed
 * code and false. On success it clears the device's master-code-modified flag and finishes. On
 * failure it shows a toast and stays open. Cancel finishes without setting a result, and
 * touch-downs outside the window are consumed.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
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
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.Device;

public class PrivateCodeResetActivity extends BaseActivity implements
        ResetPrivateWithCodeTask.OnResetPrivateWithCodeResult
{

    private Button btn_ok;
    private Button btn_cancel;
    private EditText code;
    private TextView title;
    private TextView text_result;
    @SuppressWarnings("unused")
    private int channelID = -1;
    private String titleText;
    private Device mDevice;
    private ImageView codeEye;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_verify_layout);
        initData();
        initView();
    }

    private void initData()
    {
        titleText = getIntent().getStringExtra("title");
        mDevice = (Device) getIntent().getSerializableExtra("Device");
    }

    private void initView()
    {
        title = (TextView) findViewById(R.id.title);
        code = (EditText) findViewById(R.id.code);
        codeEye = (ImageView) findViewById(R.id.codeEye);
        text_result = (TextView) findViewById(R.id.text_result);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Unlike the privacy-toggle screen, the title is replaced only by a non-empty intent
        // title; otherwise the layout's title stays.
        if (titleText != null && !titleText.equals(""))
        {
            title.setText(titleText);
        }

        codeEye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // Saves the cursor before the text is switched between masked and plain, and
                // restores it afterwards so the caret does not jump.
                int index = code.getSelectionStart();
                if (codeEye.isSelected())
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
            public void onClick(View v)
            {
                String psw = code.getText().toString()
                        .trim();
                if (mDevice != null)
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    // The task reports through this activity's onResetPrivateWithCodeCallback, or
                    // through onCodeError for a wrong code.
                    new ResetPrivateWithCodeTask(mDevice, psw, false, PrivateCodeResetActivity.this)
                            .execute();
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        // Shows the code hint when this device's master code is not recorded as modified.
        if (!SharedPreferUtility.masterCodeModified(this, mDevice.getId())) {
            showToast(R.string.code_hint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch-downs outside the window bounds, plus the touch slop, are consumed here and never
        // reach the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 如果是在窗口之外的点击,就直接忽略事件
            if (isOutOfBounds(this, event))
            {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event)
    {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = context.getWindow()
                .getDecorView();
        return (x < -slop)
                || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onCodeError()
    {
        // A wrong code hides the progress dialog and shows the error inline, so the user can retry
        // without reopening the screen.
        hindProgressDialog();
        text_result.setText(getString(R.string.code_error));
    }

    @Override
    public void onResetPrivateWithCodeCallback(int result)
    {
		hindProgressDialog();

		if (result == 0) {
			showToast(R.string.enter_master_code_remove_confirmation);
			// Clears the device's master-code-modified flag. initView shows the code hint whenever
			// masterCodeModified reports false for the device id.
			SharedPreferUtility.setMasterCodeModified(this, mDevice.getId(), false);
			finish();
		} else {
			showToast(R.string.enter_master_code_remove_error);
		}
    }
}
