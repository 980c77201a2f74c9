package com.mm.android.direct.remoteconfig.flashlight;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

/**
 * Popup over the live preview's flashlight panel: one switch for the flash light ("FlashLight"
 * config) of the channel in the selected window. Showing it reads the config from the device; a tap
 * on the switch writes it back turned the other way. The listener hears onResult when the read is
 * answered and OnDismiss when the popup closes.
 */
public class FlashPopWindow {

	public interface CallBack {
		void OnDismiss();

		void onResult();
	}

	private Context mContext;
	/** The panel of the preview the popup shows over. */
	private View mAnchor;
	private PlayWindow mPlayWindow;
	private Device mDevice;
	private int mChannel;
	private CallBack mListener;
	private PopupWindow mPopWindow;
	private ImageView mSwitch;
	/** The config as the device last confirmed it; null until the read is answered. */
	private CFG_FLASH_LIGHT mFlashLight;

	public FlashPopWindow(Context context, View anchor, PlayWindow playWindow, View controlView) {
		mContext = context;
		mAnchor = anchor;
		mPlayWindow = playWindow;
	}

	public void setOnDismissLinstener(CallBack listener) {
		mListener = listener;
	}

	public void setDeviceId(int deviceId) {
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	public void showPopWindow() {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
		if (mDevice == null || camera == null) {
			if (mListener != null) {
				mListener.onResult();
			}
			return;
		}
		mChannel = camera.channel;
		mFlashLight = null;
		View view = View.inflate(mContext, R.layout.flash_light_pop, null);
		mSwitch = (ImageView) view.findViewById(R.id.flash_light_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFlashLight == null) {
					return;
				}
				CFG_FLASH_LIGHT changed = new CFG_FLASH_LIGHT();
				changed.bEnable = !mFlashLight.bEnable;
				changed.nBrightness = mFlashLight.nBrightness;
				runConfig(changed, true);
			}
		});
		mPopWindow = new PopupWindow(view, mAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setFocusable lets a touch outside or the back key
		// close the window.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.OnDismiss();
				}
			}
		});
		mPopWindow.showAsDropDown(mAnchor);
		runConfig(new CFG_FLASH_LIGHT(), false);
	}

	/** Reads the config into flashLight, or writes flashLight; the switch follows what the device confirms. */
	private void runConfig(final CFG_FLASH_LIGHT flashLight, final boolean set) {
		new BaseTask() {
			{
				mLoginDevice = mDevice;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				CommonConfigServer server = CommonConfigServer.instance();
				return set ? server.setConfig(loginHandle.handle, "FlashLight", mChannel, flashLight)
						: server.getConfig(loginHandle.handle, "FlashLight", mChannel, flashLight);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (!set && mListener != null) {
					mListener.onResult();
				}
				if (result != 0) {
					Toast.makeText(mContext, ErrorHelper.getError(set ? 20004 : 20003, mContext),
							Toast.LENGTH_SHORT).show();
					return;
				}
				mFlashLight = flashLight;
				mSwitch.setSelected(flashLight.bEnable);
			}
		}.execute();
	}
}
