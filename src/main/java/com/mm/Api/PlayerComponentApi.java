package com.mm.Api;

import android.util.Log;

public class PlayerComponentApi {
	// 播放器状态
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_STOPED = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_REQUESING = 3;
	public static final int STATUS_FAILED = 4;
	/**
	 * The public wrappers also return -1 when there is no native handle.
	 */
	public static final int STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED = -1;

	// 录像类型
	public static final int RECORDER_TYPE_DAV = 0; // 存储为RTSP回传数据码流
	public static final int RECORDER_TYPE_MP4 = 1;// 存储为MP4文件

	// 对应接口的调用来源
	public static final int RESULT_SOURCE_PLAY = 0;
	public static final int RESULT_SOURCE_STOP = 1;
	public static final int RESULT_SOURCE_PAUSE = 2;
	public static final int RESULT_SOURCE_RESUME = 3;
	public static final int RESULT_SOURCE_SEEK = 4;

	// 控制策略
	public static final int STRATEG_C_PAGE_CHAGE_LEAF_PAGE = 1000;
	public static final int STRATEG_C_PAGE_CHAGE_ENTER_PAGE = 1001;
	public static final int STRATEG_C_MAXIMINE_WINDOW = 1002;
	public static final int STRATEG_C_RESUME_WINDOW = 1003;
	public static final int STRATEG_C_SPLITE_LEAF_PLAYER = 1004;
	public static final int STRATEG_C_SPLITE_ENTER_PLAYER = 1005;

	// 控制策略条件细分
	public static final int STRATEG_SUB_C_DEFAULT = 0;
	public static final int STRATEG_SUB_C_PLAYER_IS_RECORDING = 1;

	// 控制策略动作
	public static final int STRATEG_V_ACTION_PLAY = 100;
	public static final int STRATEG_V_ACTION_STOP = 101;
	public static final int STRATEG_V_ACTION_PAUSE = 102;
	public static final int STRATEG_V_ACTION_RESUME = 103;
	public static final int STRATEG_V_ACTION_DISPLAY_NOT = 104;
	public static final int STRATEG_V_ACTION_DISPLAY_YES = 105;
	public static final int STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING = 106;

	// 策略中的真假值
	public static final int STRATEG_V_BOOL_FALSE = 0;
	public static final int STRATEG_V_BOOL_TRUE = 1;

	/**
	 * 创建底层对象
	 * 
	 * @return 对象句柄
	 */
	private static native long createObject();

	/**
	 * 销毁底层对象
	 * 
	 * @param handle
	 *            对象句柄
	 */
	private static native void destroyObject(long handle);

	/**
	 * 初始化
	 * 
	 * @param handle
	 * @return 成功，返回默认页面索引；失败，返回 -1
	 */
	private static native int init(long handle);

	/**
	 * 注销
	 * 
	 * @param handle
	 */
	private static native void uninit(long handle);

	/**
	 * 设置播放器监听
	 * 
	 * @param winListener
	 * @param handle
	 */
	private static native void setWindowListener(Object winListener,
			long handle);

	/**
	 * 设置页面句柄
	 * 
	 * @param pageHandle
	 * @param handle
	 */
	private static native void setPageHandle(long pageHandle, long handle);

	/**
	 * 设置网络参数
	 * 
	 * @param udsProtoEnable
	 * @param handle
	 */
	private static native void setNetworkParameter(int udsProtoEnable,
			long handle);

	/**
	 * 添加一个IPC设备
	 * 
	 * @param index
	 * @param cameraInfoJson
	 * @param handle
	 */
	private static native void addCamera(int index, String cameraInfoJson,
			long handle);

	/**
	 * 查询一个指定IPC设备的信息
	 * 
	 * @param index
	 * @param handle
	 * @return IPC信息的JSON字符串
	 */
	private static native String getCamera(int index, long handle);

	/**
	 * 移除一个IPC设备
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void removeCamera(int index, long handle);

	/**
	 * 获取所有IPC设备的信息
	 * 
	 * @param handle
	 * @return 所有IPC信息组合的JSON字符串
	 */
	private static native String getAllCamera(long handle);

	/**
	 * 获取所有IPC设备的下标
	 * 
	 * @param handle
	 * @return 所有IPC信息组合的JSON字符串
	 */
	private static native String getAllCameraIndex(long handle);

