/*
 * Signs agent 1 in and runs data loading through to HomeActivity, so that the verification URL is
 * stored. It then opens AgentDigitalIdentity and checks the agent's name, description and ID. The
 * QR code's bitmap is read from its ImageView, turned into luminance data and decoded with ZXing's
 * QRCodeReader; it must give back the stored URL exactly.
 */
package com.norvevo.timesaverzagent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvevo.timesaverzagent.activity.AgentDigitalIdentity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DigitalIdTest extends AppTestCase {

    @Test
    public void showsTheAgentAndAQrCodeOfTheVerificationUrl() throws Exception {
        signIn(1, 5, 0, 1500f);
        DataLoadingActivity loading = Robolectric.buildActivity(DataLoadingActivity.class).setup().get();
        // Reaching HomeActivity shows that loading completed. Only then is agentVerificationURL
        // read, and it must begin with the stub server's base URL.
        assertEquals(HomeActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        String url = prefs().getString("agentVerificationURL", "");
        assertTrue(url, url.startsWith(server.baseUrl()));

        AgentDigitalIdentity id = launch(new Intent(RuntimeEnvironment.getApplication(), AgentDigitalIdentity.class));
        // Drawing the 500 x 500 code pixel by pixel takes several seconds under Robolectric.
        long deadline = System.currentTimeMillis() + 60000;
        // Polls in real time until the scroll container shows, sleeping 50 ms and idling the
        // looper on each pass. It fails with its own message once 60000 ms have passed.
        while (!id.findViewById(R.id.agent_id_scroll_container).isShown()) {
            assertTrue("timed out waiting for the QR code", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            idle();
        }
        assertTrue(shows(id, "Ravi Kumar"));
        assertTrue(shows(id, "Home services professional with 8 years"));
        assertEquals("1", ((TextView) id.findViewById(R.id.agent_id)).getText().toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) id.findViewById(R.id.agent_qr_code)).getDrawable()).getBitmap();
        // getPixels fills the array with ARGB ints row by row, with a stride equal to the width.
        // This is the layout RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
