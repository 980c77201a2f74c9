/*
 * Reads a channel's video colour through ColorModule, changes it and reads it again, and checks
 * that a wrong password comes back as the login error through the same callback. The callback set
 * in boot asserts that it runs on the main looper and records each answer as text in got, so the
 * final list fixes both the order and the result codes.
 */
package com.mm.buss.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.SimDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorModuleTest {
    /**
     * As an int this value is negative, so it prints as a negative decimal in the expected string.
     */
    private static final int ERR_PASSWORD = 0x80000064;
    private final List<String> got = new ArrayList<String>();

    @Before
    public void boot() {
        SimDevices.boot();
        // as the live preview registers itself
        ColorModule.instance().setCallback(new ColorModule.ColorCallBack() {
            public void onGetColorConfig(int result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add("get " + result);
            }

            public void onSetColorConfig(int result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add("set " + result);
            }
        });
    }

    @After
    public void shutDown() {
        SimDevices.shutDown();
    }

    @Test
    public void aChannelsColourIsReadChangedAndReadBackAndALoginFailureReported() throws InterruptedException {
        AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
        // The colour is read into the object passed in, so color holds the device's values once
        // the first answer has arrived.
        ColorModule.instance().getColorConfig(SimDevices.recorder(1, "admin123"), 2, color);
        SimDevices.await(got, 1);
        // Only the first stuColor entry changes; the rest are written back as they were read.
        color.stuColor[0].nBrightness = 70;
        color.stuColor[0].nHue = 30;
        ColorModule.instance().setColorConfig(SimDevices.recorder(1, "admin123"), 2, color);
        SimDevices.await(got, 2);

        AV_CFG_ChannelVideoColor back = new AV_CFG_ChannelVideoColor();
        ColorModule.instance().getColorConfig(SimDevices.recorder(1, "admin123"), 2, back);
        // Both reads are issued before waiting and awaited together; the expected list has the
        // good read first and the failed login last.
        ColorModule.instance().getColorConfig(SimDevices.recorder(2, "wrong"), 2, new AV_CFG_ChannelVideoColor());
        SimDevices.await(got, 4);
        assertEquals("[get 0, set 0, get 0, get " + ERR_PASSWORD + "]", got.toString());
        // The new read has to show the brightness and hue that were written.
        assertEquals(70, back.stuColor[0].nBrightness);
        assertEquals(30, back.stuColor[0].nHue);
    }
}
