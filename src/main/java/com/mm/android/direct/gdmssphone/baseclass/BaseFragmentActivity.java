/*
 * FragmentActivity counterpart of the base activity, without the orientation handling. It sends a
 * timed FlurryAgent page event between onStart and onStop when SharedPreferUtility.enableFlurry
 * allows it, and reuses one progress dialog and one toast held in fields. On destroy it hides the
 * keyboard and a showing progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseFragmentActivity extends FragmentActivity {
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    /**
     * Page name, computed lazily in onStart and reused by onStop.
     */
    private String mPageName = null;
    
    private AlertDialog.Builder mDialog = null;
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
            // Explicit session start and end only below API 14.
            if(Build.VERSION.SDK_INT < 14){
                FlurryAgent.onStartSession(this);
            }
            if(null == mPageName){
                // Set once per instance, such as page_MainActivity for local class name
                // MainActivity; onStop ends the event under the same name.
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
    
    /**
     * Non-cancelable, with a no-op button that only dismisses; the second argument labels the
     * button.
     */
    protected void showAlertDialog(String msg, String title) {
        mDialog = new AlertDialog.Builder(BaseFragmentActivity.this);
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
     * Posts to the UI thread; the reused Toast takes the new text instead of a second toast being
     * queued.
     */
    protected void showToast(final String message) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mToast == null) {
                    mToast = Toast.makeText(BaseFragmentActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }
    
    /**
     * A call while the dialog shows returns at once without updating it; otherwise message and
     * cancelable are set and it is shown.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()){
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
     * Only a showing dialog is dismissed and forgotten; a hidden one stays for reuse.
     */
    protected void hindProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Hides the keyboard from the content view's window when input is active or a view holds
     * focus.
     */
    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()||getCurrentFocus()!=null)  
        {
            //隐藏键盘  
            imm.hideSoftInputFromWindow(BaseFragmentActivity.this.findViewById(android.R.id.content).getWindowToken(), 0);  
        }  
    }

    /**
     * Forces the keyboard up for the focused view.
     */
    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