	/**
	 * 判断是否存在IPC
	 * 
	 * @param handle
	 * @return 不存在IPC返回true，存在IPC返回false
	 */
	private static native boolean isCameraMapEmpty(long handle);

	/**
	 * 添加辅码流IPC设备
	 * 
	 * @param index
	 * @param brotherIndex
	 * @param cameraInfoJson
	 * @param handle
	 * @return
	 */
	private static native boolean addBrotherCamera(int index,
			int brotherIndex, String cameraInfoJson, long handle);

	/**
	 * 查询辅码流IPC设备
	 * 
	 * @param index
	 * @param handle
	 * @return 指定主IPC下辅码流的信息
	 */
	private static native String getBrotherCamera(int index, long handle);

	/**
	 * 移除指定的辅码流IPC设备
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void removeBrotherCamera(int index, long handle);

	/**
	 * 清空所有IPC
	 * 
	 * @param handle
	 */
	private static native void clearCameras(long handle);

	/**
	 * 切换一个主码流IPC和辅码流IPC (单个主IPC和辅IPC播放切换)
	 * 
	 * @param index
	 * @param open
	 * @param handle
	 * @return
	 */
	private static native boolean switchPlayer(int index, boolean open,
			long handle);

	/**
	 * 通过播放句柄获取IPC句柄
	 * 
	 * @param playHandle
	 * @param handle
	 * @return 失败返回 STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED, 成功返回播放句柄下标
	 */
	private static native int getWinIndexByPlayHandle(long playHandle,
			long handle);

	/**
	 * 播放实时流
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int play(int index, long handle);

	/**
	 * 异步播放实时流
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void playAsync(int index, long handle);

	/**
	 * 停止播放指定下标对应的IPC设备
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int stop(int index, long handle);

	/**
	 * 异步停止播放指定下标对应的IPC设备
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void stopAsync(int index, long handle);

	/**
	 * 暂停播放
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int pause(int index, long handle);

	/**
	 * 异步暂停播放
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void pauseAsync(int index, long handle);

	/**
	 * 恢复播放
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int resume(int index, long handle);

	/**
	 * 异步恢复播放
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void resumeAsync(int index, long handle);

	/**
	 * 跳转播放
	 * 
	 * @param index
	 * @param time
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int seek(int index, long time, long handle);

	/**
	 * 异步跳转播放
	 * 
	 * @param index
	 * @param time
	 * @param handle
	 */
	private static native void seekAsync(int index, long time, long handle);

	/**
	 * 播放当前页面所有IPC
	 * 
	 * @param handle
	 */
	private static native void playCurPageAsync(long handle);

	/**
	 * 停止当前页面所有IPC
	 * 
	 * @param handle
	 */
	private static native void stopCurPageAsync(long handle);

	/**
	 * 暂停当前页面所有IPC
	 * 
	 * @param handle
	 */
	private static native void pauseCurPageAsync(long handle);

	/**
	 * 恢复当前页面所有IPC
	 * 
	 * @param handle
	 */
	private static native void resumeCurPageAsync(long handle);

	/**
	 * 关闭播放当前页面所有声音的播放
	 * 
	 * @param handle
	 */
	private static native void closeAllAudio(long handle);

	/**
	 * 播放指定IPC的音频
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int playAudio(int index, long handle);

	/**
	 * 停止播放指定IPC的音频
	 * 
	 * @param index
	 * @param handle
	 * @return 0：调用成功；非0：错误码
	 */
	private static native int stopAudio(int index, long handle);

	/**
	 * 设置指定IPC设备的播放速度
	 * 
	 * @param index
	 * @param speed
	 * @param handle
	 */
	private static native void setPlaySpeed(int index, float speed,
			long handle);

	/**
	 * 获得指定IPC设备的播放速度
	 * 
	 * @param index
	 * @param handle
	 * @return 播放速度
	 */
	private static native float getPlaySpeed(int index, long handle);

	/**
	 * 选择码流类型
	 * 
	 * @param index
	 * @param streamType
	 * @param handle
	 */
	private static native void setStreamType(int index, int streamType,
			long handle);

	/**
	 * 获得码流类型
	 * 
	 * @param index
	 * @param handle
	 * @return 1：子码流 0：主码流 -1:未播放实况
	 */
	private static native int getStreamType(int index, long handle);

