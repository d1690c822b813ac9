package com.norvevo.timesaverzagent.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files and gallery picks for portfolio media, pictures and videos alike. Pictures are compressed
 * by ImageManager; videos are kept as they are in the app's video folder.
 */
public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();

    /**
     * Request code of the gallery pick. MyPortfolioActivity and MediaGalleryActivity match it in
     * onActivityResult.
     */
    public static final int SELECT_MEDIA_REQUEST = 21;

    private static final int THUMBNAIL_SIZE = 320;
    private static final int THUMBNAIL_PLACEHOLDER_COLOR = 0xFF808080;

    private Activity activity;

    public MediaManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new, not yet written file in the app's image folder, for the camera to write a picture or
     * a video to. It is given to CustomCameraActivity as the intent data.
     */
    public Uri getTempFileUri() {
        File file = new File(ImageManager.getImagesDir(), "MEDIA_" + System.currentTimeMillis());
        return Uri.fromFile(file);
    }

    /**
     * Opens the gallery for one picture or video, with request code 21.
     */
    public void selectImageVideoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, SELECT_MEDIA_REQUEST);
    }

    /**
     * Copies the video at uri (a file or a gallery item) to a new ".mp4" file in the app's video
     * folder, where it stays until it is uploaded. A file already in that folder is used as it is.
     *
     * @return the video file, or null when it could not be read
     */
    public File copyVideoToVideosDir(Uri uri) {
        File dir = getVideosDir();
        if ("file".equals(uri.getScheme()) && uri.getPath() != null
                && dir.equals(new File(uri.getPath()).getParentFile())) {
            return new File(uri.getPath());
        }
        File videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            ImageManager.copy(ImageManager.openInputStream(activity, uri), videoFile);
            // The camera's temporary file is not needed once copied.
            if ("file".equals(uri.getScheme()) && uri.getPath() != null
                    && uri.getPath().startsWith(ImageManager.getImagesDir().getPath())) {
                new File(uri.getPath()).delete();
            }
            return videoFile;
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes a JPEG thumbnail of the video next to the app's pictures. When no frame can be read
     * from the video a plain grey picture stands in, so an upload always has a thumbnail.
     *
     * @return the thumbnail file, or null when it could not be written
     */
    public File createVideoThumbnailFile(String videoPath) {
        Bitmap thumbnail = null;
        try {
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }
        if (thumbnail == null) {
            thumbnail = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
            thumbnail.eraseColor(THUMBNAIL_PLACEHOLDER_COLOR);
        }
        File thumbnailFile = new File(ImageManager.getImagesDir(), "THUMB_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream outputStream = new FileOutputStream(thumbnailFile);
            try {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            } finally {
                outputStream.close();
                thumbnail.recycle();
            }
            return thumbnailFile;
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The external video folder, or the internal one when there is no external storage.
     */
    public static File getVideosDir() {
        File dir = TimesaverzAgentApplication.getExternalVideoFilesDir() != null
                ? TimesaverzAgentApplication.getExternalVideoFilesDir()
                : TimesaverzAgentApplication.getInternalVideoDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
