/*
 * Lets a screen add portfolio media through a two-button dialog whose choice is stored in
 * cameraClicked and galleryClicked before checkPermission runs. If permissions are already granted
 * the camera or gallery starts at once. Otherwise a permission request is made and
 * onRequestPermissionsResult resumes the stored choice once every permission is granted.
 * mediaManager is used but never assigned in this class, so a subclass must set it before
 * showAddMediaDialog is called. imageUploadRequestBodyMap is separate from this flow and only
 * builds the multipart parts of a picture upload.
 */
package com.norvevo.timesaverzagent.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntegerConstants;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.norvevo.timesaverzagent.util.MediaManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What MyPortfolioActivity and MediaGalleryActivity share to add portfolio media: the choice
 * between the camera (CustomCameraActivity, request 701) and the gallery (MediaManager, request
 * 21), the permissions both need, and the upload request of a picture. Each screen handles the
 * results in its own onActivityResult.
 */
public class PortfolioMediaActivity extends AppCompatActivity {
    /**
     * Request code of the combined camera, audio and storage request; onRequestPermissionsResult
     * ignores results with any other code.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    MediaManager mediaManager;
    /**
     * Record the last dialog choice; each click sets one to true and the other to false, so a
     * later permission result knows which action to resume.
     */
    boolean cameraClicked, galleryClicked;

    void showAddMediaDialog() {
        final Dialog actionsDialog = new Dialog(PortfolioMediaActivity.this);

        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        actionsDialog.setContentView(R.layout.dialog_upload_image);


        final Button editOption, deleteOption;

        // The dialog layout's generic buttons are reused: btn_edit becomes the gallery option and
        // btn_delete the camera option, with their labels replaced below.
        editOption = (Button) actionsDialog.findViewById(R.id.btn_edit);
        deleteOption = (Button) actionsDialog.findViewById(R.id.btn_delete);

        editOption.setText(getString(R.string.upload_from_gallery));
        deleteOption.setText(getString(R.string.take_a_picture_video));

        deleteOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraClicked = true;
                galleryClicked = false;
                // When checkPermission returns false nothing starts here; the camera is opened
                // later from onRequestPermissionsResult, and the dialog is dismissed either way.
                if (checkPermission()) {
                    Intent intent = new Intent(PortfolioMediaActivity.this, CustomCameraActivity.class);
                    // The temporary Uri is the target that CustomCameraActivity writes to and
                    // hands back as the result data.
                    intent.setData(mediaManager.getTempFileUri());
                    startActivityForResult(intent, TimesaverzAgentIntegerConstants.REQUEST_CODE_TAKE_PHOTO_VIDEO);
                }
                actionsDialog.dismiss();
            }
        });


        editOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraClicked = false;
                galleryClicked = true;
                if (checkPermission()) {
                    // The same permission check guards the gallery, so reading storage also waits
                    // for camera and audio to be granted.
                    mediaManager.selectImageVideoFromGallery();
                }
                actionsDialog.dismiss();
            }
        });

        actionsDialog.setCancelable(true);


        actionsDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkPermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Below Android M, permissions are granted at install time, so the method returns true
        // without checking.
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            // All three permissions are needed, so one missing permission is enough to start a
            // request for all of them.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {

                    // The rationale dialog has only a Yes button that makes the request; if it is
                    // cancelled, no request is made and the stored choice is not resumed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.alert));
                    builder.setMessage(getString(R.string.external_storage_camera_permission));
                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(PortfolioMediaActivity.this,
                                            new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.RECORD_AUDIO,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();


                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // False tells the caller to stop; the answer arrives asynchronously in
                // onRequestPermissionsResult.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            boolean allPermissionsGranted = grantResults.length > 0;
            // allPermissionsGranted starts false for an empty array, so a cancelled request counts
            // as denied; inside the loop the first non-granted entry clears it, e.g. [GRANTED,
            // DENIED, GRANTED] gives false.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
            }

            if (allPermissionsGranted) {

                // Resumes the action whose flag was set by the last dialog click; if neither flag
                // is set, nothing starts.
                if (cameraClicked) {
                    Intent intent = new Intent(this, CustomCameraActivity.class);
                    intent.setData(mediaManager.getTempFileUri());
                    startActivityForResult(intent, TimesaverzAgentIntegerConstants.REQUEST_CODE_TAKE_PHOTO_VIDEO);
                } else if (galleryClicked) {
                    mediaManager.selectImageVideoFromGallery();
                }

            } else {
                // Any denial leaves the chosen action unstarted and only shows a cancelable alert.
                WebHelper helper = new WebHelper(this);
                helper.errorDialog(getString(R.string.alert), getString(R.string.external_storage_camera_permission), true);
            }
        }
    }


    /**
     * The parts of a picture upload (POST /v5/agent/portfolio/upload, the map overload).
     */
    Map<String, RequestBody> imageUploadRequestBodyMap(File file) {
        // Each text field is a text/plain part; getAgentID is read at call time, so the agent must
        // already be known.
        RequestBody agentID =
                RequestBody.create(
                        okhttp3.MediaType.parse("text/plain"), TimesaverzAgentApplication.getAgentID());
        RequestBody mediaType =
                RequestBody.create(
                        okhttp3.MediaType.parse("text/plain"), "image");
        RequestBody agentType =
                RequestBody.create(
                        MediaType.parse("text/plain"),
                        TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"));

        // OkHttp reads the file only when the body is written, so the file must still exist while
        // the upload is sent.
        RequestBody requestFile =
                RequestBody.create(
                        okhttp3.MediaType.parse("image/*"), file);
        // A HashMap keeps no order, so the parts may be sent in any order.
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("agentID", agentID);
        requestBodyMap.put("mediaType", mediaType);
        requestBodyMap.put("agentType", agentType);
        // When the key is placed as the quoted part name in a Content-Disposition header, the
        // embedded quotes add a filename, e.g. photo.jpg gives name="media"; filename="photo.jpg".
        requestBodyMap.put("media\"; filename=\"" + file.getName() + "\"", requestFile);
        return requestBodyMap;
    }
}