	/**
	 * 获得指定IPC设备的播放状态
	 * 
	 * @param index
	 * @param handle
	 * @return 返回播放状态
	 */
	private static native int getPlayerStatus(int index, long handle);

	/**
	 * 抓拍当前帧
	 * 
	 * @param index
	 * @param filePath
	 * @param snapShotType
	 * @param handle
	 * @return 返回0，表示成功，非0表示错误码；
	 */
	private static native int snapShot(int index, String filePath,
			int snapShotType, long handle);

	/**
	 * 开始录像 dav录像必须收到 WIN_WM_STREAM_DATA_HEADER 和
	 * WIN_WM_STREAM_DATA_ACTIVE_RECORDERS 前才能调用。(isRecord 为true时有效，否则返回失败 )。
	 * mp4录像必须在 isRecord 为 true时调用，否则返回失败
	 * 
	 * @param index
	 * @param filePath
	 * @param recorderType
	 *            RECORDER_TYPE_MP4—1 mp4录像， RECORDER_TYPE_DAV—0回传rtsp码流
	 * @param handle
	 * @return 返回0，表示成功，非0表示错误码；
	 */
	private static native int startRecord(int index, String filePath,
			int recorderType, long handle);

	/**
	 * 带录像参数控制的录像接口 Mp4录像必须在 isRecord 为 true时调用，否则返回失败
	 * 
	 * @param index
	 * @param filePath
	 * @param recorderType
	 * @param controlParam
	 * @param handle
	 */
	private static native int startRecordEx(int index, String filePath,
			int recorderType, long controlParam, long handle);

	/**
	 * 停止录像
	 * 
	 * @param index
	 * @param handle
	 * @return 返回0，表示成功，非0表示错误码；
	 */
	private static native int stopRecord(int index, long handle);

	/**
	 * 单步播放下一帧
	 * 
	 * @param index
	 * @param handle
	 * @return 返回0，表示成功，非0表示错误码；
	 */
	private static native int playNextFrame(int index, long handle);

	/**
	 * 连续播放帧
	 * 
	 * @param index
	 * @param handle
	 * @return 返回0，表示成功，非0表示错误码；
	 */
	private static native int playContinuousFrame(int index, long handle);

	/**
	 * 设置平移
	 * 
	 * @param index
	 * @param x
	 * @param y
	 * @param handle
	 */
	private static native void translate(int index, float x, float y,
			long handle);

	/**
	 * 获得X轴平移
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getTranslateX(int index, long handle);

	/**
	 * 获得Y轴平移
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getTranslateY(int index, long handle);

	/**
	 * 设置缩放
	 * 
	 * @param index
	 * @param factor
	 * @param handle
	 */
	private static native void scale(int index, int factor, long handle);

	/**
	 * 获得缩放大小
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native float getScale(int index, long handle);

	/**
	 * 恢复默认（无缩放状态）
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void setIdentity(int index, long handle);

	/**
	 * 获取回放时间
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native long getCurTime(int index, long handle);

	/**
	 * 判断码流是否播放
	 * 
	 * @param index
	 * @return 播放：TRUE 非播放：false
	 */
	private static native boolean isStreamPlayed(int index, long handle);

	/**
	 * 判断一个播放窗口是否正在录像
	 * 
	 * @param index
	 * @param handle
	 * @return 在录像：TRUE 未在录像：false
	 */
	private static native boolean isRecording(int index, long handle);

	/**
	 * 判断指定下标对应的IPC设备是否存在
	 * 
	 * @param index
	 * @param handle
	 * @return 存在：TRUE 未存在：false
	 */
	private static native boolean isCameraExist(int index, long handle);

	/**
	 * 添加播放策略
	 * 
	 * @param condition
	 * @param subCondition
	 * @param value
	 * @param handle
	 */
	private static native void addStrategy(int condition, int subCondition,
			int value, long handle);

	/**
	 * 清楚所有播放策略
	 * 
	 * @param handle
	 */
	private static native void cleanStrategy(long handle);

	/**
	 * 当IPC设备所对应的播放窗口放大时，触发此事件
	 * 
	 * @param index
	 * @param port
	 * @param subCondition
	 * @param handle
	 */
	private static native void onMaxWindow(int index, int port,
			int subCondition, long handle);

