/*
 * Abstract base fragment with the same page tracking, dialog, toast and keyboard helpers as the
 * base activities, using the host activity as context. It also links a fragment to its host:
 * onAttach keeps the activity when it implements IEventHandler, and sendToActivity forwards events
 * to it. A static back-key listener, set by setOnBackKeyLister and read by the static
 * onBackKeyDown, lets other code ask the last registering fragment to handle back. onDestroyView
 * hides the keyboard and a showing progress dialog, and onDestroy clears the static listener only
 * if this fragment still owns it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public abstract class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private String mPageName = null;
    private AlertDialog.Builder mDialog = null;
    /**
     * This is static, so one listener is shared by every fragment. The last one registered wins
     * and stays set until replaced or until the fragment that registered it is destroyed.
     */
    private static onKeyDownLister mKeyLister = null;
    /**
     * The listener this fragment registered, so onDestroy can tell whether the shared static one
     * is still its own.
     */
    private onKeyDownLister mOwnKeyLister = null;
    private static final String PAGE_PRE = "page_";
    public com.mm.android.direct.gdmssphone.baseclass.IEventHandler mEventHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this.getActivity());
            }
            if (null == mPageName) {
                // Uses the simple class name, so a fragment class LiveFragment is tracked as
                // page_LiveFragment.
                mPageName = PAGE_PRE + this.getClass().getSimpleName();
            }
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(this.getActivity());
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Clears the shared listener only if it is still this fragment's, so a listener set later
        // by another fragment survives.
        if (mOwnKeyLister != null && mKeyLister == mOwnKeyLister) {
            mKeyLister = null;
        }
        mOwnKeyLister = null;
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement IEventHandler leave mEventHandler null, and sendToActivity
        // then does nothing.
        if (activity instanceof com.mm.android.direct.gdmssphone.baseclass.IEventHandler) {
            mEventHandler = (com.mm.android.direct.gdmssphone.baseclass.IEventHandler) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * The mode argument reaches the handler as its third parameter, errCode.
     */
    public void sendToActivity(int requestCode, Bundle bundle, int mode) {
        if (mEventHandler != null) {
            mEventHandler.handlerFragmentEvent(requestCode, bundle, mode);
        }
    }
    public abstract void handleMessage(Message msg);

    /**
     * true lets the sensor choose the orientation, false locks portrait; needs an attached
     * activity.
     */
    protected void setRequestedOrientation(boolean isLandScape) {
        if (isLandScape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Built on the host activity: non-cancelable, one button that only dismisses, second argument
     * used as the button label.
     */
    protected void showAlertDialog(String msg, String title) {
        mDialog = new AlertDialog.Builder(getActivity());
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
        if (getActivity() == null) return;
        showToast(getActivity().getString(messageId));
    }

    /**
     * Returns quietly when detached; the Runnable calls getActivity again when it runs on the UI
     * thread.
     */
    protected void showToast(final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }
    /**
     * Shares mToast with showToast: the duration is set only when the Toast is first made, so if a
     * short toast already exists this call only changes its text.
     */
    protected void showToastLong(final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    /**
     * Same reuse rules as the activity version: ignored while showing, otherwise message and
     * cancelable are updated before showing.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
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
     * Forgets the dialog only when it is showing; a hidden one is kept for the next show.
     */
    protected void hindProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Uses the host activity's content view token, so it needs the fragment to be attached.
     */
    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getActivity().getCurrentFocus() != null) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }
    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Takes a pooled Message from the handler and sends it; a null handler is ignored.
     */
    protected void sendMessage(Handler mHandler, int msgWhat, int arg1, int arg2) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }
    protected void sendMessage(Handler mHandler, int msgWhat, Bundle obj) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        // The Bundle goes in through setData, not obj; the receiver reads it back with getData.
        msg.setData(obj);
        mHandler.sendMessage(msg);
    }
    /**
     * Replaces the listener for all fragments and records it as this fragment's own.
     */
    public void setOnBackKeyLister(onKeyDownLister lister) {
        mKeyLister = lister;
        mOwnKeyLister = lister;
    }
    /**
     * Returns the listener's answer, or false when no listener is set.
     */
    public static boolean onBackKeyDown() {
        if (mKeyLister != null) {
            return mKeyLister.onBackPressed();
        }
        return false;
    }
    /**
     * Decodes the whole bitmap only to read its size; returns {width, height} in pixels, such as
     * {120, 80}, or {0, 0} when the resource cannot be decoded.
     */
    protected int[] getImageSize(int id) {
        int []size = new int[2];
        Bitmap map = BitmapFactory.decodeResource(getResources(), id);
        if(map != null) {
            size[0] = map.getWidth();
            size[1] = map.getHeight();
        }
        return size;
    }
    public interface onKeyDownLister {
        boolean onBackPressed();
    }
}
