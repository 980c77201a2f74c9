package com.mm.android.direct.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** A recording of the phone opened the way the local file grid opens it: it plays, pauses, and its snapshot is kept. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayBackActivityTest {
    private File recording;

    @Before
    public void recordingOnThePhone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardUtil.getSDCardPath(), 1 << 20, 1 << 20, 1 << 20);
        File dir = new File(SDCardUtil.getSDCardPath() + "/snapshot/video/");
        dir.mkdirs();
        recording = new File(dir, "20260101120000.dav");
        FileOutputStream out = new FileOutputStream(recording);
        out.write(new byte[64]);
        out.close();
    }

    @Test
    public void theRecordingPlaysPausesAndItsSnapshotLandsInTheSnapshotFolder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePlayBackActivity.class);
        intent.putExtra("fileName", recording.getPath());
        intent.putExtra("name", "20260101120000");
        ActivityController<FilePlayBackActivity> controller = Robolectric.buildActivity(FilePlayBackActivity.class, intent);
        FilePlayBackActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Video", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        PlayWindow window = (PlayWindow) activity.findViewById(R.id.playwindow);
        assertEquals(0, window.getPlayerStatus(0));
        ImageView play = (ImageView) activity.findViewById(R.id.file_playback_play);
        assertEquals(R.drawable.playback_pause_s, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, window.getPlayerStatus(0));
        assertEquals(R.drawable.playback_play_s, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.file_hor_menucamera).performClick();
        String[] shots = new File(SDCardUtil.getSDCardPath() + "/snapshot/").list();
        boolean kept = false;
        for (String shot : shots) {
            kept |= shot.matches("\\d{14}\\.jpg");
        }
        assertTrue(java.util.Arrays.toString(shots), kept);
        controller.pause().stop().destroy();
    }
}
