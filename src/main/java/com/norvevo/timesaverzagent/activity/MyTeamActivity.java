/*
 * Shows the agent's team members in a list loaded from the v5 API. The list loads on creation, on
 * a retry tap, and when the add or edit member screen returns RESULT_OK. fetchTeamMemberDetails
 * checks connectivity, shows the loader and enqueues the request. Its callbacks then switch the
 * screen to the list (hideLoaderView) or to a shared info card with one button. That button's
 * label is rewritten for each state, and the retry listener reads the label to choose between
 * reloading and opening the add-member form.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.MyTeamListAdapter;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.MyTeamData;
import com.norvevo.timesaverzagent.model.MyTeamDataResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTeamActivity extends AppCompatActivity {

	private static final String SCREEN_NAME = "My Team";
	private static final String CLEVERTAP_SCREEN_NAME = "My Team";

	CardView noInternetLayout;

	TextView title;

	ListView listView;

	CoordinatorLayout listViewContainer;

	ProgressBar loader;

	Button retryButton;

	FloatingActionButton addNewTeamMember;

	WebHelper webHelper;

	/**
	 * Request codes for AddNewTeamMemberActivity, matched in onActivityResult.
	 */
	public static final int ADD_NEW_TEAM_MEMBER = 100;
	public static final int EDIT_NEW_TEAM_MEMBER = 200;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);

		// Each onCreate, including recreation after a configuration change, reports a Google
		// Analytics screen hit and a "Visited Screen" event keyed by SCREEN_NAME.
		TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
		Map<String, Object> prop = new HashMap<>();
		prop.put("Screen Name", SCREEN_NAME);
		TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", prop);

		//Web Helper
		webHelper = new WebHelper(MyTeamActivity.this);

		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getString(R.string.my_team));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//Views
		noInternetLayout = (CardView) findViewById(R.id.no_internet_card_layout);
		title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list_view);
		listViewContainer = (CoordinatorLayout) findViewById(R.id.list_view_container);
		loader = (ProgressBar) findViewById(R.id.jobs_loader);
		retryButton = (Button) findViewById(R.id.retry_button);

		//Retry Button
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the switch: noTeamDataAvailable sets it to the add-member text,
				// while errorLoadingView and noInternetView set it to the retry text. So the same
				// button either opens the add form or refetches the list.
				if (retryButton.getText().toString().toLowerCase().equalsIgnoreCase(getString(R.string.add_new_team_member))) {

					//Open Add New Team Member Forms to add new member
					Intent intent = new Intent(MyTeamActivity.this, AddNewTeamMemberActivity.class);
					intent.putExtra("mode", getString(R.string.add));
					// The result returns to onActivityResult under ADD_NEW_TEAM_MEMBER, and the
					// list reloads only if the form finishes with RESULT_OK.
					startActivityForResult(intent, ADD_NEW_TEAM_MEMBER);

				} else {

					fetchTeamMemberDetails();

				}
			}
		});

		//Add New Team Member FAB
		addNewTeamMember = (FloatingActionButton) findViewById(R.id.add_team_new_member_fab);
		addNewTeamMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//Open Add New Team Member Forms to add new member
				Intent addNewTeamMember = new Intent(MyTeamActivity.this, AddNewTeamMemberActivity.class);
				addNewTeamMember.putExtra("mode", getString(R.string.add));
				startActivityForResult(addNewTeamMember, ADD_NEW_TEAM_MEMBER);

			}
		});

		//Fetch Team Details
		fetchTeamMemberDetails();

	}


	/*
	 ***** Fetch Team Members details
	 */

	public void fetchTeamMemberDetails() {

		// With no connection no request is sent, and the info card shows the no-internet message
		// with the button labelled as retry.
		if (webHelper.isConnected()) {

			//Show Loader View
			showLoaderView();

			//Get the agent timesaverz team details
			Call<MyTeamDataResponse> callAgentTimesaverzTeamDetails = TimesaverzAgentApplication.getV5ApiEndpointInterface().fetchTeamMembersDetails(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID());
			// Retrofit runs the call off the main thread and on Android delivers these callbacks
			// on the main thread, which is why they can change views directly.
			callAgentTimesaverzTeamDetails.enqueue(new Callback<MyTeamDataResponse>() {
				@Override
				public void onResponse(Call<MyTeamDataResponse> call, Response<MyTeamDataResponse> response) {
					// Retrofit returns a null body for non-2xx responses, so HTTP errors and empty
					// bodies both end in the generic load-error card.
					if (response.body() != null) {
						MyTeamDataResponse myTeamResponse = response.body();
						boolean status = myTeamResponse.isStatus();
						// A false status is shown as "no team" rather than as a failure: the
						// server's message, or a fallback text, appears and the button becomes an
						// add-member button.
						if (status) {
							List<MyTeamData> myTeamDataDetailsList = myTeamResponse.getData();
							// If the status is true but the list is null or empty, the previous
							// adapter (if any) is removed. The list area is still revealed below.
							if (myTeamDataDetailsList != null && !myTeamDataDetailsList.isEmpty()) {

								//Team list adapter
								MyTeamListAdapter myTeamListAdapter = new MyTeamListAdapter(MyTeamActivity.this, getApplicationContext(), R.layout.list_item_my_team, myTeamDataDetailsList);
								// A new adapter is built for each successful load, so a refresh
								// replaces the old rows instead of appending to them.
								listView.setAdapter(myTeamListAdapter);

							} else {
								listView.setAdapter(null);
							}
							// This runs for both a filled and an empty list, so an empty success
							// shows a blank list area plus the add FAB, not the info card.
							hideLoaderView();
						} else {
							//Show No Team detail available
							noTeamDataAvailable(myTeamResponse.getError().getMessage());
						}
					} else {
						errorLoadingView();
					}
				}

				@Override
				public void onFailure(Call<MyTeamDataResponse> call, Throwable t) {
					// The failure is only logged when it has a message; the screen change below
					// happens either way.
					if ((t != null) && (t.getMessage() != null)) {
						Log.e("Error Message", " " + t.getMessage());
					}
					//Hide loading layout and show the error layout to reload the layout again.
					errorLoadingView();
				}
			});

		} else {
			//Show no internet-connection layout if mobile doesn't have internet connection
			noInternetView();
		}
	}


	/**
	 * Online /Offline Layout when not internet connection is available *
	 */

	public void showLoaderView() {
		//Show Progress loader
		loader.setVisibility(View.VISIBLE);
		// Both the info card and the list are hidden so only the progress bar shows while a
		// request is pending; the FAB keeps its previous visibility.
		noInternetLayout.setVisibility(View.GONE);
		listViewContainer.setVisibility(View.GONE);
	}

	public void hideLoaderView() {
		noInternetLayout.setVisibility(View.GONE);
		loader.setVisibility(View.GONE);
		listViewContainer.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		// The FAB is shown here, so after a successful load it stays available even when the list
		// is empty.
		addNewTeamMember.setVisibility(View.VISIBLE);
	}

	public void errorLoadingView() {
		retryButton.setText(getString(R.string.retry));
		showInfoLayout(getString(R.string.could_not_load_my_team_details), true);
	}

	/**
	 * Every caller in this file passes true, so the info card always shows its button; the label
	 * set just before the call decides what the button does.
	 */
	public void showInfoLayout(String infoMessage, boolean retryVisibility) {
		title.setText(infoMessage);
		if (retryVisibility) {
			retryButton.setVisibility(View.VISIBLE);
		} else {
			retryButton.setVisibility(View.GONE);
		}
		listViewContainer.setVisibility(View.GONE);
		loader.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.VISIBLE);
	}

	public void noInternetView() {
		retryButton.setText(getString(R.string.retry));
		showInfoLayout(getString(R.string.no_internet_connection), true);
	}

	public void noTeamDataAvailable(Message errorMessage) {
		// The label must be set before the card is shown, because the button's click handler reads
		// it to decide to open the add form.
		retryButton.setText(getString(R.string.add_new_team_member));
		//Check if any error message is available in API
		if (!TimesaverzAgentApplication.getErrorMessage(errorMessage).equalsIgnoreCase("")) {
			showInfoLayout(TimesaverzAgentApplication.getErrorMessage(errorMessage), true);
		} else {
			showInfoLayout(getString(R.string.could_not_load_my_team_details), true);
		}
	}

	/**
	 * Handling the refresh of data if there is new member added
	 * from Add New Team Member Screen
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes reload the list only on RESULT_OK. Any other result, such as the user
		// backing out of the form, keeps the current list.
		switch (requestCode) {
			case ADD_NEW_TEAM_MEMBER: {
				if (resultCode == RESULT_OK) {
					fetchTeamMemberDetails();
				}
				break;
			}
			case EDIT_NEW_TEAM_MEMBER: {
				if (resultCode == RESULT_OK) {
					fetchTeamMemberDetails();
				}
			}
		}
	}
}
