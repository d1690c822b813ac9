/*
 * Hosts three tabs (today, scheduled and completed), each a JobListFragment marked as a B2B job
 * list. onCreate makes three empty job lists. onCreateView passes each list, together with its job
 * type, in the arguments of a new tab fragment, and setViewPager then wires the tabs to a pager
 * over the child fragment manager. refreshJobList asks each tab to reload its own jobs.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.JobData;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class B2BJobsFragment extends Fragment {

    private static final String SCREEN_NAME = "B2B Jobs";
    TabLayout jobsTabs;
    ViewPager jobsViewPager;
    ArrayList<JobData> todayJobs, scheduledJobs, completedJobs;
    CardView noInternetContainer;
    Button retryButton;
    JobListFragment todayFragment, scheduledFragment, completedFragment;
    RelativeLayout afterLoadingContainer;
    EditText  searchText;

    public B2BJobsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        // These lists start empty; the tab fragments' own get…Jobs methods, which refreshJobList
        // calls, do the loading.
        todayJobs = new ArrayList<>();
        scheduledJobs = new ArrayList<>();
        completedJobs = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_b2b_jobs, container, false);

        jobsTabs = view.findViewById(R.id.tabs);
        jobsViewPager = view.findViewById(R.id.view_pager);
        noInternetContainer = view.findViewById(R.id.no_internet_card_layout);
        afterLoadingContainer = view.findViewById(R.id.after_loading_layout);
        retryButton = view.findViewById(R.id.retry_button);
        searchText = view.findViewById(R.id.search_text);

        Bundle todayBundle = new Bundle();
        // Each bundle uses the same three keys, and only the list and the jobType constant differ
        // between the tabs.
        todayBundle.putParcelableArrayList("jobData", todayJobs);
        todayBundle.putInt("jobType", JobListFragment.TODAY_JOBS);
        todayBundle.putBoolean("b2bJob", true);
        // New child fragments are made on every onCreateView; the pager's instantiateItem swaps in
        // any the child manager restored. refreshJobList uses the fields and throws
        // NullPointerException if it is called before the first view exists.
        todayFragment = new JobListFragment();
        todayFragment.setArguments(todayBundle);


        Bundle scheduledBundle = new Bundle();
        scheduledBundle.putParcelableArrayList("jobData", scheduledJobs);
        scheduledBundle.putInt("jobType", JobListFragment.SCHEDULED_JOBS);
        scheduledBundle.putBoolean("b2bJob", true);
        scheduledFragment = new JobListFragment();
        scheduledFragment.setArguments(scheduledBundle);


        Bundle completedBundle = new Bundle();
        completedBundle.putParcelableArrayList("jobData", completedJobs);
        completedBundle.putInt("jobType", JobListFragment.COMPLETED_JOBS);
        completedBundle.putBoolean("b2bJob", true);
        completedFragment = new JobListFragment();
        completedFragment.setArguments(completedBundle);

        setViewPager();
        return view;
    }


    private void setViewPager() {

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return todayFragment;
                    case 1:
                        return scheduledFragment;
                    case 2:
                        return completedFragment;
                    default:
                        return todayFragment;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same position order as getItem and label the tabs through
                // setupWithViewPager.
                switch (position) {
                    case 0:
                        return getString(R.string.today);
                    case 1:
                        return getString(R.string.scheduled);
                    case 2:
                        return getString(R.string.completed_tab_header_text);
                    default:
                        return "";
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            // A rebuilt view gets the tab fragments the child manager restored; the fields are
            // pointed at those, not at the unattached new ones.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The cast holds because every page from getItem is a JobListFragment, and any
                // position other than 0 or 1 is taken as the completed tab.
                JobListFragment fragment = (JobListFragment) super.instantiateItem(container, position);
                if (position == 0) todayFragment = fragment;
                else if (position == 1) scheduledFragment = fragment;
                else completedFragment = fragment;
                return fragment;
            }
        };

        jobsViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps up to two pages on either side of the current one alive, so with
        // three tabs all three fragments stay created whichever tab is shown.
        jobsViewPager.setOffscreenPageLimit(2);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle.
        jobsTabs.setupWithViewPager(jobsViewPager);
    }

    public void refreshJobList() {
        // Calls go to whichever fragments the fields now point at, and instantiateItem keeps these
        // in step with the pager.
        todayFragment.getTodayJobs();
        scheduledFragment.getScheduledJobs();
        completedFragment.getCompletedJobs();
    }
}
