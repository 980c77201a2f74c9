package com.mm.android.direct.gdmssphone;

/** Values of the phone the app runs on. */
public class AppDefine {

	/** The processors of the phone: the worker pools are sized by it. */
	public static final int CPU_NUMS = Runtime.getRuntime().availableProcessors();
}
