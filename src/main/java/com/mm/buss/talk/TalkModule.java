package com.mm.buss.talk;

import android.os.Handler;
import android.os.Looper;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the talk with a device off the UI thread, one request after the other; the
 * results come to the callback on the UI thread. The talk holds the device's login until it stops.
 * Stopping ends the talk, and with it an intercom call; the stop parameter's call details have no
 * SDK call of their own.
 */
public class TalkModule {
	/** A start that failed at the login; its out-parameter carries the login's error. */
	public static final int LOGIN_FAILED = -3;

	private static TalkModule mModule;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private TalkCallBack mCallBack;
	private Device mTalkDevice;

	public interface TalkCallBack {
		/** index: the window of the talk, or -1; deviceId: the device's id. */
		public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam out);

		public void onStopTalkResult(int result);
	}

	public static synchronized TalkModule instance() {
		if (mModule == null) {
			mModule = new TalkModule();
		}
		return mModule;
	}

	public void setCallback(TalkCallBack callBack) {
		mCallBack = callBack;
	}

	public void startTalk(final IN_StartTalkParam param) {
		mWorker.execute(new Runnable() {
			public void run() {
				start(param);
			}
		});
	}

	public void stopTalk(IN_StopTalkParam param) {
		mWorker.execute(new Runnable() {
			public void run() {
				final int result = stop();
				mHandler.post(new Runnable() {
					public void run() {
						if (mCallBack != null) {
							mCallBack.onStopTalkResult(result);
						}
					}
				});
			}
		});
	}

	/** Ends the current talk and starts a plain talk with device for window index (-1: none). */
	public void stopAndStartTalk(final Device device, final int index) {
		mWorker.execute(new Runnable() {
			public void run() {
				stop();
				IN_StartTalkParam param = new IN_StartTalkParam();
				param.mLoginDevice = device;
				param.mIndex = index;
				start(param);
			}
		});
	}

	private void start(final IN_StartTalkParam param) {
		final TalkOutParam out = new TalkOutParam();
		LoginHandle login = LoginModule.instance().getLoginHandle(param.mLoginDevice);
		final int result;
		if (login.handle == 0) {
			out.errorCode = login.errorCode;
			result = LOGIN_FAILED;
		} else {
			out.errorCode = TalkServer.instance().startTalk(login.handle, param.mIsVTO, param.mCallStateCallBack);
			result = out.errorCode == 0 ? 0 : -1;
			if (result == 0) {
				mTalkDevice = param.mLoginDevice;
			} else {
				release(param.mLoginDevice);
			}
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mCallBack != null) {
					mCallBack.onStartTalkResult(result, param.mIndex, param.mLoginDevice.getId(), out);
				}
			}
		});
	}

	private int stop() {
		int result = TalkServer.instance().stopTalk();
		if (mTalkDevice != null) {
			release(mTalkDevice);
			mTalkDevice = null;
		}
		return result;
	}

	private void release(Device device) {
		LoginManager.instance().release(String.valueOf(device.getId()));
	}
}
