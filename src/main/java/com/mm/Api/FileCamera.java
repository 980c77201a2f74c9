package com.mm.Api;

/**
 * A recording stored on the phone.
 */
public class FileCamera extends Camera {
	public static final String CLASS_NAME = "FileCamera";

	/** The recording's file on the phone. */
	public String filePath;

	private boolean isEncrypt;
	private String psk;

	public FileCamera() {
		className = CLASS_NAME;
	}

	@Override
	public boolean isEncrypt() {
		return isEncrypt;
	}

	@Override
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	@Override
	public String getPsk() {
		return psk;
	}

	@Override
	public void setPsk(String psk) {
		this.psk = psk;
	}
}