	/**
	 * 窗口从放大状态恢复时，触发此事件
	 * 
	 * @param index
	 * @param port
	 * @param subCondition
	 * @param handle
	 */
	private static native void onResumeWindow(int index, int port,
			int subCondition, long handle);

	/**
	 * 当当前所有播放的窗体被切换页面时触发此事件
	 * 
	 * @param leafPage
	 * @param enterPage
	 * @param subCondition
	 * @param handle
	 */
	private static native void onChangePage(int leafPage, int enterPage,
			int subCondition, long handle);

	/**
	 * 当页面被切分时接口被调用
	 * 
	 * @param leafWinMode
	 * @param leafWinIndex
	 * @param enterWinMode
	 * @param subCondition
	 * @param handle
	 */
	private static native void onChangeSplit(int leafWinMode, int leafWinIndex,
			int enterWinMode, int subCondition, long handle);

	/**
	 * 数字放大开启 (某块窗体数字放大状态开启，进行放大前调用，记住当前放大比例和X,Y轴方向)
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void onEZoomBegin(int index, long handle);

	/**
	 * 数字放大 (手指放大缩小过程中调用，记住当前放大比例和X,Y轴方向)
	 * 
	 * @param index
	 * @param distance
	 * @param handle
	 */
	private static native void onEZooming(int index, float distance,
			long handle);

	/**
	 * 数字放大关闭 (放大操作结束时调用)
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void onEZoomEnd(int index, long handle);

	/**
	 * 开始平移
	 * 
	 * @param index
	 * @param handle
	 * @return 检测所选择的窗体是为放大或缩小成功： true ; 失败： false
	 */
	private static native boolean onTranslateBegin(int index, long handle);

	/**
	 * 平移中
	 * 
	 * @param index
	 * @param distanceX
	 * @param distanceY
	 * @param handle
	 */
	private static native void onTranslating(int index, float distanceX,
			float distanceY, long handle);

	/**
	 * 平移结束
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native boolean onTranslateEnd(int index, long handle);

	/**
	 * 开启鱼眼证畸矫能力
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native boolean enableFishEye(int index, long handle);

	/**
	 * 鱼眼证畸矫能力关闭
	 * 
	 * @param index
	 * @param handle
	 */
	private static native boolean disableFishEye(int index, long handle);

	/**
	 * 开始鱼眼证畸矫的拖动
	 * 
	 * @param index
	 * @param startX
	 * @param startY
	 * @param handle
	 * @return
	 */
	private static native boolean onFishEyeBegin(int index, float startX,
			float startY, long handle);

	/**
	 * 鱼眼证畸矫拖动中
	 * 
	 * @param index
	 * @param offsetX
	 * @param offsetY
	 * @param handle
	 */
	private static native void onFishEyeDoing(int index, float offsetX,
			float offsetY, long handle);

	/**
	 * 鱼眼证畸矫拖动结束
	 * 
	 * @param index
	 * @param handle
	 * @return
	 */
	private static native boolean onFishEyeEnd(int index, long handle);

	/**
	 * SurfaceView 创建时调用
	 * 
	 * @param index
	 * @param surface
	 * @param handle
	 */
	private static native void onSurfaceViewCreate(int index, Object surface,
			long handle);

	/**
	 * SurfaceView 状态改变时调用
	 * 
	 * @param index
	 * @param surface
	 * @param width
	 * @param height
	 * @param handle
	 */
	private static native void onSurfaceViewChange(int index, Object surface,
			int width, int height, long handle);

	/**
	 * 创建回调接口
	 * 
	 * @param index
	 * @param nativeSurface
	 * @param handle
	 */
	private static native void onSurfaceViewNativeWindowCreate(int index,
			Object nativeSurface, long handle);

	/**
	 * surfaceView状态改变回调
	 * 
	 * @param index
	 * @param nativeSurface
	 * @param width
	 * @param height
	 * @param handle
	 */
	private static native void onSurfaceViewNativeWindowChange(int index,
			Object nativeSurface, int width, int height, long handle);

	/**
	 * 设置实时播放的策略
	 * 
	 * @param index
	 * @param mask
	 * @param meansWin
	 * @param addOrDelete
	 * @param noUse
	 * @param handle
	 * @return
	 */
	private static native long setRealPlayPolicy(int index, int mask,
			int meansWin, int addOrDelete, long noUse, long handle);

