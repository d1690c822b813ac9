/*
 * Shows a video thumbnail with a play overlay, and tapping the overlay opens VideoViewActivity
 * with the media URL. onCreate reads both URLs from the fragment arguments before onCreateView
 * uses them.
 */
package com.norvevo.timesaverzagent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.VideoViewActivity;

public class VideoViewFragment extends Fragment {

    ImageView videoThumbnail, videoOverlayIcon;
    String mediaURL, thumbnailURL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be given arguments, because getArguments returns null otherwise and
        // this line throws NullPointerException. A missing key only yields a null URL.
        mediaURL = getArguments().getString("mediaURL");
        thumbnailURL = getArguments().getString("thumbnailURL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_video_view, container,false);
        videoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        videoOverlayIcon = (ImageView) view.findViewById(R.id.play_video);

        // A null or empty thumbnail URL skips Picasso and leaves the ImageView as the layout
        // defines it.
        if(thumbnailURL != null && !thumbnailURL.isEmpty()) {
            Picasso.with(getContext()).load(thumbnailURL).into(videoThumbnail);
        }

        videoOverlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                // The media URL is passed on unchanged, even when null, under the same key it was
                // read from.
                intent.putExtra("mediaURL", mediaURL);
                startActivity(intent);
            }
        });

        return view;
    }
}
