package com.mm.Api;

import com.google.gson.Gson;

/**
 * A camera as the player is given it. className names the kind of camera and is carried in the JSON form; each kind
 * keeps whether its stream is encrypted and the pre-shared key that opens it.
 */
public abstract class Camera {
	protected String className;

	public abstract boolean isEncrypt();

	public abstract void setEncrypt(boolean isEncrypt);

	public abstract String getPsk();

	public abstract void setPsk(String psk);

	/**
	 * The camera as JSON, keyed by field name: the fields of its runtime class and of Camera.
	 */
	public String toJsonString() {
		return new Gson().toJson(this, getClass());
	}
}
