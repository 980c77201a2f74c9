/*
 * Base activity adding shared behaviour to Activity: on API 26 it may clear the requested
 * orientation of a translucent or floating window before super.onCreate. While
 * SharedPreferUtility.enableFlurry allows it, onStart opens and onStop closes a timed FlurryAgent
 * event named after the page. One progress dialog and one toast are kept in fields and reused, and
 * onDestroy hides the keyboard and dismisses a showing progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private String mPageName = null;

    private AlertDialog.Builder mDialog = null;
    private static final String PAGE_PRE = "page_";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only on API level 26, where Android 8.0 rejects a fixed requested orientation on a
        // translucent or floating activity; the reset is done before super.onCreate.
        if (Build.VERSION.SDK_INT == 26) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the theme's window attributes through the internal styleable array and calls
     * ActivityInfo.isTranslucentOrFloating, both by reflection; any failure is printed and gives
     * false, leaving the orientation untouched.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field Window = styleableClass.getField("Window");
            int[] windowStyleable = (int[]) Window.get(null);
            final TypedArray ta = obtainStyledAttributes(windowStyleable);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the private mActivityInfo.screenOrientation to -1, the unspecified orientation; returns
     * false if the field cannot be reached.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (SharedPreferUtility.enableFlurry(this)) {
            // Sessions are started and ended explicitly only below API 14; from 14 on only the
            // timed page event is sent.
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            if (null == mPageName) {
                // Built once; a local class name of SettingActivity gives page_SettingActivity,
                // which onStop passes to endTimedEvent.
                mPageName = PAGE_PRE + getLocalClassName();
            }
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(this);
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    /**
     * Non-cancelable, with one button whose listener does nothing, so the button only dismisses;
     * the second argument is the button label, not a title.
     */
    protected void showAlertDialog(String msg, String title) {
        mDialog = new AlertDialog.Builder(BaseActivity.this);
        mDialog.setCancelable(false);
        mDialog.setMessage(msg);
        mDialog.setPositiveButton(title, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    protected void showAlertDialog(int msg, int title) {
        showAlertDialog(getString(msg), getString(title));
    }

    protected void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Runs on the UI thread, so callers may be on any thread; the one Toast is reused, so a new
     * message replaces the showing text.
     */
    protected void showToast(final String message) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    /**
     * The first call creates the dialog; a call while it shows is ignored, keeping the old message
     * and cancelable flag; otherwise both are updated and it is shown.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
            } else {
                mProgressDialog.setMessage(msg);
                mProgressDialog.setCancelable(cancelable);
            }
        }
        mProgressDialog.show();
    }

    protected void showProgressDialog(int msgId, boolean cancelable) {
        showProgressDialog(getString(msgId), cancelable);
    }

    /**
     * Drops the dialog only when it is showing, so the next show builds a new one.
     */
    protected void hindProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Hides the keyboard via the content view's window token when the input method is active or a
     * view has focus.
     */
    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() || getCurrentFocus() != null) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(BaseActivity.this.findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

}
