/*
 * Plays a device's stored pictures over a time range as a slideshow. playByPictures queries the
 * picture records and then downloads them one by one into mBaseFilePath on the calling thread.
 * Meanwhile a Timer shows each downloaded picture once per second. The download loop, the timer
 * task and seekBar share two indices guarded by mLockIndex, an index-to-path map guarded by
 * itself, and volatile flags. Each download ends when the SDK's invoke callback signals mEvent.
 * Errors, progress and picture paths go out through PlaybackPictureCallBack. The constructor
 * registers for login events and unInit removes that registration.
 */
package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackPictureManager implements CB_fDownLoadPosCallBack,ILoginStateChangeListener
{
    /**
     * The ERROR_ codes are passed as the first argument of notifyError.
     */
    public static final int PLAY_SUCCESS = 0;
    public static final int ERROR_NO_PICTURE = 1;// no picture found
    public static final int ERROR_QUERY_PICTURE_FAILED = 2;
    public static final int ERROR_LOGIN_FAILED = 3;
    public static final int ERROR_CHANNEL_NOT_EXIST = 4;
    public static final int ERROR_DISCONNECT = 5;
    public static final int PLAY_FINISH = 6;
    /**
     * Set by invoke when a download ends and waited on in downLoadPicture; it is also the monitor
     * for that handoff.
     */
    private Event mEvent = new Event(false);
    private int mChannelNum;
    private volatile boolean mIsShowPic;
    private volatile boolean mIsStopDownLoad;
    /**
     * Set by seekBar so the download loop does not step past the index seekBar just chose, and so
     * downLoadPicture does not record a file that finished after the seek.
     */
    private volatile boolean mIsSeek;
    private volatile boolean mIsPlaying = false;
    private long mPlayHandle;
    /**
     * False while a download loop runs; downLoadAllPictures returns at once if another loop is
     * already running.
     */
    private volatile boolean mIsDownOver = true;
    /** picture files found by the query */
    private NET_RECORDFILE_INFO[] mFileInfos;
    /** index of the picture being downloaded */
    private int mCurDownIndex;
    /** index of the picture being shown */
    private int mCurShowIndex;
    /**
     * Zero-length array used only as the lock for mCurDownIndex and mCurShowIndex.
     */
    private byte[] mLockIndex = new byte[0];
    private Device mDevice;
    private PlaybackPictureCallBack mCallBack;
    private Timer mTimer;
    private String mKeyPath = "";
    private String mBaseFilePath;
    private TimerTask mTimerTask;
    private int mTotalCount = 0;
    /**
     * A failed download is stored as the string "null", so the timer still finds that index
     * present and moves past it instead of stalling.
     */
    private HashMap<Integer, String> mLocalImagePaths = new HashMap<Integer, String>();
    
    public PlaybackPictureManager()
    {
        LoginModule.instance().attachLoginStateChangeListener(this);
    }
    
    public void setCallback(PlaybackPictureCallBack callBack)
    {
        this.mCallBack = callBack;
    }

    public void setKeyPath(String keyPath)
    {
        mKeyPath = keyPath;
    }

    /**
     * File names are appended to this path with no separator, so it must end with one for pictures
     * to land inside the folder.
     */
    public void setBaseFilePath(String baseFilePath)
    {
        mBaseFilePath = baseFilePath;
        File file = new File(baseFilePath);
        if(!file.exists())
        {
            UIUtility.createFilePath(null, mBaseFilePath);
        }
    }

    public void playByPictures(Device device, int channelNum,
            NET_TIME startTime, NET_TIME endTime)
    {
        mDevice = device;
        mChannelNum = channelNum;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        long handle = loginHandle.handle;
        // A zero handle means no login; the login handle's own error code goes out with
        // ERROR_LOGIN_FAILED.
        if (handle == 0)
        {
            if (null != mCallBack)
            {
                mCallBack.notifyError(ERROR_LOGIN_FAILED,
                        loginHandle.errorCode);
            }
            return;
        }
        INetSDK.SetDeviceMode(handle, 8, 0);
        INetSDK.SetDeviceMode(handle, 6, 1);
        // The range length in seconds sizes the result array, one slot per second: a one-hour
        // range preallocates 3600 records.
        int len = (int) (TimeUtils.NetTimeToSecode(endTime)
                - TimeUtils.NetTimeToSecode(startTime));
        changePlayState(true);
        synchronized (mLockIndex)
        {
            mCurDownIndex = 0;
            mCurShowIndex = 0;
        }
        synchronized (mLocalImagePaths)
        {
            mLocalImagePaths.clear();
        }
        mIsStopDownLoad = false;
        mIsSeek = false;
        mFileInfos = new NET_RECORDFILE_INFO[len];
        for (int i = 0; i < len; i++)
        {
            mFileInfos[i] = new NET_RECORDFILE_INFO();
        }
        Integer outCount = new Integer(-1);
        boolean ret = INetSDK.QueryRecordFile(handle, channelNum, 9, startTime,
                endTime, null, mFileInfos, outCount, 20000, false);
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (ret)
        {
            if (outCount.intValue() > 0)
            {
                mTotalCount = outCount;
                resetTime();
                // The download loop runs on this thread, so playByPictures returns only after
                // every picture is fetched or the loop is stopped.
                downLoadAllPictures(device, outCount);
            }
            else
            {
                mTotalCount = 0;
                if (null != mCallBack)
                {
                    mCallBack.notifyError(ERROR_NO_PICTURE, 0);
                }
            }
        }
        else
        {
            mTotalCount = 0;
            if (null != mCallBack)
            {
                mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
            }
        }
    }
    
    /**
     * Hands the start and end time of each found picture, the first mTotalCount records, to the
     * callback for the progress bar.
     */
    private void resetTime()
    {
        ArrayList<Pair<NET_TIME, NET_TIME>> timeList = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        for (int n = 0; n < mTotalCount; n++)
        {
            timeList.add(new Pair<NET_TIME, NET_TIME>(mFileInfos[n].starttime,
                    mFileInfos[n].endtime));
        }

        if (mCallBack != null)
            mCallBack.setProgressTime(timeList);
    }

    /**
     * Each pass sleeps, checks for a stop, then downloads the picture at mCurDownIndex while
     * holding mLockIndex. A seekBar call therefore waits until the current download ends, which
     * can take up to the 10-second timeout. The file name is the picture's start time: four-digit
     * year, then two digits each for month, day, hour, minute and second.
     */
    private void downLoadAllPictures(Device device, int outCount)
    {
        if (mIsDownOver == false)
        {
            return;
        }
        mIsDownOver = false;
        // with five pictures or fewer, start showing right away
        if (outCount <= 5)
        {
            startShowPictures();
        }
        while (true)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // start showing once the first five pictures are buffered
            if (mCurDownIndex == 5)
            {
                startShowPictures();
            }
            if (mIsStopDownLoad)
            {
                break;
            }

            synchronized (mLockIndex)
            {
                String strTime = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                        mFileInfos[mCurDownIndex].starttime.dwYear,
                        mFileInfos[mCurDownIndex].starttime.dwMonth,
                        mFileInfos[mCurDownIndex].starttime.dwDay,
                        mFileInfos[mCurDownIndex].starttime.dwHour,
                        mFileInfos[mCurDownIndex].starttime.dwMinute,
                        mFileInfos[mCurDownIndex].starttime.dwSecond);
                String path = mBaseFilePath + strTime;
                downLoadPicture(device, path,
                        mFileInfos[mCurDownIndex],mCurDownIndex);
                LoginManager.instance().release(String.valueOf(device.getId()));
                // After a seek, the index already points at the seek target, so it is left as is
                // and only the flag is cleared.
                if (!mIsSeek)
                {
                    mCurDownIndex++;
                }
                else
                {
                    mIsSeek = false;
                }
                if (mCurDownIndex >= mTotalCount)
                {
                    break;
                }
            }
            try
            {
                Thread.yield();
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        mIsDownOver = true;
    }

    /**
     * Any old timer is cancelled before a new one runs the task immediately and then every 1000
     * ms.
     */
    private void startShowPictures()
    {
        if (mIsShowPic)
        {
            return;
        }
        if (mCallBack != null)
            mCallBack.startShowPicture(mDevice, mChannelNum);
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer)
        {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimerTask = new PlayPictureTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        mIsShowPic = true;
    }

    /**
     * Shows the stored picture for the given index if it has been fetched, and does nothing
     * otherwise; progress is still reported for mCurShowIndex.
     */
    public void showBitmap(int index)
    {
        String path;
        synchronized (mLocalImagePaths)
        {
            path = mLocalImagePaths.get(index);
        }
        if (path != null)
        {
            showBitmap(path);
        }
    }

    /**
     * When the picture shown is the last one, playback is torn down from the timer thread. The
     * play state is turned off, the indices and map are reset, the timer is cancelled, the
     * download loop is told to stop, and onFinish is called.
     */
    private void showBitmap(String path)
    {
        if (mCallBack != null)
        {
            mCallBack.showPicture(path);
            mCallBack.changeProgress(mCurShowIndex,
                    mFileInfos[mCurShowIndex].starttime);
            // after the last picture, stop playing and reset
            if ((mCurShowIndex + 1) >= mTotalCount)
            {
                changePlayState(false);
                synchronized (mLockIndex)
                {
                    mCurDownIndex = 0;
                    mCurShowIndex = 0;
                }
                synchronized (mLocalImagePaths)
                {
                    mLocalImagePaths.clear();
                }
                if (mTimerTask != null)
                {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (null != mTimer)
                {
                    mTimer.cancel();
                    mTimer = null;
                }
                mIsStopDownLoad = true;
                mIsSeek = false;
                mIsShowPic = false;
                mCallBack.onFinish();
            }
        }
    }

    /**
     * While paused, a tick returns without moving. While playing, it shows the next picture only
     * once its download is recorded, so the display never runs ahead of the download.
     */
    private class PlayPictureTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (!mIsPlaying)
            {
                return;
            }
            String path = null;
            boolean present = false;
            synchronized (mLocalImagePaths)
            {
                if (mCurShowIndex < mFileInfos.length
                        && mLocalImagePaths.containsKey(mCurShowIndex))
                {
                    present = true;
                    path = mLocalImagePaths.get(mCurShowIndex);
                }
            }
            if (present)
            {
                showBitmap(path);
                mCurShowIndex++;
            }
        }
    }
    
    /**
     * The download loop notices the stop flag on its next pass, so a download already in progress
     * runs to its end or timeout. mTimerTask is left null, which makes playOrPause restart from
     * the first picture.
     */
    public void stopDownLoadAndShowPictures()
    {
        mIsStopDownLoad = true;
        mIsShowPic = false;
        mIsPlaying = false;
        // stop the display timer
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Returns false without recording anything if there is no login. An existing file with the
     * same name is reused without downloading it again. Otherwise the download starts with this
     * object as callback and waits up to 10 seconds for invoke to signal the end.
     */
    private boolean downLoadPicture(Device device, String strPicPath,
            NET_RECORDFILE_INFO nrfi,int index)
    {
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        if (handle == null)
        {
            return false; 
        }
        long lLoginID = handle.handle;
        if (lLoginID == 0)
        {
            return false; 
        }

        File file = new File(strPicPath);
        if (!file.exists())
        {
            synchronized (mEvent)
            {
                mEvent.resetEvent();
            }
            mPlayHandle = INetSDK.DownloadByRecordFile(lLoginID, nrfi,
                    strPicPath, this);
            // A zero handle means the download could not start, so the index is marked as failed.
            if ( 0 == mPlayHandle)
            {
                synchronized (mLocalImagePaths)
                {
                    mLocalImagePaths.put(index, "null");
                }
                return false;
            }
            try
            {
                synchronized (mEvent)
                {
                    // The end may have been told before this wait starts.
                    if (!mEvent.bSet)
                    {
                        mEvent.wait(10000);
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // If the wait timed out, the partial file is deleted and the index is marked failed;
            // StopDownload is called in either case once a download has started.
            if (mEvent.bSet)
            {
                if (!mIsSeek)
                {
                    synchronized (mLocalImagePaths)
                    {
                        mLocalImagePaths.put(index, strPicPath);
                    }
                }
                mEvent.resetEvent();
            }
            else
            {
                File cicFile = new File(strPicPath);
                if (cicFile.exists())
                {
                    cicFile.delete();
                }
                synchronized (mLocalImagePaths)
                {
                    mLocalImagePaths.put(index, "null");
                }
            }
            INetSDK.StopDownload(mPlayHandle);
        }
        else
        {
            synchronized (mLocalImagePaths)
            {
                mLocalImagePaths.put(index, strPicPath);
            }
        }
        return true;
    }

    private String getFileName(NET_RECORDFILE_INFO netFile)
    {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                netFile.starttime.dwYear, netFile.starttime.dwMonth,
                netFile.starttime.dwDay, netFile.starttime.dwHour,
                netFile.starttime.dwMinute, netFile.starttime.dwSecond);
    }

    /**
     * Copies the picture on screen from the local folder into snapshot/ plus mKeyPath on the SD
     * card. File.mkdir creates only the last folder level, and the name is appended to that path
     * without a separator. The method returns true only when the copy reports more than zero, and
     * the sound plays even when the copy fails.
     */
    public boolean savePicture()
    {
        String bmpPath = SDCardUtil.getSDCardPath() + "/snapshot/" + mKeyPath;
        boolean save = false;
        File snapShotDir = new File(bmpPath);
        if (!snapShotDir.exists())
        {
            if (!snapShotDir.mkdir())
                return false;
        }
        // The timer moves mCurShowIndex past the picture it shows, so the one on screen is the one before.
        String bmpName = getFileName(mFileInfos[Math.max(mCurShowIndex - 1, 0)]);
        String fullPath = mBaseFilePath + bmpName;

        File sFile = new File(fullPath);
        if (!sFile.exists())
        {
            return false;
        }
        File newFile = new File(bmpPath + bmpName);
        try
        {
            save = FileUtils.forTransfer(sFile, newFile) > 0 ? true : false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        MusicTool.get().playSound(0, 0);

        return save;
    }

    /**
     * Does nothing when no pictures were found. With no timer task, after a stop or a finished
     * run, it toggles the state and then downloads again from index 0 on a new thread; that loop
     * restarts the timer.
     */
    public void playOrPause()
    {
        if (mTotalCount == 0)
        {
            return;
        }
        changePlayState(!mIsPlaying);
        if (mTimerTask == null)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    synchronized (mLockIndex)
                    {
                        mCurDownIndex = 0;
                        mCurShowIndex = 0;
                    }
                    mIsStopDownLoad = false;
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
    }

    /**
     * The value is compared with picture start times as converted by TimeUtils.NetTimeToSecode. A
     * new thread starts showing and downloading only if no timer exists or no loop is running;
     * otherwise the running loop picks up the new index.
     */
    public void seekBar(int second)
    {
        if (mTotalCount == 0)
        {
            return;
        }
        mIsSeek = true;
        mIsStopDownLoad = true;
        synchronized (mLockIndex)
        {
            mCurDownIndex = findIndexBySeekTime(second);
            mCurShowIndex = mCurDownIndex;
        }
        mIsStopDownLoad = false;
        if (mTimerTask == null || mIsDownOver == true)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    startShowPictures();
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
        changePlayState(true);
    }

    /**
     * Returns the last picture starting at or before the given second. With starts 100, 105 and
     * 110, second 107 gives 1 and 105 gives 1. Second 50 gives 0, and second 200, after every
     * start, also falls back to 0.
     */
    private int findIndexBySeekTime(int second)
    {
        for (int i = 0; i < mTotalCount; i++)
        {
            long seconds = TimeUtils.NetTimeToSecode(mFileInfos[i].starttime);
            if (seconds == second)
            {
                return i;
            }
            else if (seconds > second)
            {
                if (i > 0)
                {
                    return i - 1;
                }
                return i;
            }
        }
        return 0;
    }

    private void changePlayState(boolean isPlaying)
    {
        mIsPlaying = isPlaying;
        if (mCallBack != null)
        {
            mCallBack.onplayStateChange(mIsPlaying);
        }
    }

    @Override
    public void invoke(long loginHandle, int totalSize, int downloadSize)
    {
        // -1 marks the end of the download
        if (-1 == downloadSize)
        {
            synchronized (mEvent)
            {
                // The flag is set under the same monitor as the notify, so a signal that comes
                // before downLoadPicture starts waiting is still seen through bSet.
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }
    
    public void unInit()
    {
        LoginModule.instance().detachLoginStateChangeListener(this);
    }
    
    @Override
    public void onDisconnect(String ip, int port, String deviceId)
    {    
        // Integer.valueOf throws NumberFormatException if deviceId is not numeric; a matching
        // disconnect only reports an error and does not stop playback here.
        if (mDevice != null && Integer.valueOf(deviceId).intValue() == mDevice.getId())
        {
            if (mCallBack != null)
            {
                mCallBack.notifyError(ERROR_DISCONNECT, 0);
            }
        }
    }

    @Override
    public void onBeforeLogout(String deviceId)
    {
        
    }
}
