/*
 * Drives the live preview fragment the way a user reaches it from the CCTV screen, with
 * Robolectric and a recorder built by SimDevices. Setup stores a four-channel recorder, sets its
 * privacy master code and the local PTZ step, then builds CCTVMainActivity and keeps the fragment
 * and its PlayWindow in fields. Helpers open channels through the device list's result round trip:
 * openFromCell pauses the screen and answer delivers the result and resumes it. Replies from the
 * device come back on other threads, so helpers poll by idling the main looper between short
 * sleeps, then check window, device config, preference or file state. Tests that rebuild the
 * activity must reassign screen, preview and window, because every helper reads those fields.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.DeviceWorld;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MainActivityExitTest;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.push.PushEventsTabActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.SimDevices;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The live view as Home → CCTV opens it, over the simulated 4-channel recorder. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {
    /**
     * Source of string resources, shared preferences and the granted audio permission.
     */
    private Application app;
    /**
     * Drives the screen's lifecycle. openFromCell pauses it and answer resumes it. It is replaced
     * whenever the activity is rebuilt.
     */
    private ActivityController<CCTVMainActivity> controller;
    /**
     * Its shadow hands over the intents started for a result and delivers their answers back.
     */
    private CCTVMainActivity screen;
    /**
     * Must point at the fragment of the current activity; after a rebuild the old one belongs to a
     * destroyed screen.
     */
    private LivePreviewFragment preview;
    private PlayWindow window;
    /**
     * The recorder's channels in the order ChannelManager returns them for its device id. Tests
     * rely on list index i holding channel number i: after channels.get(2) is played, channelIn
     * returns 2.
     */
    private List<Channel> channels;

    @Before
    public void openLiveView() {
        app = RuntimeEnvironment.getApplication();
        // With external storage reported as mounted, the snapshot and recording paths under
        // SDCardUtil count as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available for the SD path, so
        // free-space checks before capture and record pass.
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        // Granted up front so the talk test starts talking without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        // The names given are the prefixes for the stored channel and alarm names; false would
        // mean nothing was stored.
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        // The first stored device of that type is read back, so its database id is the one used
        // for channel lookups.
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        channels = ChannelManager.instance().getChannelsByDid(device.getId());
        // The recorder's master code is set (privacy off): a channel opened from the list plays only then.
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        // Puts the four ASCII bytes of "1234" at the start of the code field; togglePrivacy and
        // the privacy prompt later type the same code.
        System.arraycopy("1234".getBytes(), 0, privacy.szCode, 0, 4);
        // A return of 0 means the recorder accepted the config.
        assertEquals(0, CommonConfigServer.instance().setConfig(handle, "SecurityAlarmsPrivacy", -1, privacy));
        // Gives back the login taken by getLoginHandle, so the device's session count is the same
        // before and after.
        LoginManager.instance().release(String.valueOf(device.getId()));
        // The tap guard keeps the last tap's uptime across tests, whose clocks start anew.
        UIUtility.isFastDoubleClick();
        // The PTZ step chosen in the local settings
        app.getSharedPreferences("dss_config", 0).edit().putInt("ptz", 3).commit();
        // The intent MainActivity.goCCTV sends
        controller = Robolectric.buildActivity(CCTVMainActivity.class, new Intent(app, CCTVMainActivity.class));
        // setup() runs create, start, post-create, resume and visible on the activity.
        screen = controller.setup().get();
        // Runs posted work, such as fragment transactions, so the content fragment exists before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        preview = (LivePreviewFragment) content;
        window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
    }

    @After
    public void closeLiveView() {
        // Runs after every test, so the next setup starts with a fresh recorder from SimDevices.
        SimDevices.shutDown();
    }

    private void tap(int id) {
        // Moves the main looper clock 600 ms on before the click, so the fast double-click guard
        // does not drop a tap that follows the previous one. The idle after lets the click's
        // posted work run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        preview.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the window's stream plays (the stand-in answers on its own thread). */
    private void awaitPlayed(int winIndex) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The looper is idled each round so results
        // posted from other threads reach the window.
        for (int i = 0; i < 500 && !window.isStreamPlayed(winIndex); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle, so work queued by the callback that set the played flag also runs before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue("window " + winIndex + " plays", window.isStreamPlayed(winIndex));
    }

    private int channelIn(int winIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) window.getCamera(winIndex);
        // An empty window gives -1, which tests use to assert that a cell is blank.
        return camera == null ? -1 : camera.channel;
    }

    /** The cell's open button asks the device list (request 120) and plays what it returns. */
    private Intent openFromCell(int winIndex) {
        // The same 600 ms gap as tap, because this click also passes the fast double-click guard.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Child 1 of a cell is its open ("+") button; the layout-closing test checks that it is
        // shown on a blank cell.
        window.getWindow(winIndex).getChildAt(1).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), asked.getComponent().getClassName());
        // Pausing models the device list coming to the front. answer resumes the screen after
        // delivering the result.
        controller.pause();
        return asked;
    }

    /** The device list's answer, and the live view back in front. */
    private void answer(Intent asked, int resultCode, Intent result) {
        // Lands in the activity's onActivityResult with the request code of the intent that was
        // asked.
        shadowOf(screen).receiveResult(asked, resultCode, result);
        // Resuming after the result matches the real order, in which the result arrives before the
        // live view is in front again.
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private void playOne(int winIndex, int channelIndex) throws InterruptedException {
        Intent asked = openFromCell(winIndex);
        // RESULT_OK with one "channelId" is the single-open answer.
        answer(asked, Activity.RESULT_OK, new Intent().putExtra("channelId", channels.get(channelIndex).getId()));
        awaitPlayed(winIndex);
    }


    /** Plays channels 0..n-1 through the device list's multi-open. */
    private void playSeveral(int n) throws InterruptedException {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            ids.add(channels.get(i).getId());
        }
        // Result code 1 with "gIds" is the multi-open answer. The first two tests below show that
        // it fills from window 0 on, whichever cell asked.
        answer(openFromCell(0), 1, new Intent().putIntegerArrayListExtra("gIds", ids));
        // Each window is awaited in turn, since their streams start independently.
        for (int i = 0; i < n; i++) {
            awaitPlayed(i);
        }
    }

    /** A finger tap on the cell of a window, off its centre button (the window waits for a second tap first). */
    private void touchCell(int winIndex) {
        View cell = window.getWindow(winIndex);
        // Five pixels in from the left and bottom edges keeps the tap off the centre button.
        float x = cell.getLeft() + 5;
        float y = cell.getBottom() - 5;
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 400 ms idle lets the window's wait for a second tap run out, so this tap counts as a
        // single tap and selects the cell.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private boolean soundIn(int winIndex) {
        // Reads the window's private player map, keyed by window index. A missing player counts as
        // silent.
        java.util.Map<Integer, Object> players = ReflectionHelpers.getField(window, "mPlayers");
        Object player = players.get(winIndex);
        return player != null && (Boolean) ReflectionHelpers.getField(player, "audio");
    }

    @Test
    public void theSoundFollowsTheSelectedWindow() throws Exception {
        playSeveral(2);
        // After playSeveral, window 0 is selected, so the first press turns sound on there.
        tap(R.id.menu_sound);
        assertTrue(soundIn(0));
        // The button's drawable is compared by the resource it was created from.
        assertEquals(shadowOf(((ImageView) preview.getView().findViewById(R.id.menu_sound)).getDrawable())
                .getCreatedFromResId(), R.drawable.menu_first_soundon);
        // Selecting window 1 moves the sound: window 0 goes silent and window 1 plays audio
        // without another press.
        touchCell(1);
        assertEquals(1, window.getSelectedWindowIndex());
        assertFalse(soundIn(0));
        assertTrue(soundIn(1));
        // A second press turns off the sound of the now-selected window.
        tap(R.id.menu_sound);
        assertFalse(soundIn(1));
    }

    @Test
    public void aRecorderThatDropsItsSessionHasItsWindowsStoppedWithTheNotice() throws Exception {
        playSeveral(2);
        // Drops the recorder's sessions from the device side, with no action in the UI.
        DeviceWorld.disconnect("nvr.sim.invalid");
        // The notice expected on a cell: the disconnected text followed by " - ", with whatever
        // detail comes after.
        String notice = app.getString(R.string.dev_state_disconnected) + " - ";
        // Child 5 of a cell is its text line.
        TextView text = (TextView) window.getWindow(1).getChildAt(5);
        // Polls for the notice on window 1. The asserts after it check that both windows stopped,
        // not just the one that was selected.
        for (int i = 0; i < 500 && !text.getText().toString().startsWith(notice); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(text.getText().toString(), text.getText().toString().startsWith(notice));
        assertFalse(window.isStreamPlayed(0));
        assertFalse(window.isStreamPlayed(1));
    }

    private void chooseSplit(int buttonId) {
        tap(R.id.menu_split);
        // The popup is a private field of the fragment. It must be showing before a split button
        // can be clicked in it.
        PopupWindow popup = ReflectionHelpers.getField(preview, "mPopSplitView");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent event(long at, int action, float x, float y) {
        // Single-pointer event at time "at" with meta state 0. Callers space a gesture's events a
        // few milliseconds apart.
        return MotionEvent.obtain(at, at, action, x, y, 0);
    }

    @Test
    public void playbackOpensWithTheCurrentSplit() throws Exception {
        playOne(0, 0);
        // Sixteen cells are chosen after a channel plays, so playback has a split to take over.
        chooseSplit(R.id.livepreview_sixteensplit_btn);
        tap(R.id.menu_playback);
        Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        // Playback replaces the live view in the same content container; the message prints what
        // is there if not.
        assertTrue(String.valueOf(content), content instanceof PlayBackTabFragment);
        // The current split reaches playback as its "Split" argument.
        assertEquals(16, content.getArguments().getInt("Split"));
    }

    @Test
    public void theGridSplitsPagesMaximisesAndClosesADraggedWindow() throws Exception {
        playSeveral(2);
        chooseSplit(R.id.livepreview_ninesplit_btn);
        // The page cell count follows the split chosen: 9, then 4.
        assertEquals(9, window.getPageCellNumber());
        chooseSplit(R.id.livepreview_foursplit_btn);
        assertEquals(4, window.getPageCellNumber());

        // A swipe to the left turns to the next page.
        View cell = window.getWindow(0);
        // The swipe starts 5 px inside window 0's right edge at half its height and moves 200 px
        // left over 20 ms.
        float x = cell.getRight() - 5;
        float y = cell.getBottom() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
        window.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, x - 100, y));
        window.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_UP, x - 200, y));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Left swipe, page 0 → 1. The swipe back below starts at x = 5 and moves 200 px right,
        // returning to page 0.
        assertEquals(1, window.getCurrentPage());
        t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 5, y));
        window.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, 105, y));
        window.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_UP, 205, y));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, window.getCurrentPage());

        // A double tap maximises the window, another brings the grid back.
        for (int i = 0; i < 2; i++) {
            cell = window.getWindow(1);
            x = cell.getLeft() + cell.getWidth() / 2f;
            y = cell.getTop() + cell.getHeight() / 2f;
            t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
            window.dispatchTouchEvent(event(t + 30, MotionEvent.ACTION_UP, x, y));
            window.dispatchTouchEvent(event(t + 100, MotionEvent.ACTION_DOWN, x, y));
            window.dispatchTouchEvent(event(t + 130, MotionEvent.ACTION_UP, x, y));
            // The 400 ms idle lets the window finish handling the second tap before the cell count
            // is read.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertEquals(i == 0 ? 1 : 4, window.getPageCellNumber());
        }

        // Refresh plays the window again.
        window.getWindow(0).getChildAt(2).performClick();
        awaitPlayed(0);

        // A long press lifts window 1; dropped on the delete bar at the top, it is closed.
        cell = window.getWindow(1);
        x = cell.getLeft() + cell.getWidth() / 2f;
        y = cell.getTop() + cell.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
        // Holding 800 ms with no move lets the long press fire and lift the window.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        // Moving to y = 0 puts the finger on the delete bar at the top; the release there closes
        // window 1 and leaves window 0 playing.
        window.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, x, 0));
        window.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_UP, x, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(null, window.getCamera(1));
        assertTrue(window.isStreamPlayed(0));
    }

    @Test
    public void theLayoutIsRestoredOnEntryAndTheMemoryButtonClosesAndRestoresIt() throws Exception {
        playSeveral(2);
        // Full teardown. The layout of channels 0 and 1 saved by playSeveral must outlive the
        // activity.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // A new activity means new preview and window objects; the fields are reassigned before
        // anything is awaited.
        controller = Robolectric.buildActivity(CCTVMainActivity.class, new Intent(app, CCTVMainActivity.class));
        screen = controller.setup().get();
        ShadowLooper.idleMainLooper();
        preview = (LivePreviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
        awaitPlayed(0);
        awaitPlayed(1);
        // Restored in place: channel 0 in window 0 and channel 1 in window 1.
        assertEquals(0, channelIn(0));
        assertEquals(1, channelIn(1));

        // The first press closes every window; the second brings the same layout back.
        tap(R.id.home_memory_switch);
        assertTrue(window.getAllCameras().isEmpty());
        tap(R.id.home_memory_switch);
        awaitPlayed(1);
        assertEquals(1, channelIn(1));

        // Closed again, the cells are blank with their "+"; an unselected one's opens a channel in that cell.
        touchCell(0);
        tap(R.id.home_memory_switch);
        // A closed cell has an empty text line.
        assertEquals("", ((TextView) window.getWindow(1).getChildAt(5)).getText().toString());
        assertTrue(window.getWindow(1).getChildAt(1).isShown());
        // Channel 2 opened from window 1's own button lands in window 1, not in the selected
        // window 0, which stays blank (-1).
        playOne(1, 2);
        assertEquals(2, channelIn(1));
        assertEquals(-1, channelIn(0));
    }

    /** The brightness the recorder keeps for a channel ("VideoColor"). */
    private int brightness(int channel) {
        // The device is found through the channel row, and the channel number is then passed as
        // the config index, relying on index equal to number.
        Device device = DeviceManager.instance().getDeviceByChannelID(channels.get(channel).getId());
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
        // Each read takes a login and gives it back, so polling does not pile up sessions.
        CommonConfigServer.instance().getConfig(handle, "VideoColor", channel, color);
        LoginManager.instance().release(String.valueOf(device.getId()));
        // Only the first colour entry of the channel is compared.
        return color.stuColor[0].nBrightness;
    }

    /** Runs the UI thread until the device keeps the brightness expected (the module answers on its thread). */
    private void awaitBrightness(int channel, int expected) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, re-reading the device each time.
        for (int i = 0; i < 300 && brightness(channel) != expected; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(expected, brightness(channel));
    }

    private void settle() throws InterruptedException {
        // About 300 ms of idling and sleeping, for work that has no condition a test could poll.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theColourIsReadChangedAndReset() throws Exception {
        // Channel 1 played in window 0, so the colour calls go to channel 1 of the recorder.
        playOne(0, 1);
        int before = brightness(1);
        tap(R.id.menu_color);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.color_layout).getVisibility());
        // Lets the panel read the current colour from the device before any change is sent.
        settle();
        tap(R.id.color_bri);
        // The plus and minus controls are looked up from the root view because they sit beside the
        // window, outside the fragment's own view.
        View controls = window.getRootView();
        controls.findViewById(R.id.child_plus).performClick();
        // Each press moves brightness by 10 within 0..100; from 50 this expects 60, from 95 it
        // expects 100.
        awaitBrightness(1, Math.min(100, before + 10));
        controls.findViewById(R.id.child_minus).performClick();
        // The settle lets the first minus reach the device before the second. Two minuses from
        // before + 10 give before − 10, e.g. 60 → 40.
        settle();
        controls.findViewById(R.id.child_minus).performClick();
        awaitBrightness(1, Math.max(0, before - 10));
        // Reset expects 50 whatever the brightness was.
        tap(R.id.color_resert);
        awaitBrightness(1, 50);
    }

    /** The screen a button opens for a result, run as the user would; the live view gets its answer. */
    private Activity runForResult(Class<? extends Activity> expected, Callback user) throws Exception {
        // The button must already have started the screen. Its intent is taken, and the class it
        // names is checked.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), asked.getComponent().getClassName());
        controller.pause();
        // The target is built with the very intent the live view sent, so it sees the same extras.
        Activity other = Robolectric.buildActivity(expected, asked).setup().get();
        user.act(other);
        // Waits up to about three seconds for the screen to finish itself after the user's
        // actions.
        for (int i = 0; i < 300 && !other.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(other.isFinishing());
        // The finished screen's result code and data go back to the live view, which is then
        // resumed.
        answer(asked, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        return other;
    }

    private interface Callback {
        /**
         * The user's actions on the screen that was opened. May throw, as the caller does.
         */
        void act(Activity activity) throws Exception;
    }

    private boolean privacyOn() {
        Device device = DeviceManager.instance().getDeviceByChannelID(channels.get(0).getId());
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        // Index -1 reads the device-wide privacy setting; the login is given back right after.
        CommonConfigServer.instance().getConfig(handle, "SecurityAlarmsPrivacy", -1, privacy);
        LoginManager.instance().release(String.valueOf(device.getId()));
        return privacy.bEnable;
    }

    private void togglePrivacy() throws Exception {
        tap(R.id.menu_private_btn);
        // The code typed is the master code set in setup.
        runForResult(OpenClosePrivateBtnActivity.class, new Callback() {
            public void act(Activity dialog) {
                ((EditText) dialog.findViewById(R.id.code)).setText("1234");
                dialog.findViewById(R.id.btn_ok).performClick();
            }
        });
    }

    @Test
    public void privacyModeWithTheMasterCodeDisablesSnapshotAndRecord() throws Exception {
        playOne(0, 0);
        // The first toggle turns privacy on, and snapshot and record are disabled with it.
        togglePrivacy();
        assertTrue(privacyOn());
        assertFalse(preview.getView().findViewById(R.id.menu_capture).isEnabled());
        assertFalse(preview.getView().findViewById(R.id.menu_record).isEnabled());

        // The second toggle turns privacy off and enables both buttons again.
        togglePrivacy();
        assertFalse(privacyOn());
        assertTrue(preview.getView().findViewById(R.id.menu_capture).isEnabled());
        assertTrue(preview.getView().findViewById(R.id.menu_record).isEnabled());
    }

    /** The rows of the alarm-output popup, once the device has answered. */
    private ViewGroup alarmRows() throws InterruptedException {
        // The alarm popup object is private to the fragment, and its PopupWindow is private to
        // that object.
        Object popup = ReflectionHelpers.getField(preview, "mAlarmPopwindow");
        PopupWindow window = ReflectionHelpers.getField(popup, "mPopWindow");
        assertTrue(window.isShowing());
        ViewGroup rows = (ViewGroup) window.getContentView().findViewById(R.id.alarm_layout);
        // The list stays empty until the device answers; polls up to about three seconds. An empty
        // result is left for the caller's count check.
        for (int i = 0; i < 300 && rows.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return rows;
    }

    @Test
    public void theAlarmOutputsAreReadAndSwitched() throws Exception {
        playOne(0, 0);
        tap(R.id.menu_alarm);
        ViewGroup rows = alarmRows();
        // The recorder reports two alarm outputs, one row each.
        assertEquals(2, rows.getChildCount());
        ImageView first = (ImageView) rows.getChildAt(0).findViewById(R.id.device_push_icon);
        // Each switch icon stores its drawable id as its tag, so state is read from the tag.
        assertEquals(R.drawable.common_body_switchoff_n, first.getTag());
        first.performClick();
        // The icon turns on only after the device accepts the change; polls up to about three
        // seconds.
        for (int i = 0; i < 300 && !Integer.valueOf(R.drawable.common_body_switchon_n).equals(first.getTag()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(R.drawable.common_body_switchon_n, first.getTag());

        // Read again, the device reports the output on.
        ((PopupWindow) ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "mAlarmPopwindow"),
                "mPopWindow")).dismiss();
        // Reopening reads the outputs from the device again, so the first row's state comes from
        // the recorder and not from the old popup.
        tap(R.id.menu_alarm);
        rows = alarmRows();
        assertEquals(R.drawable.common_body_switchon_n,
                rows.getChildAt(0).findViewById(R.id.device_push_icon).getTag());
        assertEquals(R.drawable.common_body_switchoff_n,
                rows.getChildAt(1).findViewById(R.id.device_push_icon).getTag());
    }

    @Test
    public void aFavouriteGroupIsMadeFilledAndPlayed() throws Exception {
        playSeveral(2);
        tap(R.id.home_favorite);
        PopupWindow favourites = ReflectionHelpers.getField(preview, "mMenuSecondFavorite");
        assertTrue(favourites.isShowing());
        // "add" makes a group holding the selected window's channel (channel 0).
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        favourites.getContentView().findViewById(R.id.add).performClick();
        // The group name is entered in the input dialog and confirmed; the live view creates the
        // group from its answer.
        runForResult(DialogActivity.class, new Callback() {
            public void act(Activity dialog) {
                ((EditText) dialog.findViewById(R.id.widgets_dialog_input)).setText("Gate");
                dialog.findViewById(R.id.widgets_dialog_ok).performClick();
            }
        });
        ListView list = (ListView) favourites.getContentView().findViewById(R.id.favorite_list);
        assertEquals(2, list.getAdapter().getCount()); // the header and the new group

        // With window 1 selected, tapping the group's row adds channel 1 to it.
        touchCell(1);
        // Position 1 is the new group's row, after the header.
        list.performItemClick(null, 1, 1);
        Group group = GroupManager.instance().getAllGroups().get(0);
        // Channel ids are kept in the order added: channel 0 from the first step, then channel 1.
        assertEquals(Arrays.asList(channels.get(0).getId(), channels.get(1).getId()), group.getChannelIds());

        // Its play button plays the group from the first window.
        tap(R.id.home_memory_switch); // closes all
        assertTrue(window.getAllCameras().isEmpty());
        // The row is built by the adapter to reach its play button.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.group_play).performClick();
        awaitPlayed(0);
        awaitPlayed(1);
        // The group plays from window 0 on, in its stored order.
        assertEquals(0, channelIn(0));
        assertEquals(1, channelIn(1));
    }

    private boolean talking() {
        // The sound sampling runs only while a talk is on.
        boolean on = TalkServer.instance().stopSampleAudio() == 1;
        if (on) {
            // Restarted at once, so this probe does not end the talk it checks.
            TalkServer.instance().startSampleAudio();
        }
        return on;
    }

    private int talkIcon() {
        // The resource the talk button's drawable was created from.
        return shadowOf(((ImageView) preview.getView().findViewById(R.id.menu_talk)).getDrawable())
                .getCreatedFromResId();
    }

    private void awaitTalkIcon(int icon) throws InterruptedException {
        // The icon changes after the talk starts or stops on another thread; polls up to about
        // three seconds.
        for (int i = 0; i < 300 && talkIcon() != icon; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(icon, talkIcon());
    }

    @Test
    public void talkStartsWithTheWindowsDeviceSwitchesToOneFromTheTalkListAndStops() throws Exception {
        // The same recorder stored a second time, under another name
        Device other = SimDevices.recorder(0, "admin123");
        other.setDeviceName("Gate recorder");
        other.setChannelCount(1);
        // The second device has one channel, stored with its own name prefixes.
        assertTrue(DeviceManager.instance().insertCloudDevice(other, "Gate ", "Gate alarm "));
        playOne(0, 0);
        // Talk starts with the device of the selected window 0, shown by the on icon and running
        // sampling.
        tap(R.id.menu_talk);
        awaitTalkIcon(R.drawable.livepreview_softkey_talkon_h);
        assertTrue(talking());

        // A long press lists the devices; the one chosen takes the talk over.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        preview.getView().findViewById(R.id.menu_talk).performLongClick();
        runForResult(DeviceTalkActivity.class, new Callback() {
            public void act(Activity talkList) {
                ListView list = (ListView) talkList.findViewById(R.id.device_listview);
                // Rows are built one by one. A RelativeLayout whose child 1 reads "Gate recorder"
                // is clicked. If none matches, nothing is clicked and runForResult fails waiting
                // for the list to finish.
                for (int p = 0; p < list.getAdapter().getCount(); p++) {
                    View row = list.getAdapter().getView(p, null, list);
                    if (row instanceof RelativeLayout && ((TextView) ((RelativeLayout) row).getChildAt(1)).getText()
                            .toString().equals("Gate recorder")) {
                        list.performItemClick(row, p, list.getAdapter().getItemId(p));
                        return;
                    }
                }
            }
        });
        // After the switch, talk must still be on, now with the chosen device.
        settle();
        awaitTalkIcon(R.drawable.livepreview_softkey_talkon_h);
        assertTrue(talking());

        // A plain tap stops the talk, and sampling ends with it.
        tap(R.id.menu_talk);
        awaitTalkIcon(R.drawable.menu_first_talkoff);
        assertFalse(talking());
    }

    /** What the recorder's PTZ received, in order ("ptz channel command speed start|stop"). */
    private List<String> ptzReceived() throws Exception {
        // DeviceWorld's device map is reached through a non-public static method, looked up by the
        // recorder's host.
        Class<?> world = Class.forName("com.company.NetSDK.DeviceWorld");
        java.lang.reflect.Method devices = world.getDeclaredMethod("devices");
        devices.setAccessible(true);
        Object recorder = ((java.util.Map<?, ?>) devices.invoke(null)).get("nvr.sim.invalid");
        List<String> ptz = new ArrayList<String>();
        // The log is copied before reading, so the loop reads a fixed list while device threads
        // may still add lines. Only "ptz " lines are kept.
        for (String line : new ArrayList<String>((List<String>) ReflectionHelpers.getField(recorder, "log"))) {
            if (line.startsWith("ptz ")) {
                ptz.add(line);
            }
        }
        return ptz;
    }

    private void awaitPtz(int count) throws Exception {
        // Polls until at least count PTZ lines exist, then asserts exactly count, printing the log
        // if not.
        for (int i = 0; i < 300 && ptzReceived().size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(ptzReceived().toString(), count, ptzReceived().size());
    }

    private static void press(View button) {
        // Touch down and up at (1,1), 50 ms apart. In the test below each press gives one start
        // and one stop line.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 1));
        button.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, 1, 1));
    }

    @Test
    public void ptzSendsDirectionsZoomFocusIrisAndPresetsWithTheStepFromSettings() throws Exception {
        // Channel 2 in window 0, so every PTZ line names channel 2.
        playOne(0, 2);
        String deviceId = String.valueOf(channels.get(2).getdId());
        // Session count before the PTZ menu opens, compared once the menu is showing.
        int sessions = LoginManager.instance().getUserCount(deviceId);
        tap(R.id.menu_cloud);
        // The PTZ menu appears after the rights check answers; polls up to about three seconds.
        for (int i = 0; i < 300 && preview.getView().findViewById(R.id.menu_second_cloud).getVisibility()
                != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.menu_second_cloud).getVisibility());
        // The rights check gives its login back.
        assertEquals(sessions, LoginManager.instance().getUserCount(deviceId));
        int before = ptzReceived().size();

        // A swipe up steers the camera up while the finger moves.
        View cell = window.getWindow(0);
        // Starts at the middle of window 0's width, 5 px above its bottom, and moves 200 px up.
        float x = cell.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, cell.getBottom() - 5));
        window.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, x, cell.getBottom() - 105));
        window.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_UP, x, cell.getBottom() - 205));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        awaitPtz(before + 2);
        // Channel 2, command 0, step 3 from the settings: one start while the finger moves and one
        // stop after it.
        assertEquals(Arrays.asList("ptz 2 0 3 start", "ptz 2 0 3 stop"), ptzReceived().subList(before, before + 2));

        // Zoom in the panel, then focus and iris through the control beside the window.
        press(preview.getView().findViewById(R.id.zoom_plus));
        preview.getView().findViewById(R.id.cloud_ptz_focus).performClick();
        press(window.getRootView().findViewById(R.id.child_plus));
        preview.getView().findViewById(R.id.cloud_ptz_aperture).performClick();
        press(window.getRootView().findViewById(R.id.child_minus));
        awaitPtz(before + 8);
        assertEquals(Arrays.asList("ptz 2 4 3 start", "ptz 2 4 3 stop", "ptz 2 6 3 start", "ptz 2 6 3 stop",
                "ptz 2 9 3 start", "ptz 2 9 3 stop"), ptzReceived().subList(before + 2, before + 8));

        // A preset from the wheel: command 10 with the preset number.
        preview.getView().findViewById(R.id.cloud_ptz_ptz).performClick();
        PopupWindow wheel = ReflectionHelpers.getField(preview, "mPTZView");
        assertTrue(wheel.isShowing());
        // Confirming the wheel sends command 10 with the preset number in place of the step, as a
        // start and a stop.
        wheel.getContentView().findViewById(R.id.conform).performClick();
        awaitPtz(before + 10);
        assertTrue(ptzReceived().get(before + 8), ptzReceived().get(before + 8).matches("ptz 2 10 \\d+ start"));
    }

    private int detectIcon() {
        // The bell's state is read from the resource its background was created from.
        return shadowOf(preview.getView().findViewById(R.id.home_detection).getBackground()).getCreatedFromResId();
    }

    private void toggleDetection(int expectedIcon) throws InterruptedException {
        // The 600 ms gap lets the direct click pass the double-click guard.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View detect = preview.getView().findViewById(R.id.home_detection);
        detect.performClick();
        // Not to be tapped again while the subscription is being changed
        assertFalse(detect.isEnabled());
        // The button is enabled again only when the subscription change has finished; polls up to
        // about three seconds.
        for (int i = 0; i < 300 && !detect.isEnabled(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        settle();
        assertTrue(detect.isEnabled());
        assertEquals(expectedIcon, detectIcon());
    }

    @Test
    public void theMotionAlarmPushIsSubscribedAndCancelled() throws Exception {
        playOne(0, 1);
        Channel channel = channels.get(1);
        // Subscription state is stored per device id and channel number; channel 1 starts
        // unsubscribed.
        MotionStorageManager motion = new MotionStorageManager(app);
        assertFalse(motion.getMotionDetect(channel.getdId(), channel.getNum()));
        // On shows the lit bell; off shows the plain one, and the stored state follows each time.
        toggleDetection(R.drawable.livepreview_softkey_bell_h);
        assertTrue(motion.getMotionDetect(channel.getdId(), channel.getNum()));
        toggleDetection(R.drawable.menu_detection);
        assertFalse(motion.getMotionDetect(channel.getdId(), channel.getNum()));
    }

    @Test
    public void theDetectionIconIsThatOfTheDeviceOfTheSelectedWindow() throws Exception {
        playOne(0, 1);
        // The first recorder's device is subscribed before the second is added.
        toggleDetection(R.drawable.livepreview_softkey_bell_h);
        // The recorder stored again as a one-channel "Gate", not subscribed, played in window 1.
        Device gate = SimDevices.recorder(0, "admin123");
        gate.setDeviceName("Gate");
        gate.setChannelCount(1);
        assertTrue(DeviceManager.instance().insertCloudDevice(gate, "Gate ", "Gate alarm "));
        // Index 1 is the device just stored, the second of that type.
        gate = DeviceManager.instance().getAllDevice(gate.getType()).get(1);
        // Gate's only channel is opened from window 1's button. Playing there makes window 1 the
        // selected one.
        Intent asked = openFromCell(1);
        answer(asked, Activity.RESULT_OK, new Intent().putExtra("channelId",
                ChannelManager.instance().getChannelsByDid(gate.getId()).get(0).getId()));
        awaitPlayed(1);
        settle();
        assertEquals(1, window.getSelectedWindowIndex());
        // Gate is not subscribed, so the bell shows the plain icon though the first device is
        // subscribed.
        assertEquals(R.drawable.menu_detection, detectIcon());
    }

    /** The live view opened again from Home, as after a visit to the settings. */
    private void reopen() {
        // Full teardown and a fresh activity; restoring the saved layout is left to the fragment.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        controller = Robolectric.buildActivity(CCTVMainActivity.class, new Intent(app, CCTVMainActivity.class));
        screen = controller.setup().get();
        ShadowLooper.idleMainLooper();
        preview = (LivePreviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
    }

    @Test
    public void fisheyeStreamSwitchWithConfirmationWhileRecordingAndTheEncodePopup() throws Exception {
        playOne(0, 0);
        View fisheye = preview.getView().findViewById(R.id.menu_fisheye);
        // Fisheye mode marks the button selected and shows one cell per page. A second tap turns
        // it off.
        tap(R.id.menu_fisheye);
        assertTrue(fisheye.isSelected());
        assertEquals(1, window.getPageCellNumber());
        tap(R.id.menu_fisheye);
        assertFalse(fisheye.isSelected());

        tap(R.id.menu_stream);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.menu_second_stream).getVisibility());
        // The HD choice replays window 0 with stream type 2; SD later gives 3.
        preview.getView().findViewById(R.id.stream_hd).performClick();
        awaitPlayed(0);
        assertEquals(2, ((DirectBaseCamera) window.getCamera(0)).getStreamType());

        // While recording, the switch asks first and stops the recording.
        tap(R.id.menu_record);
        assertTrue(window.isRecording(0));
        // With window 0 recording, the SD choice shows a dialog first and does not switch yet.
        preview.getView().findViewById(R.id.stream_sd).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.preview_recoding), shadowOf(ask).getMessage().toString());
        // Confirming stops the recording and replays the window on the other stream.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        awaitPlayed(0);
        assertFalse(window.isRecording(0));
        assertEquals(3, ((DirectBaseCamera) window.getCamera(0)).getStreamType());

        // The edit button opens the encode settings of that stream.
        preview.getView().findViewById(R.id.stream_sd_edit).performClick();
        // The encode popup opens after the stream's settings are read; no failure toast may have
        // been shown.
        settle();
        PopupWindow encode = ReflectionHelpers.getField(preview, "mStreamSettingView");
        assertTrue(encode.isShowing());
        assertFalse(app.getString(R.string.common_msg_get_cfg_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPushPreviewLeavesTheSavedLayoutAlone() throws Exception {
        playSeveral(2);
        // The saved layout is the two channel ids, in window order.
        List<Integer> saved = MemoryChannelManager.instance().getMemoryChannel().getChannelIds();
        assertEquals(Arrays.asList(channels.get(0).getId(), channels.get(1).getId()), saved);

        // A motion alarm of channel 3 opened from its notification
        Intent push = new Intent(app, PushEventsTabActivity.class)
                .putExtra("msg", "Recorder 0::" + channels.get(3).getdId() + "::3::VideoMotion::2024-05-01 08:00:00")
                .putExtra("pushType", 2);
        ActivityController<PushEventsTabActivity> pushScreen = Robolectric.buildActivity(PushEventsTabActivity.class,
                push).setup();
        ShadowLooper.idleMainLooper();
        PlayWindow pushWindow = (PlayWindow) pushScreen.get().findViewById(R.id.playwindow);
        // The push screen has its own PlayWindow, and channel 3 must play there.
        for (int i = 0; i < 300 && !pushWindow.isStreamPlayed(0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(pushWindow.isStreamPlayed(0));
        pushScreen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Playing from the push screen must not overwrite the layout saved by the live view.
        assertEquals(saved, MemoryChannelManager.instance().getMemoryChannel().getChannelIds());

        // Back and exit from the CCTV screen: the live view closes its players, and the next start restores them.
        MainActivityExitTest.backAndConfirm(screen);
        // After exit, the old window holds no cameras.
        assertTrue(window.getAllCameras().isEmpty());
        // A new screen is built without a controller and the fields are repointed before waiting.
        screen = Robolectric.buildActivity(CCTVMainActivity.class, new Intent(app, CCTVMainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        preview = (LivePreviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
        awaitPlayed(0);
        awaitPlayed(1);
        assertEquals(1, channelIn(1));
    }

    @Test
    public void aChannelOpenedFromTheDeviceListPlaysInTheSelectedWindowAndSeveralFillTheWindows() throws Exception {
        Intent asked = openFromCell(0);
        // The request asks the list for a single channel for the live view.
        assertEquals("singleopen", asked.getStringExtra("type"));
        assertEquals("live", asked.getStringExtra("source"));
        answer(asked, Activity.RESULT_OK, new Intent().putExtra("channelId", channels.get(2).getId()));
        awaitPlayed(0);
        assertEquals(2, channelIn(0));

        // Several channels at once (result 1, "gIds") fill the windows in order.
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(channels.get(1).getId(),
                channels.get(3).getId()));
        // Though window 1 asked, the two channels fill from window 0: channel 1 in window 0 and
        // channel 3 in window 1.
        answer(openFromCell(1), 1, new Intent().putIntegerArrayListExtra("gIds", ids));
        awaitPlayed(1);
        assertEquals(1, channelIn(0));
        assertEquals(3, channelIn(1));

        // With privacy on, the master code is asked (request 153) before the channel plays.
        Device device = DeviceManager.instance().getDeviceByChannelID(channels.get(0).getId());
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        // Privacy is turned on with the same code that will be typed at the prompt.
        privacy.bEnable = true;
        System.arraycopy("1234".getBytes(), 0, privacy.szCode, 0, 4);
        assertEquals(0, CommonConfigServer.instance().setConfig(handle, "SecurityAlarmsPrivacy", -1, privacy));
        LoginManager.instance().release(String.valueOf(device.getId()));
        // Window 2 is selected first, so the prompt's result has a window to play into.
        touchCell(2);
        answer(openFromCell(2), Activity.RESULT_OK, new Intent().putExtra("channelId", channels.get(0).getId()));
        // The settle lets the live view read the privacy setting and start the prompt before
        // runForResult looks for it.
        settle();
        runForResult(PrivateVerityActivity.class, new Callback() {
            public void act(Activity prompt) {
                ((EditText) prompt.findViewById(R.id.code)).setText("1234");
                prompt.findViewById(R.id.btn_ok).performClick();
            }
        });
        awaitPlayed(2);
        assertEquals(0, channelIn(2));
    }

    @Test
    public void aDeviceAddedFromTheDeviceListsPlusIsListedThere() throws Exception {
        Intent asked = openFromCell(0);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, asked).setup().get();
        // The list's plus opens the device types for a result.
        list.findViewById(R.id.title_right_image).performClick();
        Intent toTypes = shadowOf(list).getNextStartedActivityForResult().intent;
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, toTypes).setup().get();
        types.findViewById(R.id.device_type_ip).performClick();
        // The IP type starts its editor as a plain start, not for a result.
        Intent toEditor = shadowOf(types).getNextStartedActivity();
        // The editor stores the device and answers OK; the device types pass that on with an intent.
        Device shop = SimDevices.recorder(0, "admin123");
        shop.setDeviceName("Shop");
        shop.setChannelCount(1);
        assertTrue(DeviceManager.instance().insertCloudDevice(shop, "Channel ", "Alarm "));
        // The types screen gets OK from the editor, and its own result is passed on to the list.
        shadowOf(types).receiveResult(toEditor, Activity.RESULT_OK, null);
        shadowOf(list).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        ListView rows = (ListView) list.findViewById(R.id.list_tree);
        // The new device is the list's last row.
        int shopRow = rows.getAdapter().getCount() - 1;
        View last = rows.getAdapter().getView(shopRow, null, rows);
        assertEquals("Shop", ((TextView) last.findViewById(R.id.device_item_desc)).getText().toString());
        assertFalse(list.isFinishing());
        // In that same list, the new device's first channel is tapped and plays in the window.
        for (int row : new int[] {shopRow, shopRow + 1}) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        }
        // Picking a channel finishes the list with that channel's id, which belongs to Shop.
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        Device owner = DeviceManager.instance().getDeviceByChannelID(picked.getIntExtra("channelId", -1));
        assertEquals("Shop", owner.getDeviceName());
        answer(asked, shadowOf(list).getResultCode(), picked);
        awaitPlayed(0);
    }

    @Test
    public void aSnapshotOrABurstPerTheCaptureModeLandsInTheSnapshotFolder() throws Exception {
        playOne(0, 0);
        tap(R.id.menu_capture);
        File folder = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
        // A single capture leaves exactly one file, deleted so the burst count starts from zero.
        String[] shots = folder.list();
        assertNotNull(shots);
        assertEquals(Arrays.toString(shots), 1, shots.length);
        assertTrue(new File(folder, shots[0]).delete());

        // With the burst of three chosen in the settings, the live view (restoring its layout) shoots three.
        app.getSharedPreferences("dss_config", 0).edit().putInt("captureMode", 1).commit();
        reopen();
        awaitPlayed(0);
        tap(R.id.menu_capture);
        // Files are written off the main thread, so this only sleeps, up to about four seconds.
        for (int i = 0; i < 400 && folder.list().length < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, folder.list().length);
    }

    @Test
    public void theRecordButtonRecordsTheWindowToAFileAndStops() throws Exception {
        playOne(0, 0);
        // The first press starts recording window 0.
        tap(R.id.menu_record);
        assertTrue(window.isRecording(0));
        // A stop within a second of the start is refused (wall clock).
        tap(R.id.menu_record);
        assertTrue(window.isRecording(0));
        // Real time, not looper time, must pass for the stop to be accepted.
        Thread.sleep(1000);
        tap(R.id.menu_record);
        assertFalse(window.isRecording(0));
        String[] video = new File(SDCardUtil.getSDCardPath() + "/snapshot/video/").list();
        // Sorted by name; the recording (.dav) comes before its picture (.jpg).
        Arrays.sort(video);
        assertEquals(2, video.length);
        assertTrue(video[0], video[0].endsWith(".dav") && video[1].endsWith(".jpg"));
    }
}
