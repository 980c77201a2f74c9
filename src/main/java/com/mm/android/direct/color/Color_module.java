package com.mm.android.direct.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

/**
 * The video colour of what one preview window shows. getColorConfig reads the channel's colour into
 * this object and remembers the device and channel; the screen then changes getVideoColor in place
 * and writes it back with setColorConfig. Results reach the ColorModule callback.
 */
public class Color_module {
	/** The value each colour setting goes back to on reset: the middle of 0..100. */
	private static final int DEFAULT_VALUE = 50;

	private Device mDevice;
	private int mChannel;
	private final AV_CFG_ChannelVideoColor mColor = new AV_CFG_ChannelVideoColor();

	public void getColorConfig(Device device, int channel) {
		mDevice = device;
		mChannel = channel;
		ColorModule.instance().getColorConfig(device, channel, mColor);
	}

	public AV_CFG_VideoColor getVideoColor() {
		return mColor.stuColor[0];
	}

	public void setColorConfig() {
		ColorModule.instance().setColorConfig(mDevice, mChannel, mColor);
	}

	/** Puts brightness, contrast, hue and saturation back to the middle and writes them. */
	public void resert() {
		AV_CFG_VideoColor color = getVideoColor();
		color.nBrightness = DEFAULT_VALUE;
		color.nContrast = DEFAULT_VALUE;
		color.nHue = DEFAULT_VALUE;
		color.nSaturation = DEFAULT_VALUE;
		setColorConfig();
	}
}
