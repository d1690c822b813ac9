/*
 * Displays a swipeable list of images and videos, passed in the intent as "MediaData", opening at
 * a given item with an "n of total" toolbar title. Each Media item becomes an image or a video
 * fragment according to its type. All fragments are created up front and served by a
 * FragmentPagerAdapter. The incoming position counts from 1 while pager indexes count from 0, so
 * both the starting page and the title updates convert between the two.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.ImageViewFragment;
import com.norvevo.timesaverzagent.fragment.VideoViewFragment;
import com.norvevo.timesaverzagent.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaViewActivity extends AppCompatActivity {
    ViewPager viewPager;
    /**
     * Item to open, counting from 1, read from "videoPosition"; 0 means none was given.
     */
    int position;
    int totalMedia;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put("Screen Name", "Agent Media Preview");
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventPropertiesMap);
        setContentView(R.layout.activity_media_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        position = getIntent().getIntExtra("videoPosition", 0);
        totalMedia = getIntent().getIntExtra("totalVideos", 0);
        final List<Fragment> mediaFragments = new ArrayList<>();
        ArrayList<Media> mediaList = getIntent().getParcelableArrayListExtra("MediaData");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A title is shown only when both values were passed; position 2 with 5 items reads "Media
        // 2 of 5".
        if (position != 0 && totalMedia != 0) {
            toolbar.setTitle("Media " + position + " of " + totalMedia);
        } else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Items whose type is not "image" in any case are treated as video, and only these also
        // receive a thumbnail URL.
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).getMediaType().equalsIgnoreCase("image")) {
                ImageViewFragment imageViewFragment = new ImageViewFragment();
                Bundle imageViewFragmentBundle = new Bundle();
                imageViewFragmentBundle.putString("mediaURL", mediaList.get(i).getMediaURL());
                imageViewFragment.setArguments(imageViewFragmentBundle);
                mediaFragments.add(imageViewFragment);
            } else {
                VideoViewFragment videoViewFragment = new VideoViewFragment();
                Bundle videoViewFragmentBundle = new Bundle();
                videoViewFragmentBundle.putString("mediaURL", mediaList.get(i).getMediaURL());
                videoViewFragmentBundle.putString("thumbnailURL", mediaList.get(i).getThumbnailURL());
                videoViewFragment.setArguments(videoViewFragmentBundle);
                mediaFragments.add(videoViewFragment);
            }
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mediaFragments.get(position);
            }

            @Override
            public int getCount() {
                return mediaFragments.size();
            }
        });
        // Converts to the pager's index counting from 0: position 3 opens page 2.
        viewPager.setCurrentItem(position - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts back to counting from 1 for the title: page index 0 shows "Media 1 of"
                // totalMedia. This runs on every page change, even when the opening title was left
                // blank.
                toolbar.setTitle("Media " + (position + 1) + " of " + totalMedia);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
