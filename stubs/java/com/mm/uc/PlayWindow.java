/*
 * Stand-in for the player library's window (com.mm.uc.PlayWindow: a Java view over a native decoder and renderer,
 * which can't be had). A plain ViewGroup of CellWindows, split cells to a page. It keeps what the app reads back:
 * the camera of each window and of its playback "brother" player (window + 10000, switched in by switchPlayer),
 * flags, split, page, selection, the maximised window, toolbar and picture-tool state. A tap selects a cell (a tap
 * on its button too, before the control click), a double tap maximises or restores it, a swipe turns the page (or
 * steers PTZ), a long press starts a move; removing a camera empties its cell (blank, open button); the
 * IWindowListener events come as the app's callers expect them, onSelectWinIndexChange(new, old).
 * Playing a camera decodes nothing (the cell stays blank): it logs in to the camera's device through the component
 * login (LoginManager over the NetSDK stand-in), which the stream then holds until it stops, and checks the channel.
 * IPlayerEventListener hears onStreamStartRequest at once, then, from the player's thread, onPlayerResult(index,
 * 1 or the SDK's error, 0), onStreamPlayed and, as a decoder tells the first frame's size, onResolutionChanged(index,
 * 1280, 720, ms since the request): a fixed frame size, as nothing is decoded. A P2P camera's stream runs over a link
 * of the P2P service (INameSolution), told when the stream ends (linkFinished). A recording file (FileCamera) plays
 * when it exists; onFileTime tells its span when the stand-in wrote it. Pause, resume and seek answer with source 2, 3,
 * 4 when asked asynchronously; a recording's play position moves only by seeks (onPlayerTime). Player status: 0
 * playing, 1 stopped, 2 paused, 3 requesting, 4 failed. snapShot writes a 1 x 1 picture and startRecordEx a stream file
 * at the given path, making its folders (1 on success); when the recording ends the file holds the span it covers,
 * "begin end" in seconds since the epoch, and onRecordStop(index, 0) is raised. Page and split changes play the cameras
 * that come into view and stop those that leave, unless addStrategy says otherwise.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PlayWindow extends ViewGroup {
    /** Set by the screens before they show a PlayWindow; kept only. */
    public static boolean isDoorMode;

    private static final int BROTHER = 10000;
    private static final int PLAYING = 0, STOPPED = 1, PAUSED = 2, REQUESTING = 3, FAILED = 4;
    /** The device SDK's "not found": the device has no such channel. */
    private static final int ERR_NO_CHANNEL = 0x8000000D;
    private static final int FAIL = -1;
    /** The frame size the stand-in reports for every stream. */
    private static final int FRAME_WIDTH = 1280, FRAME_HEIGHT = 720;
    /** What a snapshot writes: a 1 x 1 PNG. */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", Base64.DEFAULT);
    private static long sPlayHandles;

    /** A player: a window's own (key = window) or its brother (key = window + 10000). */
    private static final class Player {
        Camera camera;
        int status = STOPPED;
        /** Counts the plays and stops, so that a login finishing after a stop is dropped. */
        int request;
        long playHandle;
        /** The device id whose login the stream holds. */
        String session;
        String record;
        /** The stream time and the clock when the recording began, in seconds since the epoch. */
        long recordBegin, recordClock;
        /** A recording file's span (begin, end), or null. */
        long[] span;
        boolean audio;
        float speed = 1f;
        /** A recording's play position, in seconds since the epoch. */
        long time;
        /** When the stream was asked for (ms); a P2P stream's link: the serial and when it was made (ms). */
        long opened, linked;
        String link;
    }

    private final ExecutorService mPlayer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "player");
            t.setDaemon(true);
            return t;
        }
    });
    private final GestureDetector mGestures;
    private final List<CellWindow> mCells = new ArrayList<CellWindow>();
    private final Map<Integer, Player> mPlayers = new HashMap<Integer, Player>();
    private final Set<Integer> mOnBrother = new HashSet<Integer>();
    private final Map<Integer, Map<String, Object>> mFlags = new HashMap<Integer, Map<String, Object>>();
    /** condition * 10 + sub-condition -> action, as addStrategy gives them. */
    private final Map<Integer, Integer> mStrategies = new HashMap<Integer, Integer>();
    private final Map<String, Integer> mToolbarImages = new HashMap<String, Integer>();
    private final Map<Integer, Integer> mUIControlModes = new HashMap<Integer, Integer>();
    private volatile IWindowListener mWindowListener;
    private volatile IPlayerEventListener mPlayerListener;
    private Object mPolicy;
    private int mSplit = 1;
    private int mPage;
    private int mSelected;
    private int mMaximized = -1;
    private boolean mFreeze;
    private int mMoving = -1;

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int w = cellAt(e);
                if (w >= 0) {
                    select(w);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int w = cellAt(e);
                IWindowListener l = mWindowListener;
                if (w >= 0 && (l == null || !l.onWindowDBClick(w, getPageCellNumber()))) {
                    if (mMaximized < 0) {
                        maximizeWindow(w);
                    } else {
                        resumeWindow(w);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int w = cellAt(e);
                IWindowListener l = mWindowListener;
                if (w < 0 || l == null) {
                    return;
                }
                View cell = mCells.get(w);
                if (!l.onWindowLongPressBegin(w, direction(e.getX() - (cell.getLeft() + cell.getRight()) / 2f,
                        e.getY() - (cell.getTop() + cell.getBottom()) / 2f))) {
                    mMoving = w;
                    l.onMoveWindowBegin(w);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null) {
                    return false;
                }
                IWindowListener.Direction d = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                IWindowListener l = mWindowListener;
                if (!mCells.isEmpty() && mCells.get(mSelected).ptz) {
                    if (l != null) {
                        l.onSlippingBegin(d);
                        l.onSlippingEnd(d);
                    }
                } else if (!mFreeze && (d == IWindowListener.Direction.Left || d == IWindowListener.Direction.Right)) {
                    turnPage(d == IWindowListener.Direction.Left ? 1 : -1);
                }
                return true;
            }
        });
        // A window from a layout shows one cell until init lays out others (the door view never calls init).
        init(1, 1, 0);
    }

    // ---- layout: max cells, split cells to a page; when a window is maximised a page is that one window

    /** max windows, split cells to a page; the third value is not used. */
    public void init(int max, int split, int unused) {
        removeAllViews();
        mCells.clear();
        for (int i = 0; i < max; i++) {
            CellWindow cell = new CellWindow(getContext(), this, i);
            mCells.add(cell);
            addView(cell);
        }
        mSplit = split;
        mPage = 0;
        mSelected = 0;
        mMaximized = -1;
        relayout();
    }

    public CellWindow getWindow(int index) {
        return mCells.get(index % BROTHER);
    }

    public int getSplitNumber() {
        return getPageCellNumber();
    }

    public int getPageCellNumber() {
        return mMaximized >= 0 ? 1 : mSplit;
    }

    public int getCurrentPage() {
        return mMaximized >= 0 ? mMaximized : mPage;
    }

    public int getPageCount() {
        return (mCells.size() + getPageCellNumber() - 1) / getPageCellNumber();
    }

    /** Cells are not swapped here: a window stays at the position of its index. */
    public int getWinIndex(int position) {
        return position;
    }

    public int getWinPosition(int index) {
        return index;
    }

    public int getSelectedWindowIndex() {
        return mSelected;
    }

    /** Selects without telling the listener (the app's own choice). */
    public void setCellSelected(int index) {
        mSelected = index;
        relayout();
    }

    /** No page turns while frozen. */
    public void setFreezeMode(boolean freeze) {
        mFreeze = freeze;
    }

    public void setSplitMode(int split) {
        List<Integer> before = shown();
        mSplit = split;
        mMaximized = -1;
        mPage = mSelected / split;
        changeView(before, 1004, 1005);
        IWindowListener l = mWindowListener;
        if (l != null) {
            l.onSplitNumber(split, mPage, getPageCount(), mCells.size());
        }
    }

    public void maximizeWindow(int index) {
        List<Integer> before = shown();
        mMaximized = index;
        for (Integer w : before) {
            if (w != index) {
                apply(1002, w);
            }
        }
        relayout();
        IWindowListener l = mWindowListener;
        if (l != null) {
            l.onMaximineWindowSize(index, getWidth(), getHeight());
            l.onPageChange(getCurrentPage(), getPageCount(), 1);
        }
        select(index);
    }

    public void resumeWindow(int index) {
        mMaximized = -1;
        mPage = index / mSplit;
        for (Integer w : shown()) {
            if (w != index) {
                apply(1003, w);
            }
        }
        relayout();
        IWindowListener l = mWindowListener;
        if (l != null) {
            l.onResumeWindowSize(index, getWidth(), getHeight());
            l.onPageChange(mPage, getPageCount(), mSplit);
        }
        select(index);
    }

    private void turnPage(int step) {
        int page = getCurrentPage() + step;
        IWindowListener l = mWindowListener;
        if (page < 0 || page >= getPageCount()) {
            if (l != null) {
                l.onNoMorePage(step > 0);
            }
            return;
        }
        List<Integer> before = shown();
        if (mMaximized >= 0) {
            mMaximized = page;
        } else {
            mPage = page;
        }
        changeView(before, 1000, 1001);
        if (l != null) {
            l.onPageChange(page, getPageCount(), getPageCellNumber());
        }
        select(shown().get(0));
    }

    /** The windows now in view against those before: the strategies for leaving and entering, then the layout. */
    private void changeView(List<Integer> before, int leave, int enter) {
        List<Integer> after = shown();
        for (Integer w : before) {
            if (!after.contains(w)) {
                apply(leave, w);
            }
        }
        for (Integer w : after) {
            if (!before.contains(w)) {
                apply(enter, w);
            }
        }
        relayout();
    }

    private List<Integer> shown() {
        List<Integer> windows = new ArrayList<Integer>();
        int first = getCurrentPage() * getPageCellNumber();
        for (int w = first; w < first + getPageCellNumber() && w < mCells.size(); w++) {
            windows.add(w);
        }
        return windows;
    }

    private void relayout() {
        List<Integer> windows = shown();
        for (CellWindow cell : mCells) {
            cell.setVisibility(windows.contains(cell.index) ? VISIBLE : GONE);
            cell.setBackgroundColor(cell.index == mSelected ? Color.GRAY : Color.DKGRAY);
        }
        requestLayout();
    }

    private void select(int index) {
        int old = mSelected;
        mSelected = index;
        relayout();
        IWindowListener l = mWindowListener;
        if (l != null) {
            if (old != index) {
                l.onWindowUnSelected(old);
            }
            l.onSelectWinIndexChange(index, old);
            l.onWindowSelected(index);
        }
    }

    /** A tapped button first selects its cell (when it is not the selected one), as a tap on the cell does. */
    void controlClick(int index, IWindowListener.ControlType type) {
        if (index != mSelected) {
            select(index);
        }
        IWindowListener l = mWindowListener;
        if (l != null) {
            l.onControlClick(index, type);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cells = getPageCellNumber();
        int cols = (int) Math.ceil(Math.sqrt(cells));
        int rows = (cells + cols - 1) / cols;
        int w = (r - l) / cols;
        int h = (b - t) / rows;
        int first = getCurrentPage() * cells;
        for (CellWindow cell : mCells) {
            int pos = cell.index - first;
            if (pos >= 0 && pos < cells) {
                cell.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                cell.layout(pos % cols * w, pos / cols * h, pos % cols * w + w, pos / cols * h + h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMoving < 0) {
            return mGestures.onTouchEvent(event);
        }
        int w = mMoving;
        IWindowListener l = mWindowListener;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMoving = -1;
            if (l != null) {
                l.onMoveWindowEnd(w, event.getRawX(), event.getRawY());
            }
        } else if (action == MotionEvent.ACTION_MOVE && l != null) {
            l.onMovingWindow(w, event.getRawX(), event.getRawY());
        }
        return true;
    }

    public void resetDrag() {
        mMoving = -1;
    }

    private int cellAt(MotionEvent e) {
        for (CellWindow cell : mCells) {
            if (cell.getVisibility() == VISIBLE && e.getX() >= cell.getLeft() && e.getX() < cell.getRight()
                    && e.getY() >= cell.getTop() && e.getY() < cell.getBottom()) {
                return cell.index;
            }
        }
        return -1;
    }

    private static IWindowListener.Direction direction(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? IWindowListener.Direction.Left : IWindowListener.Direction.Right;
        }
        return dy < 0 ? IWindowListener.Direction.Up : IWindowListener.Direction.Down;
    }

    // ---- listeners and strategies

    public void setWindowListener(IWindowListener listener) {
        mWindowListener = listener;
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
        mPlayerListener = listener;
    }

    /** Kept; the page and split rules are the defaults of addStrategy. */
    public void setWindowPolicy(Object policy) {
        mPolicy = policy;
    }

    /**
     * condition 1000 leaving a page, 1001 entering one, 1002 maximising another window, 1003 restoring, 1004 leaving
     * by a split change, 1005 entering by one; sub-condition 0, or 1 while the window records; action 100 play,
     * 101 stop, 102 pause, 103 resume, 106 stop recording and pause. Unless set: 1000 and 1004 stop, 1001, 1003 and
     * 1005 play, 1002 does nothing.
     */
    public synchronized void addStrategy(int condition, int sub, int action) {
        mStrategies.put(condition * 10 + sub, action);
    }

    private void apply(int condition, int w) {
        int action;
        int status;
        synchronized (this) {
            Player p = mPlayers.get(key(w));
            if (p == null || p.camera == null) {
                return;
            }
            Integer a = mStrategies.get(condition * 10 + (p.record != null ? 1 : 0));
            if (a == null) {
                a = mStrategies.get(condition * 10);
            }
            action = a != null ? a : condition == 1000 || condition == 1004 ? 101 : condition == 1002 ? 0 : 100;
            status = p.status;
        }
        if (action == 100 && (status == STOPPED || status == FAILED)) {
            playAsync(w);
        } else if (action == 101) {
            stopAsync(w);
        } else if ((action == 102 || action == 106) && status == PLAYING) {
            if (action == 106) {
                stopRecord(w);
            }
            pauseAsync(w);
        } else if (action == 103 && status == PAUSED) {
            resumeAsync(w);
        }
    }

    // ---- cameras: a window's own, and its brother at window + 10000

    /** The player a window index means: its brother while switched to it; 10000 + window is the brother. */
    private int key(int index) {
        return index < BROTHER && mOnBrother.contains(index) ? index + BROTHER : index;
    }

    private Player player(int key) {
        Player p = mPlayers.get(key);
        if (p == null) {
            p = new Player();
            mPlayers.put(key, p);
        }
        return p;
    }

    public synchronized void addCamera(int index, Camera camera) {
        Player p = player(index);
        close(index, p);
        p.camera = camera;
    }

    public synchronized void addBrotherCamera(int index, int offset, Camera camera) {
        Player p = player(index + offset);
        close(index + offset, p);
        p.camera = camera;
    }

    public synchronized Camera getCamera(int index) {
        Player p = mPlayers.get(key(index));
        return p == null ? null : p.camera;
    }

    public synchronized Camera getBrotherCamera(int index) {
        Player p = mPlayers.get(index + BROTHER);
        return p == null ? null : p.camera;
    }

    public synchronized Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> cameras = new TreeMap<Integer, Camera>();
        for (Map.Entry<Integer, Player> e : mPlayers.entrySet()) {
            if (e.getKey() < BROTHER && e.getValue().camera != null) {
                cameras.put(e.getKey(), e.getValue().camera);
            }
        }
        return cameras;
    }

    public boolean isCameraMapEmpty() {
        return getAllCameras().isEmpty();
    }

    public boolean isCameraExist(int index) {
        return getCamera(index) != null;
    }

    /** Stops and removes the window's cameras, its own and its brother; a cell that had one is emptied. */
    public synchronized void removeCamera(int index) {
        for (int key : new int[] {index, index + BROTHER}) {
            Player p = mPlayers.remove(key);
            if (p != null) {
                closeAndEmpty(key, p);
            }
        }
        mOnBrother.remove(index);
    }

    public synchronized void clearCameras() {
        for (Map.Entry<Integer, Player> e : mPlayers.entrySet()) {
            closeAndEmpty(e.getKey(), e.getValue());
        }
        mPlayers.clear();
        mOnBrother.clear();
    }

    /** As clearCameras, and back to the first page for the count cameras to come (count is not used). */
    public void clearCameras(int count) {
        clearCameras();
        mMaximized = -1;
        mPage = 0;
        relayout();
    }

    /** Switches the window between its own player and its brother; the one left is stopped (open is not used). */
    public synchronized void switchPlayer(int index, boolean open) {
        Player left = mPlayers.get(key(index));
        if (left != null) {
            close(key(index), left);
        }
        if (!mOnBrother.remove(index)) {
            mOnBrother.add(index);
        }
    }

    public synchronized void addFlag(int index, String name, Object value) {
        Map<String, Object> flags = mFlags.get(index);
        if (flags == null) {
            flags = new HashMap<String, Object>();
            mFlags.put(index, flags);
        }
        flags.put(name, value);
    }

    public synchronized Object getFlag(int index, String name) {
        Map<String, Object> flags = mFlags.get(index);
        return flags == null ? null : flags.get(name);
    }

    // ---- playing

    public void playAsync(int index) {
        final int key;
        final Player p;
        final Camera camera;
        final int request;
        synchronized (this) {
            key = key(index);
            p = mPlayers.get(key);
            if (p == null || p.camera == null) {
                return;
            }
            close(key, p);
            p.status = REQUESTING;
            camera = p.camera;
            request = p.request;
        }
        IPlayerEventListener l = mPlayerListener;
        if (l != null) {
            l.onStreamStartRequest(key);
        }
        mPlayer.execute(new Runnable() {
            public void run() {
                int result = open(p, camera, request);
                IPlayerEventListener l = mPlayerListener;
                if (result != 0 && l != null) {
                    l.onPlayerResult(key, result, 0);
                    if (result == 1) {
                        played(key, p);
                    }
                }
            }
        });
    }

    /** Plays on the caller's thread: 1, or the SDK's error; the caller reports the result. */
    public int play(int index) {
        int key;
        Player p;
        Camera camera;
        int request;
        synchronized (this) {
            key = key(index);
            p = mPlayers.get(key);
            if (p == null || p.camera == null) {
                return FAIL;
            }
            close(key, p);
            p.status = REQUESTING;
            camera = p.camera;
            request = p.request;
        }
        IPlayerEventListener l = mPlayerListener;
        if (l != null) {
            l.onStreamStartRequest(key);
        }
        int result = open(p, camera, request);
        if (result == 1) {
            played(key, p);
        }
        return result == 0 ? FAIL : result;
    }

    /**
     * Opens the camera's stream: logs in to its device (the session is held while the stream plays) and checks the
     * channel. 1, the SDK's error, or 0 when the window was stopped or given another camera meanwhile.
     */
    private int open(Player p, Camera camera, int request) {
        int result = 1;
        String session = null;
        String link = null;
        long opened = System.currentTimeMillis();
        if (camera instanceof DirectBaseCamera) {
            DirectBaseCamera c = (DirectBaseCamera) camera;
            LoginInfo info = new LoginInfo();
            info.deviceId = c.loginParam.deviceID;
            info.address = c.loginParam.address;
            info.port = c.loginParam.port;
            info.userName = c.loginParam.userName;
            info.password = c.loginParam.password;
            info.p2p = c.loginParam.p2p;
            LoginHandle h = LoginManager.instance().getLoginHandle(info);
            if (h.handle == 0) {
                result = h.errorCode;
            } else if (c.channel < 0 || c.channel >= h.channelNumber) {
                LoginManager.instance().release(info.deviceId);
                result = ERR_NO_CHANNEL;
            } else {
                session = info.deviceId;
                link = info.p2p ? info.address : null;
            }
        } else if (camera instanceof FileCamera && !new File(((FileCamera) camera).filePath).isFile()) {
            result = FAIL;
        }
        long[] span = camera instanceof FileCamera ? span(((FileCamera) camera).filePath) : null;
        synchronized (this) {
            if (p.request != request || p.camera != camera) {
                if (session != null) {
                    LoginManager.instance().release(session);
                }
                return 0;
            }
            p.status = result == 1 ? PLAYING : FAILED;
            p.session = session;
            if (result == 1) {
                p.playHandle = ++sPlayHandles;
                p.opened = opened;
                p.link = link;
                p.linked = System.currentTimeMillis();
                p.speed = 1f;
                p.time = camera instanceof DirectPBCamera ? ((DirectPBCamera) camera).beginTime : span != null ? span[0] : 0;
                p.span = span;
            }
        }
        return result;
    }

    private void played(int key, Player p) {
        IPlayerEventListener l = mPlayerListener;
        if (l != null) {
            l.onStreamPlayed(key);
            l.onResolutionChanged(key, FRAME_WIDTH, FRAME_HEIGHT, (int) (System.currentTimeMillis() - p.opened));
            if (p.span != null) {
                l.onFileTime(key, new Time(p.span[0]), new Time(p.span[1]));
            }
            if (p.camera instanceof DirectPBCamera || p.span != null) {
                l.onPlayerTime(key, new Time(p.time));
            }
        }
    }

    /** Closes a player whose camera goes; a cell that had a camera is empty again. */
    private void closeAndEmpty(int key, Player p) {
        close(key, p);
        if (p.camera != null) {
            getWindow(key).empty();
        }
    }

    /** Ends the player's stream (and its recording), gives back its login; called holding the lock. */
    private void close(final int key, Player p) {
        p.request++;
        if (p.record != null) {
            endRecord(p);
            p.record = null;
            if (key % BROTHER < mCells.size()) {
                mCells.get(key % BROTHER).recordMark.setVisibility(GONE);
            }
            later(new Event() {
                void raise(IPlayerEventListener l) {
                    l.onRecordStop(key, 0);
                }
            });
        }
        if (p.session != null) {
            LoginManager.instance().release(p.session);
            p.session = null;
        }
        if (p.link != null) {
            INameSolution.instance().linkFinished(p.link, p.opened, p.linked);
            p.link = null;
        }
        p.status = STOPPED;
        p.audio = false;
        p.playHandle = 0;
    }

    /** A player event raised from the player's thread. */
    private abstract static class Event {
        abstract void raise(IPlayerEventListener l);
    }

    private void later(final Event event) {
        mPlayer.execute(new Runnable() {
            public void run() {
                IPlayerEventListener l = mPlayerListener;
                if (l != null) {
                    event.raise(l);
                }
            }
        });
    }

    private void result(final int key, final int result, final int source) {
        later(new Event() {
            void raise(IPlayerEventListener l) {
                l.onPlayerResult(key, result, source);
            }
        });
    }

    public synchronized int stop(int index) {
        Player p = mPlayers.get(key(index));
        if (p != null) {
            close(key(index), p);
        }
        return 1;
    }

    public void stopAsync(int index) {
        stop(index);
    }

    public synchronized int pause(int index) {
        Player p = mPlayers.get(key(index));
        if (p == null || p.status != PLAYING) {
            return FAIL;
        }
        p.status = PAUSED;
        return 1;
    }

    public void pauseAsync(int index) {
        result(key(index), pause(index), 2);
    }

    public synchronized int resume(int index) {
        Player p = mPlayers.get(key(index));
        if (p == null || p.status != PAUSED) {
            return FAIL;
        }
        p.status = PLAYING;
        return 1;
    }

    public void resumeAsync(int index) {
        result(key(index), resume(index), 3);
    }

    /** Moves a recording's play position; onPlayerTime tells it. */
    public int seek(int index, final Time time) {
        final int key;
        synchronized (this) {
            key = key(index);
            Player p = mPlayers.get(key);
            if (p == null || !(p.camera instanceof DirectPBCamera || p.span != null)
                    || (p.status != PLAYING && p.status != PAUSED)) {
                return FAIL;
            }
            p.time = time.toSeconds();
        }
        later(new Event() {
            void raise(IPlayerEventListener l) {
                l.onPlayerTime(key, time);
            }
        });
        return 1;
    }

    public void seekAsync(int index, Time time) {
        result(key(index), seek(index, time), 4);
    }

    public void playCurPageAsync() {
        for (Integer w : shown()) {
            playAsync(w);
        }
    }

    public void stopCurPageAsync() {
        for (Integer w : shown()) {
            stopAsync(w);
        }
    }

    public synchronized int getPlayerStatus(int index) {
        Player p = mPlayers.get(key(index));
        return p == null || p.camera == null ? STOPPED : p.status;
    }

    public boolean isStreamPlayed(int index) {
        int status = getPlayerStatus(index);
        return status == PLAYING || status == PAUSED;
    }

    /** A recording's play position, or now for a live stream; seconds since the epoch. */
    public synchronized long getCurTime(int index) {
        Player p = mPlayers.get(key(index));
        if (p != null && (p.camera instanceof DirectPBCamera || p.span != null)) {
            return p.time;
        }
        return System.currentTimeMillis() / 1000L;
    }

    public synchronized int getWinIndexByPlayHandle(long playHandle) {
        for (Map.Entry<Integer, Player> e : mPlayers.entrySet()) {
            if (playHandle != 0 && e.getValue().playHandle == playHandle) {
                return e.getKey();
            }
        }
        return -1;
    }

    public synchronized void playAudio(int index) {
        Player p = mPlayers.get(key(index));
        if (p != null) {
            p.audio = true;
        }
    }

    public synchronized void stopAudio(int index) {
        Player p = mPlayers.get(key(index));
        if (p != null) {
            p.audio = false;
        }
    }

    public synchronized void closeAllAudio() {
        for (Player p : mPlayers.values()) {
            p.audio = false;
        }
    }

    public synchronized void setPlaySpeed(int index, float speed) {
        player(key(index)).speed = speed;
    }

    public synchronized float getPlaySpeed(int index) {
        Player p = mPlayers.get(key(index));
        return p == null ? 1f : p.speed;
    }

    /** Frame stepping holds the stream paused until playContinuousFrame. */
    public synchronized void playNextFrame(int index) {
        Player p = mPlayers.get(key(index));
        if (p != null && p.status == PLAYING) {
            p.status = PAUSED;
        }
    }

    public void playContinuousFrame(int index) {
        resume(index);
    }

    // ---- snapshots and recordings

    public int snapShot(int index, String path) {
        return isStreamPlayed(index) && write(path, PICTURE) ? 1 : FAIL;
    }

    /** Starts recording the stream into path (type and maxBytes are kept by the real player only). */
    public int startRecordEx(int index, String path, int type, long maxBytes) {
        synchronized (this) {
            Player p = mPlayers.get(key(index));
            if (p == null || (p.status != PLAYING && p.status != PAUSED) || p.record != null
                    || !write(path, new byte[0])) {
                return FAIL;
            }
            p.record = path;
            p.recordBegin = p.camera instanceof DirectPBCamera || p.span != null ? p.time
                    : System.currentTimeMillis() / 1000L;
            p.recordClock = System.currentTimeMillis() / 1000L;
        }
        getWindow(index).recordMark.setVisibility(VISIBLE);
        return 1;
    }

    public void stopRecord(final int index) {
        final int key;
        synchronized (this) {
            key = key(index);
            Player p = mPlayers.get(key);
            if (p == null || p.record == null) {
                return;
            }
            endRecord(p);
            p.record = null;
        }
        getWindow(index).recordMark.setVisibility(GONE);
        later(new Event() {
            void raise(IPlayerEventListener l) {
                l.onRecordStop(key, 0);
            }
        });
    }

    public synchronized boolean isRecording(int index) {
        Player p = mPlayers.get(key(index));
        return p != null && p.record != null;
    }

    /** Ends the recording's file: the span it covers, as the stand-in's stream ("begin end"). */
    private static void endRecord(Player p) {
        long end = p.recordBegin + System.currentTimeMillis() / 1000L - p.recordClock;
        write(p.record, (p.recordBegin + " " + end).getBytes());
    }

    /** A recording file's span as the stand-in wrote it, or null. */
    private static long[] span(String path) {
        try {
            java.util.Scanner in = new java.util.Scanner(new File(path), "US-ASCII");
            try {
                return new long[] {in.nextLong(), in.nextLong()};
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the file, making its folders first. */
    private static boolean write(String path, byte[] content) {
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The record mark of each window shows again while it records. */
    public void reLoadReocordResource(int index) {
        for (CellWindow cell : mCells) {
            cell.recordMark.setVisibility(isRecording(cell.index) ? VISIBLE : GONE);
        }
    }

    public void recordbarGone(int index) {
        getWindow(index).recordMark.setVisibility(GONE);
    }

    public void hideAllRecordbar() {
        for (CellWindow cell : mCells) {
            cell.recordMark.setVisibility(GONE);
        }
    }

    // ---- picture tools (kept; nothing is drawn)

    public void enableEZoom(int index) {
        getWindow(index).eZoom = true;
    }

    public void disableEZoom(int index) {
        getWindow(index).eZoom = false;
    }

    public void enablePTZ(int index) {
        getWindow(index).ptz = true;
    }

    public void disablePTZ(int index) {
        getWindow(index).ptz = false;
    }

    public void notifyPTZEvent(int index, IWindowListener.Direction direction) {
        getWindow(index).ptzDirection = direction;
    }

    /** Fisheye correction works on a playing stream. */
    public boolean enableFishEye(int index) {
        return getWindow(index).fishEye = isStreamPlayed(index);
    }

    public void disableFishEye(int index) {
        getWindow(index).fishEye = false;
        setIdentity(index);
    }

    public float getScale(int index) {
        return getWindow(index).scale;
    }

    public void setIdentity(int index) {
        getWindow(index).scale = 1f;
    }

    public void showPlayRander(int index) {
        getWindow(index).render.setVisibility(VISIBLE);
    }

    public void hidePlayRander(int index) {
        getWindow(index).render.setVisibility(INVISIBLE);
    }

    // ---- toolbar (kept; the text is shown)

    public void setToolbarText(int index, String text) {
        getWindow(index).toolbarText.setText(text);
    }

    public void cleanToolbarText(int index) {
        getWindow(index).toolbarText.setText("");
    }

    /** A cell the window does not have (the push playback has one, and the caller walks 16) is left alone. */
    public void hideToolbarBitRateText(int index) {
        if (index % BROTHER < mCells.size()) {
            getWindow(index).bitRateTextShown = false;
        }
    }

    public void setToolbarImage(String name, int image) {
        mToolbarImages.put(name, image);
    }

    public void showToolbarImage(int index, int slot, String name) {
        getWindow(index).toolbarImages.put(slot, mToolbarImages.get(name));
    }

    public void setToolbarImageVisible(int index, int slot, int visibility) {
        getWindow(index).toolbarVisibility.put(slot, visibility);
    }

    public void startToolbarBtnFlash(int index, int button, IWindowComponent.FlashMode mode) {
        getWindow(index).flashing.add(button);
    }

    public void stopToolbarBtnFlash(int index, int button, IWindowComponent.FlashMode mode) {
        getWindow(index).flashing.remove(button);
    }

    public void setUIControlMode(int control, int mode) {
        mUIControlModes.put(control, mode);
    }
}
