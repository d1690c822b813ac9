/*
 * Builds the agent's home screen from the extras of the starting intent: the side menu list, which
 * section tabs exist and the first badge counts. Section titles are kept in a list whose order
 * matches the tabs, so a title's index in that list is its tab's index, and every lookup by title
 * goes through it. Selecting a tab puts that section's fragment into the home container. Fragments
 * and the deep-link task can switch or reload sections through goToHomeFragment and update badges
 * through the count setters. Payment results and the language choice come back here and go on to
 * the recharge section or to the app's locale.
 */
package com.norvevo.timesaverzagent.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.DrawerAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentStringConstants;
import com.norvevo.timesaverzagent.fragment.AvailableJobFragment;
import com.norvevo.timesaverzagent.fragment.B2BJobsFragment;
import com.norvevo.timesaverzagent.fragment.JobReviewsAndRatingsFragment;
import com.norvevo.timesaverzagent.fragment.MyJobsFragment;
import com.norvevo.timesaverzagent.fragment.RechargeFragment;
import com.norvevo.timesaverzagent.model.LanguageData;
import com.norvevo.timesaverzagent.model.SidebarMenuData;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen after data loading: the side menu from the server, the job, recharge and review
 * sections as tabs with count badges, the notifications badge and call us.
 */
public class HomeActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Request codes for the phone-call and location permission prompts; onRequestPermissionsResult
     * here acts on the phone-call answer only.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 1;
    private static final int REQUEST_CODE_LOCATION = 2;
    /**
     * onActivityResult matches this code together with RESULT_OK to apply the chosen language.
     */
    public static final int REQUEST_CODE_LANGUAGE_SELECTION = 101;

    public static boolean razorPaySuccess = false;

    DrawerLayout drawerLayout;
    TabLayout sectionTabs;
    TextView notificationsBadge;
    /**
     * Titles in tab order: index i here is tab i, which goToHomeFragment and setSectionCount rely
     * on. Titles are added only in onCreate, before any tab exists.
     */
    List<String> sectionTitles = new ArrayList<>();
    Fragment currentFragment;
    /**
     * Kept across tab switches so the B2C jobs section is reused and can be reached by
     * goToInnerMyJobsFragment and refreshB2CJobs; it stays null until that section is first shown.
     */
    MyJobsFragment myJobsFragment;
    /**
     * Replaced each time the recharge tab is shown. Payment callbacks go to the instance made last
     * and are dropped while this is null.
     */
    RechargeFragment rechargeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.home_open_menu, R.string.home_close_menu);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        Intent intent = getIntent();
        // Final so the click listener can read it; without this extra the drawer list gets no
        // adapter and no click handling.
        final ArrayList<SidebarMenuData> sidebarMenuList = intent.getParcelableArrayListExtra("sidebarMenuList");
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        if (sidebarMenuList != null) {
            drawerList.setAdapter(new DrawerAdapter(this, sidebarMenuList));
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    drawerLayout.closeDrawers();
                    // The display title picks the screen, compared with fixed strings in
                    // openSideMenuItem.
                    openSideMenuItem(sidebarMenuList.get(position).getDisplayTitle());
                }
            });
        }

        notificationsBadge = (TextView) findViewById(R.id.notifications_badge);
        // Shown unless the extra is passed as false.
        notificationsBadge.setVisibility(intent.getBooleanExtra("showNotificationToggle", true) ? View.VISIBLE : View.GONE);
        notificationsBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
            }
        });
        findViewById(R.id.call_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUs();
            }
        });

        sectionTabs = (TabLayout) findViewById(R.id.tabs);
        // With the default extras (B2C on, B2B off) the tabs are available jobs, B2C jobs,
        // recharge, and reviews and ratings, at indices 0 to 3. Available jobs, recharge and
        // reviews are added whatever the extras say.
        sectionTitles.add(getString(R.string.available_jobs));
        if (intent.getBooleanExtra("showB2CJobs", true)) {
            sectionTitles.add(getString(R.string.b2c_jobs));
        }
        if (intent.getBooleanExtra("showB2BJobs", false)) {
            sectionTitles.add(getString(R.string.b2b_jobs));
        }
        sectionTitles.add(getString(R.string.recharge));
        sectionTitles.add(getString(R.string.review_and_ratings));
        for (String title : sectionTitles) {
            View tabView = getLayoutInflater().inflate(R.layout.custom_tab, null);
            ((TextView) tabView.findViewById(R.id.tv_title)).setText(title);
            // Added unselected and before the selection listener exists, so building the tabs
            // shows no section. The tag carries the title to the listener.
            sectionTabs.addTab(sectionTabs.newTab().setCustomView(tabView).setTag(title), false);
        }
        // Counts are set only after the tabs exist, since setSectionCount finds the badge in the
        // tab's custom view. A zero count keeps the badge hidden, and no B2B count is set here.
        setAvailableCount(intent.getIntExtra("availableJobsCount", 0));
        setB2CTodayCount(intent.getIntExtra("todayJobsCount", 0));
        setJobRatingCount(intent.getIntExtra("jobRatingCount", 0));
        // Attached before the first goToHomeFragment call, which relies on tab.select() firing
        // onTabSelected to show the first section.
        sectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection((String) tab.getTag(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // B2C jobs open first when the agent has jobs today, available jobs otherwise.
        if (intent.getIntExtra("todayJobsCount", 0) > 0 && sectionTitles.contains(getString(R.string.b2c_jobs))) {
            goToHomeFragment(getString(R.string.b2c_jobs), false);
        } else {
            goToHomeFragment(getString(R.string.available_jobs), false);
        }

        // The deep link is read on each creation and again in onNewIntent, after the first section
        // has been chosen.
        new ParseDeepLinkAsyncTask(intent, true, this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the new extras, not the ones the activity was
        // created with.
        setIntent(intent);
        new ParseDeepLinkAsyncTask(intent, true, this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a count changed while another screen was open shows on return;
        // a missing key shows 0.
        notificationsBadge.setText(String.valueOf(TimesaverzAgentSharedPrefs.getInstance().getInt("notificationsCount", 0)));
    }

    /**
     * Titles that match none of the constants start nothing. The language item starts a list for a
     * result instead of a plain screen, and its answer arrives in onActivityResult.
     */
    private void openSideMenuItem(String title) {
        Class<?> screen = null;
        if (TimesaverzAgentStringConstants.NAV_DRAWER_MY_PORTFOLIO.equals(title)) {
            screen = MyPortfolioActivity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_AGENT_DIGITAL_IDENTITY.equals(title)) {
            screen = AgentDigitalIdentity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_REFER_AN_AGENT.equals(title)) {
            screen = ReferAgentActivity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_REFER_CUSTOMER.equals(title)) {
            screen = ReferCustomerActivity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_MY_TEAM.equals(title)) {
            screen = MyTeamActivity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_MY_REPORT.equals(title)) {
            screen = ReportActivity.class;
        } else if (TimesaverzAgentStringConstants.NAV_DRAWER_LANGUAGE_PREFERENCE.equals(title)) {
            Intent languageIntent = new Intent(this, SingleSelectionListActivity.class);
            languageIntent.putExtra("activityTitle", TimesaverzAgentStringConstants.SELECT_LANGUAGE);
            languageIntent.putParcelableArrayListExtra("selectableListItems", TimesaverzAgentApplication.languages);
            startActivityForResult(languageIntent, REQUEST_CODE_LANGUAGE_SELECTION);
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    /**
     * Shows the section with this title. With reload, a section already shown is made anew, so
     * it fetches its data again.
     */
    public void goToHomeFragment(String title, boolean reload) {
        // A title without a tab, such as B2B jobs when showB2BJobs was false, is ignored.
        int index = sectionTitles.indexOf(title);
        if (index < 0) {
            return;
        }
        TabLayout.Tab tab = sectionTabs.getTabAt(index);
        // Selecting an already selected tab only reaches onTabReselected, which does nothing, so a
        // reload has to call showSection directly. Without reload the shown section stays as it
        // is.
        if (tab.isSelected()) {
            if (reload) {
                showSection(title, true);
            }
        } else {
            tab.select();
        }
    }

    /**
     * Only the B2C jobs fragment is reused; every other section, recharge included, is created
     * anew on each call. A title matching none of the known sections shows available jobs.
     * commitAllowingStateLoss lets the switch go through after the state has been saved, where
     * commit would throw.
     */
    private void showSection(String title, boolean reload) {
        Fragment fragment;
        if (title.equals(getString(R.string.b2c_jobs))) {
            if (myJobsFragment == null || reload) {
                myJobsFragment = new MyJobsFragment();
            }
            fragment = myJobsFragment;
        } else if (title.equals(getString(R.string.b2b_jobs))) {
            fragment = new B2BJobsFragment();
        } else if (title.equals(getString(R.string.recharge))) {
            rechargeFragment = new RechargeFragment();
            fragment = rechargeFragment;
        } else if (title.equals(getString(R.string.review_and_ratings))) {
            fragment = new JobReviewsAndRatingsFragment();
        } else {
            fragment = new AvailableJobFragment();
        }
        currentFragment = fragment;
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commitAllowingStateLoss();
    }

    public void goToInnerMyJobsFragment(int pageNumber) {
        // executePendingTransactions runs the replace committed by showSection at once, so the
        // fragment's view exists before goToFragment is called. If the B2C tab is absent, no
        // section is shown and the page is left unchanged.
        goToHomeFragment(getString(R.string.b2c_jobs), false);
        getSupportFragmentManager().executePendingTransactions();
        if (myJobsFragment != null && myJobsFragment.getView() != null) {
            myJobsFragment.goToFragment(pageNumber);
        }
    }

    public void refreshB2CJobs() {
        // isAdded skips a fragment that was made but has since been replaced by another section.
        if (myJobsFragment != null && myJobsFragment.isAdded()) {
            myJobsFragment.refreshAllJobLists();
        }
    }

    private void setSectionCount(int titleResource, int count) {
        // For example, setB2BTodayCount does nothing when the B2B tab was not added.
        int index = sectionTitles.indexOf(getString(titleResource));
        if (index < 0) {
            return;
        }
        TextView countText = (TextView) sectionTabs.getTabAt(index).getCustomView().findViewById(R.id.tv_count);
        countText.setText(String.valueOf(count));
        // A zero or negative count hides the badge, though its text is still set.
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setAvailableCount(int count) {
        setSectionCount(R.string.available_jobs, count);
    }

    public void setB2CTodayCount(int count) {
        setSectionCount(R.string.b2c_jobs, count);
    }

    public void setB2BTodayCount(int count) {
        setSectionCount(R.string.b2b_jobs, count);
    }

    public void setJobRatingCount(int count) {
        setSectionCount(R.string.review_and_ratings, count);
    }

    public void callUs() {
        // Calls only once CALL_PHONE is granted. Otherwise it asks, and onRequestPermissionsResult
        // calls back here when the first result is a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.timesaverz_contact_number))));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
        }
    }

    public boolean checkLocationSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // True when either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine location only; the answer arrives with REQUEST_CODE_LOCATION.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
    }

    public void requestLocationSettings() {
        // Opens the system screen where location can be turned on; nothing waits for its result.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callUs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LANGUAGE_SELECTION && resultCode == RESULT_OK) {
            LanguageData language = data.getParcelableExtra("selectedListItem");
            // The chosen language's ID is saved under agentLanguage. The current resources then
            // get the new locale, and recreate() rebuilds the activity through onCreate, so all
            // texts, tab titles included, load in that language.
            TimesaverzAgentSharedPrefs.getEditor().putInt("agentLanguage", language.getLanguageID()).apply();
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale(language.getLocale());
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            recreate();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Passed on only when the recharge section has been shown at least once in this activity
        // instance.
        if (rechargeFragment != null) {
            rechargeFragment.onRazorPaySuccess(this, s);
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        if (rechargeFragment != null) {
            rechargeFragment.onRazorPayFailure(this, i, s);
        }
    }
}
