/*
 * Shows a job's three "before" pictures, lets the agent replace any of them from the camera or the
 * gallery, and uploads the replacements. Tapping a slot opens a choice dialog and records the slot
 * in selectedIndex. The choice sets cameraClicked or galleryClicked, so the storage permission
 * prompt can resume the right action when it is granted. The picked image arrives in
 * onActivityResult, which stores its Uri in the selected slot. The upload button sends only the
 * slots that hold a Uri. The showSkipButton extra switches between a normal screen with back
 * navigation and a job-start step with a Skip item, where success forwards to MyJobsInnerActivity.
 */
package com.norvevo.timesaverzagent.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.MenuItem;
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
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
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

public class UploadBeforeJobPicturesActivity extends AppCompatActivity {
	private static final String SCREEN_NAME = "Upload Before Job Pictures";
	private static final String CLEVERTAP_SCREEN_NAME = "Upload Before Job Images";

	/**
	 * Read from the "jobData" extra in onCreate; its job ID is used in every image URL and in the
	 * upload request.
	 */
	JobData jobData;

	ImageView firstImage, secondImage, thirdImage;
	TextView firstText, secondText, thirdText;
	Button uploadImage;
	/**
	 * When true, back and up navigation are disabled and a Skip menu item is shown, so the screen
	 * is left only by Skip or by a successful upload.
	 */
	boolean showSkipButton;

	ProgressBar progressImageFirst, progressImageSecond, progressImageThird;

	/**
	 * Request code matched in onRequestPermissionsResult to resume the pending camera or gallery
	 * action.
	 */
	public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
	/**
	 * A result of IMAGE_LOADING_FAILED for this request code makes onActivityResult show the
	 * "could not load media" toast.
	 */
	public static int START_SUPPORT_IMAGE_ACTIVITY = 500;
	public static int IMAGE_LOADING_FAILED = 501;
	WebHelper webHelper;
	ImageManager imageManager;
	/**
	 * Set by the choice dialog before the permission check, and only one of the two is true at a
	 * time; read after a permission grant to decide what to resume.
	 */
	boolean cameraClicked;
	boolean galleryClicked;
	/**
	 * Slot 1 to 3 most recently tapped; it stays 0 until a slot is tapped, and a picker result
	 * then fills no slot.
	 */
	int selectedIndex;

	/**
	 * Null until a new picture is picked for that slot; pictures already on the server are only
	 * displayed, never re-sent.
	 */
	Uri imageFirstUri, imageSecondUri, imageThirdUri;

	public int getSelected() {
		return selectedIndex;
	}

	public void setSelected(int selected) {
		this.selectedIndex = selected;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_job_pictures);

		// Log the screen visit for analytics.
		TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
		// Event properties for the "Visited Screen" analytics event.
		Map<String, Object> screenEventValues = new HashMap<String, Object>();
		screenEventValues.put("Screen Name", CLEVERTAP_SCREEN_NAME);
		TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", screenEventValues);

