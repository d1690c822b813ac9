/*
 * One onboarding page: the "onboardingScreenPosition" argument picks a background and foreground
 * image, and animateMainImage fades the foreground in when its owner calls it. Positions 1 to 4
 * each have their own image pair, while missing arguments or any other value fall back to the
 * first pair.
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

public class OnboardingImageFragment extends Fragment {

    /**
     * Kept as a field so that animateMainImage can reach the foreground image after onCreateView.
     * It is null until the view has been created.
     */
    ImageView fgImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_inner, container, false);
        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("onboardingScreenPosition");
        }
        ImageView bgImage = (ImageView) rootView.findViewById(R.id.bg_image);
        fgImage = (ImageView) rootView.findViewById(R.id.fg_image);
        switch (position) {
            case 1:
                bgImage.setImageResource(R.drawable.onboarding_bg_1);
                fgImage.setImageResource(R.drawable.onboarding_fg_1);
                break;
            case 2:
                bgImage.setImageResource(R.drawable.onboarding_bg_2);
                fgImage.setImageResource(R.drawable.onboarding_fg_2);
                break;
            case 3:
                bgImage.setImageResource(R.drawable.onboarding_bg_3);
                fgImage.setImageResource(R.drawable.onboarding_fg_3);
                break;
            case 4:
                bgImage.setImageResource(R.drawable.onboarding_bg_4);
                fgImage.setImageResource(R.drawable.onboarding_fg_4);
                break;
            default:
                bgImage.setImageResource(R.drawable.onboarding_bg_1);
                fgImage.setImageResource(R.drawable.onboarding_fg_1);
                break;
        }
        return rootView;
    }

    public void animateMainImage() {
        // Calling before the view exists does nothing, so an early call from the owner is simply
        // lost rather than failing.
        if (fgImage != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slow_image_fade_in);
            // The image is made visible before the fade starts, so it ends up shown even if the
            // layout starts it hidden. Calling the method again restarts the fade from the start.
            fgImage.setVisibility(View.VISIBLE);
            fgImage.startAnimation(fadeInAnimation);
        }
    }

}
