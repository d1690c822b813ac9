/*
 * Plays the video at the "mediaURL" extra in a VideoView with standard media controls, starting
 * immediately. A loader is shown while the player buffers and hidden when buffering ends,
 * rendering starts or an error occurs. The playback position is saved with the instance state and
 * restored by seeking, so playback resumes where it was after recreation.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.norvevo.timesaverzagent.R;

public class VideoViewActivity extends AppCompatActivity {
	private VideoView videoView;
	private MediaController mediaController;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);

		videoView = (VideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.loader);

		Intent intent = getIntent();
		String url = intent.getStringExtra("mediaURL");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Set the media controller buttons
		if (mediaController == null) {
			mediaController = new MediaController(this);

			// Set the videoView that acts as the anchor for the MediaController.
			mediaController.setAnchorView(videoView);

			// Set MediaController for VideoView
			videoView.setMediaController(mediaController);
		}
		videoView.setVideoPath(url);
		videoView.requestFocus();
		videoView.start();

		// The info listener can only be attached to the MediaPlayer, which exists once the video
		// is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						switch (what) {
							case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
								progressBar.setVisibility(View.VISIBLE);
								return true;
							}
							case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
								progressBar.setVisibility(View.GONE);
								return true;
							}
							case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
								progressBar.setVisibility(View.GONE);
								return true;
							}
						}
						// Other info codes are left unhandled.
						return false;
					}
				});
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressBar.setVisibility(View.GONE);
				// Returning false leaves the error to VideoView's own default handling after the
				// loader is hidden.
				return false;
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the position in milliseconds and pauses, so playback does not keep running while
		// the activity is being stopped or recreated.
		savedInstanceState.putInt("CurrentPosition", videoView.getCurrentPosition());
		videoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the saved playback position.
		int position = savedInstanceState.getInt("CurrentPosition");
		// Playback was already started again in onCreate, so this seek makes it continue from the
		// saved position.
		videoView.seekTo(position);
	}
}