	/**
	 * 释放回调接口
	 * 
	 * @param index
	 * @param handle
	 */
	private static native void onSurfaceViewNativeWindowDestroy(int index,
			long handle);

	/**
	 * 图像增强设置
	 * 
	 * @param index
	 * @param mode
	 * @param handle
	 */
	private static native void setSEnhanceMode(int index, int mode, long handle);

	/**
	 * 是否开启GPU渲染
	 * 
	 * @param index
	 * @param use
	 * @param handle
	 */
	private static native void setUseGpu(int index, boolean use, long handle);

	/**
	 * 控制开启关闭LPS库日志
	 * 
	 * @param mode
	 *            0-禁止使用PlaySDK，不会产生任何日志，不会启动PlaySDK线程 1-底层日志输出到android
	 *            2-底层日志输出到log文件 3-底层日志输出到android和log
	 * @param handle
	 */
	private static native void setPlaySDKLogLevel(int mode, long handle);

	/**
	 * Native object handle, where 0 means no native object. The constructor sets it and
	 * destroyObject clears it. Every public wrapper checks it first and returns a fixed fallback
	 * instead of calling native code with 0.
	 */
	long mHandle;

	static {
		// This runs once when the class is initialised, before any native method can be called. If
		// the library cannot be loaded, the class cannot be used at all.
		System.loadLibrary("PlayerComponent");
	}

	/**
	 * If createObject returns 0, no native call is ever made and every wrapper returns its
	 * fallback value.
	 */
	public PlayerComponentApi() {
		mHandle = createObject();
	}

	/**
	 * The handle is zeroed after destruction, so a second call does nothing and later calls get
	 * fallbacks instead of a freed handle. uninit is not called here; callers invoke it
	 * separately.
	 */
	public void destroyObject() {
		if (mHandle != 0) {
			destroyObject(mHandle);
			mHandle = 0;
		}
	}

	/**
	 * The fallback -1 is the same value the native init reports on failure, so callers check one
	 * value for both cases.
	 */
	public int init() {
		if (mHandle == 0)
			return -1;
		return init(mHandle);
	}

	public void uninit() {
		if (mHandle == 0)
			return;
		uninit(mHandle);
	}

	public void setWindowListener(Object listener) {
		if (mHandle == 0)
			return;
		setWindowListener(listener, mHandle);
	}

	public void setPageHandle(long pageHandle) {
		if (mHandle == 0)
			return;
		setPageHandle(pageHandle, mHandle);
	}

	public void setNetworkParameter(int udsProtoEnable) {
		if (mHandle == 0)
			return;
		setNetworkParameter(udsProtoEnable, mHandle);
	}

	public void addCamera(int index, String cameraInfoJson) {
		if (mHandle == 0)
			return;
		addCamera(index, cameraInfoJson, mHandle);
	}

	public String getCamera(int index) {
		if (mHandle == 0)
			return null;
		return getCamera(index, mHandle);
	}

	public void removeCamera(int index) {
		if (mHandle == 0)
			return;
		removeCamera(index, mHandle);
	}

	public String getAllCamera() {
		if (mHandle == 0)
			return null;
		return getAllCamera(mHandle);
	}

	public String getAllCameraIndex() {
		if (mHandle == 0)
			return null;
		return getAllCameraIndex(mHandle);
	}

	/**
	 * With no handle this returns false, the same value as "cameras present", so false alone does
	 * not prove any camera exists.
	 */
	public boolean isCameraMapEmpty() {
		if (mHandle == 0)
			return false;
		return isCameraMapEmpty(mHandle);
	}

	public boolean addBrotherCamera(int index, int brotherIndex,
			String cameraInfoJson) {
		if (mHandle == 0)
			return false;
		return addBrotherCamera(index, brotherIndex, cameraInfoJson, mHandle);
	}

	public String getBrotherCamera(int index) {
		if (mHandle == 0)
			return null;
		return getBrotherCamera(index, mHandle);
	}

	public void removeBrotherCamera(int index) {
		if (mHandle == 0)
			return;
		removeBrotherCamera(index, mHandle);
	}

	public void clearCameras() {
		if (mHandle == 0)
			return;
		clearCameras(mHandle);
	}

