/*
 * Lets the agent pick one team member from a fetched list and assign the job passed in the
 * launching intent to that member. onCreate wires the views and starts getTeamMembers, whose
 * Retrofit callback either fills the list or switches to an info card through the view-state
 * helpers below. A list tap records a single selection in subagentData, and the send button hands
 * it to assignJobToTeamMember. On success that method returns the member's name and mobile number
 * to the caller with RESULT_OK and finishes. The info card's button either retries the fetch or
 * opens AddNewTeamMemberActivity, whose RESULT_OK triggers a refetch.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.TeamListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AssignToTeamResponse;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.MyTeamData;
import com.norvevo.timesaverzagent.model.MyTeamDataResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignToTeamActivity extends AppCompatActivity {
    /**
     * Request code for opening AddNewTeamMemberActivity; onActivityResult matches it before
     * refetching the team.
     */
    public static final int ADD_TEAM_MEMBER_FROM_ASSIGN_TEAM_ACTIVITY = 543;

    /**
     * Name sent with the Google Analytics screen hit; the next constant is the screen name put in
     * the CleverTap "Visited Screen" event.
     */
    private static final String SCREEN_NAME = "Assign To Team";
    private static final String CLEVERTAP_SCREEN_NAME = "Assign To Team Member";

    ListView listView;
    Button send;
    /**
     * Index of the checked row, starting at 0, so the first tap always unchecks row 0; e.g.
     * tapping row 2 first clears row 0, checks row 2 and stores 2.
     */
    int lastPositionClicked;

    CardView noInternetLayout;
    TextView title;
    ProgressBar loader;
    Button retryButton;

    /**
     * Set only by a successful team fetch; the item click handler indexes into it directly.
     */
    List<MyTeamData> myTeamDataList;
    TeamListAdapter teamListAdapter;
    JobData jobData;
    /**
     * Member chosen by the last list tap; stays null until a row is tapped, so send then shows the
     * please-select toast.
     */
    MyTeamData subagentData;

    WebHelper webHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_to_team);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> trackEventMap = new HashMap<>();
        trackEventMap.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", trackEventMap);

        // Only the job ID of this parcel is used, as the job to assign.
        jobData = getIntent().getParcelableExtra("jobData");
        webHelper = new WebHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.assign_to_team));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        send = (Button) findViewById(R.id.send);
        send.setText(R.string.assign);
        // Sends whatever member is selected at click time; the null and zero-ID checks happen
        // inside assignJobToTeamMember.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignJobToTeamMember(subagentData);
            }
        });
        noInternetLayout = (CardView) findViewById(R.id.no_internet_card_layout);
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single selection: uncheck the previous member and remember the new one
                myTeamDataList.get(lastPositionClicked).setChecked(false);
                myTeamDataList.get(i).setChecked(true);
                lastPositionClicked = i;
                subagentData = myTeamDataList.get(i);
                // Redraws the rows so the checked flags on the two changed items become visible.
                teamListAdapter.notifyDataSetChanged();
            }
        });
        loader = (ProgressBar) findViewById(R.id.jobs_loader);
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label decides its action: noTeamDataAvailable sets it to the
                // add-member text, while errorLoadingView and noInternetView set it to retry, so
                // one button serves both cases.
                if (retryButton.getText().toString().equalsIgnoreCase(getString(R.string.add_new_team_member))) {
                    Intent addIntent = new Intent(AssignToTeamActivity.this, AddNewTeamMemberActivity.class);
                    addIntent.putExtra("mode", getString(R.string.add));
                    startActivityForResult(addIntent, ADD_TEAM_MEMBER_FROM_ASSIGN_TEAM_ACTIVITY);
                } else {
                    getTeamMembers();
                }
            }
        });
        // First fetch; the list stays hidden behind the loader until the callback picks a view
        // state.
        getTeamMembers();
    }

    private void assignJobToTeamMember(MyTeamData subagentData) {
        // A subagent ID of 0 is treated the same as no selection.
        if(subagentData != null && subagentData.getSubagentID() != 0) {
            if (webHelper.isConnected()) {

                // The dialog cannot be cancelled, which blocks repeated taps on send; every
                // callback branch dismisses it.
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.assigning_job));
                pd.setCancelable(false);
                pd.show();

                // The request carries the basic-auth credentials, the agent ID, the job ID and the
                // selected subagent's ID.
                Call<AssignToTeamResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                        .assignJobToTeam(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(),
                                subagentData.getSubagentID());

                call.enqueue(new Callback<AssignToTeamResponse>() {
                    @Override
                    public void onResponse(Call<AssignToTeamResponse> call, Response<AssignToTeamResponse> response) {
                        // Retrofit gives a null body for non-success HTTP responses or empty
                        // replies; that case gets the generic toast.
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                pd.dismiss();
                                // The server message is toasted only when getErrorMessage turns it
                                // into a non-empty string.
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getApplicationContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                                // The caller reads the assigned member's mobile number and name
                                // from these extras.
                                Intent intent = new Intent();
                                intent.putExtra("subAgentMobileNumber", subagentData.getSubagentMobileNumber());
                                intent.putExtra("subAgentName", subagentData.getSubagentName());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                pd.dismiss();
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getApplicationContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AssignToTeamResponse> call, Throwable t) {
                        // Reached on network or conversion errors; the dialog is dismissed and the
                        // generic toast shown, and the screen stays open for another try.
                        pd.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.please_select_a_subagent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the agent's team and ends in exactly one view state: the list on success, the
     * no-team card when the server reports failure, the error card on a null body or failure, or
     * the no-internet card when offline.
     */
    private void getTeamMembers() {
        if(webHelper.isConnected()) {
            showLoaderView();

            Call<MyTeamDataResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .fetchTeamMembersDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());

            call.enqueue(new Callback<MyTeamDataResponse>() {
                @Override
                public void onResponse(Call<MyTeamDataResponse> call, Response<MyTeamDataResponse> response) {
                    if (response.body() != null) {
                        MyTeamDataResponse myTeamDataResponse = response.body();
                        if (myTeamDataResponse.isStatus()) {
                            myTeamDataList = myTeamDataResponse.getData();
                            // A new adapter is built only for a non-empty list; for a null or
                            // empty list the loader still hides with no new rows set.
                            if (myTeamDataList != null && !myTeamDataList.isEmpty()) {
                                teamListAdapter = new TeamListAdapter(AssignToTeamActivity.this, R.layout.list_item_team_members, myTeamDataList);
                                listView.setAdapter(teamListAdapter);
                            }
                            hideLoaderView();
                        } else {
                            // A false status means no usable team, so the card shows the server's
                            // error and offers to add a member.
                            noTeamDataAvailable(myTeamDataResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Call<MyTeamDataResponse> call, Throwable t) {
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage());
                        }
                    }
                    errorLoadingView();
                }

            });
        } else {
            noInternetView();
        }
    }

    /**
     * Loading state: only the progress bar is visible.
     */
    public void showLoaderView() {
        loader.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
    }

    /**
     * Content state: list and send button visible, card and loader hidden.
     */
    public void hideLoaderView() {
        noInternetLayout.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        send.setVisibility(View.VISIBLE);
    }

    /**
     * Fetch failed or came back without a body, so the card offers a plain retry.
     */
    public void errorLoadingView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.could_not_load_my_team_details), true);
    }

    /**
     * The info card shows the message and hides the list, loader and send. The retry button is shown
     * only when retryButtonVisible is true.
     */
    public void showInfoLayout(String message, boolean retryButtonVisible) {
        title.setText(message);
        if(retryButtonVisible) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        listView.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    public void noInternetView() {
        retryButton.setText(getString(R.string.retry));
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * Falls back to the generic could-not-load text when the server message is empty; the button
     * is relabelled first, so in both branches it opens the add-member screen.
     */
    public void noTeamDataAvailable(Message errorMessage) {
        retryButton.setText(getString(R.string.add_new_team_member));
        if (!TimesaverzAgentApplication.getErrorMessage(errorMessage).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(errorMessage), true);
        }
        else {
            showInfoLayout(getString(R.string.could_not_load_my_team_details), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A member added elsewhere only shows here after this refetch; other request codes or a
        // cancelled result leave the list as it is.
        if (requestCode == ADD_TEAM_MEMBER_FROM_ASSIGN_TEAM_ACTIVITY && resultCode == RESULT_OK) {
            getTeamMembers();
        }
    }
}
