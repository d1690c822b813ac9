/*
 * Lets an agent review, replace and upload the three after-job pictures of a job. onCreate reads
 * the job and two flags from the intent, then loads each slot's current server picture with
 * Picasso. Tapping a slot records its index and opens a camera-or-gallery dialog, gated by a
 * storage permission check whose grant re-runs the chosen action. onActivityResult puts the
 * returned URI into the recorded slot. The upload button either sends the replaced slots as
 * multipart parts or finishes without uploading, depending on what loaded. showSkipButton and
 * b2bJob decide back navigation, the skip menu, the button label and whether
 * CollectionUpdateActivity follows.
 */
package com.norvevo.timesaverzagent.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.norvevo.timesaverzagent.util.ImageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadAfterJobPicturesActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * run the remembered camera or gallery action.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    private static final String SCREEN_NAME = "Upload After Job Pictures";
    private static final String CLEVERTAP_SCREEN_NAME = "Upload After Job Images";

    /**
     * Request code matched in onActivityResult; when such a request ends with IMAGE_LOADING_FAILED
     * as its result code, a could-not-load toast is shown instead of filling a slot.
     */
    public static int START_SUPPORT_IMAGE_ACTIVITY = 500;
    public static int IMAGE_LOADING_FAILED = 501;

    WebHelper webHelper;
    JobData jobData;
    ImageManager imageManager;

    ImageView firstImage;
    ImageView secondImage;
    ImageView thirdImage;
    /**
     * URIs of newly chosen pictures per slot; they stay null until onActivityResult fills them,
     * and only non-null ones are uploaded.
     */
    Uri imageFirst;
    Uri imageSecond;
    Uri imageThird;
    ProgressBar progressImageFirst;
    ProgressBar progressImageSecond;
    ProgressBar progressImageThird;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    Button uploadImage;

    /**
     * Read from the intent once in onCreate and never changed afterwards, so the navigation and
     * menu choices they drive are fixed for the activity's life.
     */
    boolean showSkipButton;
    boolean b2bJob;
    /**
     * canSkip and canProceed are set by the Picasso callbacks and read only by the upload button
     * to decide whether finishing without new pictures is allowed.
     */
    boolean canSkip = false;
    boolean canProceed = false;
    /**
     * Counts successful server loads; it only reaches 3 when all three slots loaded, since each
     * slot's callback runs once.
     */
    int loadedPictures;
    /**
     * Slot picked by the last tap, 1 to 3; it stays 0 until a slot is tapped, and onActivityResult
     * ignores a result whose slot is 0.
     */
    int selectedIndex;

    public int getSelected(){
        return selectedIndex;
    }

    public void setSelected(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_job_pictures);
        progressImageFirst = (ProgressBar) findViewById(R.id.progress_image_1);
        progressImageSecond = (ProgressBar) findViewById(R.id.progress_image_2);
        progressImageThird = (ProgressBar) findViewById(R.id.progress_image_3);

        // jobData is required: its job ID builds every picture URL and the upload request, so a
        // missing extra fails here in onCreate.
        Intent intent = getIntent();
        jobData = intent.getParcelableExtra("jobData");
        showSkipButton = intent.getBooleanExtra("showSkipButton", false);
        b2bJob = intent.getBooleanExtra("b2bJob",false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.upload_after_job_picture));
            setSupportActionBar(toolbar);
        }
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", propertyMap);

        // Up navigation is wired only without the skip button; with it, both this arrow and
        // onBackPressed are inert, so the user must upload, proceed or skip.
        if (!showSkipButton) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        webHelper = new WebHelper(this);
        imageManager = new ImageManager(this);

        firstImage = (ImageView) findViewById(R.id.first_image);
        secondImage = (ImageView) findViewById(R.id.second_image);
        thirdImage = (ImageView) findViewById(R.id.third_image);
        firstText = (TextView) findViewById(R.id.text_1);
        secondText = (TextView) findViewById(R.id.text_2);
        thirdText = (TextView) findViewById(R.id.text_3);
        uploadImage = (Button) findViewById(R.id.upload_image);
        // Only a B2B job with the skip button gets the proceed label, and the upload button later
        // compares its text against that same string to allow finishing with partial pictures.
        if(showSkipButton && b2bJob) {
            uploadImage.setText(getString(R.string.proceed));
        }
        // Both memory and network caching are off so each visit shows the server's current file.
        // The URL joins the job ID straight to the file name, so job 42 gives base link +
        // "/after/42after1.png".
        Picasso.with(this).load(getString(R.string.upload_base_link) + "/after/" + jobData.getJobID() + "after1.png").fit().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.image_placeholder).into(firstImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // canSkip holds only once all three pictures have loaded, while canProceed, once
                // set by any success, is never cleared.
                canSkip = ++loadedPictures == 3;
                canProceed = true;
                progressImageFirst.setVisibility(View.GONE);
                firstText.setVisibility(View.GONE);
                firstImage.setVisibility(View.VISIBLE);
                firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(1);
                    }
                });

            }

            // A failed load still shows the slot with its placeholder and hint text and makes it
            // tappable, so a missing picture can be supplied; canSkip is cleared so finishing
            // without uploads needs canProceed instead.
            @Override
            public void onError() {
                canSkip = false;
                progressImageFirst.setVisibility(View.GONE);
                firstText.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.VISIBLE);
                firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(1);
                    }
                });
            }
        });
        Picasso.with(this).load(getString(R.string.upload_base_link) + "/after/" + jobData.getJobID() + "after2.png").fit().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.image_placeholder).into(secondImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                canSkip = ++loadedPictures == 3;
                canProceed = true;
                secondText.setVisibility(View.GONE);
                progressImageSecond.setVisibility(View.GONE);
                secondImage.setVisibility(View.VISIBLE);
                secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(2);
                    }
                });
            }

            @Override
            public void onError() {
                canSkip = false;
                secondText.setVisibility(View.VISIBLE);
                progressImageSecond.setVisibility(View.GONE);
                secondImage.setVisibility(View.VISIBLE);
                secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(2);
                    }
                });
            }
        });
        Picasso.with(this).load(getString(R.string.upload_base_link) + "/after/" + jobData.getJobID() + "after3.png").fit().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.image_placeholder).into(thirdImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                canSkip = ++loadedPictures == 3;
                canProceed = true;
                thirdText.setVisibility(View.GONE);
                progressImageThird.setVisibility(View.GONE);
                thirdImage.setVisibility(View.VISIBLE);
                thirdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(3);
                    }
                });
            }

            @Override
            public void onError() {
                canSkip = false;
                progressImageThird.setVisibility(View.GONE);
                thirdText.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.VISIBLE);
                thirdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog();
                        setSelected(3);
                    }
                });

            }
        });
        // Any newly chosen picture forces an upload. Without one, finishing is allowed if all
        // three server pictures loaded, or if the button reads proceed and at least one loaded.
        // Example: a B2B job with only one loaded picture still finishes, while a non-B2B job with
        // two loaded gets the toast.
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageFirst != null || imageSecond != null || imageThird != null) {
                    uploadImageUri(imageFirst, imageSecond, imageThird);
                } else if (!canSkip && !(uploadImage.getText().toString().equals(getString(R.string.proceed)) && canProceed)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_upload_new_image), Toast.LENGTH_SHORT).show();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Parameters shadow the fields of the same names; the click handler passes the fields in, so
     * behaviour is the same.
     */
    private void uploadImageUri(Uri imageFirst, Uri imageSecond, Uri imageThird) {
        // Without a connection nothing is sent and only a toast is shown; the progress dialog is
        // created only when a request is actually made.
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(UploadAfterJobPicturesActivity.this);
            pd.setMessage(getString(R.string.uploading_image));
            // Non-cancelable so the agent cannot leave the screen mid-upload; every response and
            // failure branch below dismisses it.
            pd.setCancelable(false);
            pd.show();
            RequestBody agentid =
                    RequestBody.create(
                            MediaType.parse("text/plain"), TimesaverzAgentApplication.getAgentID());
            RequestBody jobid =
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(jobData.getJobID()));
            RequestBody agentType = RequestBody.create(MediaType.parse("text/plain"),
                    TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"));
            Map<String, RequestBody> map = new HashMap<>();
            map.put("agentID", agentid);
            map.put("jobID", jobid);
            map.put("agentType",agentType);
            // Only replaced slots are added, so untouched slots are left out of the request. The
            // URI path is opened as a plain file, so it must name a file on local storage.
            if (imageFirst != null) {
                File file = new File(imageFirst.getPath());
                // The quotes in the key close the part name and append a filename attribute, a
                // common way to give each file part a file name through a map of named parts.
                map.put("image1\"; filename=\"image1.jpg\"", RequestBody.create(MediaType.parse("image/*"), file));
            }
            if (imageSecond != null) {
                File file = new File(imageSecond.getPath());
                map.put("image2\"; filename=\"image2.jpg\"", RequestBody.create(MediaType.parse("image/*"), file));
            }
            if (imageThird != null) {
                File file = new File(imageThird.getPath());
                map.put("image3\"; filename=\"image3.jpg\"", RequestBody.create(MediaType.parse("image/*"), file));
            }

            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().uploadAfterImage(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),map);
            call.enqueue(new retrofit2.Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (response.body() != null) {
                        StatusResponse statusResponse = response.body();
                        if (statusResponse.isStatus()) {
                            pd.dismiss();
                            // Only the non-B2B flow with the skip button continues to the
                            // collection screen; in every success case this activity still returns
                            // RESULT_OK and closes.
                            if(showSkipButton && !b2bJob) {
                                Intent intent = new Intent(UploadAfterJobPicturesActivity.this, CollectionUpdateActivity.class);
                                intent.putExtra("jobData", jobData);
                                startActivity(intent);
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            pd.dismiss();
                            // The mapped error text is shown only when it is non-empty, so no
                            // blank toast appears; the screen stays open for a retry.
                            if(!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase("")){
                                Toast.makeText(UploadAfterJobPicturesActivity.this, TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(UploadAfterJobPicturesActivity.this, getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable e) {
                    pd.dismiss();
                    if (e != null && e.getMessage() != null) {
                        Log.e("Error Message", " " + e.getMessage());
                    }
                    Toast.makeText(UploadAfterJobPicturesActivity.this, getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers camera or gallery for the slot that was tapped. The flags record which one was picked
     * so onRequestPermissionsResult can repeat it if the permission had to be requested first.
     */
    private void showActionDialog() {
        final Dialog actionsDialog = new Dialog(this);
        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionsDialog.setContentView(R.layout.dialog_upload_image);
        final Button editButton = (Button) actionsDialog.findViewById(R.id.btn_edit);
        // The button ids do not match their roles: btn_edit is relabelled as the gallery choice
        // and btn_delete as the camera choice.
        Button deleteButton = (Button) actionsDialog.findViewById(R.id.btn_delete);
        editButton.setText(getString(R.string.upload_from_gallery));
        deleteButton.setText(getString(R.string.take_a_picture_video));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = true;
                galleryClicked = false;
                if(checkPermission()) {
                    captureImage();
                }
                // The dialog closes whether or not the action could start; a pending permission
                // request resumes the action later.
                actionsDialog.dismiss();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = false;
                galleryClicked = true;
                if(checkPermission()) {
                    imageManager.selectImageFromGallery();
                }
                actionsDialog.dismiss();
            }
        });
        actionsDialog.setCancelable(true);
        actionsDialog.show();
    }

    boolean cameraClicked;
    boolean galleryClicked;

    /**
     * Any exception from starting capture, whatever its cause, is reported as a camera-permission
     * alert rather than propagated.
     */
    private void captureImage() {
        try {
            imageManager.captureImage(TimesaverzAgentApplication.getAgentID());
        } catch (Exception ex) {
            if (webHelper != null)
                webHelper.errorDialog(getString(R.string.alert), getString(R.string.camera_permission_needed),true);
        }
    }

    @TargetApi(16)
    private boolean checkPermission() {
        // Only READ_EXTERNAL_STORAGE is checked, for both camera and gallery. Below Android M
        // permissions are granted at install, so true is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the request is made only after the agent taps yes;
                // cancelling the dialog leaves the action unperformed until the slot is tapped
                // again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.alert));
                    builder.setMessage(getString(R.string.external_storage_camera_permission));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UploadAfterJobPicturesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // false means a request may be in flight; the caller must not start the action
                // now, and onRequestPermissionsResult runs it on grant.
                return false;
            }
            return true;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is examined, matching the single permission requested; a
        // denial or an empty result does nothing.
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The remembered action runs only once the permission is granted; camera is checked
            // first when both flags could be set.
            if(cameraClicked)
                captureImage();
            else if(galleryClicked)
                imageManager.selectImageFromGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture and gallery results are used only with RESULT_OK, so a cancelled pick leaves the
        // slot's earlier picture and URI untouched.
        if (requestCode == START_SUPPORT_IMAGE_ACTIVITY && resultCode == IMAGE_LOADING_FAILED) {
            showImageLoadingFailedToast();
        } else if ((requestCode == ImageManager.CAPTURE_IMAGE_REQUEST || requestCode == ImageManager.SELECT_IMAGE_REQUEST) && resultCode == RESULT_OK) {
            try {
                // The slot is chosen from selectedIndex, which the tap set before the dialog's
                // choice, so the picture lands in the slot that was tapped.
                Uri capturedImage = imageManager.onActivityResult(requestCode, resultCode, data, TimesaverzAgentApplication.getAgentID());
                if(getSelected()==1) {
                    firstImage.setImageURI(capturedImage);
                    imageFirst = capturedImage;
                    firstText.setVisibility(View.GONE);
                }else if (getSelected() == 2){
                    secondImage.setImageURI(capturedImage);
                    imageSecond = capturedImage;
                    secondText.setVisibility(View.GONE);
                }else if(getSelected() == 3){
                    thirdImage.setImageURI(capturedImage);
                    imageThird = capturedImage;
                    thirdText.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                if (webHelper != null) {
                    Log.e("Capture Image Exception", " " + ex.getMessage(),ex);webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_load_media), true);
                }
            }
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still being
     * shown.
     */
    void showImageLoadingFailedToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_media), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // With the skip button, back is swallowed entirely, so this screen can only be left by
        // uploading, proceeding or skipping.
        if(!showSkipButton) {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip menu appears only for non-B2B jobs with the skip button; B2B jobs use the
        // proceed label on the upload button instead.
        if(showSkipButton && !b2bJob) {
            getMenuInflater().inflate(R.menu.menu_skip_start_end_job, menu);
            return true;
        }else return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The skip click listener is attached here, on each menu preparation, because the item
        // uses a custom action view whose clicks do not reach onOptionsItemSelected.
        if(showSkipButton && !b2bJob) {
            setUpSkipMenu(menu);
            return true;
        }else return false;
    }


    /**
     * Skipping opens the collection screen with the same job and finishes without setResult, so
     * the caller receives the default RESULT_CANCELED instead of RESULT_OK.
     */
    private void setUpSkipMenu(Menu menu) {
        RelativeLayout skipUpload = (RelativeLayout) menu.findItem(R.id.skip_upload).getActionView();
        skipUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!b2bJob) {
                    Intent intent = new Intent(UploadAfterJobPicturesActivity.this, CollectionUpdateActivity.class);
                    intent.putExtra("jobData", jobData);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
