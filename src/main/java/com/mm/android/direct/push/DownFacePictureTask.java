/*
 * Fetches one face-detection picture from a recording device on a background thread and, for the
 * small size, saves a 64x64 thumbnail of it. doInBackground searches the device for face-detection
 * files in a three-second window from the start time, then starts a download of the last match
 * into mFacePicPath. It then blocks on mEvent until invoke, the SDK progress callback, signals the
 * end or ten seconds pass. onPostExecute passes the result code and both paths to the listener and
 * updates the ImageView only while its tag still equals mTag.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownFacePictureTask extends AsyncTask<String, Integer, Integer>
		implements CB_fDownLoadPosCallBack {
	private static final String TAG = DownFacePictureTask.class.getSimpleName();
	/**
	 * Codes returned by doInBackground and passed to the listener; only DOWNLOAD_SUCCESS makes
	 * onPostExecute show mBitmap, and DOWNLOAD_EXSITS leaves the view unchanged.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_EXSITS = -1;
	public static final int DOWNLOAD_FAILED = -2;
	public static final int DOWNLOAD_NORECORD = -3;

	private ImageView mImageView;
	private int mPictureSize;
	private String mTag;
	private Device mDevice;
	private int mChannelNum;
	/**
	 * Handle of the running download; 0 means DownloadByRecordFile could not start it, otherwise
	 * it is passed to StopDownload once waiting ends.
	 */
	private long mPlayHandle;
	private String mBasePath;
	private String mFacePicPath;
	private String mFacePicThumbPath;
	private String mStartTime;
	/**
	 * Reused for the bounds pass and the real decode of the small picture; inSampleSize starts at
	 * 1 and is raised from the measured width.
	 */
	private BitmapFactory.Options mOptions;
	/**
	 * Set on the background thread and read in onPostExecute; it is only assigned on the
	 * PICTURE_SMALL path.
	 */
	private Bitmap mBitmap;
	/**
	 * Completion flag shared by invoke, which the SDK calls, and the waiting background thread;
	 * bSet is read after the wait, so a signal sent before the wait began still counts once the
	 * timeout passes.
	 */
	private Event mEvent = new Event(false);

	/**
	 * Values for picSize: SMALL asks the search for emPicType 2 and writes a thumbnail, BIG asks
	 * for emPicType 1 and keeps only the downloaded file.
	 */
	public static final int PICTURE_SMALL = 10;
	public static final int PICTURE_BIG = 11;

	private OnDownLoadFacePicListener mListener;

	public DownFacePictureTask(int picSize, ImageView imageView,
							   Device device, int channelNum, String tag, String fileName,
							   String facePicPath, String facePicThumbPath, String startTime,
							   OnDownLoadFacePicListener listener) {
		this.mPictureSize = picSize;
		this.mImageView = imageView;
		this.mDevice = device;
		this.mChannelNum = channelNum;
		this.mTag = tag;
		this.mBasePath = fileName;
		this.mFacePicThumbPath = facePicThumbPath;
		this.mFacePicPath = facePicPath;
		this.mStartTime = startTime;
		this.mListener = listener;
		mOptions = new BitmapFactory.Options();
		mOptions.inSampleSize = 1;

		// filePath is used only in the log line below.
		String filePath = UIUtility.createFilePath(null, mBasePath) ? mBasePath
				: "";
		LogHelper.d(TAG, "" + filePath, null);
	}

	/**
	 * Called from onPostExecute with the result code, the full picture path and the thumbnail
	 * path.
	 */
	public static interface OnDownLoadFacePicListener {
		void OnDownLoadFacePic(int state, String filePath, String thumbPath);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The lock is on the class object, not the instance, so tasks search and download one at a
		// time, and the wait below keeps it held for up to ten seconds.
		synchronized (DownFacePictureTask.class) {
			if (null == mDevice) {
				return DOWNLOAD_FAILED;
			}

			// The skip test uses the thumbnail path for both picture sizes.
			File file = new File(mFacePicThumbPath);
			if (file.exists()) {
				LogHelper
						.d(TAG,
								"",
								null);
				return DOWNLOAD_EXSITS;
			}

			// A handle of 0 means the device has no usable login, so nothing can be queried.
			long lLoginHandle = LoginModule.instance().getLoginHandle(mDevice).handle;
			if (lLoginHandle == 0) {
				LogHelper.d(TAG, "", null);
				return DOWNLOAD_FAILED;
			}

			LogHelper.d(
					TAG,
					"",
					null);
			MEDIAFILE_FACE_DETECTION_PARAM mediafileFaceDetectionParam = new MEDIAFILE_FACE_DETECTION_PARAM();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.US);
			Date dStart = null;
			try {
				dStart = sdf.parse(mStartTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTime(dStart);

			// The search window is three seconds long: a start of 12:00:00 gives an end of
			// 12:00:03.
			calendarStart.add(Calendar.SECOND, 3);
			NET_TIME stuStartTime = TimeUtils.String2NetTime(mStartTime,
					"yyyy-MM-dd HH:mm:ss");
			NET_TIME stuEndTime = TimeUtils.Calendar2NetTime(calendarStart);
			mediafileFaceDetectionParam.stuStartTime = stuStartTime;
			mediafileFaceDetectionParam.stuEndTime = stuEndTime;
			mediafileFaceDetectionParam.nChannelID = mChannelNum;
			// Any other picSize leaves emPicType at its default value.
			if (mPictureSize == PICTURE_SMALL) {
				mediafileFaceDetectionParam.emPicType = 2;
			} else if (mPictureSize == PICTURE_BIG) {
				mediafileFaceDetectionParam.emPicType = 1;
			}
			mediafileFaceDetectionParam.bDetailEnable = false;

			// query type 6: face detection media files
			long lFileHandle = INetSDK.FindFileEx(
					lLoginHandle,
					6,
					mediafileFaceDetectionParam, 5000);
			if (lFileHandle != 0) {
				// Room for at most five results; the count FindNextFileEx returns is used as the
				// number of filled entries.
				MEDIAFILE_FACE_DETECTION_INFO[] MediafileFaceDetectionInfos = new MEDIAFILE_FACE_DETECTION_INFO[5];
				for (int i = 0; i < MediafileFaceDetectionInfos.length; i++) {
					MediafileFaceDetectionInfos[i] = new MEDIAFILE_FACE_DETECTION_INFO();
				}
				int fileNum = INetSDK.FindNextFileEx(
						lFileHandle,
						6,
						MediafileFaceDetectionInfos, 5000);
				LogHelper.d(TAG, "" + fileNum, null);
				LogHelper
						.d(TAG,
								"",
								null);
				// The search handle is closed before the download; the results are already held in
				// the array.
				INetSDK.FindCloseEx(lFileHandle);
				if (fileNum > 0) {
					// With several matches the last filled entry is used, e.g. fileNum 3 picks
					// index 2.
					MEDIAFILE_FACE_DETECTION_INFO mMediafileFaceDetectionInfo = MediafileFaceDetectionInfos[fileNum - 1];
					NET_RECORDFILE_INFO recordinfo = new NET_RECORDFILE_INFO();
					recordinfo.ch = mMediafileFaceDetectionInfo.ch;
					recordinfo.nRecordFileType = 4;
					recordinfo.starttime = mMediafileFaceDetectionInfo.starttime;
					recordinfo.endtime = mMediafileFaceDetectionInfo.endtime;
					recordinfo.size = mMediafileFaceDetectionInfo.size;
					// nPicIndex is split into two bytes, bits 8 to 15 into bImportantRecID and the
					// low byte into bHint; 0x0102 gives 1 and 2.
					recordinfo.bImportantRecID = (byte) (mMediafileFaceDetectionInfo.nPicIndex >> 8);
					recordinfo.bHint = (byte) (mMediafileFaceDetectionInfo.nPicIndex);
					// Each byte of the device path becomes one char of filename.
					for (int i = 0; i < mMediafileFaceDetectionInfo.szFilePath.length; i++) {
						recordinfo.filename[i] = (char) mMediafileFaceDetectionInfo.szFilePath[i];
					}
					recordinfo.starttime = mMediafileFaceDetectionInfo.starttime;
					recordinfo.driveno = mMediafileFaceDetectionInfo.bDriveNo;
					recordinfo.startcluster = mMediafileFaceDetectionInfo.nCluster;

					LogHelper.d(TAG, "" + mFacePicPath,
							null);
					// Passing this registers invoke as the progress callback for this download.
					mPlayHandle = INetSDK.DownloadByRecordFile(lLoginHandle,
							recordinfo, mFacePicPath, this);

					if (0 == mPlayHandle) {
						LogHelper.d(TAG, "Download picture failed:"
								+ (INetSDK.GetLastError() & 0xffff), null);
						File del_file = new File(mBasePath);
						if (del_file.exists()) {
							del_file.delete();
						}
						return DOWNLOAD_FAILED;
					}
					// Waits up to 10000 ms for invoke to signal the end; an interrupt is logged
					// and then handled like a timeout.
					try {
						synchronized (mEvent) {
							mEvent.wait(10000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Stopped whether or not the end signal came, so the handle is released on
					// both paths.
					INetSDK.StopDownload(mPlayHandle);
					if (mEvent.bSet) {
						LogHelper.d(TAG, "", null);
						mEvent.resetEvent();
						LogHelper.d(TAG, "",
								null);
						if (mPictureSize == PICTURE_SMALL) {
							try {
								// This first pass only reads the size; no pixels are decoded while
								// inJustDecodeBounds is true.
								mOptions.inJustDecodeBounds = true;
								mBitmap = BitmapFactory.decodeFile(
										mFacePicPath, mOptions);
								// Targets about 64 px wide by integer division: width 320 gives
								// inSampleSize 5, width 200 gives 3 (about 66 px), widths up to 64
								// keep 1.
								if (mOptions.outWidth > 64)
									mOptions.inSampleSize = mOptions.outWidth / 64;

								mOptions.inJustDecodeBounds = false;
								mBitmap = BitmapFactory.decodeFile(
										mFacePicPath, mOptions);
								if (mBitmap != null) {
									LogHelper
											.d(TAG,
													"",
													null);
									// Forced to 64x64 whatever the aspect ratio, then written to
									// the thumbnail path.
									mBitmap = Bitmap.createScaledBitmap(mBitmap,
											64, 64, false);
									UIUtility.saveBitmapToSDCard(mBitmap,
											mFacePicThumbPath);
								}
							} catch (OutOfMemoryError e) {
								// Out of memory: retry with a fixed sample size of 10 and save a
								// 50x50 thumbnail instead.
								mOptions.inSampleSize = 10;
								mBitmap = BitmapFactory.decodeFile(
										mFacePicPath, mOptions);
								if (mBitmap != null) {
									mBitmap = Bitmap.createScaledBitmap(mBitmap,
											50, 50, false);
									UIUtility.saveBitmapToSDCard(mBitmap,
											mFacePicThumbPath);
								}
							}

						}
						// Reached whenever the end signal arrived, whether or not a thumbnail was
						// written.
						return DOWNLOAD_SUCCESS;
					} else {
						LogHelper
								.d(TAG,
										"",
										null);
						File del_file = new File(mBasePath);
						if (del_file.exists()) {
							del_file.delete();
						}
						return DOWNLOAD_FAILED;
					}

				} else {
					// The search succeeded but matched no file in the window.
					return DOWNLOAD_NORECORD;
				}

			} else {
				LogHelper.d(TAG, ""
						+ (INetSDK.GetLastError() & 0xffff), null);
				return DOWNLOAD_FAILED;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread and hands the device id to LoginManager.release before reporting
		// the result.
		if (mDevice != null)
			LoginManager.instance().release(String.valueOf(mDevice.getId()));
		if (mListener != null)
			mListener.OnDownLoadFacePic(result, mFacePicPath, mFacePicThumbPath);
		// The tag check stops this result from reaching an ImageView that has since been given
		// another tag.
		if (mImageView.getTag().equals(mTag)) {
			if (result == DOWNLOAD_SUCCESS) {
				mImageView.setImageBitmap(mBitmap);
			} else if (result == DOWNLOAD_EXSITS) {

			} else {
				mImageView.setImageResource(R.drawable.eventlist_face);
			}
		}
	}

	/**
	 * Runs on an SDK thread; beyond the end marker the sizes are not used.
	 */
	@Override
	public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
		// a downloaded size of -1 signals the end of the download
		if (dwDownLoadSize == -1) {
			LogHelper.d(TAG, "", null);
			synchronized (mEvent) {
				// The flag is set before notify, so the waiter also sees success if it woke by
				// timeout.
				mEvent.setEvent();
				mEvent.notify();
			}
		}
	}

}
