/*
 * Holds four colour values with plain getters and setters; nothing is checked or converted, so any
 * int passes through exactly as set, and a new bean reads 0 for each.
 */
package com.mm.android.direct.devicemanager;

import java.io.Serializable;

/** The picture colour of a channel: brightness, contrast, hue (chroma) and saturation. */
public class ColorBean implements Serializable {

	private int brightness;
	private int contras;
	private int chroma;
	private int saturation;

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getContras() {
		return contras;
	}

	public void setContras(int contras) {
		this.contras = contras;
	}

	public int getChroma() {
		return chroma;
	}

	public void setChroma(int chroma) {
		this.chroma = chroma;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
}
