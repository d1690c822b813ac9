// Stand-in for SquareCamera's CameraActivity in this project: a device stand-in for the camera.
// It shows no screen of its own: in onCreate it writes a plain placeholder photo (a solid grey
// square JPEG) to a file and finishes with RESULT_OK and the file's Uri as the result data.
// Declared by the app's manifest; it has no theme or layout of its own.
package com.desmond.squarecamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "SquareCameraStandIn";

    private static final int PHOTO_SIZE = 640;
    private static final int PHOTO_COLOR = 0xFF808080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File photo = writePlaceholderPhoto();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } catch (IOException e) {
            Log.e(TAG, "could not write the placeholder photo", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File writePlaceholderPhoto() throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        try (OutputStream out = new FileOutputStream(photo)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG compression failed");
            }
        } finally {
            bitmap.recycle();
        }
        return photo;
    }
}
