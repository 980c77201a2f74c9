/*
 * Callback contract, on top of PlayCallback, that the preview playback layer uses to report window
 * gestures, split and window-size changes, errors, PTZ zoom, talk and playback status to its host.
 * onWindowDBClick returns true when the host handles the enlarge animation and buttons itself, and
 * false when the play controller does. onWindowLongPressBegin also returns a boolean to the
 * caller.
 */
package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;
import com.mm.uc.IWindowListener;

public interface PreviewCallback extends PlayCallback{

	/**
	 * 窗口双击回调
	 * @param playerId：双击窗口ID
	 * @param winCount：当前窗口个数
	 * @return true:由外部处理窗口放大动画 和按钮事件 false:由PlayContorl处理窗口放大动画 和按钮事件
	 */
	public boolean onWindowDBClick(int playerId, int winCount);
	
	public void onChangeMenuState(boolean isShow, int playerTime);
	
	public void onChangeSplit(int splitMode);
	
	public void onMaximineWindowSize(int count, int index, int second);
	
	public void onResumeWindowSize(int count, int index, int second);
	
	public void onOpenEvent();
	
	public void onCloseAll();
	
	/**
	 * 窗口滑动完成回调，外部执行滑动翻页动画
	 * @param direction：滑动方向
	 */
	public void onSlippingEnd(IWindowListener.Direction direction);
	
	public void onClearTimeBar(int time);

	public void onSwapCell(int current, int clear);
	
	public void onSplitNumber(int playerId, int count, int index, int second);
	
	/**
	 * Errors arrive as an id plus a Bundle with any extra data.
	 */
	public void onError(int errorID, Bundle bundle);
	
	public void onQueryReordFaild(int winId, int errorCode);
	
	public void onSlippingBegin(IWindowListener.Direction direction);
	
	public void onPTZZoomBegin(int winIndex);
	
	public void onPTZZoomEnd(int success, IWindowListener.ZoomType type);
	
	public void onMemoryDisplay();
	
	public void onAutoTalkStop(long winId);
	
	public void onAutoTalkFalid(long resultCode);

	public boolean onWindowLongPressBegin(int identify, IWindowListener.Direction direction);

	public void onPlaySpeedChanged(int winIndex, float speed);

	public void onPlayStatusChanged(int winIndex, int status);

	public void onPlayerTime(int winIndex, Time time);
}