	public boolean switchPlayer(int index, boolean open) {
		if (mHandle == 0)
			return false;
		return switchPlayer(index, open, mHandle);
	}

	/**
	 * The fallback -1 equals STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED, so callers need one failure
	 * check for both a missing handle and a native lookup failure.
	 */
	public int getWinIndexByPlayHandle(long playHandle) {
		if (mHandle == 0)
			return -1;
		return getWinIndexByPlayHandle(playHandle, mHandle);
	}

	/**
	 * Returns -1 with no handle. 0 still means success, and any nonzero value is a failure.
	 */
	public int play(int index) {
		if (mHandle == 0)
			return -1;
		return play(index, mHandle);
	}

	public void playAsync(int index) {
		if (mHandle == 0)
			return;
		playAsync(index, mHandle);
	}

	public int stop(int index) {
		if (mHandle == 0)
			return -1;
		return stop(index, mHandle);
	}

	public void stopAsync(int index) {
		if (mHandle == 0)
			return;
		stopAsync(index, mHandle);
	}

	public int pause(int index) {
		if (mHandle == 0)
			return -1;
		return pause(index, mHandle);
	}

	public void pauseAsync(int index) {
		if (mHandle == 0)
			return;
		pauseAsync(index, mHandle);
	}

	public int resume(int index) {
		if (mHandle == 0)
			return -1;
		return resume(index, mHandle);
	}

	public void resumeAsync(int index) {
		if (mHandle == 0)
			return;
		resumeAsync(index, mHandle);
	}

	public int seek(int index, long time) {
		if (mHandle == 0)
			return -1;
		return seek(index, time, mHandle);
	}

	public void seekAsync(int index, long time) {
		if (mHandle == 0)
			return;
		seekAsync(index, time, mHandle);
	}

	public void playCurPageAsync() {
		if (mHandle == 0)
			return;
		playCurPageAsync(mHandle);
	}

	public void stopCurPageAsync() {
		if (mHandle == 0)
			return;
		stopCurPageAsync(mHandle);
	}

	public void pauseCurPageAsync() {
		if (mHandle == 0)
			return;
		pauseCurPageAsync(mHandle);
	}

	public void resumeCurPageAsync() {
		if (mHandle == 0)
			return;
		resumeCurPageAsync(mHandle);
	}

	public void closeAllAudio() {
		if (mHandle == 0)
			return;
		closeAllAudio(mHandle);
	}

	public int playAudio(int index) {
		if (mHandle == 0)
			return -1;
		return playAudio(index, mHandle);
	}

	public int stopAudio(int index) {
		if (mHandle == 0)
			return -1;
		return stopAudio(index, mHandle);
	}

	public void setPlaySpeed(int index, float speed) {
		if (mHandle == 0)
			return;
		setPlaySpeed(index, speed, mHandle);
	}

	/**
	 * Returns 0 with no handle; callers cannot tell this apart from a native speed of 0.
	 */
	public float getPlaySpeed(int index) {
		if (mHandle == 0)
			return 0;
		return getPlaySpeed(index, mHandle);
	}

	public void setStreamType(int index, int streamType) {
		if (mHandle == 0)
			return;
		setStreamType(index, streamType, mHandle);
	}

	/**
	 * The fallback -1 matches the native "live view not playing" value, so a missing handle reads
	 * as not playing.
	 */
	public int getStreamType(int index) {
		if (mHandle == 0)
			return -1;
		return getStreamType(index, mHandle);
	}

	/**
	 * With no handle this returns -1, which is outside STATUS_PLAYING to STATUS_FAILED (0 to 4).
	 * It has the same value as STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED.
	 */
	public int getPlayerStatus(int index) {
		if (mHandle == 0)
			return -1;
		return getPlayerStatus(index, mHandle);
	}

	/**
	 * The snapshot type is fixed at 1. Use snapShotEx to choose a different type.
	 */
	public int snapShot(int index, String filePath) {
		if (mHandle == 0)
			return -1;
		return snapShot(index, filePath, 1, mHandle);
	}

	public int snapShotEx(int index, String filePath, int snapShotType) {
		if (mHandle == 0)
			return -1;
		return snapShot(index, filePath, snapShotType, mHandle);
	}

