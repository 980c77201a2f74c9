package com.mm.android.direct.remoteconfig.flashlight;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.company.NetSDK.CFG_LIGHT_GLOBAL;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.preview.IndicatorLightTask;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

/**
 * Popup over the live preview's flashlight panel: one switch for the lights of the channel in the
 * selected window ("LightGlobal"). Showing it reads the lights' state from the device; a tap on the
 * switch turns them all on or off. The listener hears onResult when the read is answered and
 * OnDismiss when the popup closes.
 */
public class FlashPopWindow implements IndicatorLightTask.OnIndicatorLightCallback {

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
		View view = View.inflate(mContext, R.layout.flash_light_pop, null);
		mSwitch = (ImageView) view.findViewById(R.id.flash_light_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IndicatorLightTask(mDevice, mChannel, !mSwitch.isSelected(), FlashPopWindow.this).execute();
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
		queryLight();
	}

	/** Reads the channel's lights; the switch shows on while any of them is on. */
	private void queryLight() {
		final CFG_LIGHT_GLOBAL light = new CFG_LIGHT_GLOBAL();
		new BaseTask() {
			{
				mLoginDevice = mDevice;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				return CommonConfigServer.instance().getConfig(loginHandle.handle, "LightGlobal", mChannel, light);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mListener != null) {
					mListener.onResult();
				}
				if (result != 0) {
					Toast.makeText(mContext, ErrorHelper.getError(20003, mContext), Toast.LENGTH_SHORT).show();
					return;
				}
				boolean on = false;
				for (int i = 0; i < light.nLightGlobalCount; i++) {
					on |= light.bLightEnable[i];
				}
				mSwitch.setSelected(on);
			}
		}.execute();
	}

	@Override
	public void onIndicatorLightResult(int result, boolean isOpen) {
		if (result == 0) {
			mSwitch.setSelected(isOpen);
		} else {
			Toast.makeText(mContext, ErrorHelper.getError(20004, mContext), Toast.LENGTH_SHORT).show();
		}
	}
}
