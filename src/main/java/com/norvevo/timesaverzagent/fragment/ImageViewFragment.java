/*
 * Loads a remote image from the "mediaURL" argument with Picasso while a progress bar stands in
 * for it. onCreate reads the URL before onCreateView uses it. A null or empty URL, or a failed
 * load, shows a short toast instead of the image.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;

public class ImageViewFragment extends Fragment {

    ImageView imageView;
    ProgressBar loader;
    String mediaURL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This read has no null check on the arguments, so the fragment must be created with an
        // arguments bundle; a missing "mediaURL" key only yields null, which onCreateView handles.
        mediaURL=getArguments().getString("mediaURL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_image_view,container,false);
        imageView=(ImageView)view.findViewById(R.id.image_view);
        loader=(ProgressBar)view.findViewById(R.id.loader);
        // An empty or missing URL skips Picasso entirely and goes straight to the failure toast.
        if(mediaURL!=null&&!mediaURL.isEmpty()) {
            Picasso.with(getContext()).load(mediaURL).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The loader is hidden and the image shown only on success; on error the
                    // loader keeps its current visibility and only the toast appears.
                    loader.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    failedToLoadImage();
                }
            });
        }else{
            failedToLoadImage();
        }
        return view;
    }
    private void failedToLoadImage(){
        Toast.makeText(getContext(),"Could not load image!",Toast.LENGTH_SHORT).show();
    }
}
