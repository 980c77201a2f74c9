/*
 * ListActivity base with timed FlurryAgent page tracking between onStart and onStop when
 * SharedPreferUtility.enableFlurry allows it, plus a reused toast, a reused progress dialog and
 * keyboard helpers; onDestroy hides the keyboard and a showing progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseListActivity extends ListActivity{

    private ProgressDialog mProgressDialog = null;

    private Toast mToast = null;
    private String mPageName = null;
    private static final String PAGE_PRE="page_";
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
        hindProgressDialog();
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(SharedPreferUtility.enableFlurry(this)){
            // Sessions are opened and closed explicitly only below API 14.
            if(Build.VERSION.SDK_INT < 14){
                FlurryAgent.onStartSession(this);
            }
            if(null == mPageName){
                // Computed once; local class name DeviceListActivity gives
                // page_DeviceListActivity.
                mPageName = PAGE_PRE+getLocalClassName();
            }
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName+"-------start", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(SharedPreferUtility.enableFlurry(this)){
            if(Build.VERSION.SDK_INT < 14){
                FlurryAgent.onEndSession(this);
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName+"-------stop", null);
        }
    }

    protected void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Runs on the UI thread; one Toast is reused, so new text replaces the old.
     */
    protected void showToast(final String message) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mToast == null) {
                    mToast = Toast.makeText(BaseListActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    /**
     * Creates the dialog on first use; while it shows, further calls change nothing; when hidden,
     * the new message and flag are applied before showing.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) return;
            else {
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
     * Dismisses and releases the dialog only when it is showing.
     */
    protected void hindProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Hides the keyboard through the content view's window token if input is active or a view is
     * focused.
     */
    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()||getCurrentFocus()!=null)  
        {
            //隐藏键盘  
            imm.hideSoftInputFromWindow(BaseListActivity.this.findViewById(android.R.id.content).getWindowToken(), 0);  
        }  
    }
    /**
     * Forces the soft keyboard open on the focused view when the input method is inactive or a
     * view has focus.
     */
    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
