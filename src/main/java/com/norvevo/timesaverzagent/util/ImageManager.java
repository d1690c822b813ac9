package com.norvevo.timesaverzagent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.desmond.squarecamera.CameraActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes pictures with the camera or picks them from the gallery, and turns the result into a
 * compressed JPEG file in the app's image folder. Every method that returns a Uri returns a
 * file Uri, so callers can read it with new File(uri.getPath()).
 */
public class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();

    /**
     * Request codes of the camera and the gallery pick. Callers match them in onActivityResult.
     */
    public static final int CAPTURE_IMAGE_REQUEST = 11;
    public static final int SELECT_IMAGE_REQUEST = 12;

    /**
     * The longer side of a compressed image is at most this many pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    private Activity activity;
    private Fragment fragment;

    /**
     * File the last captureImage asked the camera to write to. A camera that returns the photo's
     * Uri in the result data is read from there instead.
     */
    private File captureFile;

    /**
     * For getCompressedImageFileFromUri only: without an activity nothing can be started.
     */
    public ImageManager() {
    }

    public ImageManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Results come back to the fragment's onActivityResult, as the fragment starts the camera and
     * the gallery itself.
     */
    public ImageManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Starts the camera with request code 11. The picture ends up in a new file named after
     * fileName in the app's image folder once onActivityResult has run.
     */
    public void captureImage(String fileName) {
        captureFile = createImageFile(fileName);
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
    }

    /**
     * Opens the gallery for one picture with request code 12.
     */
    public void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    public Uri onActivityResult(int requestCode, int resultCode, Intent data, String fileName) {
        return onActivityResult(requestCode, resultCode, data, fileName, false);
    }

    /**
     * Turns a camera or gallery result into the Uri of a compressed JPEG file in the app's image
     * folder. Returns null when the result is not RESULT_OK or carries no picture.
     *
     * @param imageInResultData true when the picture's Uri is the result data whatever the request
     *                          code, as for CustomCameraActivity (701) and MediaManager's gallery
     *                          pick (21). False handles only this class's codes 11 and 12.
     */
    public Uri onActivityResult(int requestCode, int resultCode, Intent data, String fileName, boolean imageInResultData) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Context context = getContext();
        Uri resultUri = (data != null) ? data.getData() : null;

        if (imageInResultData || requestCode == SELECT_IMAGE_REQUEST) {
            if (resultUri == null) {
                return null;
            }
            return compressImage(fileName, context, resultUri);
        } else if (requestCode == CAPTURE_IMAGE_REQUEST) {
            if (resultUri != null) {
                // The camera wrote its own file and handed back its Uri.
                return compressImage(fileName, context, resultUri);
            } else if (captureFile != null && captureFile.exists() && captureFile.length() > 0) {
                // The camera wrote to the file given as EXTRA_OUTPUT.
                return compressImage(fileName, context, Uri.fromFile(captureFile));
            }
        }
        return null;
    }

    /**
     * Scales the picture at uri down to at most MAX_IMAGE_SIZE on its longer side and writes it
     * as a JPEG to a new file named after fileName in the app's image folder.
     *
     * @return the new file's Uri, or null when the picture could not be read
     */
    public Uri getCompressedImageFileFromUri(String fileName, FragmentActivity fragmentActivity, Uri uri) {
        return compressImage(fileName, fragmentActivity, uri);
    }

    private Uri compressImage(String fileName, Context context, Uri uri) {
        File imageFile = createImageFile(fileName);
        try {
            // First pass reads only the size, to pick a sample size that keeps memory low.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = openInputStream(context, uri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int sampleSize = 1;
            int longerSide = Math.max(options.outWidth, options.outHeight);
            while (longerSide / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream inputStream = openInputStream(context, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            if (bitmap == null) {
                // Not decodable here: the picture is kept as it is.
                copy(openInputStream(context, uri), imageFile);
                return Uri.fromFile(imageFile);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > MAX_IMAGE_SIZE || height > MAX_IMAGE_SIZE) {
                float scale = (float) MAX_IMAGE_SIZE / Math.max(width, height);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }

            OutputStream outputStream = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            } finally {
                outputStream.close();
                bitmap.recycle();
            }
            return Uri.fromFile(imageFile);
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * A new, not yet written file in the app's image folder: fileName, a time stamp and ".jpg".
     * The time stamp keeps pictures taken one after the other apart.
     */
    static File createImageFile(String fileName) {
        File dir = getImagesDir();
        return new File(dir, fileName + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The external image folder, or the internal one when there is no external storage.
     */
    static File getImagesDir() {
        File dir = TimesaverzAgentApplication.getExternalImageFilesDir() != null
                ? TimesaverzAgentApplication.getExternalImageFilesDir()
                : TimesaverzAgentApplication.getInternalImagesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens file Uris directly and anything else through the content resolver.
     */
    static InputStream openInputStream(Context context, Uri uri) throws IOException {
        InputStream inputStream;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            inputStream = new FileInputStream(new File(uri.getPath()));
        } else {
            inputStream = context.getContentResolver().openInputStream(uri);
        }
        if (inputStream == null) {
            throw new IOException("Cannot open " + uri);
        }
        return inputStream;
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    static void copy(InputStream inputStream, File file) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    private Context getContext() {
        if (activity != null) {
            return activity;
        }
        return TimesaverzAgentApplication.getApplication();
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
