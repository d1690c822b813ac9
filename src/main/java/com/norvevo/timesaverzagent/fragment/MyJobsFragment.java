/*
 * Hosts three JobListFragment tabs (today, scheduled and completed) in a ViewPager with a
 * TabLayout, and lets its owner reload them or switch between them. onCreateView builds each tab
 * fragment with its own argument bundle, then setViewPager attaches them through an adapter that
 * keeps the three fields pointed at the instances the pager actually shows. The refresh methods
 * call each tab's own loader, and goToFragment switches tabs.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.JobData;

import java.util.ArrayList;

public class MyJobsFragment extends Fragment {

	TabLayout jobsTabs;
	ViewPager jobsViewPager;
	ProgressBar myJobsLoader;
	CardView noInternetContainer;
	RelativeLayout afterLoadingContainer;
	Button retryButton;
	EditText searchText;
	JobListFragment todayFragment;
	JobListFragment scheduledFragment;
	JobListFragment completedFragment;
	/**
	 * Created once in onCreate and passed as initial tab arguments; in the code shown they are
	 * always empty.
	 */
	ArrayList<JobData> todayJobs;
	ArrayList<JobData> scheduledJobs;
	ArrayList<JobData> completedJobs;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		todayJobs = new ArrayList<>();
		scheduledJobs = new ArrayList<>();
		completedJobs = new ArrayList<>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_jobs, container, false);
		jobsTabs = (TabLayout) rootView.findViewById(R.id.tabs);
		jobsViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		noInternetContainer = (CardView) rootView.findViewById(R.id.no_internet_card_layout);
		afterLoadingContainer = (RelativeLayout) rootView.findViewById(R.id.after_loading_layout);
		retryButton = (Button) rootView.findViewById(R.id.retry_button);
		myJobsLoader = (ProgressBar) rootView.findViewById(R.id.jobs_loader);
		searchText = (EditText) rootView.findViewById(R.id.search_text);

        Bundle args = new Bundle();
        // The today list goes under "todayJobsResponse" and the other two under "jobData". Each
        // bundle also carries a jobType telling the tab which kind of jobs it holds.
        args.putParcelableArrayList("todayJobsResponse", todayJobs);
        args.putInt("jobType", JobListFragment.TODAY_JOBS);
        todayFragment = new JobListFragment();
        todayFragment.setArguments(args);
        // A fresh Bundle is needed because setArguments keeps the object it is given. Reusing one
        // would overwrite the today tab's arguments.
        args = new Bundle();
		args.putParcelableArrayList("jobData", scheduledJobs);
		args.putInt("jobType", JobListFragment.SCHEDULED_JOBS);
		scheduledFragment = new JobListFragment();
        scheduledFragment.setArguments(args);
        args  = new Bundle();
		args.putParcelableArrayList("jobData", completedJobs);
		args.putInt("jobType", JobListFragment.COMPLETED_JOBS);
		completedFragment = new JobListFragment();
		completedFragment.setArguments(args);
		setViewPager();
		return rootView;
	}

	private void setViewPager() {
		// The child fragment manager is used because the tabs are nested inside this fragment and
		// must follow its lifecycle.
		jobsViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return todayFragment;
					case 1:
						return scheduledFragment;
					case 2:
						return completedFragment;
					// Positions beyond 2 fall back to the today tab, though getCount never lets
					// the pager ask for them.
					default:
						return todayFragment;
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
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
				JobListFragment fragment = (JobListFragment) super.instantiateItem(container, position);
				if (position == 0) todayFragment = fragment;
				else if (position == 1) scheduledFragment = fragment;
				else completedFragment = fragment;
				return fragment;
			}
		});
		// A limit of 2 keeps all three pages alive at once, so refreshAllJobLists can reach tabs
		// that are not on screen.
		jobsViewPager.setOffscreenPageLimit(2);
		jobsTabs.setupWithViewPager(jobsViewPager);
	}

	public void refreshAllJobLists() {
		// Nothing is reloaded unless all three tab fields are set; there is no partial refresh.
		if (todayFragment != null && scheduledFragment != null && completedFragment != null) {
			todayFragment.getTodayJobs();
			scheduledFragment.getScheduledJobs();
			completedFragment.getCompletedJobs();
		}
	}

	public void refreshJobListForFragment(int tabIndex) {
		// A tab is reloaded only if it is attached. An index outside 0 to 2 does nothing.
		if (tabIndex == 0 && todayFragment != null && todayFragment.isAdded()) {
			todayFragment.getTodayJobs();
		} else if (tabIndex == 1 && scheduledFragment != null && scheduledFragment.isAdded()) {
			scheduledFragment.getScheduledJobs();
		} else if (tabIndex == 2 && completedFragment != null && completedFragment.isAdded()) {
			completedFragment.getCompletedJobs();
		}
	}

	public void goToFragment(int pageNumber) {
		// The second argument makes the pager animate to the chosen page.
		jobsViewPager.setCurrentItem(pageNumber, true);
	}
}
