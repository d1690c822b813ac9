/*
 * Shows one job as tabs in a swipe pager: details, remarks, customisation (only when the job is
 * not B2B) and actions. onCreate reads jobData, jobType and b2bJob from the intent, titles the
 * toolbar with the service name and builds the fragments with those values as arguments. Results
 * from other screens come in through onNewIntent flags, onActivityResult and the public end-job
 * methods. Each updates jobData and passes it to whichever fragments are added, and most also set
 * RESULT_OK. Tab headers use custom views that carry a count badge for remarks and customisation,
 * which updateBadgeCount can change later.
 */
package com.norvevo.timesaverzagent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntegerConstants;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.fragment.CustomisationFragment;
import com.norvevo.timesaverzagent.fragment.DetailsFragment;
import com.norvevo.timesaverzagent.fragment.JobActionsFragment;
import com.norvevo.timesaverzagent.fragment.RemarksFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.util.InterceptSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyJobsInnerActivity extends AppCompatActivity {

    private static final String TAG = MyJobsInnerActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "Job Details";
    /**
     * Read once from the launching intent; jobType defaults to 0 and b2bJob to false when the
     * extras are absent.
     */
    JobData jobData;
    int jobType;
    boolean b2bJob;

    Toolbar toolbar;
    TabLayout jobsTabs;
    InterceptSwipeViewPager jobsViewPager;
    /**
     * Tab titles in the same order as the pager pages; also used to look up a tab by name.
     */
    public List<String> fragmentNames;
    TextView tv_title, tv_count;
    /**
     * These point at the current fragment instances; instantiateItem re-points them when the
     * fragment manager supplies restored pages.
     */
    DetailsFragment detailsFragment;
    RemarksFragment remarksFragment;
    CustomisationFragment customisationFragment;
    JobActionsFragment jobActionsFragment;
    WebHelper webHelper;
    String b2cJobType;

    public InterceptSwipeViewPager getJobsViewPager() {
        return jobsViewPager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_jobs_inner);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        jobData = getIntent().getParcelableExtra("jobData");
        jobType = getIntent().getIntExtra("jobType", 0);
        b2bJob = getIntent().getBooleanExtra("b2bJob", false);
        jobsTabs = findViewById(R.id.tabs);
        jobsViewPager = findViewById(R.id.view_pager);
        toolbar = findViewById(R.id.toolbar);
        webHelper = new WebHelper(this);

        // initToolBar needs jobData for the title, and setViewPager needs the tabs and pager found
        // above, so both run last.
        initToolBar();
        setViewPager();
    }

    private void initToolBar() {
        if (toolbar != null) {
            // Requires a non-null jobData from the intent.
            toolbar.setTitle(jobData.getServiceName());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setViewPager() {

        // Page order is fixed: details at 0, remarks at 1, the optional customisation page, then
        // actions last. fragmentNames grows in step with fragments, so index i names page i in
        // both lists.
        final List<Fragment> fragments = new ArrayList<>();
        fragmentNames = new ArrayList<>();

        Bundle bundleDetails = new Bundle();
        bundleDetails.putParcelable("jobData", jobData);
        bundleDetails.putInt("jobType", jobType);
        bundleDetails.putBoolean("b2bJob", b2bJob);
        detailsFragment = new DetailsFragment();
        detailsFragment.setArguments(bundleDetails);
        fragments.add(detailsFragment);
        fragmentNames.add(getString(R.string.details));

        Bundle bundleRemarks = new Bundle();
        bundleRemarks.putParcelable("jobData", jobData);
        bundleRemarks.putInt("jobType", jobType);
        bundleRemarks.putBoolean("b2bJob", b2bJob);
        remarksFragment = new RemarksFragment();
        remarksFragment.setArguments(bundleRemarks);
        fragments.add(remarksFragment);
        fragmentNames.add(getString(R.string.remarks));

        // B2B jobs get three tabs and no customisation fragment, so customisationFragment stays
        // null for them; this bundle also carries no b2bJob value.
        if (!b2bJob) {
            Bundle bundleCustomisation = new Bundle();
            bundleCustomisation.putParcelable("jobData", jobData);
            bundleCustomisation.putInt("jobType", jobType);
            customisationFragment = new CustomisationFragment();
            customisationFragment.setArguments(bundleCustomisation);
            fragments.add(customisationFragment);
            fragmentNames.add(getString(R.string.customisation));
        }

        Bundle bundleActions = new Bundle();
        bundleActions.putParcelable("jobData", jobData);
        bundleActions.putInt("jobType", jobType);
        bundleActions.putBoolean("b2bJob", b2bJob);
        jobActionsFragment = new JobActionsFragment();
        jobActionsFragment.setArguments(bundleActions);
        fragments.add(jobActionsFragment);
        fragmentNames.add(getString(R.string.actions));

        jobsViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragmentNames.get(position);
            }

            // After a recreation the pager shows the fragments the manager restored, so the list and
            // the fields are pointed at those instead of the unattached new ones.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragment instanceof DetailsFragment) detailsFragment = (DetailsFragment) fragment;
                else if (fragment instanceof RemarksFragment) remarksFragment = (RemarksFragment) fragment;
                else if (fragment instanceof CustomisationFragment) customisationFragment = (CustomisationFragment) fragment;
                else jobActionsFragment = (JobActionsFragment) fragment;
                fragments.set(position, fragment);
                return fragment;
            }
        });
        // A limit of page count minus one keeps every other page retained next to the current one
        // (3 for four pages, 2 for B2B), so updates through the fields can reach fragments not on
        // screen.
        jobsViewPager.setOffscreenPageLimit(fragments.size() - 1);
        // setupWithViewPager creates the tabs from getPageTitle, so the tabs exist before
        // setupTabCount replaces their views.
        jobsTabs.setupWithViewPager(jobsViewPager);

        // Any exception while building the custom tab views is printed and ignored, leaving the
        // remaining tabs with their default views.
        try {
            setupTabCount(fragmentNames.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each of the first size tabs a custom view; callers pass fragmentNames.size(), which
     * equals the tab count.
     */
    public void setupTabCount(int size) {
        int i = 0;
        while (i < size) {
            jobsTabs.getTabAt(i).setCustomView(prepareTabView(i));
            i++;
        }
    }

    @SuppressLint("InflateParams")
    private View prepareTabView(int pos) {

        // Inflated without a parent; the badge is set only on the tab whose text matches the
        // remarks or customisation string, ignoring case.
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        int remarksCount = jobData.getTotalRemarks();
        int customisationCount = jobData.getCustomisationCount();

        // These fields are overwritten for every tab, so after setup they refer to the last tab's
        // views.
        tv_title = view.findViewById(R.id.tv_title);
        tv_count = view.findViewById(R.id.tv_count);
        tv_title.setText(fragmentNames.get(pos));
        if (remarksCount != 0) {
            if (jobsTabs.getTabAt(pos).getText().toString().equalsIgnoreCase(getString(R.string.remarks))) {
                // For example 5 remarks show "5" and 150 show "99+"; a negative count hides the
                // badge, and a count of 0 leaves it as the layout defines it.
                if (remarksCount > 0 && remarksCount <= 99) {
                    tv_count.setText(String.valueOf(remarksCount));
                    tv_count.setVisibility(View.VISIBLE);
                } else if (remarksCount > 99) {
                    tv_count.setText("99+");
                    tv_count.setVisibility(View.VISIBLE);
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            }
        }
        if (customisationCount != 0) {
            if (jobsTabs.getTabAt(pos).getText().toString().equalsIgnoreCase(getString(R.string.customisation))) {
                // Same rule as for remarks: 1 to 99 is shown as the number, more than 99 as "99+",
                // a negative count hides the badge.
                if (customisationCount > 0 && customisationCount <= 99) {
                    tv_count.setText(String.valueOf(customisationCount));
                    tv_count.setVisibility(View.VISIBLE);
                } else if (customisationCount > 99) {
                    tv_count.setText("99+");
                    tv_count.setVisibility(View.VISIBLE);
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Finds the tab whose title matches tabName (ignoring case) and writes count into its badge as
     * a plain number; unlike prepareTabView there is no 99+ cap and visibility is left as is. For
     * example, updateBadgeCount(3, getString(R.string.remarks)) sets "3" on tab 1.
     */
    public void updateBadgeCount(int count, String tabName) {

        int i = 0;
        while (i < fragmentNames.size()) {
            if (jobsTabs.getTabAt(i).getText().toString().equalsIgnoreCase(tabName)) {
                // Relies on the tab having the custom view set by setupTabCount.
                tv_count = jobsTabs.getTabAt(i).getCustomView().findViewById(R.id.tv_count);
                break;
            }
            i++;
        }
        // only update when a tab with the given name was found
        if (i < fragmentNames.size())
            tv_count.setText(String.valueOf(count));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each flag is read with default 0, and only the first matching branch runs.
        if (intent.getIntExtra("customisationFlag", 0) == TimesaverzAgentIntentConstants.FLAG_CUSTOMISATION_ADDED_SUCCESSFULLY) {
            if (customisationFragment.isAdded()) {
                customisationFragment.fetchCustomisationData();
            }
        } else if (intent.getIntExtra("startJobFlag", 0) == TimesaverzAgentIntentConstants.FLAG_START_JOB_SUCCESSFULLY) {
            // Starting a job hides the start button, takes end and schedule button visibility from
            // the extras and marks the job "In Progress".
            jobData.setShowStartButton(false);
            jobData.setShowEndButton(intent.getExtras().getBoolean("showEndButton"));
            jobData.setShowScheduleButton(intent.getExtras().getBoolean("showScheduleButton"));
            jobData.setJobStatus("In Progress");
            if (detailsFragment.isAdded()) {
                detailsFragment.refreshSwipeButton();
                detailsFragment.setJobDetails(jobData);
            }
            if (jobActionsFragment.isAdded()) {
                jobActionsFragment.setVisibility(jobData);
            }
            setResult(RESULT_OK);
        } else if (intent.getIntExtra("endJobFlag", 0) == TimesaverzAgentIntentConstants.FLAG_END_JOB_SUCCESSFULLY) {
            doEndJobConfig();
        } else if (intent.getIntExtra("rescheduleJobFlag", 0) == TimesaverzAgentIntentConstants.FLAG_RESCHEDULE_JOB_SUCCESSFULLY) {
            // The new date and slot are applied, and RESULT_OK set, only while the details
            // fragment is added.
            if (detailsFragment.isAdded()) {
                jobData.setFormattedDate(intent.getStringExtra("formattedDate"));
                jobData.setJobFormattedTime(intent.getStringExtra("formattedSlot"));
                detailsFragment.setJobDetails(jobData);
                setResult(RESULT_OK);
            }
        } else if (intent.getIntExtra("scheduleNextServiceFlag", 0) == TimesaverzAgentIntentConstants.FLAG_SCHEDULE_NEXT_SERVICE_SUCCESSFULLY) {
            // After the next service is scheduled, only the end button stays visible.
            jobData.setShowStartButton(false);
            jobData.setShowEndButton(true);
            jobData.setShowScheduleButton(false);
            if (detailsFragment.isAdded()) {
                detailsFragment.refreshSwipeButton();
                detailsFragment.setJobDetails(jobData);
            }
            if (jobActionsFragment.isAdded()) {
                jobActionsFragment.setVisibility(jobData);
            }
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case TimesaverzAgentIntegerConstants.PERMISSION_CALL_PHONE: {
                // On a grant, dials the number from the string resource; a SecurityException from
                // startActivity is logged rather than thrown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + getString(R.string.timesaverz_contact_number)));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(callIntent);
                    } catch (SecurityException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                break;
            }
            // Request code 2 (call sub-agent, from JobActionsFragment) dials the assigned sub-agent.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + jobData.getSubagentMobileNumber()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
                break;
            }
            // Any other request code goes to the superclass handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Marks the job completed, hides the start and end buttons and the mobile number, refetches
     * the collected amount for the job ID and updates every added fragment; B2B jobs keep their
     * remark button.
     */
    public void doEndJobConfig() {
        jobData.setShowStartButton(false);
        jobData.setShowEndButton(false);
        jobData.setShowMobileNumber(false);
        jobData.setJobStatus("Completed");
        if (detailsFragment.isAdded()) {
            detailsFragment.fetchCollectedAmount(jobData.getJobID(), true);
            detailsFragment.setJobDetails(jobData);
        }
        if (remarksFragment.isAdded()) {
            if (!b2bJob)
                remarksFragment.hideRemarkButton();
        }
        // The null check covers B2B jobs, which have no customisation fragment.
        if (customisationFragment != null && customisationFragment.isAdded()) {
            customisationFragment.hideCustomisationButtons();
        }
        if (jobActionsFragment.isAdded()) {
            jobActionsFragment.setVisibility(jobData);
        }
        setResult(RESULT_OK);
    }

    /**
     * Same completion steps as doEndJobConfig, except that the collected amount is not refetched.
     */
    public void doReserviceAndFollowUpEndJobConfig() {
        jobData.setShowStartButton(false);
        jobData.setShowEndButton(false);
        jobData.setShowMobileNumber(false);
        jobData.setJobStatus("Completed");
        if (detailsFragment.isAdded()) {
            detailsFragment.setJobDetails(jobData);
        }
        if (remarksFragment.isAdded()) {
            if (!b2bJob)
                remarksFragment.hideRemarkButton();
        }
        if (customisationFragment != null && customisationFragment.isAdded()) {
            customisationFragment.hideCustomisationButtons();
        }
        if (jobActionsFragment.isAdded()) {
            jobActionsFragment.setVisibility(jobData);
        }
        setResult(RESULT_OK);
    }

    public void goToRemarksFragment() {
        // Remarks is always the second page, so index 1 is right in both tab layouts.
        jobsViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful assign-to-team result is handled, and then data must be non-null.
        if (requestCode == TimesaverzAgentIntegerConstants.REQUEST_CODE_ASSIGN_TO_TEAM && resultCode == RESULT_OK) {
            String subAgentMobileNumber = data.getStringExtra("subAgentMobileNumber");
            String subAgentName = data.getStringExtra("subAgentName");
            // Nothing changes unless both the sub-agent number and name are non-empty.
            if (subAgentMobileNumber != null && !subAgentMobileNumber.isEmpty() && subAgentName != null && !subAgentName.isEmpty()) {
                jobData.setSubagentMobileNumber(subAgentMobileNumber);
                jobData.setSubagentName(subAgentName);
                if (detailsFragment.isAdded()) {
                    detailsFragment.setJobDetails(jobData);
                }
                if (jobActionsFragment.isAdded()) {
                    jobActionsFragment.setVisibility(jobData);
                }
            }
        }
    }
}
