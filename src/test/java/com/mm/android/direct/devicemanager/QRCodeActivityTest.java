package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.SimDevices;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void theDeviceCardIsShownAsAQrCode() {
        // as the device list's card mode hands the chosen devices on
        String card = DeviceModule.instance().creatQRCodeString(Arrays.<Device>asList(SimDevices.recorder(1, "admin123")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class);
        intent.putExtra("encodeResult", card);
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.qrcode_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
    }
}