	/**
	 * recorderType takes RECORDER_TYPE_DAV (0) or RECORDER_TYPE_MP4 (1). The native comment above
	 * lists the stream-state conditions under which each type succeeds.
	 */
	public int startRecord(int index, String filePath, int recorderType) {
		if (mHandle == 0)
			return -1;
		return startRecord(index, filePath, recorderType, mHandle);
	}

	public int startRecordEx(int index, String filePath, int recorderType,
			long controlParam) {
		if (mHandle == 0)
			return -1;
		return startRecordEx(index, filePath, recorderType, controlParam,
				mHandle);
	}

	public int stopRecord(int index) {
		if (mHandle == 0)
			return -1;
		return stopRecord(index, mHandle);
	}

	public int playNextFrame(int index) {
		if (mHandle == 0)
			return -1;
		return playNextFrame(index, mHandle);
	}

	public int playContinuousFrame(int index) {
		if (mHandle == 0)
			return -1;
		return playContinuousFrame(index, mHandle);
	}

	public void translate(int index, float x, float y) {
		if (mHandle == 0)
			return;
		translate(index, x, y, mHandle);
	}

	/**
	 * Returns 0 with no handle, the same as a real zero offset.
	 */
	public float getTranslateX(int index) {
		if (mHandle == 0)
			return 0;
		return getTranslateX(index, mHandle);
	}

	public float getTranslateY(int index) {
		if (mHandle == 0)
			return 0;
		return getTranslateY(index, mHandle);
	}

	public void scale(int index, int factor) {
		if (mHandle == 0)
			return;
		scale(index, factor, mHandle);
	}

	/**
	 * Returns 0 with no handle. Callers cannot tell this from a native scale of 0.
	 */
	public float getScale(int index) {
		if (mHandle == 0)
			return 0;
		return getScale(index, mHandle);
	}

	public void setIdentity(int index) {
		if (mHandle == 0)
			return;
		setIdentity(index, mHandle);
	}

	/**
	 * Returns -1 with no handle, distinct from any non-negative playback time.
	 */
	public long getCurTime(int index) {
		if (mHandle == 0)
			return -1;
		return getCurTime(index, mHandle);
	}

	public boolean isStreamPlayed(int index) {
		if (mHandle == 0)
			return false;
		return isStreamPlayed(index, mHandle);
	}

	public boolean isRecording(int index) {
		if (mHandle == 0)
			return false;
		return isRecording(index, mHandle);
	}

	public boolean isCameraExist(int index) {
		if (mHandle == 0)
			return false;
		return isCameraExist(index, mHandle);
	}

	/**
	 * condition takes STRATEG_C_* values, subCondition takes STRATEG_SUB_C_* values, and value
	 * takes STRATEG_V_ACTION_* or STRATEG_V_BOOL_* values.
	 */
	public void addStrategy(int condition, int subCondition, int value) {
		if (mHandle == 0)
			return;
		addStrategy(condition, subCondition, value, mHandle);
	}

	public void cleanStrategy() {
		if (mHandle == 0)
			return;
		cleanStrategy(mHandle);
	}

	/**
	 * subCondition uses the STRATEG_SUB_C_* values. The same applies to onResumeWindow,
	 * onChangePage and onChangeSplit.
	 */
	public void onMaxWindow(int index, int port, int subCondition) {
		if (mHandle == 0)
			return;
		onMaxWindow(index, port, subCondition, mHandle);
	}

	public void onResumeWindow(int index, int port, int subCondition) {
		if (mHandle == 0)
			return;
		onResumeWindow(index, port, subCondition, mHandle);
	}

	public void onChangePage(int leafPage, int enterPage, int subCondition) {
		if (mHandle == 0)
			return;
		onChangePage(leafPage, enterPage, subCondition, mHandle);
	}

	public void onChangeSplit(int leafWinMode, int leafWinIndex,
			int enterWinMode, int subCondition) {
		if (mHandle == 0)
			return;
		onChangeSplit(leafWinMode, leafWinIndex, enterWinMode, subCondition,
				mHandle);
	}

	public void onEZoomBegin(int index) {
		if (mHandle == 0)
			return;
		onEZoomBegin(index, mHandle);
	}

	public void onEZooming(int index, float distance) {
		if (mHandle == 0)
			return;
		onEZooming(index, distance, mHandle);
	}

