/*
 * Keeps one list, shared with the grid's adapter: the server's media, then local media still to be
 * uploaded, then the add tile. A local item has entry ID 0 and is known by its URL, which is a
 * file path for a video and a file Uri string for a picture. New media goes from the camera or
 * picker result through compression or copying, a preview, addMedia and uploadMedia to
 * UploadCallback. The callback either swaps the local item for the server's item or marks it
 * failed. Upload state lives in the static uploadsInProgress set, the grid item and, for videos,
 * the VideoData row, which setUploading updates together. The deletion selection lives in entryIDs
 * and is cleared by back or by a refresh.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.MediaGalleryListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.dao.VideoDataDAO;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AgentPortfolioResponse;
import com.norvevo.timesaverzagent.model.Media;
import com.norvevo.timesaverzagent.model.MediaPostData;
import com.norvevo.timesaverzagent.model.MediaUploadPostResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.model.VideoData;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.norvevo.timesaverzagent.util.ImageManager;
import com.norvevo.timesaverzagent.util.MediaManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All the agent's portfolio media in a grid, the last tile adding a new picture or video from the
 * camera or the gallery. A new item is previewed, then shown in the grid with a progress bar
 * while it uploads, and with a retry button if the upload fails; tapping a failed item uploads it
 * again. Videos not yet uploaded are kept in the VideoData table, so they come back (through
 * MyPortfolioActivity) when the screen is opened again. A long press selects uploaded items for
 * deletion. The screen finishes with RESULT_OK once any media was added or deleted, so the
 * portfolio summary is fetched again.
 */
public class MediaGalleryActivity extends PortfolioMediaActivity {

    private static final String TAG = MediaGalleryActivity.class.getSimpleName();
    private static final String CLEVERTAP_SCREEN_NAME = "Portfolio Media Gallery";
    private static final String SCREEN_NAME = "Media Gallery";

    /**
     * Result of ImageViewActivity when its image could not be loaded.
     */
    public static final int IMAGE_LOADING_FAILED = 501;
    /**
     * Request code for viewing uploaded media, matched with IMAGE_LOADING_FAILED.
     */
    public static final int START_SUPPORT_IMAGE_ACTIVITY = 500;
    /**
     * CustomCameraActivity, started by showAddMediaDialog.
     */
    public static final int CAPTURE_MEDIA_REQUEST = 701;
    /**
     * Request code for MediaPreviewActivity; its answer is applied to pendingMediaUri and
     * pendingMediaType.
     */
    public static final int MEDIA_PREVIEW_REQUEST = 702;
    /**
     * Local media (by media URL) whose upload is running. Static, so a gallery opened again while
     * an earlier one's upload still runs does not offer to upload the same video twice.
     */
    private static final Set<String> uploadsInProgress = new HashSet<>();

    /**
     * Entry IDs of the uploaded items selected for deletion. MediaGalleryListAdapter shows the
     * selection overlay on these items.
     */
    public ArrayList<Integer> entryIDs = new ArrayList<>();

    /**
     * Server media, then local items not yet uploaded, then the add tile, which is always last.
     */
    ArrayList<Media> mediaArrayList;
    /**
     * Built on mediaArrayList itself, so changes to that list appear after notifyDataSetChanged.
     */
    MediaGalleryListAdapter mediaGalleryListAdapter;
    GridView gridView;
    Button deleteButton;
    WebHelper webHelper;
    ImageManager imageManager;
    /**
     * Reads and updates the VideoData rows, keyed by the video's file path.
     */
    VideoDataDAO videoDataDAO;