		Intent intent = getIntent();
		jobData = intent.getParcelableExtra("jobData");
		// Defaults to false, giving the normal screen with back navigation.
		showSkipButton = intent.getBooleanExtra("showSkipButton", false);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getString(R.string.upload_before_job_picture));
			setSupportActionBar(toolbar);
		}

		// In skip mode no up arrow is shown, and onBackPressed also ignores back, so the job-start
		// step cannot be abandoned by navigating back.
		if (!showSkipButton) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}

		progressImageFirst = (ProgressBar) findViewById(R.id.progress_image_1);
		progressImageSecond = (ProgressBar) findViewById(R.id.progress_image_2);
		progressImageThird = (ProgressBar) findViewById(R.id.progress_image_3);

		webHelper = new WebHelper(this);
		imageManager = new ImageManager(this);

		firstImage = (ImageView) findViewById(R.id.first_image);
		secondImage = (ImageView) findViewById(R.id.second_image);
		thirdImage = (ImageView) findViewById(R.id.third_image);

		firstText = (TextView) findViewById(R.id.text_1);
		secondText = (TextView) findViewById(R.id.text_2);
		thirdText = (TextView) findViewById(R.id.text_3);

		uploadImage = (Button) findViewById(R.id.upload_image);

		// Loads "<upload_base_link>/before/<jobID>before1.png", e.g. job ID 42 gives
		// ".../before/42before1.png", bypassing the memory and network caches so a freshly
		// uploaded picture is shown. Both callbacks hide the spinner and make the slot tappable.
		// On error the slot's hint text stays visible, marking it as having no picture yet.
		Picasso.with(this).
				load(getString(R.string.upload_base_link) + "/before/" + jobData.getJobID() + "before1.png")
				.fit()
				.placeholder(R.drawable.image_placeholder)
				.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
				.into(firstImage, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						progressImageFirst.setVisibility(View.GONE);
						firstText.setVisibility(View.GONE);
						firstImage.setVisibility(View.VISIBLE);

						firstImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The dialog is asynchronous, so the slot is recorded before any
								// camera or gallery result can arrive.
								showActionDialog();
								setSelected(1);
							}
						});
					}

					@Override
					public void onError() {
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

		// Same loading and tap handling as slot one, for "before2.png" and slot 2.
		Picasso.with(this).
				load(getString(R.string.upload_base_link) + "/before/" + jobData.getJobID() + "before2.png")
				.fit()
				.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
				.placeholder(R.drawable.image_placeholder)
				.into(secondImage, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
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

		// Same loading and tap handling as slot one, for "before3.png" and slot 3.
		Picasso.with(this).
				load(getString(R.string.upload_base_link) + "/before/" + jobData.getJobID() + "before3.png")
				.fit()
				.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
				.placeholder(R.drawable.image_placeholder)
				.into(thirdImage, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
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

		uploadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// At least one slot must hold a newly picked picture before anything is sent.
				if (imageFirstUri == null && imageSecondUri == null && imageThirdUri == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.please_upload_new_image), Toast.LENGTH_SHORT).show();
				} else {
					uploadImageUri(imageFirstUri, imageSecondUri, imageThirdUri);
				}
			}
		});
	}

	/**
	 * Builds a multipart map of the agent ID, job ID and agent type as text parts, plus one file
	 * part for each non-null Uri. It then enqueues the upload behind a non-cancelable progress
	 * dialog. Each response and failure path dismisses that dialog.
	 */
	private void uploadImageUri(Uri uri1, Uri uri2, Uri uri3) {

		if (webHelper.isConnected()) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.uploading_image));
			pd.setCancelable(false);
			pd.show();

			RequestBody agentId = RequestBody.create(MediaType.parse("text/plain"), TimesaverzAgentApplication.getAgentID());
			RequestBody jobId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(jobData.getJobID()));
			// Falls back to "agent" when no agent type is stored in shared preferences.
			RequestBody agentType = RequestBody.create(MediaType.parse("text/plain"), TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"));

			Map<String, RequestBody> requestBodyMap = new HashMap<>();
			requestBodyMap.put("agentID", agentId);
			requestBodyMap.put("jobID", jobId);
			requestBodyMap.put("agentType", agentType);

			if (uri1 != null) {
				// The Uri's path is used directly as a local file path for the request body.
				File file1 = new File(uri1.getPath());
				RequestBody imageFile1 = RequestBody.create(MediaType.parse("image/*"), file1);
				// Retrofit uses a part-map key as the name in the part's Content-Disposition, so
				// embedding the quote and filename here yields name="image1";
				// filename="image1.jpg". That makes the part a file upload.
				requestBodyMap.put("image1\"; filename=\"image1.jpg\"", imageFile1);
			}

			if (uri2 != null) {
				File file2 = new File(uri2.getPath());
				RequestBody imageFile2 = RequestBody.create(MediaType.parse("image/*"), file2);
				requestBodyMap.put("image2\"; filename=\"image2.jpg\"", imageFile2);
			}

			if (uri3 != null) {
				File file3 = new File(uri3.getPath());
				RequestBody imageFile3 = RequestBody.create(MediaType.parse("image/*"), file3);
				requestBodyMap.put("image3\"; filename=\"image3.jpg\"", imageFile3);
			}

			TimesaverzAgentApplication.getV5ApiEndpointInterface()
					.uploadBeforeImage(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), requestBodyMap)
					.enqueue(new retrofit2.Callback<StatusResponse>() {
						@Override
						public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
							// A missing body, as with an unsuccessful HTTP status, falls through
							// to the generic failure toast.
							if (response.body() != null) {
								StatusResponse uploadImageResponse = response.body();
								if (uploadImageResponse.isStatus()) {
									pd.dismiss();
									// In skip mode, success opens MyJobsInnerActivity with the job
									// marked as started and the end button enabled. CLEAR_TOP with
									// SINGLE_TOP reuses an existing instance below this screen.
									// Either way this screen closes.
									if (showSkipButton) {
										Intent intent = new Intent(UploadBeforeJobPicturesActivity.this, MyJobsInnerActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
												Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.putExtra("startJobFlag", TimesaverzAgentIntentConstants.FLAG_START_JOB_SUCCESSFULLY);
										intent.putExtra("showEndButton", true);
										intent.putExtra("jobData", jobData);
										startActivity(intent);
									}

									finish();
								} else {
									// The screen stays open so the agent can retry. A server error
									// whose mapped message is empty shows nothing.
									pd.dismiss();
									if (!TimesaverzAgentApplication.getErrorMessage(uploadImageResponse.getError().getMessage()).equalsIgnoreCase("")) {
										Toast.makeText(UploadBeforeJobPicturesActivity.this, TimesaverzAgentApplication.getErrorMessage(uploadImageResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								pd.dismiss();
								Toast.makeText(UploadBeforeJobPicturesActivity.this, getString(R.string.upload_before_images_failed), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Call<StatusResponse> call, Throwable t) {
							// Network or conversion failures: log the cause when there is one, and
							// show the same failure toast as an empty response.
							pd.dismiss();
							if (t != null && t.getMessage() != null) {
								Log.e("Error Message", " " + t.getMessage());
							}
							Toast.makeText(UploadBeforeJobPicturesActivity.this, getString(R.string.upload_before_images_failed), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// Offline: no dialog is shown and no request is made.
			Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(16)
	private boolean checkPermission() {
		int currentApiVersion = Build.VERSION.SDK_INT;
		if (currentApiVersion >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setCancelable(true);
					b.setTitle(getString(R.string.alert));
					b.setMessage(getString(R.string.external_storage_camera_permission));
					b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@TargetApi(16)
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The user has seen the explanation, request the permission again.
							ActivityCompat.requestPermissions(UploadBeforeJobPicturesActivity.this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
									PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

						}
					});
					AlertDialog dialog = b.create();
					dialog.show();
				} else {
					// No explanation needed, we can request the permission.

					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
				// The flags set in showActionDialog decide which action resumes after the
				// permission prompt; nothing resumes when it was denied.
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					break;
				}
				if (cameraClicked) {
					captureImage();
				} else if (galleryClicked) {
					imageManager.selectImageFromGallery();
				}
				break;
			}
		}
	}

	/**
	 * Reuses a layout whose buttons are named for edit and delete: btn_edit is relabelled as the
	 * gallery option and btn_delete as the camera option.
	 */
	private void showActionDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_image);


		Button edit = (Button) dialog.findViewById(R.id.btn_edit);
		Button delete = (Button) dialog.findViewById(R.id.btn_delete);

		edit.setText(getString(R.string.upload_from_gallery));
		delete.setText(getString(R.string.take_a_picture_video));

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// take a picture with the camera
				cameraClicked = true;
				galleryClicked = false;
				if (checkPermission()) {
					captureImage();
				}
				dialog.dismiss();
			}
		});


		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open gallery
				cameraClicked = false;
				// The flags are set before checkPermission, so a later permission grant knows to
				// open the gallery.
				galleryClicked = true;
				if (checkPermission()) {
					imageManager.selectImageFromGallery();
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Image Manager for clicking photos.
	 */
	private void captureImage() {
		// Any exception from starting the camera is reported to the agent as a missing camera
		// permission.
		try {
			imageManager.captureImage(TimesaverzAgentApplication.getAgentID());
		} catch (Exception e) {
			if (webHelper != null) {
				webHelper.errorDialog(getString(R.string.alert), getString(R.string.camera_permission_needed), true);
			}
		}
	}

	// Receives the result of the camera or the gallery picker
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful camera or gallery results fill a slot. Cancelled or other results are
		// ignored and leave the slot's previous Uri in place.
		if (requestCode == START_SUPPORT_IMAGE_ACTIVITY && resultCode == IMAGE_LOADING_FAILED) {
			showImageLoadingFailedToast();
		} else if ((requestCode == ImageManager.CAPTURE_IMAGE_REQUEST || requestCode == ImageManager.SELECT_IMAGE_REQUEST)
				&& resultCode == Activity.RESULT_OK) {

			try {
				// ImageManager turns the result into a Uri, and selectedIndex picks the slot that
				// shows and stores it, e.g. a tap on the second image earlier puts it in
				// imageSecondUri.
				Uri uri = imageManager.onActivityResult(requestCode, resultCode, data, TimesaverzAgentApplication.getAgentID());
				if (getSelected() == 1) {
					firstImage.setImageURI(uri);
					imageFirstUri = uri;
					firstText.setVisibility(View.GONE);
					progressImageFirst.setVisibility(View.GONE);
				} else if (getSelected() == 2) {
					secondImage.setImageURI(uri);
					imageSecondUri = uri;
					secondText.setVisibility(View.GONE);
					progressImageSecond.setVisibility(View.GONE);
				} else if (getSelected() == 3) {
					thirdImage.setImageURI(uri);
					imageThirdUri = uri;
					thirdText.setVisibility(View.GONE);
					progressImageThird.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Load failures are logged and shown in an alert, and the slot keeps its previous
				// state.
				if (webHelper != null) {
					Log.e("Capture Image Exception", " " + e.getMessage(), e);
					webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_load_media), true);
				}
			}
		}
	}

	void showImageLoadingFailedToast() {
		Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_media), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed in skip mode.
		if (!showSkipButton) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Skip menu exists only in skip mode; returning false shows no menu otherwise.
		if (showSkipButton) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_skip_start_end_job, menu);
			return true;
		} else
			return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Wires the Skip item every time the menu is prepared, and only in skip mode.
		if (showSkipButton) {
			setUpSkipMenu(menu);
			return true;
		} else
			return false;
	}

	private void setUpSkipMenu(Menu menu) {

		// The Skip item uses a custom action view, whose clicks are not delivered to
		// onOptionsItemSelected, so the listener is attached to the view itself.
		final MenuItem skipMenu = menu.findItem(R.id.skip_upload);

		RelativeLayout rlSkipMenu = (RelativeLayout) skipMenu.getActionView();

		rlSkipMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping forwards exactly as a successful upload does, but without sending any
				// pictures.
				Intent intent = new Intent(UploadBeforeJobPicturesActivity.this, MyJobsInnerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("startJobFlag", TimesaverzAgentIntentConstants.FLAG_START_JOB_SUCCESSFULLY);
				intent.putExtra("showEndButton", true);
				intent.putExtra("jobData", jobData);
				startActivity(intent);
				finish();
			}
		});
	}
}
