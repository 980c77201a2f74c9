/*
 * Shows a small verification screen where the user types a code that is compared with the code
 * passed in the launching intent. On a match it returns result code 20 with the channel id back to
 * the caller and closes; on a mismatch it shows an error text and stays open. An eye icon switches
 * the input between masked and plain text. Touch-down events outside the window, plus a slop
 * margin, are consumed instead of being passed to the default handling.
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

public class PrivateVerityActivity extends BaseActivity {
    private Button btn_ok;
    private Button btn_cancel;
    private TextView title;
    private EditText code;
    private String titleText;
    private String deviceCode;
    private TextView text_result;

    /**
     * Result code used in setResult, and only after the entered text matches deviceCode.
     */
    public static final int code_ok = 20;
    public static final int code_cancel = -20;
    /**
     * Stays -1 when the intent has no "channelID" extra; it is only echoed back to the caller,
     * never used here.
     */
    private int channelID = -1;
    private ImageView codeEye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_verify_layout);

        // initData must run first because initView reads titleText and the OK handler reads
        // deviceCode and channelID.
        initData();
        initView();
    }

    private void initData() {
        titleText = getIntent().getStringExtra("title");
        deviceCode = getIntent().getStringExtra("code");
        channelID = getIntent().getIntExtra("channelID", -1);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        code = (EditText) findViewById(R.id.code);
        codeEye = (ImageView) findViewById(R.id.codeEye);
        text_result = (TextView) findViewById(R.id.text_result);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        // A missing or empty title keeps whatever text the layout already gives the title view.
        if (titleText != null && !titleText.equals(""))
            title.setText(titleText);

        codeEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method can move the cursor, so its position is saved
                // here and restored after the switch.
                int pos = code.getSelectionStart();
                // The eye's selected state records the visibility mode: selected means plain text,
                // unselected means masked.
                if (codeEye.isSelected()) {
                    code.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    codeEye.setSelected(false);
                } else {
                    code.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    codeEye.setSelected(true);
                }
                Selection.setSelection(code.getText(), pos);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed but deviceCode is not, so " 1234 " matches "1234", while a
                // deviceCode with its own spaces can never match.
                String content = code.getText().toString().trim();

                // With no "code" extra the OK button does nothing at all: no error text, no
                // result, the screen stays open.
                if (deviceCode != null) {
                    if (deviceCode.equals(content)) {
                        Intent result = new Intent();
                        result.putExtra("channelID", channelID);
                        setResult(code_ok, result);
                        finish();
                    } else {
                        text_result.setText(getString(R.string.code_error));
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller gets the platform's default canceled result.
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the window, so a slop of 16 and a width of 600 treat x = 610 as
     * inside and x = 617 as outside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
