/*
 * Shows the portfolio of the agent whose ID the application holds: profile stats, up to three
 * media previews with a count of the rest, and the first customer review, all from one
 * portfolio-summary API call. onCreate binds the views, loads the profile picture and calls
 * fetchPortfolioSummary. The response feeds setProfileInfo, setMediaInfo and setFeedbackInfo, and
 * the screen moves between the loader, the scrolling content and an info card with a retry button.
 * The fetched lists stay in mediaArrayList and feedbackDataList, and the gallery and review
 * screens are launched from them. onActivityResult refetches when another screen returns
 * RESULT_OK, and uploads a captured or selected image through uploadImage, which refetches after a
 * successful upload.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntegerConstants;
import com.norvevo.timesaverzagent.dao.ModelDAO;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AgentData;
import com.norvevo.timesaverzagent.model.AgentPortfolioResponse;
import com.norvevo.timesaverzagent.model.FeedbackData;
import com.norvevo.timesaverzagent.model.Media;
import com.norvevo.timesaverzagent.model.MediaData;
import com.norvevo.timesaverzagent.model.MediaUploadPostResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.VideoData;
import com.norvevo.timesaverzagent.util.ImageManager;
import com.norvevo.timesaverzagent.util.MediaManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPortfolioActivity extends PortfolioMediaActivity {
    /**
     * Request code used to start MediaGalleryActivity; onActivityResult refetches the summary when
     * that request comes back with RESULT_OK.
     */
    public static final int UPLOAD_SUCCESSFUL = 100;
    private static final String TAG = "MyPortfolioActivity";
    /**
     * Two screen names: the first goes to CleverTap as the "Screen Name" event property, the
     * second to the Google Analytics screen hit in onCreate.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Portfolio";
    private static final String SCREEN_NAME = "My Portfolio";
    /**
     * View references, each bound once by findViewById in onCreate; every method below assumes
     * onCreate has already run.
     */
    CardView secondCard;
    CardView thirdCard;
    RelativeLayout thirdCardContainer;
    ImageView firstImage;
    ImageView secondImage;
    ImageView thirdImage;
    TextView secondImageText;
    TextView thirdImageText;
    TextView fourthImageText;
    View firstPlayOverlay;
    View secondPlayOverlay;
    View thirdPlayOverlay;
    CardView firstCard;
    TextView title;
    TextView customerName;
    TextView agentName;
    TextView agentExperienceDescription;
    TextView totalJobs;
    TextView avgRating;
    TextView fiveStarJobs;
    TextView customerReview;
    CardView noInternetLayout;
    ProgressBar loader;
    Button retryButton;
    ImageView endingDoubleQuotes;
    ImageView startingDoubleQuotes;
    /**
     * Created in onCreate before the first fetch; its isConnected check gates every network call
     * and every screen launched from here.
     */
    WebHelper webHelper;
    CircleImageView profileImage;
    RelativeLayout noImageContainer;
    RelativeLayout imageContainer;
    ScrollView verticalScroll;
    HorizontalScrollView horizontalScrollView;
    /**
     * Total orders from the most recent profile data, written by setProfileInfo.
     */
    int jobsDone;
    TextView totalJobsLabel;
    TextView fiveStarJobsLabel;
    /**
     * Created in onCreate; it handles the camera/picker result in onActivityResult and the capture
     * in captureImage.
     */
    public ImageManager imageManager;
    /**
     * Compared with requestCode in onActivityResult; only the pair of this request code and the
     * IMAGE_LOADING_FAILED result code leads to the failure toast.
     */
    public static int START_SUPPORT_IMAGE_ACTIVITY = 500;
    /**
     * Result code that, together with START_SUPPORT_IMAGE_ACTIVITY as request code, makes
     * onActivityResult show the could-not-load-media toast.
     */
    public static int IMAGE_LOADING_FAILED = 501;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_my_portfolio);

        // A screen-visit hit is sent on each onCreate, so a recreated activity, for example after
        // rotation, reports the visit again.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventProperties);

        // The helper must exist before fetchPortfolioSummary and the click listeners run, because
        // all of them call webHelper.isConnected().
        webHelper = new WebHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.my_portfolio));
            setSupportActionBar(toolbar);
            // Shows the up arrow; the navigation listener below routes its taps to onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        customerName = (TextView) findViewById(R.id.customer_name);

        // mediaManager is an inherited field; it is assigned here along with imageManager, before
        // any click can open the add-media dialog.
        imageManager = new ImageManager(this);
        mediaManager = new MediaManager(this);
        noImageContainer = (RelativeLayout) findViewById(R.id.no_image_container);
        imageContainer = (RelativeLayout) findViewById(R.id.image_container);
        verticalScroll = (ScrollView) findViewById(R.id.vertical_scrolling);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrolling);
        noInternetLayout = (CardView) findViewById(R.id.no_internet_card_layout);
        firstCard = (CardView) findViewById(R.id.firstCard);
        secondCard = (CardView) findViewById(R.id.secondCard);
        thirdCard = (CardView) findViewById(R.id.thirdCard);
        thirdCardContainer = (RelativeLayout) findViewById(R.id.third_card_container);
        title = (TextView) findViewById(R.id.title);
        agentName = (TextView) findViewById(R.id.agent_name);
        agentExperienceDescription = (TextView) findViewById(R.id.agent_experience_description);
        totalJobs = (TextView) findViewById(R.id.total_jobs);
        avgRating = (TextView) findViewById(R.id.avg_rating);
        fiveStarJobs = (TextView) findViewById(R.id.star_jobs);
        loader = (ProgressBar) findViewById(R.id.loader);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        retryButton = (Button) findViewById(R.id.retry_button);
        customerReview = (TextView) findViewById(R.id.customer_rating);
        startingDoubleQuotes = (ImageView) findViewById(R.id.starting_double_quotes);
        endingDoubleQuotes = (ImageView) findViewById(R.id.ending_double_quotes);
        firstImage = (ImageView) findViewById(R.id.image1);
        secondImage = (ImageView) findViewById(R.id.image2);
        thirdImage = (ImageView) findViewById(R.id.image3);
        secondImageText = (TextView) findViewById(R.id.add_more_image_2_text);
        thirdImageText = (TextView) findViewById(R.id.add_more_image_3_text);
        fourthImageText = (TextView) findViewById(R.id.add_more_image_4_text);
        firstPlayOverlay = findViewById(R.id.overlay_play_1);
        secondPlayOverlay = findViewById(R.id.overlay_play_2);
        thirdPlayOverlay = findViewById(R.id.overlay_play_3);
        totalJobsLabel = (TextView) findViewById(R.id.total_jobs_label);
        fiveStarJobsLabel = (TextView) findViewById(R.id.star_jobs_label);
        // Tapping the review card opens the full review list; setFeedbackInfo disables this
        // container when there is no feedback, so no tap reaches it then.
        thirdCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceReviewActivity();
            }
        });
        // The profile picture URL is the configured base link, a slash, the agent ID and ".jpg".
        // fit() scales it to the view's measured size, and the placeholder stays up until the
        // download succeeds.
        Picasso.with(this)
                .load(getString(R.string.get_agent_profile_pictures_base_link) +
                        "/" +
                        TimesaverzAgentApplication.getAgentID() +
                        ".jpg")
                .fit()
                .placeholder(R.drawable.profile_picture_placeholder_200)
                .into(profileImage);


        // Preview area shown when there is media; a tap opens the gallery, and
        // openMediaGalleryActivity does nothing until a fetch has filled mediaArrayList.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaGalleryActivity();
            }
        });


        // Empty-state area shown when the media count is zero; a tap opens the inherited add-media
        // dialog.
        noImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMediaDialog();
            }
        });


        // First load of the summary. While it runs the content scroll view stays hidden behind the
        // loader.
        fetchPortfolioSummary();

        // Retry runs the same fetch again, so it can end in any of the loader, content or
        // info-card states.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPortfolioSummary();
            }
        });
    }

    private void openMediaGalleryActivity() {
        // Does nothing unless the last fetch returned media. Items are added to a copy of
        // mediaArrayList, so each opening starts from the fetched media alone.
        if (mediaArrayList != null && !mediaArrayList.isEmpty()) {
            // Without a connection the gallery is not opened and only a toast appears, so the user
            // stays on this screen.
            if (webHelper.isConnected()) {
                Intent intent = new Intent(this, MediaGalleryActivity.class);
                ArrayList<Media> galleryMediaList = new ArrayList<>(mediaArrayList);
                // Every VideoData the DAO returns is wrapped as a Media and appended after the
                // fetched items, so the gallery receives the server media first and the local
                // videos after them.
                ModelDAO videoDataModelDao = new ModelDAO(TimesaverzAgentApplication.getDatabase());
                try {
                    List<VideoData> videoDataArrayList = (List<VideoData>) videoDataModelDao.getAllModelList(VideoData.class);
                    Media videoMedia;
                    for (VideoData videoData : videoDataArrayList) {
                        videoMedia = new Media(videoData);
                        galleryMediaList.add(videoMedia);
                    }
                } catch (SQLException e) {
                    // On a database error the videos are skipped and the gallery still opens with
                    // the fetched media and the final entry below.
                    Log.e(TAG, e.getMessage(), e);
                }
                // An entry with empty URL and type is always appended last, after both the server
                // media and the videos.
                Media dummyMedia = new Media();
                dummyMedia.setMediaURL("");
                dummyMedia.setMediaType("");
                galleryMediaList.add(dummyMedia);
                intent.putParcelableArrayListExtra("MediaData", galleryMediaList);
                // Started for a result: a RESULT_OK return under UPLOAD_SUCCESSFUL makes
                // onActivityResult reload the summary.
                startActivityForResult(intent, UPLOAD_SUCCESSFUL);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Media list from the last successful fetch; null until then, which keeps the gallery from
     * opening.
     */
    ArrayList<Media> mediaArrayList;

    /**
     * Feedback list from the last successful fetch; null until then. It is passed whole to the
     * review screen.
     */
    ArrayList<FeedbackData> feedbackDataList;

    /**
     * Opens the full review list only when the last fetch returned at least one feedback entry and
     * a connection is available; otherwise it shows a toast or does nothing.
     */
    private void openServiceReviewActivity() {
        if (feedbackDataList != null && !feedbackDataList.isEmpty()) {

            if (webHelper.isConnected()) {
                Intent intent = new Intent(this, ServiceReviewActivity.class);
                intent.putParcelableArrayListExtra("feedbackData", feedbackDataList);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Loads the summary and drives the screen state. With no connection it shows the no-internet
     * card. Otherwise it shows the loader, and the callback ends in content (success with status
     * true), the server's error message (status false) or the generic could-not-load card (null
     * body or failure). Each failure state keeps the retry button visible.
     */
    private void fetchPortfolioSummary() {
        if (webHelper.isConnected()) {
            showLoaderView();
            TimesaverzAgentApplication
                    .getV5ApiEndpointInterface()
                    .getPortfolioSummary(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID())
                    .enqueue(new Callback<AgentPortfolioResponse>() {
                        @Override
                        public void onResponse(Call<AgentPortfolioResponse> call, Response<AgentPortfolioResponse> response) {
                            // Retrofit gives a null body for unsuccessful HTTP responses, so
                            // non-2xx replies land in errorLoadingView.
                            if (response.body() != null) {
                                AgentPortfolioResponse agentPortfolioResponse = response.body();
                                // A body can arrive with status false; its error message is then
                                // shown in the info card instead of the content.
                                if (agentPortfolioResponse.isStatus()) {
                                    setProfileInfo(agentPortfolioResponse.getData().getAgentData());
                                    // The list is stored before setMediaInfo runs, so the gallery
                                    // opens with the same items the preview shows.
                                    mediaArrayList = agentPortfolioResponse.getData().getMediaData().getMedia();
                                    setMediaInfo(agentPortfolioResponse.getData().getMediaData());
                                    // Stored so openServiceReviewActivity can pass the same list
                                    // on; setFeedbackInfo shows only its first entry.
                                    feedbackDataList = agentPortfolioResponse.getData().getFeedbackData();
                                    setFeedbackInfo(feedbackDataList);
                                    // The content is revealed only after all three sections are
                                    // filled, so a partly bound screen is never visible.
                                    hideLoaderView();
                                } else {
                                    noJobDataAvailableView(agentPortfolioResponse.getError().getMessage());
                                }
                            } else {
                                errorLoadingView();
                            }
                        }

                        @Override
                        public void onFailure(Call<AgentPortfolioResponse> call, Throwable t) {
                            // The message is logged only when present; the same error card is
                            // shown either way.
                            if (t != null && t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                            errorLoadingView();
                        }
                    });
        } else {
            // No request is made offline; the card's retry button calls this method again.
            noInternetLayoutView();
        }
    }

    /**
     * With at least one entry it shows the first entry's comment and "- " plus the name, with
     * quote marks, and enables the card tap. With a null or empty list it hides the quotes and
     * name, shows the no-feedback text and disables the tap.
     */
    private void setFeedbackInfo(List<FeedbackData> feedbackDataList) {
        if (feedbackDataList != null && !feedbackDataList.isEmpty()) {
            endingDoubleQuotes.setVisibility(View.VISIBLE);
            startingDoubleQuotes.setVisibility(View.VISIBLE);
            customerName.setVisibility(View.VISIBLE);
            customerReview.setText(feedbackDataList.get(0).getAdditionalComments());
            customerName.setText("- " + feedbackDataList.get(0).getUserFullName());
            thirdCardContainer.setEnabled(true);
        } else {
            endingDoubleQuotes.setVisibility(View.INVISIBLE);
            startingDoubleQuotes.setVisibility(View.INVISIBLE);
            customerName.setVisibility(View.INVISIBLE);
            customerReview.setText(getString(R.string.no_feedback_available));
            thirdCardContainer.setEnabled(false);
        }
    }

    private void setMediaInfo(MediaData mediaData) {
        // The layout follows the server's count, not the list size: count 0 shows the empty state;
        // counts 1 to 3 fill that many slots; any other count fills three slots and labels the
        // fourth. The list must hold at least as many entries as slots filled, or get() throws.
        int numberOfMediaItems = mediaData.getCount();
        // Holds one slot's URL at a time and is cleared before each later slot, so a slot whose
        // type matches neither "image" nor "video" never reuses the previous slot's URL.
        String mediaUrl = "";
        // Each slot's play overlay is shown again below only if that slot holds a video.
        firstPlayOverlay.setVisibility(View.GONE);
        secondPlayOverlay.setVisibility(View.GONE);
        thirdPlayOverlay.setVisibility(View.GONE);
        // Zero media swaps the whole preview for the empty-state container, whose tap opens the
        // add-media dialog instead of the gallery.
        if (numberOfMediaItems == 0) {
            imageContainer.setVisibility(View.GONE);
            noImageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            noImageContainer.setVisibility(View.GONE);
            // One item: only the first slot holds media, and the second slot's text view is shown
            // in place of its image.
            if (numberOfMediaItems == 1) {
                firstImage.setVisibility(View.VISIBLE);

                secondImage.setVisibility(View.GONE);
                // Only in this case is the text after the first item visible; the later text views
                // are hidden so exactly one follows the filled slots.
                secondImageText.setVisibility(View.VISIBLE);

                thirdImage.setVisibility(View.GONE);
                thirdImageText.setVisibility(View.GONE);
                fourthImageText.setVisibility(View.GONE);

                Media media = mediaData.getMedia().get(0);
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        // A video slot uses its thumbnail and its play overlay; an image slot uses
                        // the media URL itself.
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(firstImage);

            } else if (numberOfMediaItems == 2) {
                // Two items: the first two slots hold media and the third slot's text view stands
                // in for its image.
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                secondImageText.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);
                thirdImageText.setVisibility(View.VISIBLE);
                fourthImageText.setVisibility(View.GONE);

                Media media = mediaData.getMedia().get(0);
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(firstImage);

                media = mediaData.getMedia().get(1);
                mediaUrl = "";
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(secondImage);

            } else if (numberOfMediaItems == 3) {
                // Three items: all three slots hold media and the fourth text shows the add-more
                // string.
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                secondImageText.setVisibility(View.GONE);
                thirdImage.setVisibility(View.VISIBLE);
                thirdImageText.setVisibility(View.GONE);
                // The text is set here because the overflow branch writes a "+n" count into the
                // same view, and a later fetch of exactly three items has to replace it.
                fourthImageText.setText(getString(R.string.add_more));
                fourthImageText.setVisibility(View.VISIBLE);

                Media media = mediaData.getMedia().get(0);
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(firstImage);

                media = mediaData.getMedia().get(1);
                mediaUrl = "";
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(secondImage);

                media = mediaData.getMedia().get(2);
                mediaUrl = "";
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        thirdPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(thirdImage);


            } else {
                // Four or more items: three previews, and the fourth text reports how many are not
                // shown.
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                secondImageText.setVisibility(View.GONE);
                thirdImage.setVisibility(View.VISIBLE);
                thirdImageText.setVisibility(View.GONE);

                Media media = mediaData.getMedia().get(0);
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(firstImage);

                media = mediaData.getMedia().get(1);
                mediaUrl = "";
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(secondImage);

                media = mediaData.getMedia().get(2);
                mediaUrl = "";
                if (media.getMediaType() != null) {
                    if (media.getMediaType().equals("image")) {
                        mediaUrl = media.getMediaURL();
                    } else if (media.getMediaType().equals("video")) {
                        mediaUrl = media.getThumbnailURL();
                        thirdPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this)
                        .load(mediaUrl)
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(thirdImage);

                // Hidden items are the count minus the three shown; for example a count of 7 gives
                // "+4", and a count of 4 gives "+1".
                fourthImageText.setText("+" + String.valueOf(numberOfMediaItems - 3));
                fourthImageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the name, bio and stats. The labels use the singular form when the count is 0 or 1,
     * and the plural string only when it is above 1; for example 1 order gives "Total Job" and 5
     * gives the plural label.
     */
    private void setProfileInfo(AgentData agentData) {
        // Kept in a field as well as shown, so the last total survives after the view is filled.
        jobsDone = agentData.getTotalOrders();

        agentName.setText(agentData.getAgentName());
        agentExperienceDescription.setText(getString(R.string.starting_double_quotes) + agentData.getAgentBio() + getString(R.string.starting_double_quotes));
        if (agentData.getTotalOrders() > 1) {
            totalJobsLabel.setText(getString(R.string.total_jobs));
            totalJobs.setText(String.valueOf(agentData.getTotalOrders()));
        } else {
            totalJobsLabel.setText("Total Job");
            totalJobs.setText(String.valueOf(agentData.getTotalOrders()));
        }

        // The average rating is shown as String.valueOf returns it, with no rounding or formatting
        // here.
        avgRating.setText(String.valueOf(agentData.getAverageRating()));

        // Same singular/plural rule as the job total, applied to the count of full ratings.
        if (agentData.getTotalFullRatings() > 1) {
            fiveStarJobsLabel.setText(getString(R.string.five_star_jobs));
            fiveStarJobs.setText(String.valueOf(agentData.getTotalFullRatings()));
        } else {
            fiveStarJobsLabel.setText("5 Star Job");
            fiveStarJobs.setText(String.valueOf(agentData.getTotalFullRatings()));
        }
    }

    /*
     *       Loading View
     */
    public void showInfoLayout(String text, boolean retry) {
        // Replaces the content and the loader with the info card showing the given text. The retry
        // flag decides whether the retry button is visible; the three views below all pass true.
        title.setText(text);

        if (retry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        // The loader and content are hidden together so only the card is on screen, whatever state
        // came before.
        loader.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state: only the progress bar shows, so a refetch hides data already on screen until
     * the response arrives.
     */
    public void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.GONE);
    }

    /**
     * Content state, used only after a successful fetch has filled all sections.
     */
    public void hideLoaderView() {
        loader.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.VISIBLE);
    }

    public void noJobDataAvailableView(Message message) {
        // When the server's message, resolved through getErrorMessage, is empty (compared ignoring
        // case), the generic could-not-load text is shown instead.
        if (!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        } else {
            showInfoLayout(getString(R.string.could_not_load_your_profile), true);
        }

    }

    /**
     * Shown when fetchPortfolioSummary finds no connection; retry tries the fetch again.
     */
    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Shared by a null response body and a network failure, so both look the same to the user.
     */
    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_load_your_profile), true);
    }

    private void captureImage() {
        try {
            // The agent ID is passed to the image manager along with the capture request.
            imageManager.captureImage(TimesaverzAgentApplication.getAgentID());
        } catch (Exception e) {
            // Any exception from the capture is reported as the camera-permission alert, and only
            // when webHelper exists.
            if (webHelper != null) {
                webHelper.errorDialog(getString(R.string.alert), getString(R.string.camera_permission_needed), true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks run in order and the first match wins. The image-load failure pair shows a toast;
        // camera or picker results with RESULT_OK may be uploaded; any other request code, the
        // gallery included, refetches on RESULT_OK.
        if (requestCode == START_SUPPORT_IMAGE_ACTIVITY && resultCode == IMAGE_LOADING_FAILED) {
            showImageLoadingFailedToast();
        } else if (((requestCode == TimesaverzAgentIntegerConstants.REQUEST_CODE_TAKE_PHOTO_VIDEO) || (requestCode == MediaManager.SELECT_MEDIA_REQUEST)) &&
                (resultCode == RESULT_OK)) {
            // A null data intent or a failed image conversion throws here and ends in the
            // could-not-load-media dialog rather than a crash.
            try {
                // The type comes from the "mediaType" extra when present; otherwise the content
                // resolver is asked for the type of the returned URI.
                String mediaType = data.getStringExtra("mediaType");
                if (mediaType == null) {
                    mediaType = getContentResolver().getType(data.getData());
                }
                if (mediaType != null) {
                    // Only types containing "image", such as "image/jpeg", are uploaded; video and
                    // unknown types pass through this branch with no action.
                    if (mediaType.contains("image")) {
                        // The image manager turns the raw result into a URI, and that URI's path
                        // is what uploadImage reads as a file.
                        Uri imgMedia = imageManager.onActivityResult(requestCode, resultCode, data, TimesaverzAgentApplication.getAgentID(), true);
                        uploadImage(imgMedia);
                    }
                }
            } catch (Exception e) {
                // Handle any errors related to loading media
                if (webHelper != null) {
                    Log.e("Capture Media Exception", " " + e.getMessage(), e);
                    webHelper.errorDialog(getString(R.string.alert), getString(R.string.could_not_load_media), true);
                }
            }
        } else if (requestCode == UPLOAD_SUCCESSFUL) {
            // A RESULT_OK from the gallery means the summary is reloaded to reflect changes made
            // there.
            if (resultCode == RESULT_OK) {
                fetchPortfolioSummary();
            }
        } else {
            // Every other request with RESULT_OK also triggers a refetch; other result codes are
            // ignored.
            if (resultCode == RESULT_OK) {
                fetchPortfolioSummary();
            }
        }
    }

    private void uploadImage(Uri imgMedia) {
        // Offline, the image is not sent and the user only sees a toast.
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.uploading_image));
            // The dialog cannot be dismissed by the user, and every callback path below dismisses
            // it, so input is blocked until the request ends.
            pd.setCancelable(false);
            pd.show();
            // The file is built from the URI's path, so the URI returned by the image manager has
            // to point to a local file.
            File file = new File(imgMedia.getPath());
            // The inherited helper builds the multipart parts from the file.
            Map<String, RequestBody> requestBodyMap = imageUploadRequestBodyMap(file);
            TimesaverzAgentApplication
                    .getV5ApiEndpointInterface()
                    .uploadPortfolioMedia(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), requestBodyMap)
                    .enqueue(new Callback<MediaUploadPostResponse>() {
                        @Override
                        public void onResponse(Call<MediaUploadPostResponse> call, retrofit2.Response<MediaUploadPostResponse> response) {
                            if (response.body() != null) {
                                if (response.body().isStatus()) {
                                    // After a successful upload the summary is fetched again,
                                    // which shows the loader and then the refreshed media preview.
                                    fetchPortfolioSummary();
                                    pd.dismiss();
                                } else {
                                    // With status false the dialog closes, and a toast appears
                                    // only when getErrorMessage yields a non-empty text; otherwise
                                    // the failure is silent.
                                    pd.dismiss();
                                    if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).
                                            equalsIgnoreCase("")) {
                                        Toast.makeText(
                                                MyPortfolioActivity.this,
                                                TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A null body, which covers non-2xx replies, is reported with the
                                // generic upload-failed toast.
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<MediaUploadPostResponse> call, Throwable t) {
                            // A transport failure closes the dialog and shows the same
                            // upload-failed toast as a null body.
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.upload_after_images_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onActivityResult for the image-load failure result; it uses the application
     * context, so the toast does not depend on this activity.
     */
    void showImageLoadingFailedToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.could_not_load_media), Toast.LENGTH_SHORT).show();
    }

}
