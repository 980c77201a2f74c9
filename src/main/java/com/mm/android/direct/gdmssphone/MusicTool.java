/*
 * Plays short sounds through one SoundPool on the music stream, behind a lazily created shared
 * instance. Callers register a resource under their own key with SetRes, then play, pause or stop
 * it. streamId keeps the last started stream, which pause and stop act on. Stopping releases the
 * pool and builds an empty one, so sounds must be registered again.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class MusicTool {
	private SoundPool soundPool;
	HashMap<Integer, Integer> soundMap;
	private int loadId = -1;
	private static MusicTool _instance;
	private Context father;
	public boolean isPlay = false;

	public MusicTool(Context c) {
		father = c;
		initSound(c);
	}

	public synchronized static MusicTool get() {
		if (_instance == null) {
			// Built on the application context, so the shared instance is not tied to any
			// activity.
			_instance = new MusicTool(MyApplication.getInstance());
		}
		return _instance;
	}

	private void initSound(Context mContext2) {
		// 初始化声音
		// 第一个参数是可以支持的声音数量
		// 第二个参数是声音类型
		// 第三个参数是声音的品质
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundMap = new HashMap<Integer, Integer>();
	}

	public void SetRes(int wavId, int ResId) {
		// loadId keeps only the most recent load; clear unloads that one sound, and release frees
		// the rest.
		loadId = soundPool.load(father, ResId, 1);
		soundMap.put(wavId, loadId);
	}

	int streamId;

	public void playSound(int wavId, int loop) {
		AudioManager mgr = (AudioManager) father.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeMax = mgr.getStreamMaxVolume(3);
		float volumnRatio = streamVolumeMax / streamVolumeMax;
		// A key that was never registered gives null here, and unboxing it throws.
		int wavID = soundMap.get(wavId);
		streamId = soundPool.play(wavID, volumnRatio, volumnRatio, 1, loop, 1f);
		isPlay = true;
	}

	public void pauseSound(int wavID) {
		soundPool.pause(streamId);
	}

	/**
	 * Releases the whole pool and starts a fresh, empty one, so sounds must be set again.
	 */
	public void stopSound(int wavId) {
		if (!isPlay) {
			return;
		}
		soundPool.stop(streamId);
		clear();
		loadId = -1;
		initSound(father);
		isPlay = false;
	}

	/**
	 * Leaves the pool and the map null, so stopSound calls initSound right after it.
	 */
	public void clear() {
		// 释放占用
		if (loadId != -1) {
			soundPool.unload(loadId);
		}
		soundPool.release();
		soundPool = null;
		soundMap.clear();
		soundMap = null;
	}
}
