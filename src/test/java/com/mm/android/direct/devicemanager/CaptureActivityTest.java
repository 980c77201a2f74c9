/*
 * Drives the QR capture screen through Robolectric's shadow camera. Once the activity is set up
 * with camera permission granted, raw preview frames are pushed into its preview callback. The
 * test checks that a blank frame leaves the screen open, while a frame holding a readable code
 * finishes it with RESULT_OK and the decoded text. The helper makes such frames by rendering a QR
 * code with ZXing into the brightness plane of an NV21 buffer.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A camera frame (NV21) showing the QR code in its brightness plane. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size Y plane followed by chroma at a quarter of the resolution, so the
        // buffer needs width*height*3/2 bytes; a 640x480 preview gives 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the colour part stays grey; only the first width*height bytes
        // are overwritten below.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luma 0 and light ones 255, giving the decoder full contrast.
                data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    /** A blank frame is passed over; the frame with a code ends the scan with its text as "result". */
    @Test
    public void framesAreDecodedUntilOneHoldsACode() throws Exception {
        // Granted before the activity is built, because the camera field read next must already be
        // set once setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Frames must match the preview size the activity configured, so its camera is read by
        // reflection.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An all-white frame has no finder patterns, so decoding fails and the activity must stay
        // open.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("SN:4K0123PAZ", size.width, size.height));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SN:4K0123PAZ", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
