/*
 * Drives the portfolio screens end to end against the test server: the summary card, adding photos
 * and videos through the camera or the device gallery, previewing, viewing, deleting, and uploads
 * that wait while offline. A local ContentProvider serves real files by content Uri, and camera,
 * preview and gallery results are handed back by hand with receiveResult. The tests then check the
 * grid adapter, the server's stored portfolio and its uploaded files. The static network field
 * carries the saved connection between setOnline(false) and setOnline(true).
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvevo.timesaverzagent.activity.MediaGalleryActivity;
import com.norvevo.timesaverzagent.activity.MediaViewActivity;
import com.norvevo.timesaverzagent.activity.MyPortfolioActivity;
import com.norvevo.timesaverzagent.activity.ServiceReviewActivity;
import com.norvevo.timesaverzagent.activity.VideoViewActivity;
import com.norvevo.timesaverzagent.adapter.MediaGalleryListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.dao.ModelDAO;
import com.norvevo.timesaverzagent.model.Media;
import com.norvevo.timesaverzagent.model.VideoData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortfolioTest extends AppTestCase {

    /** The device's gallery: hands out files by content Uri, typed by their extension. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Gallery Uris use this authority; the same value registers the provider in deviceSetup
         * and builds Uris in useGallery.
         */
        static final String AUTHORITY = "gallery.test";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only the path suffix decides the type: "VID_1.mp4" gives video/mp4, and "IMG_1.jpg"
            // or any other name gives image/jpeg.
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri path is used as a file system path, which works because useGallery builds
            // the Uri from the file's own path.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceSetup() {
        // Camera, audio and storage permissions are granted up front so the capture and pick flows
        // run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
        signIn(1, 5, 0, 1500f);
    }

    private static MyPortfolioActivity openPortfolio() {
        // setup() runs the activity through create, start and resume, after which the test waits
        // for the scrolling content to become visible.
        MyPortfolioActivity portfolio = Robolectric.buildActivity(MyPortfolioActivity.class).setup().get();
        waitFor(() -> portfolio.findViewById(R.id.vertical_scrolling).getVisibility() == View.VISIBLE);
        return portfolio;
    }

    /** As waitFor, with the clock running, so Picasso's batched replies arrive. */
    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds. Each round advances the main looper by 100 ms and sleeps 20 ms
        // of real time so background threads can post their results. Failing after the last round
        // asserts the condition once more.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonArray storedMedia() {
        return server.agent(1).getAsJsonArray("portfolio");
    }

    /** Picks the camera in the add dialog, presses the camera screen's button and hands back its result. */
    private static void useCamera(Activity screen, int buttonId) {
        // In the add dialog, this button is the one that leads to the camera screen, whose intent
        // is read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        Intent cameraIntent = nextStarted(screen);
        Activity camera = launch(cameraIntent);
        camera.findViewById(buttonId).performClick();
        // The camera button must finish the camera screen; only then are its result code and
        // intent meaningful.
        assertTrue(camera.isFinishing());
        // Robolectric does not route results between activities, so the camera's result is
        // delivered to the caller's onActivityResult here.
        shadowOf(screen).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Picks the gallery in the add dialog and chooses the file there. */
    private static void useGallery(Activity screen, File file) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        Intent pick = nextStarted(screen);
        // The pick must be a GET_CONTENT request before a content Uri is returned as its data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = new Uri.Builder().scheme("content").authority(GalleryProvider.AUTHORITY).path(file.getPath()).build();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Answers the preview MediaGalleryActivity shows by pressing one of its buttons. */
    private static void answerPreview(MediaGalleryActivity gallery, String mediaType, int buttonId) {
        Intent previewIntent = nextStarted(gallery);
        assertEquals(mediaType, previewIntent.getStringExtra("mediaType"));
        Activity preview = launch(previewIntent);
        preview.findViewById(buttonId).performClick();
        // Only the result code is passed back, with no data intent, so the choice reaches the
        // gallery through the code alone.
        shadowOf(gallery).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
    }

    /** An empty portfolio: a photo from the camera goes up at once and the summary reloads. */
    private MyPortfolioActivity portfolioWithOnePhoto() {
        MyPortfolioActivity portfolio = openPortfolio();
        // The empty-state container is tapped to start the first add, so the portfolio must start
        // with no media.
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.no_image_container));
        portfolio.findViewById(R.id.no_image_container).performClick();
        useCamera(portfolio, R.id.btn_take_picture);
        // The image container appears once the upload has finished and the summary has reloaded.
        waitFor(() -> visibility(portfolio, R.id.image_container) == View.VISIBLE);
        return portfolio;
    }

    /**
     * The intent is returned through the one-element array so callers can later feed the gallery's
     * result back against it or read its extras.
     */
    private static MediaGalleryActivity openGallery(MyPortfolioActivity portfolio, Intent[] galleryIntent) {
        portfolio.findViewById(R.id.image_container).performClick();
        galleryIntent[0] = nextStarted(portfolio);
        return launch(galleryIntent[0]);
    }

    private static Media item(GridView grid, int position) {
        return (Media) grid.getAdapter().getItem(position);
    }

    private static View tile(GridView grid, int position, int id) {
        // Inflates a fresh tile with no recycled view, so it reflects the item's current state
        // rather than what the grid last drew.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static List<VideoData> localVideos() throws Exception {
        // Reads every VideoData row from the local database; the unchecked cast relies on
        // getAllModelList returning VideoData for that class.
        return (List<VideoData>) new ModelDAO(TimesaverzAgentApplication.getDatabase()).getAllModelList(VideoData.class);
    }

    private static NetworkInfo network;

    /**
     * Going offline saves the active network info before clearing it, and going online restores
     * that saved info. The first call must therefore be setOnline(false).
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void summaryShowsTheStandInsCountsAndFeedback() {
        MyPortfolioActivity portfolio = openPortfolio();
        assertEquals("Ravi Kumar", text(portfolio, R.id.agent_name));
        // Jobs 2004-2007 and 3003 are completed; the first four are rated 5, 4, 3 and 5.
        assertEquals("5", text(portfolio, R.id.total_jobs));
        // The four ratings average 17 / 4 = 4.25, which is shown with one decimal as "4.3".
        assertEquals("4.3", text(portfolio, R.id.avg_rating));
        // Only the two ratings of 5 count as star jobs.
        assertEquals("2", text(portfolio, R.id.star_jobs));
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.no_image_container));
        assertEquals("Very thorough cleaning and on time.", text(portfolio, R.id.customer_rating));
        assertEquals("- Anita Desai", text(portfolio, R.id.customer_name));

        portfolio.findViewById(R.id.third_card_container).performClick();
        ServiceReviewActivity reviews = launch(nextStarted(portfolio));
        ListView list = reviews.findViewById(R.id.list_view);
        // The reviews list holds one entry per rated job, four here, and the last one at position
        // 3 carries the lowest rating's comment.
        assertEquals(4, list.getAdapter().getCount());
        assertNotNull(findText(list.getAdapter().getView(3, null, list), "Took longer than expected."));
    }

    @Test
    public void offlineSummaryOffersRetry() {
        setOnline(false);
        // The activity is built directly, not through openPortfolio, because the scrolling content
        // never becomes visible while offline.
        MyPortfolioActivity portfolio = Robolectric.buildActivity(MyPortfolioActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.no_internet_card_layout));
        assertEquals(portfolio.getString(R.string.no_internet_connection), text(portfolio, R.id.title));
        assertEquals(View.GONE, visibility(portfolio, R.id.vertical_scrolling));

        setOnline(true);
        // Retry works only after setOnline(true) has restored the saved network.
        portfolio.findViewById(R.id.retry_button).performClick();
        waitFor(() -> visibility(portfolio, R.id.vertical_scrolling) == View.VISIBLE);
        assertEquals(View.GONE, visibility(portfolio, R.id.no_internet_card_layout));
        assertEquals("Ravi Kumar", text(portfolio, R.id.agent_name));
    }

    @Test
    public void photoTakenOrPickedIsUploadedAndShown() throws Exception {
        MyPortfolioActivity portfolio = portfolioWithOnePhoto();
        // The camera photo is uploaded at once, so the server's portfolio holds exactly one entry
        // whose mediaURL points at an uploaded file.
        assertEquals(1, storedMedia().size());
        JsonObject taken = storedMedia().get(0).getAsJsonObject();
        assertEquals("image", taken.get("mediaType").getAsString());
        assertNotNull(server.uploaded(taken.get("mediaURL").getAsString()));
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.image1));
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.add_more_image_2_text));

        Intent[] galleryIntent = new Intent[1];
        MediaGalleryActivity gallery = openGallery(portfolio, galleryIntent);
        GridView grid = gallery.findViewById(R.id.grid_view_media);
        // One photo gives two tiles, the photo and the add tile at the end, which is why position
        // 1 is clicked to add more.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(taken.get("mediaURL").getAsString(), item(grid, 0).getMediaURL());
        assertEquals(View.GONE, tile(grid, 1, R.id.iv_retry).getVisibility());

        File photo = new File(gallery.getCacheDir(), "IMG_1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The bitmap is written as a real 200 by 100 JPEG so the gallery provider has a readable
        // file to serve.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        grid.performItemClick(null, 1, 0);
        useGallery(gallery, photo);
        answerPreview(gallery, "image", R.id.image_selected);
        // The new photo takes position 1 and pushes the add tile to position 2, giving three
        // tiles.
        assertEquals(3, grid.getAdapter().getCount());
        // A nonzero entry ID shows that the upload has finished and the server has assigned the
        // item an entry.
        waitFor(() -> item(grid, 1).getEntryID() != 0);
        assertEquals(2, storedMedia().size());
        assertNotNull(server.uploaded(item(grid, 1).getMediaURL()));

        grid.performItemClick(null, 1, 0);
        MediaViewActivity viewer = launch(nextStarted(gallery));
        // The viewer counts only media, not the add tile, and opens on the tapped item, so index 1
        // is shown as "2 of 2".
        assertEquals("Media 2 of 2", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Real time is needed here, because the image view turns visible only after the image
        // library's batched reply arrives.
        waitWithClock(() -> page.findViewById(R.id.image_view).getVisibility() == View.VISIBLE);

        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Feeding the gallery's result back makes the portfolio reload, so a second image slot and
        // the third add prompt appear.
        shadowOf(portfolio).receiveResult(galleryIntent[0], Activity.RESULT_OK, null);
        waitFor(() -> visibility(portfolio, R.id.add_more_image_3_text) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(portfolio, R.id.image2));
    }

    @Test
    public void videoWaitsInTheLocalTableUntilItsUploadSucceeds() throws Exception {
        MyPortfolioActivity portfolio = portfolioWithOnePhoto();
        Intent[] galleryIntent = new Intent[1];
        MediaGalleryActivity gallery = openGallery(portfolio, galleryIntent);
        GridView grid = gallery.findViewById(R.id.grid_view_media);

        System.out.println("PROBE t=" + android.os.SystemClock.uptimeMillis());
        grid.performItemClick(null, 1, 0);
        useCamera(gallery, R.id.btn_record_video);
        // Going offline after recording but before the preview is accepted makes the upload fail,
        // so the video stays local.
        setOnline(false);
        answerPreview(gallery, "video", R.id.video_selected);
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(item(grid, 1).isUploading());
        // A video that was not uploaded shows the retry icon and keeps its recorded file in the
        // local table; the server still has only the photo.
        assertEquals(View.VISIBLE, tile(grid, 1, R.id.iv_retry).getVisibility());
        List<VideoData> waiting = localVideos();
        assertEquals(1, waiting.size());
        assertFalse(waiting.get(0).isUploading());
        assertTrue(new File(waiting.get(0).getMediaPath()).exists());
        assertEquals(1, storedMedia().size());

        // Back online, the portfolio opens the gallery again with the waiting video from the table.
        setOnline(true);
        gallery.onBackPressed();
        MediaGalleryActivity again = openGallery(portfolio, galleryIntent);
        // The reopened gallery receives three entries: the photo, the waiting video from the
        // table, and one more entry.
        assertEquals(3, galleryIntent[0].getParcelableArrayListExtra("MediaData").size());
        GridView grid2 = again.findViewById(R.id.grid_view_media);
        assertEquals(3, grid2.getAdapter().getCount());
        // Until it is uploaded, the waiting video's URL is its local file path.
        assertEquals(waiting.get(0).getMediaPath(), item(grid2, 1).getMediaURL());

        // Tapping the waiting tile starts its upload again; success removes the row from the local
        // table and stores both the video and its thumbnail on the server.
        grid2.performItemClick(null, 1, 0);
        waitFor(() -> item(grid2, 1).getEntryID() != 0);
        assertTrue(localVideos().isEmpty());
        assertEquals(2, storedMedia().size());
        JsonObject video = storedMedia().get(1).getAsJsonObject();
        assertEquals("video", video.get("mediaType").getAsString());
        assertNotNull(server.uploaded(video.get("mediaURL").getAsString()));
        assertNotNull(server.uploaded(video.get("thumbnailURL").getAsString()));
        assertEquals(View.VISIBLE, tile(grid2, 1, R.id.overlay_play).getVisibility());

        grid2.performItemClick(null, 1, 0);
        MediaViewActivity viewer = launch(nextStarted(again));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.play_video).performClick();
        Intent play = nextStarted(viewer);
        assertEquals(video.get("mediaURL").getAsString(), play.getStringExtra("mediaURL"));
        VideoViewActivity player = launch(play);
        assertFalse(player.isFinishing());
    }

    @Test
    public void deletedItemIsGoneFromTheStandInAndTheGrid() {
        MyPortfolioActivity portfolio = portfolioWithOnePhoto();
        String url = storedMedia().get(0).getAsJsonObject().get("mediaURL").getAsString();
        Intent[] galleryIntent = new Intent[1];
        MediaGalleryActivity gallery = openGallery(portfolio, galleryIntent);
        GridView grid = gallery.findViewById(R.id.grid_view_media);

        // A long click selects the tile and shows its selection overlay; the delete button then
        // asks for confirmation in an AlertDialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, tile(grid, 0, R.id.overlay_selected).getVisibility());
        gallery.findViewById(R.id.btn_delete_media).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmed delete only the add tile remains, the server's list is empty and the
        // file is no longer stored.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(0, storedMedia().size());
        assertNull(server.uploaded(url));
        // With nothing left selected, the delete button is hidden again.
        assertEquals(View.GONE, visibility(gallery, R.id.btn_delete_media));

        gallery.onBackPressed();
        // Passing on whatever result code the gallery set lets the portfolio return to its empty
        // state.
        shadowOf(portfolio).receiveResult(galleryIntent[0], shadowOf(gallery).getResultCode(), null);
        waitFor(() -> visibility(portfolio, R.id.no_image_container) == View.VISIBLE);
    }

    /** A row still loading a photo and bound again to a local video keeps the video's thumbnail. */
    @Test
    public void rowBoundAgainToALocalVideoKeepsItsThumbnail() throws Exception {
        MyPortfolioActivity portfolio = portfolioWithOnePhoto();
        MediaGalleryActivity gallery = openGallery(portfolio, new Intent[1]);
        GridView grid = gallery.findViewById(R.id.grid_view_media);
        // A hand-built adapter over one photo and one blank Media lets the test bind a row
        // directly, outside the gallery's own grid.
        Media photo = new Media();
        photo.setMediaType("image");
        photo.setMediaURL(storedMedia().get(0).getAsJsonObject().get("mediaURL").getAsString());
        ArrayList<Media> items = new ArrayList<>(Arrays.asList(photo, new Media()));
        MediaGalleryListAdapter adapter = new MediaGalleryListAdapter(gallery, gallery, items);
        View row = adapter.getView(0, null, grid);
        // Measuring and laying out at 123 by 123 gives the row a real size before it is bound
        // again with the same photo.
        row.measure(View.MeasureSpec.makeMeasureSpec(123, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(123, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 123, 123);
        adapter.getView(0, row, grid);

        VideoData recorded = new VideoData();
        recorded.setMediaPath(new File(gallery.getCacheDir(), "VID_1.mp4").getPath());
        // The same row is now rebound to a local video item, while the photo load started for it
        // may still be pending.
        items.set(0, new Media(recorded));
        items.get(0).setMediaType("video");
        adapter.getView(0, row, grid);
        ImageView thumbnail = row.findViewById(R.id.iv_thumbnail);
        Drawable shown = thumbnail.getDrawable();
        // Over 20 rounds of 100 ms on the looper plus 20 ms of sleep, the thumbnail must keep the
        // exact drawable set for the video; a late photo result must not replace it.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            assertSame(shown, thumbnail.getDrawable());
        }
    }

    /** A DELETE with its fields in the query and no body, as Retrofit sends a @DELETE, goes through. */
    @Test
    public void removalWithoutABodyReachesTheServer() throws Exception {
        portfolioWithOnePhoto();
        int entryID = storedMedia().get(0).getAsJsonObject().get("entryID").getAsInt();
        // The DELETE has a null body, which OkHttp accepts for this method, and carries the agent
        // and entry IDs as query parameters.
        Request remove = new Request.Builder().method("DELETE", null)
                .url(server.baseUrl() + "/v5/agent/portfolio/remove?agentID=1&entryData=" + entryID).build();
        // try-with-resources closes the response after its body has been read.
        try (Response reply = client().newCall(remove).execute()) {
            assertTrue(reply.body().string().contains("Media removed"));
        }
        assertEquals(0, storedMedia().size());
    }
}
