/*
 * Walks the e-map flow from the CCTV screen's side menu entry 5. It stores a simulated recorder
 * with four channels and writes a small PNG to the cache. It then drives the map editor by
 * returning results by hand: the picked picture, the channel for an icon and the map's name. It
 * checks the saved row in the emap table and the copied picture, then returns to the list and
 * reopens the map, whose icon must start the live view for that channel. Finally it deletes the
 * map with a long press, removing both the row and the picture file.
 */
package com.mm.android.direct.emap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.CCTVSideMenu;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The e-maps (side menu): a map made from a picture with a channel icon, named and saved; reopened, its icon opens
 * that channel's live view; a long press deletes it with its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class EMapGridtFragmentTest {

    @After
    public void shutDown() {
        // Shuts down the simulated devices the test created, so none carry into the next test.
        SimDevices.shutDown();
    }

    @Test
    public void aMapIsMadeSavedReopenedToTheLiveViewAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device device = SimDevices.recorder(0, "admin123");
        device.setChannelCount(4);
        // The two strings are the prefixes for the generated channel and alarm names.
        assertTrue(DeviceManager.instance().insertCloudDevice(device, "Channel ", "Alarm "));
        // Read back from the store so the device carries its database id, which its channels are
        // looked up by.
        device = DeviceManager.instance().getAllDevice(device.getType()).get(0);
        // Index 2 is the third channel; the icon is bound to it and its id is checked in the saved
        // row and the live view intent.
        Channel channel = ChannelManager.instance().getChannelsByDid(device.getId()).get(2);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "floor.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 40 by 30 PNG, so the picture can be decoded when the editor loads it.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        CCTVMainActivity cctv = CCTVSideMenu.start();
        // Entry 5 of the side menu; the assertion message names whatever fragment opened instead.
        Fragment maps = CCTVSideMenu.open(cctv, 5);
        assertTrue(String.valueOf(maps), maps instanceof EMapGridtFragment);
        maps.getView().findViewById(R.id.title_right_image).performClick();
        // Started for result; this intent is handed back to the CCTV screen later so the list
        // reloads.
        ShadowActivity.IntentForResult add = shadowOf(cctv).getNextStartedActivityForResult();

        // The editor asks for the picture, then an icon asks for its channel, then the save asks for a name.
        ActivityController<EMapManagerActivity> controller = Robolectric.buildActivity(EMapManagerActivity.class,
                add.intent).setup();
        EMapManagerActivity editor = controller.get();
        // Runs the main-looper tasks due within the next 600 ms; the gallery request is checked
        // only after that.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A file Uri of the cached PNG stands as the picked picture.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        editor.findViewById(R.id.emap_addBtn).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("emap", chooser.getStringExtra("source"));
        // The chooser's channelId result binds the new icon to that channel.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("channelId", channel.getId()));
        editor.findViewById(R.id.title_right_image).performClick();
        Intent name = shadowOf(editor).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), name.getComponent().getClassName());
        shadowOf(editor).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("emapName", "Lobby"));
        assertEquals("Lobby", ((TextView) editor.findViewById(R.id.title_center)).getText().toString());
        // Back finishes the editor; the lifecycle is then run to destroy before the database is
        // read.
        editor.findViewById(R.id.title_left_image).performClick();
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();

        // Opens the app's database file directly; flag 0 is read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("devicechannel.db").getPath(), null, 0);
        Cursor row = db.rawQuery("select name, path, desc from emap", null);
        assertTrue(row.moveToFirst());
        assertEquals("Lobby", row.getString(0));
        File saved = new File(row.getString(1));
        assertTrue(saved.getPath(), saved.isFile());
        // The description starts with the bound channel's id and a comma, so the icon's channel is
        // part of what is saved.
        assertTrue(row.getString(2), row.getString(2).startsWith(channel.getId() + ","));
        row.close();

        // Back in the list, the map shows; reopened, its icon opens the channel's live view.
        shadowOf(cctv).receiveResult(add.intent, Activity.RESULT_OK, null);
        GridView grid = (GridView) maps.getView().findViewById(R.id.emap_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the map starts the editor for result again, with the saved map in its intent.
        grid.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(cctv).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(EMapManagerActivity.class, reopen).setup();
        editor = controller.get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Lobby", ((TextView) editor.findViewById(R.id.title_center)).getText().toString());
        ViewGroup layout = (ViewGroup) editor.findViewById(R.id.emap_layout);
        // The reopened layout has three children, with the channel icon last at index 2.
        assertEquals(3, layout.getChildCount());
        layout.getChildAt(2).performClick();
        Intent live = shadowOf(editor).getNextStartedActivity();
        assertEquals(EMapRealPlayActivity.class.getName(), live.getComponent().getClassName());
        // The live view gets the bound channel's id under "channel_id", with -1 as the default
        // when it is missing.
        assertEquals(channel.getId(), live.getIntExtra("channel_id", -1));
        editor.findViewById(R.id.title_left_image).performClick();
        controller.pause().stop().destroy();

        // Calls the long-press listener directly; a null view is enough, since only the position
        // is used here.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, grid.getAdapter().getCount());
        // Deleting the map also removes its copied picture file and its emap row.
        assertFalse(saved.exists());
        row = db.rawQuery("select count(*) from emap", null);
        row.moveToFirst();
        assertEquals(0, row.getInt(0));
        row.close();
        db.close();
    }
}
