package com.norvevo.timesaverzagent;

import android.graphics.ImageDecoder;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy image decoder has no file-descriptor source on SDK 35, so
 * ImageView.setImageURI(file Uri), which a phone decodes from the file, finds no decoder here.
 * This plays the device's part: it reads the file and decodes its bytes. Given to the tests of
 * screens that show picture files, not package-wide: native graphics, which the start command
 * uses, decode files themselves.
 */
@Implements(value = ImageDecoder.class, minSdk = Build.VERSION_CODES.P, isInAndroidSdk = false)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation(minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        FileInputStream in = new FileInputStream(fd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        byte[] bytes = out.toByteArray();
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
