/*
 * Shows the agent's transaction history in four tabs: recharge, pending, completed and penalty.
 * onCreate creates four lists owned by the activity and hands each to an
 * AllTransactionListFragment through its arguments in setViewPager. getAllTransactions then clears
 * and refills those same lists in place and tells each fragment the data changed. setViewPager
 * must run before any fetch, because the callback uses the four fragment fields it assigns. The
 * loader, the tab container and an info card with retry are switched by the helper methods at the
 * end.
 */
package com.norvevo.timesaverzagent.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.AllTransactionListFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AllTransactionsResponse;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.TransactionData;
import com.norvevo.timesaverzagent.model.TransactionDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllTransactionsActivity extends AppCompatActivity{

    private static final String SCREEN_NAME = "View All Transactions";

    private static final String CLEVERTAP_SCREEN_NAME = "Transaction History";

    TabLayout jobsTabs;
    ViewPager jobsViewPager;
    RelativeLayout allTransactionsContainer;
    CardView noJobsLayout;
    TextView title;
    Button retryButton;
    ProgressBar loader;

    WebHelper webHelper;

    /**
     * Assigned only in setViewPager and used by the fetch callback to refresh each tab.
     */
    AllTransactionListFragment rechargeTransactionListFragment;
    AllTransactionListFragment pendingTransactionListFragment;
    AllTransactionListFragment completedTransactionListFragment;
    AllTransactionListFragment penaltyTransactionListFragment;

    /**
     * Owned by the activity and never replaced, only cleared and refilled, so the list objects
     * passed to the tabs stay the ones that change.
     */
    ArrayList<TransactionData> rechargeTransactionItems;
    ArrayList<TransactionData> pendingTransactionItems;
    ArrayList<TransactionData> completedTransactionItems;
    ArrayList<TransactionData> penaltyTransactionItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transactions);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> cleverTapEventData = new HashMap<>();
        cleverTapEventData.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapEventData);

        jobsTabs = (TabLayout) findViewById(R.id.tabs);
        jobsViewPager = (ViewPager) findViewById(R.id.view_pager);

        // Shown only once data arrives, and hidden again by showInfoLayout.
        allTransactionsContainer=(RelativeLayout)findViewById(R.id.view_all_transactions_container);

        webHelper = new WebHelper(AllTransactionsActivity.this);

        noJobsLayout = (CardView) findViewById(R.id.no_internet_card_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        title = (TextView) findViewById(R.id.title);
        loader = (ProgressBar) findViewById(R.id.jobs_loader);

        // Retry repeats the fetch, including the connectivity check.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllTransactions();
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.all_transactions));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Created before setViewPager so each tab's bundle receives these list objects.
        rechargeTransactionItems = new ArrayList<>();
        pendingTransactionItems = new ArrayList<>();
        completedTransactionItems = new ArrayList<>();
        penaltyTransactionItems = new ArrayList<>();

        // Tabs restored from a saved state hold copies of the old lists, which the fetch does not
        // reach: they are dropped, so the pager builds them again over this screen's lists.
        if (savedInstanceState != null) {
            // commitNow removes the restored fragments synchronously, so they are gone before the
            // adapter is set below and cannot be found and reused in place of new ones.
            FragmentTransaction removeRestoredTabs = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                removeRestoredTabs.remove(fragment);
            }
            removeRestoredTabs.commitNow();
        }
        // The pager comes first because the fetch callback calls methods on the fragments it
        // creates.
        setViewPager(rechargeTransactionItems, pendingTransactionItems, completedTransactionItems, penaltyTransactionItems);
        getAllTransactions();
    }

    private void getAllTransactions() {
        if(webHelper.isConnected()){
            showLoaderView();
            // Unlike the reviews request, this call sends only the credentials and the agent ID.
            Call<AllTransactionsResponse> allTransactionsCall = TimesaverzAgentApplication.getV5ApiEndpointInterface().getAllTransactions(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());

            allTransactionsCall.enqueue(new Callback<AllTransactionsResponse>() {
                @Override
                public void onResponse(Call<AllTransactionsResponse> call, Response<AllTransactionsResponse> response) {
                    if (response.body() != null) {
                        AllTransactionsResponse allTransactionsResponse = response.body();
                        if (allTransactionsResponse.isStatus()) {
                            // A true status with no data is treated like a server error and shows
                            // its message.
                            if (allTransactionsResponse.getData() != null) {
                                TransactionDataList transactionDataList = allTransactionsResponse.getData();
                                // The container is shown before the lists are refilled, and the
                                // notifications that follow redraw tabs that are already visible.
                                showAllTransactionView();
                                // All four lists are cleared first so a repeated fetch replaces
                                // earlier rows instead of appending to them.
                                rechargeTransactionItems.clear();
                                pendingTransactionItems.clear();
                                completedTransactionItems.clear();
                                penaltyTransactionItems.clear();
                                rechargeTransactionItems.addAll(transactionDataList.getRechargeAddedTransactions());
                                pendingTransactionItems.addAll(transactionDataList.getPendingRechargeTransactions());
                                completedTransactionItems.addAll(transactionDataList.getCompletedRechargeTransactions());
                                penaltyTransactionItems.addAll(transactionDataList.getPenaltyRechargeTransactions());
                                // Each tab is told, in tab order, that its list changed.
                                rechargeTransactionListFragment.onNotifyDataSetChanged();
                                pendingTransactionListFragment.onNotifyDataSetChanged();
                                completedTransactionListFragment.onNotifyDataSetChanged();
                                penaltyTransactionListFragment.onNotifyDataSetChanged();
                            } else {
                                // Both branches pass the response's error message to
                                // noJobDataAvailableView.
                                noJobDataAvailableView(allTransactionsResponse.getError().getMessage());
                            }
                        } else {
                            noJobDataAvailableView(allTransactionsResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<AllTransactionsResponse> call, Throwable t) {
                    // The message is logged only when present; every failure ends on the generic
                    // error card.
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                    }
                    errorLoadingView();
                }
            });
        }else{
            // Offline: nothing is requested and the info card offers retry.
            noInternetLayoutView();
        }


    }


    /**
     * Each tab's bundle carries its list under "transactionData" and its label under
     * "transactionType", using the same strings getPageTitle returns, so tab and content stay
     * paired.
     */
    private void setViewPager(ArrayList<TransactionData> recharge, ArrayList<TransactionData> pending, ArrayList<TransactionData> completed, ArrayList<TransactionData> penalty) {
        Bundle rechargeBundle = new Bundle();
        rechargeBundle.putParcelableArrayList("transactionData", recharge);
        rechargeBundle.putString("transactionType", getString(R.string.recharge_value));
        rechargeTransactionListFragment = new AllTransactionListFragment();
        rechargeTransactionListFragment.setArguments(rechargeBundle);

        Bundle pendingBundle = new Bundle();
        pendingBundle.putParcelableArrayList("transactionData", pending);
        pendingBundle.putString("transactionType", getString(R.string.pending_value));
        pendingTransactionListFragment = new AllTransactionListFragment();
        pendingTransactionListFragment.setArguments(pendingBundle);

        Bundle completedBundle = new Bundle();
        completedBundle.putParcelableArrayList("transactionData", completed);
        completedBundle.putString("transactionType", getString(R.string.completed_value));
        completedTransactionListFragment = new AllTransactionListFragment();
        completedTransactionListFragment.setArguments(completedBundle);

        Bundle penaltyBundle = new Bundle();
        penaltyBundle.putParcelableArrayList("transactionData", penalty);
        penaltyBundle.putString("transactionType", getString(R.string.penalty_value));
        penaltyTransactionListFragment = new AllTransactionListFragment();
        penaltyTransactionListFragment.setArguments(penaltyBundle);


        // getItem is consulted only for positions 0 to 3; any other position falls back to the
        // recharge tab.
        jobsViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:

                        return rechargeTransactionListFragment;
                    case 1:

                        return pendingTransactionListFragment;
                    case 2:

                        return completedTransactionListFragment;
                    case 3:

                        return penaltyTransactionListFragment;
                    default:

                        return rechargeTransactionListFragment;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {

                switch (position) {
                    case 0:
                        return getString(R.string.recharge_value);
                    case 1:
                        return getString(R.string.pending_value);
                    case 2:
                        return getString(R.string.completed_value);
                    case 3:
                        return getString(R.string.penalty_value);
                }

                return getString(R.string.recharge_value);
            }

            @Override
            public int getCount() {
                // Must match the four cases above; a larger count would repeat the recharge tab.
                return 4;
            }
        });
        // A limit of 3 with four pages keeps every page alive: from page 0, pages 1 to 3 are all
        // within reach, so each fragment exists when it is notified.
        jobsViewPager.setOffscreenPageLimit(3);
        // The tabs take their labels from getPageTitle.
        jobsTabs.setupWithViewPager(jobsViewPager);
    }

    /**
     * Leaves the container's visibility unchanged, so on a first load it keeps the layout's
     * setting and after an error it stays hidden.
     */
    public void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        noJobsLayout.setVisibility(View.GONE);
    }


    /**
     * Success state: the tabs are visible and both the loader and the info card are hidden.
     */
    public void showAllTransactionView() {
        allTransactionsContainer.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        noJobsLayout.setVisibility(View.GONE);

    }

    /**
     * No-connection message, with retry.
     */
    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Generic failure message used for null bodies and network failures.
     */
    public void errorLoadingView() {
        showInfoLayout(getString(R.string.all_transactions_not_available), true);
    }
    /**
     * Uses the server's message when getErrorMessage returns non-empty text, otherwise the generic
     * "not available" string.
     */
    public void noJobDataAvailableView(Message message) {
        if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")){
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        }else{
            showInfoLayout(getString(R.string.all_transactions_not_available), true);
        }

    }

    /**
     * Hides the tabs and the loader and shows only the card, with the retry button toggled by
     * showRetryBtn.
     */
    public void showInfoLayout(String message, boolean showRetryBtn) {
        title.setText(message);
        if (showRetryBtn) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        allTransactionsContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        noJobsLayout.setVisibility(View.VISIBLE);
    }


}
