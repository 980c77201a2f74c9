/*
 * Template for push handling: handleMessage keeps the raw text, replaces msgHolder with the parsed
 * result, and only for a holder marked as belonging runs checkMsgNum, then packageAndsavePushMsg,
 * whose string goes to showNotification.
 */
package com.mm.android.direct.c2dm;

import android.content.Context;

public abstract class BaseDataCenter implements IDataCenter{
	protected C2DMReciveListenter mListener = null;
	/**
	 * Replaced on every handleMessage call; the subclass hooks read the current message from it.
	 */
	protected PushMsgHolder msgHolder = new PushMsgHolder();
	protected String pushMsg;
	
	public void setReciveListener(C2DMReciveListenter listener){
		mListener = listener;
	}
	
	protected abstract void checkMsgNum(Context context);
	
	protected abstract String packageAndsavePushMsg(Context context);
	
	protected abstract void showNotification(Context context, String pushMsg);

	@Override
	public void handleMessage(Context context, String pushMsg) {
		this.pushMsg = pushMsg;
		msgHolder = parsePushMsg(pushMsg);
		if (msgHolder.mIsBelong) {
			checkMsgNum(context);
			showNotification(context, packageAndsavePushMsg(context));
		}
	}
	
	protected abstract PushMsgHolder parsePushMsg(String pushMsg);
}
