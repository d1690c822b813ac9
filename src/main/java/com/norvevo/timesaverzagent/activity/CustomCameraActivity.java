// Stand-in for the device camera in this project: the app's own camera screen, started with the
// target file Uri as the intent data. Its shutter buttons take a picture (a plain grey JPEG) or
// record a clip (a small placeholder file), write it to that Uri and finish with RESULT_OK, the Uri
// as the result data and the extra "mediaType" ("image" or "video").
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.util.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomCameraActivity extends AppCompatActivity {

    private static final String TAG = CustomCameraActivity.class.getSimpleName();

    private static final int PHOTO_SIZE = 640;
    private static final int PHOTO_COLOR = 0xFF808080;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);

        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture("image");
            }
        });
        findViewById(R.id.btn_record_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture("video");
            }
        });
    }

    private void capture(String mediaType) {
        Uri mediaUri = getIntent().getData();
        if (mediaUri == null) {
            mediaUri = new MediaManager(this).getTempFileUri();
        }

        try {
            OutputStream outputStream = openOutputStream(mediaUri);
            try {
                if (mediaType.equals("video")) {
                    outputStream.write("placeholder video".getBytes("UTF-8"));
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(PHOTO_COLOR);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    bitmap.recycle();
                }
            } finally {
                outputStream.close();
            }
            Intent result = new Intent();
            result.setData(mediaUri);
            result.putExtra("mediaType", mediaType);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage(), e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private OutputStream openOutputStream(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream outputStream = getContentResolver().openOutputStream(uri);
        if (outputStream == null) {
            throw new IOException("Cannot write " + uri);
        }
        return outputStream;
    }
}
