/*
 * Holds one process-wide listener for each of three callbacks (cut-download progress, camera sync
 * and query-task sync) in public static fields, so any code can reach whichever listener was last
 * registered.
 */
package com.mm.android.direct.playback;

public class CutDownloadProgress {

	public interface ICutDownloadProgress {
		void onCutDownloadProgress(int progress, String name);
	}
	
	public interface IAddCameraSync {
		void onAddCameraSync();
	}
	
	public interface IAddQueryTaskSync {
		void onAddQueryTaskSync();
	}
	
	/**
	 * Each setter replaces the previous listener rather than adding one, and each clear method
	 * sets its field back to null, so a field may be null before registration or after clearing.
	 */
	public static ICutDownloadProgress listener;
	public static IAddCameraSync addCameraSyncListener;
	public static IAddQueryTaskSync addQueryTaskSyncListener;
	
	public static void setCutDownloadProgressListener(ICutDownloadProgress temp) {
		listener = temp;
	}
	
	public static void clearCutDownloadProgressListener() {
		listener = null;
	}	
	
	
	public static void setAddCameraSyncListener(IAddCameraSync temp) {
		addCameraSyncListener = temp;
	}	
	
	public static void clearAddCameraSyncListener() {
		addCameraSyncListener = null;
	}
	
	
	public static void setAddQueryTaskSyncListener(IAddQueryTaskSync temp) {
		addQueryTaskSyncListener = temp;
	}
	
	public static void clearAddQueryTaskSyncListener() {
		addQueryTaskSyncListener = null;
	}
}
