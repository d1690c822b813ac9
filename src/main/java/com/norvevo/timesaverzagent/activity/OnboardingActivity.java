/*
 * Shows a four-page introduction before login. A pager of image fragments is paired with a heading
 * and a description that fade out and back in with each page's text. currentScreen is written by
 * onPageSelected and read both by the call-to-action button, to advance or finish, and by the
 * fade-out listener, to pick the new text. Finishing stores "onboardingDone" in shared
 * preferences, opens LoginActivity and closes this screen. Back asks for confirmation before
 * closing.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.OnboardingImageFragment;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class OnboardingActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "Onboarding";
    private static final String CLEVERTAP_SCREEN_NAME = "Onboarding";

    /**
     * Index of the selected pager page, starting at 0 like the pager's first item. It only changes
     * in onPageSelected, so it stays 0 until the first page change.
     */
    int currentScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> prop = new HashMap<>();
        prop.put("Screen Name", SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", prop);

        final ViewPager onboardingPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView headingText = (TextView) findViewById(R.id.heading_text);
        final TextView descriptionText = (TextView) findViewById(R.id.description_text);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        final Button ctaButton = (Button) findViewById(R.id.btn_cta);

        final List<OnboardingImageFragment> onboardingFragments = new ArrayList<>();
        // Four fragments are made with one-based positions 1 to 4 in their arguments, while the
        // pager and currentScreen use zero-based 0 to 3.
        for (int i = 0; i < 4; i++) {
            OnboardingImageFragment onboardingImageFragment = new OnboardingImageFragment();
            Bundle args = new Bundle();
            args.putInt("onboardingScreenPosition", i + 1);
            onboardingImageFragment.setArguments(args);
            onboardingFragments.add(onboardingImageFragment);
        }
        // The fragments are created up front and kept in a list, so onPageSelected can call
        // animateMainImage on the same instance the pager shows. After recreation the pager shows
        // the fragments the FragmentManager restored, so instantiateItem puts those in the list.
        onboardingPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return onboardingFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation, super returns the fragment the FragmentManager already holds
                // for this position, not the one built above. Storing it back keeps later
                // animateMainImage calls aimed at the visible instance.
                OnboardingImageFragment fragment = (OnboardingImageFragment) super.instantiateItem(container, position);
                onboardingFragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // The count follows the list size, which is 4, so the last index is 3.
                return onboardingFragments.size();
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on index 2, 2 < 3, so the pager scrolls to index 3; on index 3 the else
                // branch finishes onboarding.
                if (currentScreen < onboardingFragments.size() - 1) {
                    onboardingPager.setCurrentItem(currentScreen + 1, true);
                } else {
                    // apply writes the flag asynchronously, which is enough since the next step
                    // only starts another activity.
                    TimesaverzAgentSharedPrefs.getEditor().putBoolean("onboardingDone", true).apply();
                    startActivity(new Intent(OnboardingActivity.this, LoginActivity.class));
                    // Finishing removes onboarding from the back stack, so pressing back in the
                    // login screen does not return here.
                    OnboardingActivity.this.finish();
                }
            }
        });

        // The heading and description each get their own fade-out instance, and only fadeOutAnim
        // has the listener. The text swap therefore runs once per page change, and both views
        // share fadeInAnim so they reappear together.
        final Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        final Animation fadeOutAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page is read when the fade-out ends, not when it starts, so after quick
                // swipes the text shown matches the page selected last.
                switch (currentScreen) {
                    case 0:
                        headingText.setText(getResources().getString(R.string.onboarding_heading_1));
                        descriptionText.setText(getResources().getString(R.string.onboarding_desc_1));
                        headingText.startAnimation(fadeInAnim);
                        descriptionText.startAnimation(fadeInAnim);
                        break;
                    case 1:
                        headingText.setText(getResources().getString(R.string.onboarding_heading_2));
                        descriptionText.setText(getResources().getString(R.string.onboarding_desc_2));
                        headingText.startAnimation(fadeInAnim);
                        descriptionText.startAnimation(fadeInAnim);
                        break;
                    case 2:
                        headingText.setText(getResources().getString(R.string.onboarding_heading_3));
                        descriptionText.setText(getResources().getString(R.string.onboarding_desc_3));
                        headingText.startAnimation(fadeInAnim);
                        descriptionText.startAnimation(fadeInAnim);
                        break;
                    case 3:
                        headingText.setText(getResources().getString(R.string.onboarding_heading_4));
                        descriptionText.setText(getResources().getString(R.string.onboarding_desc_4));
                        headingText.startAnimation(fadeInAnim);
                        descriptionText.startAnimation(fadeInAnim);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The indicator is bound before this page listener is added, and both follow the same
        // pager.
        indicator.setViewPager(onboardingPager);
        onboardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentScreen = position;

                // Indexes 0 to 2 show the next label; only the last page, index 3, shows the
                // get-started label that matches the finishing branch of the button.
                switch (position) {
                    case 0:
                        ctaButton.setText(getResources().getString(R.string.next));
                        break;
                    case 1:
                        ctaButton.setText(getResources().getString(R.string.next));
                        break;
                    case 2:
                        ctaButton.setText(getResources().getString(R.string.next));
                        break;
                    case 3:
                        ctaButton.setText(getResources().getString(R.string.get_started));
                        break;
                }

                // Starting the fade-outs triggers the text swap in fadeOutAnim's end listener; the
                // new text is set there, not here.
                headingText.startAnimation(fadeOutAnim);
                descriptionText.startAnimation(fadeOutAnim2);
                // This relies on instantiateItem having put the shown fragment into the list at
                // this position.
                onboardingFragments.get(position).animateMainImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.sure_exit));
        // Being cancelable lets the user dismiss the dialog with back or an outside tap and stay
        // on onboarding.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Yes closes onboarding without setting onboardingDone and without opening login.
                OnboardingActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