    /**
     * The media waiting for the preview's answer.
     */
    Uri pendingMediaUri;
    /**
     * "image" or "video", set together with pendingMediaUri.
     */
    String pendingMediaType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventProperties);

        webHelper = new WebHelper(this);
        imageManager = new ImageManager(this);
        mediaManager = new MediaManager(this);
        videoDataDAO = new VideoDataDAO(TimesaverzAgentApplication.getDatabase());

        // Restored so that a preview answer arriving after the activity was recreated still finds
        // the media it belongs to.
        if (savedInstanceState != null) {
            pendingMediaUri = savedInstanceState.getParcelable("pendingMediaUri");
            pendingMediaType = savedInstanceState.getString("pendingMediaType");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_portfolio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView = (GridView) findViewById(R.id.grid_view_media);
        deleteButton = (Button) findViewById(R.id.btn_delete_media);

        // Built before the adapter, which keeps this list object; after this the list is only
        // changed in place and never reassigned.
        setMediaList(getIntent().<Media>getParcelableArrayListExtra("MediaData"));
        mediaGalleryListAdapter = new MediaGalleryListAdapter(this, this, mediaArrayList);
        gridView.setAdapter(mediaGalleryListAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMediaItemClicked(position);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onMediaItemLongClicked(position);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteSelectedMedia();
            }
        });
        // entryIDs is empty here, so this hides the delete button.
        updateDeleteButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingMediaUri", pendingMediaUri);
        outState.putString("pendingMediaType", pendingMediaType);
    }

    /**
     * Takes the list MyPortfolioActivity passed on. Add tiles and repeated local items in it are
     * dropped and one add tile is put last. A local video marked as uploading whose upload no
     * longer runs (the screen was closed meanwhile, or the app stopped) is shown as failed, so it
     * can be retried.
     */
    private void setMediaList(ArrayList<Media> receivedMedia) {
        // Example: received [server item 12, local a.mp4 uploading, local a.mp4, add tile] with no
        // upload of a.mp4 running gives [server item 12, a.mp4 failed, add tile]. The second a.mp4
        // is dropped because its URL is already in the set of seen URLs.
        mediaArrayList = new ArrayList<>();
        Set<String> localMediaURLs = new HashSet<>();
        if (receivedMedia != null) {
            for (Media media : receivedMedia) {
                if (isAddTile(media)) {
                    continue;
                }
                if (media.getEntryID() == 0) {
                    if (!localMediaURLs.add(media.getMediaURL())) {
                        continue;
                    }
                    // The stale uploading flag is reset both in the grid item and in the VideoData
                    // row, so the next opening sees the item as failed too.
                    if (media.isUploading() && !uploadsInProgress.contains(media.getMediaURL())) {
                        media = createLocalMedia(media.getMediaURL(), media.getMediaType(), false);
                        updateVideoUploadStatus(media.getMediaURL(), false);
                    }
                }
                mediaArrayList.add(media);
            }
        }
        Media addTile = new Media();
        addTile.setMediaURL("");
        addTile.setMediaType("");
        mediaArrayList.add(addTile);
    }

    private boolean isAddTile(Media media) {
        // Entry ID 0 with a null or empty URL, as setMediaList builds the tile.
        return media.getEntryID() == 0 && (media.getMediaURL() == null || media.getMediaURL().isEmpty());
    }

    private void onMediaItemClicked(int position) {
        // The last position is the add tile.
        if (position == mediaArrayList.size() - 1) {
            showAddMediaDialog();
            return;
        }
        Media media = mediaArrayList.get(position);
        if (media.getEntryID() != 0) {
            // While any item is selected, taps change the selection instead of opening the viewer.
            if (!entryIDs.isEmpty()) {
                toggleSelection(media.getEntryID());
            } else {
                openMediaViewActivity(media);
            }
        } else if (media.isUploading()) {
            // An upload is running for this item, so no second one is started.
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        } else {
            // A failed upload shows the retry button; tapping the item tries again.
            uploadMedia(media.getMediaURL(), media.getMediaType());
        }
    }

    private boolean onMediaItemLongClicked(int position) {
        if (position == mediaArrayList.size() - 1) {
            // The add tile has no long-press action; returning false leaves the event unhandled,
            // as for an uploading local item below.
            return false;
        }
        final Media media = mediaArrayList.get(position);
        // A long press on an uploaded item starts or changes the selection.
        if (media.getEntryID() != 0) {
            toggleSelection(media.getEntryID());
            return true;
        } else if (!media.isUploading()) {
            // A local item whose upload failed can be discarded.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.delete_media_dialog_box));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeLocalMedia(media.getMediaURL(), media.getMediaType());
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
            return true;
        }
        return false;
    }

    private void toggleSelection(int entryID) {
        if (entryIDs.contains(entryID)) {
            // Integer.valueOf makes this remove(Object), which drops the ID itself; remove(int)
            // would treat the ID as a list position.
            entryIDs.remove(Integer.valueOf(entryID));
        } else {
            entryIDs.add(entryID);
        }
        mediaGalleryListAdapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        deleteButton.setVisibility(entryIDs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the uploaded media (local items and the add tile left out) at the tapped item.
     */
    private void openMediaViewActivity(Media selectedMedia) {
        if (webHelper.isConnected()) {
            // selectedPosition counts uploaded items up to and including the tapped one: with
            // server items A, B, C and a local item among them, tapping B gives 2 of 3. The match
            // is by identity, so the position stays 0 if the tapped object is not in the list.
            ArrayList<Media> uploadedMedia = new ArrayList<>();
            int selectedPosition = 0;
            for (Media media : mediaArrayList) {
                if (media.getEntryID() != 0) {
                    uploadedMedia.add(media);
                    if (media == selectedMedia) {
                        selectedPosition = uploadedMedia.size();
                    }
                }
            }
            Intent intent = new Intent(this, MediaViewActivity.class);
            intent.putParcelableArrayListExtra("MediaData", uploadedMedia);
            // 1-based, as MediaViewActivity shows "Media 2 of 5" and pages to position - 1.
            intent.putExtra("videoPosition", selectedPosition);
            intent.putExtra("totalVideos", uploadedMedia.size());
            startActivityForResult(intent, START_SUPPORT_IMAGE_ACTIVITY);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IMAGE_LOADING_FAILED is a custom result code from the viewer, distinct from
        // RESULT_CANCELED.
        if (requestCode == START_SUPPORT_IMAGE_ACTIVITY && resultCode == IMAGE_LOADING_FAILED) {
            Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_media), Toast.LENGTH_SHORT).show();
        } else if ((requestCode == CAPTURE_MEDIA_REQUEST || requestCode == MediaManager.SELECT_MEDIA_REQUEST)
                && resultCode == RESULT_OK) {
            try {
                // As in MyPortfolioActivity: the camera's "mediaType" extra first, else the
                // content resolver's MIME type of the picked item.
                String mediaType = data.getStringExtra("mediaType");
                if (mediaType == null) {
                    mediaType = getContentResolver().getType(data.getData());
                }
                Uri mediaUri = null;
                if (mediaType != null && mediaType.contains("image")) {
                    // The agent ID is passed to the compression; a null Uri leads to the error
                    // dialog below.
                    mediaUri = imageManager.onActivityResult(requestCode, resultCode, data, TimesaverzAgentApplication.getAgentID(), true);
                    mediaType = "image";
                    // The camera's temporary file has been compressed into a new one.
                    if (requestCode == CAPTURE_MEDIA_REQUEST && mediaUri != null
                            && "file".equals(data.getData().getScheme())) {
                        // Only a file-scheme Uri maps to a path that File can delete; any other
                        // camera Uri is left in place.
                        new File(data.getData().getPath()).delete();
                    }
                } else if (mediaType != null && mediaType.contains("video")) {
                    // The copy, not the picked original, is what is previewed, uploaded and later
                    // deleted. A null result leads to the error dialog.
                    File videoFile = mediaManager.copyVideoToVideosDir(data.getData());
                    if (videoFile != null) {
                        mediaUri = Uri.fromFile(videoFile);
                    }
                    mediaType = "video";
                }

                // Set before the preview starts, since the preview's answer is matched to its
                // media only through these fields.
                if (mediaUri != null) {
                    pendingMediaUri = mediaUri;
                    pendingMediaType = mediaType;
                    Intent intent = new Intent(this, MediaPreviewActivity.class);
                    intent.putExtra("mediaURI", mediaUri);
                    intent.putExtra("mediaType", mediaType);
                    startActivityForResult(intent, MEDIA_PREVIEW_REQUEST);
                } else {
                    webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_load_media), true);
                }
            } catch (Exception e) {
                Log.e("Capture Media Exception", " " + e.getMessage(), e);
                webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_load_media), true);
            }
        } else if (requestCode == MEDIA_PREVIEW_REQUEST) {
            // A preview answer with no pending media changes nothing.
            if (pendingMediaUri != null) {
                if (resultCode == RESULT_OK) {
                    addMedia(pendingMediaUri, pendingMediaType);
                } else {
                    // Rejected in the preview: the copy made for the upload is not needed.
                    new File(pendingMediaUri.getPath()).delete();
                }
            }
            // Cleared after either answer, so a later preview result cannot reuse this media.
            pendingMediaUri = null;
            pendingMediaType = null;
        }
    }

    /**
     * Puts the accepted media before the add tile and uploads it. A video is also stored in the
     * VideoData table until its upload succeeds.
     */
    private void addMedia(Uri mediaUri, String mediaType) {
        String mediaURL;
        // A video's URL is its path and is later passed straight to File. A picture's URL is the
        // string of its file Uri, which uploadImage and removeLocalMedia turn back into a path
        // with Uri.parse.
        if (mediaType.equals("video")) {
            // Local videos are known by their file path, as MyPortfolioActivity reads them back.
            mediaURL = mediaUri.getPath();
            try {
                VideoData videoData = new VideoData();
                videoData.setMediaPath(mediaURL);
                videoData.setUploading(true);
                // The row is written with uploading true before the request starts. A database
                // error is only logged and the upload still runs, but then no row brings the video
                // back when the screen is opened again.
                Dao<VideoData, Integer> videoDao = videoDataDAO.getDbHelper().getDao(VideoData.class);
                videoDao.create(videoData);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            // A file Uri, so Picasso can load the local picture into the grid.
            mediaURL = mediaUri.toString();
        }
        // Inserted at size - 1, just before the add tile, so the tile stays last.
        mediaArrayList.add(mediaArrayList.size() - 1, createLocalMedia(mediaURL, mediaType, true));
        mediaGalleryListAdapter.notifyDataSetChanged();
        // uploadMedia replaces this item with one whose uploading flag matches what really
        // happens, false when offline.
        uploadMedia(mediaURL, mediaType);
    }

    /**
     * A grid item for media not yet on the server: entry ID 0, the local URL and whether its
     * upload runs (Media has no setter for that flag, so a new item replaces the old one).
     */
    private Media createLocalMedia(String mediaURL, String mediaType, boolean uploading) {
        VideoData videoData = new VideoData();
        videoData.setMediaPath(mediaURL);
        videoData.setUploading(uploading);
        Media media = new Media(videoData);
        media.setMediaType(mediaType);
        return media;
    }

    private int indexOfLocalMedia(String mediaURL) {
        // Stops before the last index to skip the add tile and returns the first local item with
        // this URL, or -1 when there is none.
        for (int i = 0; i < mediaArrayList.size() - 1; i++) {
            Media media = mediaArrayList.get(i);
            if (media.getEntryID() == 0 && mediaURL.equals(media.getMediaURL())) {
                return i;
            }
        }
        return -1;
    }

    private void setUploading(String mediaURL, String mediaType, boolean uploading) {
        // If the item is no longer in the grid, only the set and the VideoData row change.
        if (uploading) {
            uploadsInProgress.add(mediaURL);
        } else {
            uploadsInProgress.remove(mediaURL);
        }
        int index = indexOfLocalMedia(mediaURL);
        if (index != -1) {
            mediaArrayList.set(index, createLocalMedia(mediaURL, mediaType, uploading));
            mediaGalleryListAdapter.notifyDataSetChanged();
        }
        if (mediaType.equals("video")) {
            updateVideoUploadStatus(mediaURL, uploading);
        }
    }

    private void updateVideoUploadStatus(String mediaPath, boolean uploading) {
        try {
            videoDataDAO.updateVideoUploadStatusByMediaID(mediaPath, uploading);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Discards a local item whose upload failed, with its file.
     */
    private void removeLocalMedia(String mediaURL, String mediaType) {
        int index = indexOfLocalMedia(mediaURL);
        if (index != -1) {
            mediaArrayList.remove(index);
            mediaGalleryListAdapter.notifyDataSetChanged();
        }
        if (mediaType.equals("video")) {
            try {
                videoDataDAO.removeVideoDataByMediaID(mediaURL);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            new File(mediaURL).delete();
        } else {
            new File(Uri.parse(mediaURL).getPath()).delete();
        }
    }

    private void uploadMedia(String mediaURL, String mediaType) {
        // Offline, the item is marked failed at once, so it shows the retry button and a tap tries
        // again.
        if (!webHelper.isConnected()) {
            setUploading(mediaURL, mediaType, false);
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // Marked uploading before the request, so taps on the item only show the wait message
        // until the callback ends the upload.
        setUploading(mediaURL, mediaType, true);
        if (mediaType.equals("video")) {
            uploadVideo(mediaURL);
        } else {
            uploadImage(mediaURL);
        }
    }

    /**
     * The same request as MyPortfolioActivity's image upload.
     */
    private void uploadImage(final String mediaURL) {
        // mediaURL is a file Uri string, so its path gives the picture file.
        final File file = new File(Uri.parse(mediaURL).getPath());
        Map<String, RequestBody> requestBodyMap = imageUploadRequestBodyMap(file);
        TimesaverzAgentApplication
                .getV5ApiEndpointInterface()
                .uploadPortfolioMedia(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), requestBodyMap)
                .enqueue(new UploadCallback(mediaURL, "image", file, null));
    }

    /**
     * A video goes with a JPEG thumbnail, as the "media" and "thumbnail" parts.
     */
    private void uploadVideo(final String mediaPath) {
        File file = new File(mediaPath);
        // A fresh thumbnail is made for each attempt, and the callback deletes it whatever the
        // outcome.
        File thumbnailFile = mediaManager.createVideoThumbnailFile(mediaPath);
        // A missing video file or a missing thumbnail ends the attempt as failed, before any
        // request is sent.
        if (!file.exists() || thumbnailFile == null) {
            setUploading(mediaPath, "video", false);
            Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_media), Toast.LENGTH_SHORT).show();
            return;
        }
        // Plain-text parts: the agent ID, the literal media type, and the agent type from shared
        // preferences, "agent" when none is stored.
        RequestBody agentID =
                RequestBody.create(
                        MediaType.parse("text/plain"), TimesaverzAgentApplication.getAgentID());
        RequestBody mediaType =
                RequestBody.create(
                        MediaType.parse("text/plain"), "video");
        RequestBody agentType =
                RequestBody.create(
                        MediaType.parse("text/plain"),
                        TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent"));
        // The file's own name goes as the part's file name.
        MultipartBody.Part videoPart = MultipartBody.Part.createFormData("media", file.getName(),
                RequestBody.create(MediaType.parse("video/*"), file));
        MultipartBody.Part thumbnailPart = MultipartBody.Part.createFormData("thumbnail", thumbnailFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), thumbnailFile));
        TimesaverzAgentApplication
                .getV5ApiEndpointInterface()
                .uploadPortfolioMedia(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                        agentID, mediaType, agentType, videoPart, thumbnailPart)
                .enqueue(new UploadCallback(mediaPath, "video", file, thumbnailFile));
    }

    /**
     * Ends an upload: on success the local item gives way to the server's item and the local
     * files are removed; on failure the item shows the retry button.
     */
    private class UploadCallback implements Callback<MediaUploadPostResponse> {
        /**
         * mediaFile is deleted after a successful upload; thumbnailFile is null for pictures.
         */
        private final String mediaURL;
        private final String mediaType;
        private final File mediaFile;
        private final File thumbnailFile;

        UploadCallback(String mediaURL, String mediaType, File mediaFile, File thumbnailFile) {
            this.mediaURL = mediaURL;
            this.mediaType = mediaType;
            this.mediaFile = mediaFile;
            this.thumbnailFile = thumbnailFile;
        }

        @Override
        public void onResponse(Call<MediaUploadPostResponse> call, Response<MediaUploadPostResponse> response) {
            // Deleted first on every response, as each attempt makes its own thumbnail.
            if (thumbnailFile != null) {
                thumbnailFile.delete();
            }
            // Retrofit gives a null body for a non-2xx reply, which is treated like a failed
            // upload.
            if (response.body() != null) {
                if (response.body().isStatus()) {
                    onUploadSuccessful(mediaURL, mediaType, mediaFile, response.body().getData());
                } else {
                    setUploading(mediaURL, mediaType, false);
                    // A toast appears only when the server message resolves to non-empty text.
                    if (response.body().getError() != null
                            && !TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).
                            equalsIgnoreCase("")) {
                        Toast.makeText(
                                getApplicationContext(),
                                TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                setUploading(mediaURL, mediaType, false);
                Toast.makeText(getApplicationContext(), getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<MediaUploadPostResponse> call, Throwable t) {
            if (t != null && t.getMessage() != null) {
                Log.e(TAG, " " + t.getMessage(), t);
            }
            if (thumbnailFile != null) {
                thumbnailFile.delete();
            }
            // The item is left failed and, for a video, its row is saved with uploading false, so
            // it can be retried now or when the screen is opened again.
            setUploading(mediaURL, mediaType, false);
            Toast.makeText(getApplicationContext(), getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void onUploadSuccessful(String mediaURL, String mediaType, File mediaFile, MediaPostData mediaPostData) {
        // Removed from the set directly instead of through setUploading, because the local item is
        // replaced rather than marked failed.
        uploadsInProgress.remove(mediaURL);
        if (mediaType.equals("video")) {
            try {
                // With its row gone, the video no longer comes back as a pending item.
                videoDataDAO.removeVideoDataByMediaID(mediaURL);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // The local copy is deleted; from here on the grid shows the server's media.
        mediaFile.delete();
        // Tells the caller the portfolio changed, even if the screen is left by back later.
        setResult(RESULT_OK);

        int index = indexOfLocalMedia(mediaURL);
        // If the reply carries the new item, it takes the local item's place, or is added before
        // the add tile when the local item is no longer in the grid.
        if (mediaPostData != null && mediaPostData.getMedia() != null) {
            if (index != -1) {
                mediaArrayList.set(index, mediaPostData.getMedia());
            } else {
                mediaArrayList.add(mediaArrayList.size() - 1, mediaPostData.getMedia());
            }
            mediaGalleryListAdapter.notifyDataSetChanged();
        } else {
            // The reply does not carry the new item: the server's list is read again.
            if (index != -1) {
                mediaArrayList.remove(index);
                mediaGalleryListAdapter.notifyDataSetChanged();
            }
            refreshServerMedia();
        }
    }

    /**
     * Replaces the uploaded items with the server's current list, keeping the local items and the
     * add tile after them. Errors leave the grid as it is.
     */
    private void refreshServerMedia() {
        if (!webHelper.isConnected()) {
            return;
        }
        TimesaverzAgentApplication
                .getV5ApiEndpointInterface()
                .getPortfolioSummary(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                .enqueue(new Callback<AgentPortfolioResponse>() {
                    @Override
                    public void onResponse(Call<AgentPortfolioResponse> call, Response<AgentPortfolioResponse> response) {
                        if (response.body() != null && response.body().isStatus()
                                && response.body().getData() != null
                                && response.body().getData().getMediaData() != null
                                && response.body().getData().getMediaData().getMedia() != null) {
                            // Example: the server returns [S1, S2, S3] while the grid is [S1,
                            // local L1, add tile]; the result is [S1, S2, S3, L1, add tile].
                            ArrayList<Media> updatedMedia = new ArrayList<>(response.body().getData().getMediaData().getMedia());
                            for (int i = 0; i < mediaArrayList.size() - 1; i++) {
                                if (mediaArrayList.get(i).getEntryID() == 0) {
                                    updatedMedia.add(mediaArrayList.get(i));
                                }
                            }
                            updatedMedia.add(mediaArrayList.get(mediaArrayList.size() - 1));
                            // clear and addAll keep the same list object that the adapter holds.
                            mediaArrayList.clear();
                            mediaArrayList.addAll(updatedMedia);
                            // The selection is dropped, as the refreshed list may no longer hold
                            // the selected items.
                            entryIDs.clear();
                            updateDeleteButton();
                            mediaGalleryListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<AgentPortfolioResponse> call, Throwable t) {
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage());
                        }
                    }
                });
    }

    private void confirmDeleteSelectedMedia() {
        // With nothing selected, a tap does nothing; the button is hidden in that state.
        if (entryIDs.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.delete_media_dialog_box));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedMedia();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Deletes the selected items in one request. entryData is the JSON array of their entry IDs,
     * e.g. "[12,15]".
     */
    private void deleteSelectedMedia() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            // A copy, so items selected or unselected while the request runs do not change what is
            // removed on success.
            final ArrayList<Integer> deletedEntryIDs = new ArrayList<>(entryIDs);
            TimesaverzAgentApplication
                    .getV5ApiEndpointInterface()
                    .deleteMedia(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            new Gson().toJson(deletedEntryIDs))
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            // The dialog is dismissed first in every outcome.
                            pd.dismiss();
                            if (response.body() != null) {
                                if (response.body().isStatus()) {
                                    // Walks backwards from size - 2, so the add tile at the end is
                                    // skipped and a removal never shifts an index still to be
                                    // visited. With [12, 15, 20, tile] and 12 and 15 deleted,
                                    // indices 2, 1 and 0 are checked and [20, tile] remains.
                                    for (int i = mediaArrayList.size() - 2; i >= 0; i--) {
                                        if (deletedEntryIDs.contains(mediaArrayList.get(i).getEntryID())) {
                                            mediaArrayList.remove(i);
                                        }
                                    }
                                    // removeAll keeps any selection made while the request ran.
                                    entryIDs.removeAll(deletedEntryIDs);
                                    updateDeleteButton();
                                    mediaGalleryListAdapter.notifyDataSetChanged();
                                    // Marks the portfolio as changed for the caller.
                                    setResult(RESULT_OK);
                                    Toast.makeText(getApplicationContext(), getString(R.string.media_deleted_successfully), Toast.LENGTH_SHORT).show();
                                } else {
                                    // A refused delete keeps the selection, so it can be tried
                                    // again.
                                    if (response.body().getError() != null
                                            && !TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).
                                            equalsIgnoreCase("")) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            pd.dismiss();
                            if (t != null && t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage(), t);
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only ends the selection.
        if (!entryIDs.isEmpty()) {
            entryIDs.clear();
            updateDeleteButton();
            mediaGalleryListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }
}
