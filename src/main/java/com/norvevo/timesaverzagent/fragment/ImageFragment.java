/*
 * Shows one drawable whose resource id comes from the "imageResourceID" argument, and can later
 * fade that image in when asked. onCreateView must run first, because animateMainImage does
 * nothing while imageView is still null.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norvevo.timesaverzagent.R;

public class ImageFragment extends Fragment {

    ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_image,container,false);
        // With no arguments the id stays 0, so setImageResource(0) leaves the view without an
        // image.
        int resourceImageId=0;
        if(getArguments()!=null){
           resourceImageId=getArguments().getInt("imageResourceID");
        }
        imageView=(ImageView)view.findViewById(R.id.image);
        imageView.setImageResource(resourceImageId);
        return view;
    }
    public void animateMainImage(){
        if (imageView!=null){
            Animation animation=AnimationUtils.loadAnimation(getContext(),R.anim.slow_image_fade_in);
            // The view is made visible before the animation starts, so the fade-in also reveals an
            // image that was hidden.
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(animation);
        }
    }

}