	public void onEZoomEnd(int index) {
		if (mHandle == 0)
			return;
		onEZoomEnd(index, mHandle);
	}

	public boolean onTranslateBegin(int index) {
		if (mHandle == 0)
			return false;
		return onTranslateBegin(index, mHandle);
	}

	public void onTranslating(int index, float distanceX, float distanceY) {
		if (mHandle == 0)
			return;
		onTranslating(index, distanceX, distanceY, mHandle);
	}

	public boolean onTranslateEnd(int index) {
		if (mHandle == 0)
			return false;
		return onTranslateEnd(index, mHandle);
	}

	public boolean enableFishEye(int index) {
		if (mHandle == 0)
			return false;

		// All fisheye wrappers log under the tag "fisheye", and only when a handle exists.
		Log.d("fisheye", "enableFishEye");
		return enableFishEye(index, mHandle);
	}

	/**
	 * The native result is discarded, so this wrapper cannot report whether disabling failed.
	 * After disabling, setIdentity always runs, which returns the window to its unscaled default.
	 */
	public void disableFishEye(int index) {
		if (mHandle == 0)
			return;

		Log.d("fisheye", "disableFishEye");
		disableFishEye(index, mHandle);
		// This runs after disableFishEye so that any scale or translation left over from the
		// fisheye session is cleared.
		setIdentity(index, mHandle);
	}

	public boolean onFishEyeBegin(int index, float startX, float startY) {
		if (mHandle == 0)
			return false;

		Log.d("fisheye", "onFishEyeBegin: " + startX + ":" + startY);
		// Both start coordinates are negated before the native call; the log line above prints the
		// values as received. For example, startX 120 and startY -40 reach the native layer as
		// -120 and 40.
		return onFishEyeBegin(index, -startX, -startY, mHandle);
	}

	public void onFishEyeDoing(int index, float offsetX, float offsetY) {
		if (mHandle == 0)
			return;

		Log.d("fisheye", "onFishEyeDoing: " + offsetX + ":" + offsetY);
		// Drag offsets are negated in the same way as in onFishEyeBegin, so both calls share one
		// sign convention. An offset of (15, -8) is passed on as (-15, 8).
		onFishEyeDoing(index, -offsetX, -offsetY, mHandle);
	}

	public boolean onFishEyeEnd(int index) {
		if (mHandle == 0)
			return false;

		Log.d("fisheye", "onFishEyeEnd");
		return onFishEyeEnd(index, mHandle);
	}

	public void onSurfaceViewCreate(int index, Object surface) {
		if (mHandle == 0)
			return;
		onSurfaceViewCreate(index, surface, mHandle);
	}

	public void onSurfaceViewChange(int index, Object surface, int width,
			int height) {
		if (mHandle == 0)
			return;
		onSurfaceViewChange(index, surface, width, height, mHandle);
	}

	public void onSurfaceViewNativeWindowCreate(int index, Object nativeSurface) {
		if (mHandle == 0)
			return;
		onSurfaceViewNativeWindowCreate(index, nativeSurface, mHandle);
	}

	public void onSurfaceViewNativeWindowChange(int index, Object nativeSurface,
			int width, int height) {
		if (mHandle == 0)
			return;
		onSurfaceViewNativeWindowChange(index, nativeSurface, width, height,
				mHandle);
	}

	/**
	 * Returns -1 with no handle. noUse is passed to the native layer unchanged.
	 */
	public long setRealPlayPolicy(int index, int mask, int meansWin,
			int addOrDelete, long noUse) {
		if (mHandle == 0)
			return -1;
		return setRealPlayPolicy(index, mask, meansWin, addOrDelete, noUse,
				mHandle);
	}

	public void onSurfaceViewNativeWindowDestroy(int index) {
		if (mHandle == 0)
			return;
		onSurfaceViewNativeWindowDestroy(index, mHandle);
	}

	public void setSEnhanceMode(int index, int mode) {
		if (mHandle == 0)
			return;
		setSEnhanceMode(index, mode, mHandle);
	}

	public void setUseGpu(int index, boolean use) {
		if (mHandle == 0)
			return;
		setUseGpu(index, use, mHandle);
	}

	public void setPlaySDKLogLevel(int mode) {
		if (mHandle == 0)
			return;
		setPlaySDKLogLevel(mode, mHandle);
	}

}
