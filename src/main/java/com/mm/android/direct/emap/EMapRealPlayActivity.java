/*
 * Looks up one channel and its device, builds a camera from the device's login parameters, the
 * channel number and the device's preview stream type, puts it in a single-cell play window and
 * starts playing at once. Play results and disconnects arrive through PlayCallback and are posted
 * to the UI thread before they touch the control, which shows the title on success or an error
 * text on failure. Because the control listens to the window, its refresh button leads back to
 * onReflash and plays again. onDestroy closes and releases the control; the other callbacks do
 * nothing.
 */
package com.mm.android.direct.emap;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playcontrol.PlayCallback;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * The live view of one channel, opened from an icon of the e-map ("channel_id": the channel's database id). The
 * refresh button of a window that failed plays it again.
 */
public class EMapRealPlayActivity extends BaseActivity implements PlayCallback {

	/**
	 * The cell of the 1x1 play window that the camera is added to and played in.
	 */
	private static final int WINDOW = 0;

	private PlayWindow mPlayWindow;
	private RealPlayControl mControl;
	private Channel mChannel;
	private String mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emap_realplay);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The device is looked up only when the channel exists. If either is missing, the activity
		// finishes before any control is built, which is why onDestroy checks mControl for null.
		int channelId = getIntent().getIntExtra("channel_id", -1);
		mChannel = ChannelManager.instance().getChannelByID(channelId);
		Device device = mChannel == null ? null : DeviceManager.instance().getDeviceByChannelID(channelId);
		if (device == null) {
			showToast(R.string.push_chn_not_exist);
			finish();
			return;
		}
		// Shown as the title and passed to playSuccess on each successful play.
		mName = device.getDeviceName() + " - " + mChannel.getName();
		((TextView) findViewById(R.id.title_center)).setText(mName);

		// The control gets both window and player events, so the refresh button and play results
		// reach it. It reports back to this activity through setCallBack.
		mControl = new RealPlayControl();
		mControl.setCallBack(this);
		mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(mControl);
		mPlayWindow.setPlayerEventListener(mControl);
		mPlayWindow.setCellSelected(WINDOW);
		mControl.setPlayWindow(mPlayWindow);

		// The camera must be added to the cell before play(), which only plays whatever sits in
		// that cell.
		DirectRTCamera camera = new DirectRTCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(device);
		camera.channel = mChannel.getNum();
		camera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
		mPlayWindow.addCamera(WINDOW, camera);
		play();
	}

	private void play() {
		// The progress icon is set before the asynchronous play, so the cell shows loading until
		// onPlayerResult replaces it.
		mControl.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, WINDOW, null);
		mPlayWindow.playAsync(WINDOW);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early for a missing channel or device.
		if (mControl != null) {
			mControl.closeAll();
			mControl.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPlayerResult(final int windowIndex, final int result, int source) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The runnable can run after the activity has started finishing, and onDestroy
				// closes and releases the control, so it is left alone then.
				if (isFinishing()) {
					return;
				}
				// Only 1 counts as success. Any other value is turned into a message by
				// ErrorHelper, and the window shows it as failed.
				if (result == 1) {
					mControl.playSuccess(windowIndex, mName);
				} else {
					mControl.playFaild(windowIndex, ErrorHelper.getError(result, EMapRealPlayActivity.this));
				}
			}
		});
	}

	@Override
	public void onDisConnect(String ip, int port, int deviceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					// Any disconnect stops this one window; ip, port and deviceId are not checked.
					mControl.stopWindow(WINDOW, getString(R.string.dev_state_disconnected));
				}
			}
		});
	}

	@Override
	public void onReflash(int windowIndex) {
		// Reached from RealPlayControl.onControlClick and replays the camera added in onCreate.
		play();
	}

	/**
	 * The remaining callbacks are not used by this single-window view.
	 */
	@Override
	public void onSnapResult(boolean isSnapSuccess, int errorId) {
	}

	@Override
	public void onRecordResult(int selectIndex, boolean isRecordSuccess, int errorId) {
	}

	@Override
	public void onAudioChange(boolean isOpenAudio) {
	}

	@Override
	public void onPageChange(int currentPage, int pageCount, int pageCellNumber) {
	}

	@Override
	public void onStreamPlayed(int windowIndex) {
	}

	@Override
	public void onRecordStop(int windowIndex, int errorCode) {
	}

	@Override
	public void onStreamStartRequest(int windowIndex) {
	}

	@Override
	public void onOpenDeviceList(int windowIndex) {
	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {
	}

	@Override
	public void onMovingWindow(int windowIndex, float x, float y) {
	}

	@Override
	public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
		// A window move is never accepted here.
		return false;
	}

	@Override
	public void onWindowSelected(int windowIndex) {
	}

	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
	}

	/** The window control of the one live window: its refresh button plays again. */
	private class RealPlayControl extends PlayWindowControl {
		@Override
		public void onControlClick(int windowIndex, IWindowListener.ControlType control) {
			// Only the refresh control acts; every other control type is ignored.
			if (control == IWindowListener.ControlType.Control_Reflash) {
				onReflash(windowIndex);
			}
		}

		/**
		 * Called by onDestroy after closeAll.
		 */
		void release() {
			unInit();
		}
	}
}
