/*
 * Full-screen viewer for one picture, given either as a URL loaded with Picasso or as a drawable
 * resource ID, as chosen by the imageType extra. A spinner shows until the picture is ready. If
 * the picture cannot be shown, the activity sets the IMAGE_LOADING_FAILED result from
 * MediaGalleryActivity and closes.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;

/**
 * Class for showing a single image to user.
 */

public class ImageViewActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "View Image Screen";
    /**
     * Position and gallery size from the intent, defaulting to 0 when absent; used only for the
     * toolbar title.
     */
    int position, totalImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Sending screen name to Google Analytics.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        // Getting position and total images from intent.
        position = getIntent().getIntExtra("imagePosition", 0);
        totalImages = getIntent().getIntExtra("totalImages", 0);
        String imageType = getIntent().getStringExtra("imageType");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        int imageResourceID = getIntent().getIntExtra("imageResourceID", 0);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A counter title such as Image 3 of 12 appears only when both extras are non-zero;
        // otherwise the title is blank.
        if (position != 0 && totalImages != 0) {
            toolbar.setTitle("Image " + position + " of " + totalImages);
        } else {
            toolbar.setTitle("");
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.image_view);
        final ProgressBar loader = (ProgressBar) findViewById(R.id.loader);
        // The image stays hidden and the spinner visible until one of the branches below has a
        // picture to show.
        imageView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        // The URL type needs a non-empty URL and the resource type a non-zero ID. Any other
        // combination, including an unknown type, ends with the failure result.
        if (imageType.equals("URL") && imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(this).load(imageUrl).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loader.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    // A Picasso load error ends the screen with the failure result rather than
                    // leaving the spinner running.
                    failedToLoadImage();
                }
            });
        } else if (imageType.equals("resourceID") && imageResourceID != 0) {
            loader.setVisibility(View.GONE);
            imageView.setImageResource(imageResourceID);
            imageView.setVisibility(View.VISIBLE);
        } else {
            failedToLoadImage();
        }
    }

    /**
     * Shared failure exit used both for unusable intent extras and for a Picasso error.
     */
    private void failedToLoadImage() {
        // In case failed to load image then, result failed is set and activity is finished.
        setResult(MediaGalleryActivity.IMAGE_LOADING_FAILED);
        finish();
    }
}
