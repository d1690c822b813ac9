/*
 * Shows the agent sign-up step where five document photos are uploaded, and lets the agent
 * continue only once the required ones are on the server. When the view is created it fetches
 * which documents the server already holds and ticks their checkboxes. Only after that load
 * succeeds are the upload buttons wired. Each button stores its document kind in captureRequest
 * and starts a capture path: the square camera for the profile photo, or a camera-or-gallery
 * dialog for the rest, pausing for runtime permission where needed. onActivityResult turns the
 * result into a file, uploadFileByType posts it, and performValidationAndContinue finally marks
 * the step done and moves the host activity on.
 */
package com.norvevo.timesaverzagent.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.desmond.squarecamera.CameraActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.ImageViewActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.DocumentDetails;
import com.norvevo.timesaverzagent.model.DocumentDetailsResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.norvevo.timesaverzagent.util.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentDetailsFragment extends Fragment {
    private static final String TAG = "DocumentDetailsFragment";

    /**
     * Request codes given to requestPermissions and matched in onRequestPermissionsResult. The
     * storage code covers the camera-or-gallery dialog; the camera code covers only the profile
     * photo.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int PERMISSIONS_REQUEST_CAPTURE_CAMERA_IMAGE = 456;
    /**
     * Document kinds kept in captureRequest. The profile code is also the activity request code
     * for the square camera, which is how onActivityResult tells that result apart from the
     * ImageManager ones.
     */
    private static final int CAPTURE_PROFILE_IMAGE = 701;
    private static final int CAPTURE_ADDRESS_PROOF_IMAGE = 702;
    private static final int CAPTURE_PAN_CARD_IMAGE = 703;
    private static final int CAPTURE_CHEQUE_IMAGE = 704;
    private static final int CAPTURE_GST_CERTIFICATE_IMAGE = 706;

    /**
     * Each key is sent twice: as the documentType text part and as the field name of the file
     * part, one key per document kind.
     */
    private static final String FILE_KEY_PROFILE_PHOTO = "agentPhoto";
    private static final String FILE_KEY_ADDRESS_PROOF = "agentAddressProof";
    private static final String FILE_KEY_PAN_CARD = "agentIDProof";
    private static final String FILE_KEY_CHEQUE = "agentCheque";
    private static final String FILE_KEY_GST_CERTIFICATE = "agentGSTCertificate";

    /**
     * Screen name attached to the visit analytics event sent in onCreateView.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Sign Up Document Details";

    CardView infoCardView;
    Button retryBtn;
    TextView infoTitleTextView;
    ProgressBar loader;
    View dataViewContainer;
    ImageManager imageManager;
    WebHelper webHelper;
    RelativeLayout uploadProfilePictureBtn;
    RelativeLayout uploadAddressProofBtn;
    RelativeLayout uploadPANCardBtn;
    RelativeLayout uploadChequeBtn;
    RelativeLayout uploadGSTCertificateBtn;

    ImageView viewCancelledChequeBtn;

    CheckBox profilePictureCheckbox;
    CheckBox addressProofCheckbox;
    CheckBox panCardCheckbox;
    CheckBox chequeCheckbox;
    CheckBox gstCertificateCheckbox;

    /**
     * Document kind of the capture in progress, one of the CAPTURE_* codes. Each upload button
     * writes it before capture starts and onActivityResult reads it, so it must still hold the
     * tapped kind when the camera or gallery returns.
     */
    int captureRequest;

    /**
     * Records which chooser action is waiting on the storage permission. Each dialog tap sets
     * exactly one of the two flags to true, and onRequestPermissionsResult resumes that action.
     */
    boolean cameraClicked;
    boolean galleryClicked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_documents, container, false);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventData);

        // Both helpers are created once per view; the fields are later used by captureImage,
        // onActivityResult and uploadFileByType.
        imageManager = new ImageManager(getActivity(), this);
        webHelper = new WebHelper(getContext());

        infoCardView = (CardView) view.findViewById(R.id.cv_info_layout);
        retryBtn = (Button) view.findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) view.findViewById(R.id.tv_info_title);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        dataViewContainer = view.findViewById(R.id.cv_document_details);

        // initialize upload file buttons
        uploadProfilePictureBtn = (RelativeLayout) view.findViewById(R.id.btn_upload_profile_picture);
        uploadAddressProofBtn = (RelativeLayout) view.findViewById(R.id.btn_upload_address_proof);
        uploadPANCardBtn = (RelativeLayout) view.findViewById(R.id.btn_upload_pan_card);
        uploadChequeBtn = (RelativeLayout) view.findViewById(R.id.btn_upload_cheque);
        uploadGSTCertificateBtn = (RelativeLayout) view.findViewById(R.id.btn_upload_gst_certificate);

        // initialize view cancelled cheque button
        viewCancelledChequeBtn = (ImageView) view.findViewById(R.id.btn_view_cancelled_cheque_example);

        // initialize checkboxes
        profilePictureCheckbox = (CheckBox) view.findViewById(R.id.checkbox_profile_picture);
        addressProofCheckbox = (CheckBox) view.findViewById(R.id.checkbox_address_proof);
        panCardCheckbox = (CheckBox) view.findViewById(R.id.checkbox_pan_card_photo);
        chequeCheckbox = (CheckBox) view.findViewById(R.id.checkbox_cancelled_cheque_photo);
        gstCertificateCheckbox = (CheckBox) view.findViewById(R.id.checkbox_gst_certificate_photo);

        // Loading starts at once; the loader covers the form until setDataView or an info layout
        // replaces it.
        fetchDocumentDetails();

        // retry button on click listener
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDocumentDetails();
            }
        });

        return view;
    }

    private void fetchDocumentDetails() {

        WebHelper webHelper = new WebHelper(getContext());

        // Without a connection no request is sent, and the no-internet card with retry is shown
        // instead.
        if (webHelper.isConnected()) {
            showLoaderView();

            // Asks the server for this agent's document status, using the basic-auth credentials
            // and the stored agent ID; the reply arrives on the callbacks below.
            Call<DocumentDetailsResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getDocumentDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
            call.enqueue(new Callback<DocumentDetailsResponse>() {
                @Override
                public void onResponse(Call<DocumentDetailsResponse> call, Response<DocumentDetailsResponse> response) {

                    // A reply that lands after the fragment is detached is ignored, because
                    // getString and the views need an attached fragment.
                    if (DocumentDetailsFragment.this.isAdded()) {
                        if (response.body() != null) {
                            DocumentDetailsResponse documentDetailsResponse = response.body();
                            // A body with status false carries a server message, which is shown
                            // with retry. A null body, which Retrofit gives for a non-2xx reply,
                            // shows the generic fetch error.
                            if (documentDetailsResponse.isStatus()) {
                                setDataView(documentDetailsResponse.getData());
                            } else {
                                Message message = documentDetailsResponse.getError().getMessage();
                                displayErrorLayout(message);
                            }
                        } else {
                            errorLoadingView();
                        }
                    }

                }

                @Override
                public void onFailure(Call<DocumentDetailsResponse> call, Throwable t) {

                    // A network failure is logged when it has a message and always shows the
                    // generic fetch error with retry.
                    if (DocumentDetailsFragment.this.isAdded()) {
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage(), t);
                        }

                        errorLoadingView();
                    }

                }
            });
        } else {
            noInternetLayoutView();
        }

    }

    /**
     * Ticks a checkbox only for a document whose entry is present with status true; nothing here
     * unticks a box. Example: profile photo true and address proof false ticks only the profile
     * box. A null details object shows the fetch error instead of the form.
     */
    private void setDataView(DocumentDetails documentDetails) {

        if (documentDetails != null) {

            if (documentDetails.getProfilePhoto() != null) {
                if (documentDetails.getProfilePhoto().isStatus()) {
                    profilePictureCheckbox.setChecked(true);
                }
            }

            if (documentDetails.getAddressProof() != null) {
                if (documentDetails.getAddressProof().isStatus()) {
                    addressProofCheckbox.setChecked(true);
                }
            }

            if (documentDetails.getIdProof() != null) {
                if (documentDetails.getIdProof().isStatus()) {
                    panCardCheckbox.setChecked(true);
                }
            }

            if (documentDetails.getCancelledCheque() != null) {
                if (documentDetails.getCancelledCheque().isStatus()) {
                    chequeCheckbox.setChecked(true);
                }
            }

            if (documentDetails.getGstcertificate() != null) {
                if (documentDetails.getGstcertificate().isStatus()) {
                    gstCertificateCheckbox.setChecked(true);
                }
            }

            // set onclick listeners on buttons
            viewCancelledChequeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the sample cancelled-cheque picture from the app's resources, passed
                    // to the viewer by resource ID.
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    intent.putExtra("imageType", "resourceID");
                    intent.putExtra("imageResourceID", R.drawable.cancelled_cheque);
                    startActivity(intent);

                }
            });

            // The profile photo skips the chooser and goes straight to the square camera, gated on
            // camera permission. If that permission is missing, capture resumes from
            // onRequestPermissionsResult.
            uploadProfilePictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureRequest = CAPTURE_PROFILE_IMAGE;
                    if (isCameraPermissionGiven()) {
                        captureProfileImage();
                    }
                }
            });

            // The remaining four buttons differ only in the kind they store before opening the
            // camera-or-gallery chooser.
            uploadAddressProofBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureRequest = CAPTURE_ADDRESS_PROOF_IMAGE;
                    showImageCaptureDialog();
                }
            });

            uploadPANCardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureRequest = CAPTURE_PAN_CARD_IMAGE;
                    showImageCaptureDialog();
                }
            });

            uploadChequeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureRequest = CAPTURE_CHEQUE_IMAGE;
                    showImageCaptureDialog();
                }
            });

            uploadGSTCertificateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureRequest = CAPTURE_GST_CERTIFICATE_IMAGE;
                    showImageCaptureDialog();
                }
            });

            // The form is revealed only after the checkboxes and listeners are in place.
            dataViewContainer.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            infoCardView.setVisibility(View.GONE);

        } else {
            errorLoadingView();
        }

    }

    /**
     * Returns true when capture can start now: below Marshmallow, or once CAMERA is granted.
     * Otherwise it asks for the permission, through an explanation dialog when the system says a
     * rationale should be shown. It then returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    private boolean isCameraPermissionGiven() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // runtime permissions exist from Marshmallow on
            int cameraPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (cameraPermissionGranted != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

                    AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                    myDialog.setCancelable(true);
                    myDialog.setTitle(getString(R.string.alert));
                    myDialog.setMessage(getString(R.string.camera_permission_needed_profile));
                    myDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment's own requestPermissions is used so the result comes
                            // back to this fragment's onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAPTURE_CAMERA_IMAGE);
                        }
                    });
                    AlertDialog alertDialog = myDialog.create();
                    alertDialog.show();

                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAPTURE_CAMERA_IMAGE);
                }
                return false;
            }
        }
        return true;

    }

    /**
     * Continues only when the profile, address proof, PAN card and cheque boxes are all ticked;
     * the GST certificate box is not required. The null checks send a call made before
     * onCreateView to the toast branch instead of crashing.
     */
    public void performValidationAndContinue() {
        if (profilePictureCheckbox != null && profilePictureCheckbox.isChecked()
                && addressProofCheckbox != null && addressProofCheckbox.isChecked()
                && panCardCheckbox != null && panCardCheckbox.isChecked()
                && chequeCheckbox != null && chequeCheckbox.isChecked()) {

            updateDocumentDetails();
        } else {
            Toast.makeText(getContext(), getString(R.string.document_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the square camera under the profile request code; its result is handled in the
     * second branch of onActivityResult.
     */
    private void captureProfileImage() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(intent, CAPTURE_PROFILE_IMAGE);
    }

    /**
     * Tells the server this agent's documents step is complete. The progress dialog cannot be
     * cancelled by the user, so each callback path dismisses it, unless the fragment has already
     * detached.
     */
    private void updateDocumentDetails() {
        WebHelper webHelper = new WebHelper(getContext());

        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface().updateDocumentDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // As in the fetch callbacks, a reply after the fragment is detached is
                    // dropped.
                    if (!DocumentDetailsFragment.this.isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        StatusResponse updateDocumentDetailsResponse = response.body();
                        if (updateDocumentDetailsResponse.isStatus()) {
                            // On success the local registration step becomes 4 and the host is
                            // moved on. The host must be a RegistrationActivity for this cast to
                            // hold.
                            SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                            editor.putInt("agentRegistrationStep", 4);
                            editor.apply();

                            ((RegistrationActivity) getActivity()).goToNextScreen();

                        } else {
                            // A server refusal shows a toast only when its message resolves to
                            // non-empty text; otherwise the dialog is just dismissed.
                            Message message = updateDocumentDetailsResponse.getError().getMessage();
                            String error = TimesaverzAgentApplication.getErrorMessage(message);
                            if (error != null && !error.isEmpty()) {
                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A null body, as for a non-2xx reply, gets the generic update-failed
                        // toast.
                        Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (!DocumentDetailsFragment.this.isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage(), t);
                    }

                    Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the form and loader for the info card with the given text. After any of
     * showInfoLayout, showLoaderView or setDataView, only one of the three panels is visible.
     */
    public void showInfoLayout(String infoTitle, boolean isShowRetryBtn) {
        infoTitleTextView.setText(infoTitle);
        if (isShowRetryBtn) {
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            retryBtn.setVisibility(View.GONE);
        }
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    public void showLoaderView() {
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    public void displayErrorLayout(Message message) {
        // Uses the server's message text when it resolves to something non-empty, otherwise the
        // generic fetch error; retry is offered either way.
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        } else {
            showInfoLayout(getString(R.string.could_not_fetch_data), true);
        }
    }

    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    /**
     * Builds the source chooser from a shared layout whose buttons keep their edit and delete ids:
     * btn_edit becomes the gallery option and btn_delete the camera option. Both options first
     * need storage permission, and the flags record which one was picked so a later grant can
     * resume it.
     */
    private void showImageCaptureDialog() {
        final Dialog actionsDialog = new Dialog(getActivity());
        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionsDialog.setContentView(R.layout.dialog_upload_image);

        Button editButton = (Button) actionsDialog.findViewById(R.id.btn_edit);
        Button deleteButton = (Button) actionsDialog.findViewById(R.id.btn_delete);

        editButton.setText(getString(R.string.upload_from_gallery));
        deleteButton.setText(getString(R.string.take_a_picture_video));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = true;
                galleryClicked = false;

                if (checkPermission()) {
                    captureImage();
                }
                // The dialog closes whether or not the action started, since a pending permission
                // request resumes it from onRequestPermissionsResult.
                actionsDialog.dismiss();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = false;
                galleryClicked = true;

                if (checkPermission()) {
                    imageManager.selectImageFromGallery();
                }
                actionsDialog.dismiss();
            }
        });

        actionsDialog.setCancelable(true);
        actionsDialog.show();
    }

    /**
     * Starts camera capture through ImageManager, keyed by the agent ID. Any exception it throws
     * is reported to the user as a camera permission problem.
     */
    private void captureImage() {
        try {
            imageManager.captureImage(TimesaverzAgentApplication.getAgentID());
        } catch (Exception e) {
            if (webHelper != null) {
                webHelper.errorDialog(getString(R.string.alert), getString(R.string.camera_permission_needed), true);
            }
        }
    }

    /**
     * Works like isCameraPermissionGiven but for READ_EXTERNAL_STORAGE. True means go ahead now;
     * false means a request is pending, possibly behind a rationale dialog.
     */
    @TargetApi(16)
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // runtime permissions exist from Marshmallow on
            int storagePermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermissionGranted != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                    myDialog.setCancelable(true);
                    myDialog.setTitle(getString(R.string.alert));
                    myDialog.setMessage(getString(R.string.external_storage_permission_needed));
                    myDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alertDialog = myDialog.create();
                    alertDialog.show();

                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }

                return false;

            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied prompt, or one that was dismissed and so gives no result, starts nothing.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // These flags record which dialog action was waiting on the storage permission, so
                // that action is resumed once the permission is granted.
                if (cameraClicked) {
                    captureImage();
                } else if (galleryClicked) {
                    imageManager.selectImageFromGallery();
                }
            }
            break;

            // A camera grant resumes only the profile capture, the one path gated on the camera
            // permission.
            case PERMISSIONS_REQUEST_CAPTURE_CAMERA_IMAGE: {
                captureProfileImage();
            }
            break;
        }
    }

    /**
     * Handles two result paths. ImageManager's own request codes come from the chooser, and
     * ImageManager decodes them into a file URI. The square camera's result is compressed into a
     * file first. In both paths captureRequest picks the document kind, and results other than
     * RESULT_OK, such as a cancelled capture, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == ImageManager.CAPTURE_IMAGE_REQUEST || requestCode == ImageManager.SELECT_IMAGE_REQUEST) && resultCode == Activity.RESULT_OK) {
            try {
                uploadFileByType(imageManager.onActivityResult(requestCode, resultCode, intent, TimesaverzAgentApplication.getAgentID()), captureRequest);
            } catch (Exception e) {
                if (webHelper != null) {
                    Log.e(TAG, " " + e.getMessage(), e);
                    webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_upload_file), true);
                }
            }
        } else if (requestCode == CAPTURE_PROFILE_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // The square camera returns the picture's URI as the intent data.
                Uri uri = intent.getData();
                ImageManager imageManager = new ImageManager();
                Uri file = imageManager.getCompressedImageFileFromUri(TimesaverzAgentApplication.getAgentID(), getActivity(), uri);
                uploadFileByType(file, captureRequest);
            } catch (Exception e) {
                if (webHelper != null) {
                    Log.e(TAG, " " + e.getMessage(), e);
                    webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_upload_file), true);
                }
            }
        }
    }

    /**
     * Posts one document as a multipart request with agentID, documentType and agentType text
     * parts plus the file part. Without a connection nothing is sent and no message is shown. The
     * parameter shadows the field, so the callback ticks the box for the kind captured here even
     * if another button is tapped before the reply.
     */
    private void uploadFileByType(Uri uri, int captureRequest) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.uploading_file));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Each text part is sent as plain text.
            RequestBody agentID = RequestBody.create(MediaType.parse("text/plain"), TimesaverzAgentApplication.getAgentID());
            Map<String, RequestBody> map = new HashMap<>();
            map.put("agentID", agentID);


            // Maps the capture kind to its key; for example, CAPTURE_CHEQUE_IMAGE gives
            // agentCheque.
            String fileKey = "";
            switch (captureRequest) {
                case CAPTURE_PROFILE_IMAGE:
                    fileKey = FILE_KEY_PROFILE_PHOTO;
                    break;
                case CAPTURE_ADDRESS_PROOF_IMAGE:
                    fileKey = FILE_KEY_ADDRESS_PROOF;
                    break;
                case CAPTURE_PAN_CARD_IMAGE:
                    fileKey = FILE_KEY_PAN_CARD;
                    break;
                case CAPTURE_CHEQUE_IMAGE:
                    fileKey = FILE_KEY_CHEQUE;
                    break;
                case CAPTURE_GST_CERTIFICATE_IMAGE:
                    fileKey = FILE_KEY_GST_CERTIFICATE;
                    break;
            }

            RequestBody file_type = RequestBody.create(MediaType.parse("text/plain"), fileKey);
            map.put("documentType", file_type);

            // agentType falls back to agent when the preference was never stored.
            String agentType = TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent");
            RequestBody agentTypeBody = RequestBody.create(MediaType.parse("text/plain"), agentType);
            map.put("agentType", agentTypeBody);

            RequestBody fileBody;
            // Profile photo, cheque and GST certificate go up as JPEG images; address proof and
            // PAN card are first wrapped in a one-page PDF. Each map key closes the quoted field
            // name and appends a filename clause, e.g. agentCheque"; filename="file.jpg" for the
            // cheque, shaped for a multipart Content-Disposition header.
            if (captureRequest == CAPTURE_PROFILE_IMAGE || captureRequest == CAPTURE_CHEQUE_IMAGE || captureRequest == CAPTURE_GST_CERTIFICATE_IMAGE) {
                // The URI's path is read directly as a local file path.
                File imageFile = new File(uri.getPath());
                fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
                map.put(fileKey + "\"; filename=\"file.jpg\"", fileBody);
            } else {
                File file = getPdfFromImageUri(uri.getPath());
                // A failed PDF conversion stops here, after dismissing the progress dialog, so no
                // request is sent.
                if (file == null) {
                    progressDialog.dismiss();
                    webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_upload_file), true);
                    return;
                }
                fileBody = RequestBody.create(MediaType.parse("application/pdf"), file);
                map.put(fileKey + "\"; filename=\"file.pdf\"", fileBody);
            }


            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().uploadDocumentData(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), map);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // A reply after detach is dropped before touching the dialog, toasts or
                    // checkboxes.
                    if (!DocumentDetailsFragment.this.isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        StatusResponse statusResponse = response.body();

                        // Only a true status ticks the matching box, which marks the document as
                        // uploaded without a refetch.
                        if (statusResponse.isStatus()) {
                            switch (captureRequest) {
                                case CAPTURE_PROFILE_IMAGE:
                                    profilePictureCheckbox.setChecked(true);
                                    break;
                                case CAPTURE_ADDRESS_PROOF_IMAGE:
                                    addressProofCheckbox.setChecked(true);
                                    break;
                                case CAPTURE_PAN_CARD_IMAGE:
                                    panCardCheckbox.setChecked(true);
                                    break;
                                case CAPTURE_CHEQUE_IMAGE:
                                    chequeCheckbox.setChecked(true);
                                    break;
                                case CAPTURE_GST_CERTIFICATE_IMAGE:
                                    gstCertificateCheckbox.setChecked(true);
                                    break;
                            }

                        } else {

                            Toast.makeText(getContext(), getString(R.string.could_not_upload_file), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getContext(), getString(R.string.could_not_upload_file), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (!DocumentDetailsFragment.this.isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage(), t);
                    }

                    Toast.makeText(getContext(), getString(R.string.could_not_upload_file), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Writes a one-page PDF holding the image at path, scaled to the page width. Returns null if
     * the PDF could not be written, so no half-written file is sent as the document.
     */
    private File getPdfFromImageUri(String path) {
        // Declared outside the try so the catch can null the result and close the stream.
        File myFile = null;
        FileOutputStream outputStream = null;
        try {
            Document document = new Document();

            // The file name is the current local time to the second in yyyyMMdd_HHmmss form,
            // followed by .pdf.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // Prefers the external image directory and falls back to the internal one when none is
            // available.
            File dir = TimesaverzAgentApplication.getExternalImageFilesDir() != null ? TimesaverzAgentApplication.getExternalImageFilesDir() : TimesaverzAgentApplication.getInternalImagesDir();
            myFile = new File(dir, timeStamp + ".pdf");

            outputStream = new FileOutputStream(myFile);
            // The writer must be bound to the stream before open; document.close later flushes and
            // closes that stream.
            PdfWriter.getInstance(document, outputStream);

            document.open();

            Image image = Image.getInstance(path);

            // scalePercent works in percent of the image's own size, so this fits the image to the
            // width between the margins. Example: on a 595-point-wide page with 36-point margins,
            // a 1000-pixel-wide image gives (595 - 36 - 36) / 1000 * 100 = 52.3, about 523 points
            // wide.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / image.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.
            image.scalePercent(scaler);

            image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);

            document.add(image);

            document.close();

        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
            myFile = null;
            // document.close, which closes the stream, was skipped.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                    // Nothing more can be done with a stream that does not close.
                }
            }
        }
        return myFile;
    }
}
