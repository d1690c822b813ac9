/*
 * Shows a captured image or video so the user can accept or reject it, and returns the choice to
 * the caller as the activity result. The intent's "mediaURI" is loaded with Picasso when
 * "mediaType" is "image" in any case, and shown as a video thumbnail otherwise. Each type has its
 * own container and its own accept and reject buttons. Accept sets RESULT_OK before finishing.
 * Reject finishes without setting a result, which the caller receives as RESULT_CANCELED.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;

public class MediaPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);

        final RelativeLayout videoPreviewContainer = (RelativeLayout) findViewById(R.id.video_preview_container);
        RelativeLayout imagePreviewContainer = (RelativeLayout) findViewById(R.id.image_preview_container);
        ImageView videoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        ImageView previewImageView = (ImageView) findViewById(R.id.image_view);
        ImageView playVideoBtn = (ImageView) findViewById(R.id.play_video);
        ImageView videoMediaSelectedBtn = (ImageView) findViewById(R.id.video_selected);
        ImageView videoMediaRejectedBtn = (ImageView) findViewById(R.id.video_rejected);
        ImageView imageMediaSelectedBtn = (ImageView) findViewById(R.id.image_selected);
        ImageView imageMediaRejectedBtn = (ImageView) findViewById(R.id.image_rejected);

        final Uri mediaURI = getIntent().getParcelableExtra("mediaURI");
        // Any value other than "image" is treated as video.
        if (getIntent().getStringExtra("mediaType").equalsIgnoreCase("image")) {
            // Drops any memory-cached bitmap for this URI, so a file rewritten at the same
            // location is loaded fresh rather than shown stale.
            Picasso.with(this).invalidate(mediaURI);
            imagePreviewContainer.setVisibility(View.VISIBLE);
            videoPreviewContainer.setVisibility(View.GONE);
            Picasso.with(this).load(mediaURI).fit().into(previewImageView);
        } else {
            imagePreviewContainer.setVisibility(View.GONE);
            videoPreviewContainer.setVisibility(View.VISIBLE);
            // The thumbnail is built from the URI's path, so this branch expects a URI whose path
            // names a local video file.
            videoThumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mediaURI.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
        }

        imageMediaSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        imageMediaRejectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Plays the video in a separate screen, passing the same file path as "mediaURL".
        playVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mediaViewActivityIntent = new Intent(MediaPreviewActivity.this, VideoViewActivity.class);
                mediaViewActivityIntent.putExtra("mediaURL", mediaURI.getPath());
                startActivity(mediaViewActivityIntent);
            }
        });

        videoMediaSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        videoMediaRejectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
