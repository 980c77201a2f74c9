/*
 * Reads a recorder channel's encode settings through EncodeConfigModule, changes them and reads
 * them again, checking the capabilities and video standard that come with each answer. Every
 * callback packs its arguments into one Object array added to got; answer() waits for the first
 * array, removes it and asserts result 0, so answers are consumed in the order the calls were
 * made. ResolutionTransform turns resolution names into sizes and back, and LocalConfigCapUtil's
 * tables turn compression and profile indexes into names.
 */
package com.mm.buss.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.buss.SimDevices;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncodeConfigModuleTest {
    private final List<Object> got = new ArrayList<Object>();
    /**
     * Device id 1 on the recorder, with the right password.
     */
    private final Device nvr = SimDevices.recorder(1, "admin123");

    /** As EncodeManager takes the answers: on the UI thread. */
    private final EncodeConfigModule.EncodeCallback callback = new EncodeConfigModule.EncodeCallback() {
        public void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps, VideoStandar std) {
            add(result, info, caps, std, null);
        }

        public void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps,
                VideoStandar std, ArrayList<String> names) {
            add(result, info, caps, std, names);
        }

        public void onSetEncodeConfigResult(int result) {
            add(result, null, null, null, null);
        }

        public void onSetEncodeConfigEXResult(int result) {
            add(result, null, null, null, null);
        }

        // The array holds result, info, capabilities, standard and names in that order; asserting
        // the main looper fails the test for any answer delivered on another thread.
        private void add(Object... answer) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got.add(answer);
        }
    };

    @Before
    public void boot() {
        SimDevices.boot();
        EncodeConfigModule.instance().setCallback(callback);
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    /**
     * Removing the answer lets each call be followed by its own answer() without clearing got.
     */
    private Object[] answer() throws InterruptedException {
        SimDevices.await(got, 1);
        Object[] answer = (Object[]) got.remove(0);
        assertEquals(0, answer[0]);
        return answer;
    }

    @Test
    public void streamsAndChannelNameAreReadChangedAndReadBackWithTheirChoices() throws InterruptedException {
        EncodeConfigModule.instance().getEncodeConfigEX(nvr, 0);
        Object[] first = answer();
        // The names list at index 4 has 4 entries, one per channel of the recorder.
        assertEquals(4, ((List<?>) first[4]).size());
        assertEquals(0, ((VideoStandar) first[3]).videoStandar);
        assertTrue(((EncodeCapabilities) first[2]).mainFormat[0].VideoResolutionTypes.contains("720P"));

        // BitStreamSettingActivity's save: the main stream at 720P, H.264 high profile, and a channel name
        CFG_ENCODE_INFO info = (CFG_ENCODE_INFO) first[1];
        CFG_VIDEO_FORMAT main = info.stuMainStream[0].stuVideoFormat;
        // Takes a resolution name and a standard index and returns {width, height}.
        int[] size = ResolutionTransform.GetWidthHeight("720P", 0);
        main.nWidth = size[0];
        main.nHeight = size[1];
        // Compression 7 reads back as "H.264" through ECNAME, and profile 4 as "H.264H" through
        // MODEPROFILE[4 - 1], because the profile table is indexed from 1.
        main.emCompression = 7;
        main.abProfile = true;
        main.emProfile = 4;
        // "Gate" is written as the name of channel 0 together with the stream settings.
        EncodeConfigModule.instance().setEncodeConfigEX(nvr, 0, info, "Gate");
        answer();

        EncodeConfigModule.instance().getEncodeConfigEX(nvr, 0);
        Object[] back = answer();
        CFG_VIDEO_FORMAT read = ((CFG_ENCODE_INFO) back[1]).stuMainStream[0].stuVideoFormat;
        // The stored width and height have to map back to the same resolution name.
        assertEquals("720P", ResolutionTransform.getImageSizeStr(read.nWidth, read.nHeight));
        assertEquals("H.264", LocalConfigCapUtil.ECNAME[read.emCompression]);
        assertEquals("H.264H", LocalConfigCapUtil.MODEPROFILE[read.emProfile - 1]);
        assertEquals("Gate", ((List<?>) back[4]).get(0));
        // The capabilities arrive again with each read, so the main stream's bitrate cap is
        // checked after the change.
        assertEquals(3600, ((EncodeCapabilities) back[2]).mainFormat[0].BitRateMax);

        // an edit asks for the choices that fit it: an NTSC D1 sub stream
        CFG_VIDEO_FORMAT extra = info.stuExtraStream[0].stuVideoFormat;
        size = ResolutionTransform.GetWidthHeight("D1", 1);
        extra.nWidth = size[0];
        extra.nHeight = size[1];
        // Asks for the capabilities that fit the edited but unsaved info; the answer comes back as
        // a get answer with result 0.
        EncodeConfigModule.instance().getEncodeCaps(nvr, 0, info);
        Object[] caps = answer();
        // The answer carries the same info object that was passed in, not a copy.
        assertSame(info, caps[1]);
        // Standard 1 is reported, matching the standard the sub-stream size was taken from.
        assertEquals(1, ((VideoStandar) caps[3]).videoStandar);
        assertEquals(30, ((EncodeCapabilities) caps[2]).extraFormat[0].FPSMax);
        // D1 under standard 1 is 704x480, and that size maps back to "D1".
        assertArrayEquals(new int[] { 704, 480 }, size);
        assertEquals("D1", ResolutionTransform.getImageSizeStr(704, 480));
    }
}
