/*
 * Shows the agent's rating summary, a per-star breakdown drawn as weighted bars, and a list of
 * reviews, all loaded from a remote API. onCreateView binds the views, wires the retry,
 * improve-rating and all-reviews clicks, then starts fetchReviewsAndRatings. Pull-to-refresh and
 * the retry button run the same fetch. The fetch checks connectivity and shows the loader, then
 * enqueues a Retrofit call. Its callbacks lead either to parseAPIResponse and setData, or to
 * errorLoadingView or noDataAvailableView; a missing connection leads to noInternetView. Each of
 * these outcomes toggles the same shared set of containers, so whichever runs last decides what
 * the screen shows.
 */
package com.norvevo.timesaverzagent.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AllReviewsActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.ImproveRatingActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.RatingBreakdown;
import com.norvevo.timesaverzagent.model.RatingSummary;
import com.norvevo.timesaverzagent.model.ReviewsAndRatingData;
import com.norvevo.timesaverzagent.model.ReviewsAndRatingsResponse;
import com.norvevo.timesaverzagent.model.ReviewsData;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobReviewsAndRatingsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private final static String TAG = JobReviewsAndRatingsFragment.class
			.getSimpleName();

	private static final String CLEVERTAP_SCREEN_NAME = "Reviews";
	private static final String SCREEN_NAME = "Reviews Screen";
	/**
	 * Each star row is a pair of views inside a LinearLayout: the Bar gets that star's percentage
	 * as its layout weight and the matching Dummy gets the rest, so the two weights always add up
	 * to 100.
	 */
	View rating1StarBar;
	View rating2StarBar;
	View rating3StarBar;
	View rating4StarBar;
	View rating5StarBar;
	View rating1StarDummy;
	View rating2StarDummy;
	View rating3StarDummy;
	View rating4StarDummy;
	View rating5StarDummy;
	TextView averageRatingText;
	TextView ratingUserCount;
	RatingBar averageRatingBar;
	ScrollView dataContainer;
	LinearLayout reviewsContainer;
	CardView noInternetContainer;
	CardView noReviewsContainer;
	Button retryButton;
	TextView title;
	CardView allReviewsContainer;
	WebHelper webHelper;
	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These events are sent in onCreate, so they fire once per fragment instance rather than
		// every time the view is rebuilt.
		TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
		Map<String, Object> cleverTapEvent = new HashMap<>();
		cleverTapEvent.put("Screen Name", CLEVERTAP_SCREEN_NAME);
		TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen",
                cleverTapEvent);
		// fetchReviewsAndRatings needs this helper to check connectivity, so it must exist before
		// onCreateView triggers the first fetch.
		webHelper = new WebHelper(getContext());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reviews_and_ratings,
				container, false);
		noInternetContainer = (CardView) rootView
				.findViewById(R.id.no_internet_card_layout);
		allReviewsContainer = (CardView) rootView
				.findViewById(R.id.all_reviews_container);
		noReviewsContainer = (CardView) rootView
				.findViewById(R.id.no_reviews_container);
		title = (TextView) rootView.findViewById(R.id.title);
		retryButton = (Button) rootView.findViewById(R.id.retry_button);
		dataContainer = (ScrollView) rootView.findViewById(R.id.data_container);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.primary_blue));
		// The distance is in pixels, so a 20-pixel pull is enough to start a refresh.
		swipeRefreshLayout.setDistanceToTriggerSync(20);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		reviewsContainer = (LinearLayout) rootView
				.findViewById(R.id.reviews_container);
		averageRatingText = (TextView) rootView.findViewById(R.id.tv_avg_rating);
		ratingUserCount = (TextView) rootView.findViewById(R.id.tv_user_count);
		averageRatingBar = (RatingBar) rootView.findViewById(R.id.rb_avg_rating);
		rating1StarBar = rootView.findViewById(R.id.rating_1_star);
		rating2StarBar = rootView.findViewById(R.id.rating_2_star);
		rating3StarBar = rootView.findViewById(R.id.rating_3_star);
		rating4StarBar = rootView.findViewById(R.id.rating_4_star);
		rating5StarBar = rootView.findViewById(R.id.rating_5_star);

		rating1StarDummy = rootView.findViewById(R.id.rating_1_star_dummy);
		rating2StarDummy = rootView.findViewById(R.id.rating_2_star_dummy);
		rating3StarDummy = rootView.findViewById(R.id.rating_3_star_dummy);
		rating4StarDummy = rootView.findViewById(R.id.rating_4_star_dummy);
		rating5StarDummy = rootView.findViewById(R.id.rating_5_star_dummy);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchReviewsAndRatings();
			}
		});

		rootView.findViewById(R.id.btn_improve_rating).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(getActivity(),
								ImproveRatingActivity.class));
					}
				});
		allReviewsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), AllReviewsActivity.class));
			}
		});
		// A fetch starts every time the view is created, so a rebuilt view reloads its data
		// instead of keeping stale values.
		fetchReviewsAndRatings();
		return rootView;
	}

	/**
	 * Public and callable again at any time. Each call hides all content behind the loader until
	 * one of the outcome views replaces it, so overlapping calls simply let the last answer win.
	 */
	public void fetchReviewsAndRatings() {
		if (webHelper.isConnected()) {
			showLoaderView();
			// The request sends basic-auth credentials, the agent ID and the stored "agentType",
			// which falls back to "agent" when nothing is saved.
			TimesaverzAgentApplication
					.getV5ApiEndpointInterface()
					.getReviewAndRatingData(
							TimesaverzAgentApplication
									.getEncodedCredentialsForBasicAuthorization(),
							TimesaverzAgentApplication.getAgentID(),
							TimesaverzAgentSharedPrefs.getInstance()
									.getString("agentType", "agent"))
					.enqueue(
							new Callback<ReviewsAndRatingsResponse>() {
								@Override
								public void onResponse(
										Call<ReviewsAndRatingsResponse> call,
										Response<ReviewsAndRatingsResponse> response) {
									// The answer can arrive after the fragment is detached, when
									// touching views or resources would fail, so it is dropped in
									// that case.
									if (isAdded()) {
										// Retrofit leaves the body null for non-2xx responses and
										// empty bodies, and that case is shown as the generic load
										// error with a retry button.
										if (response.body() != null) {
											ReviewsAndRatingsResponse reviewsResponse = response
													.body();
											parseAPIResponse(reviewsResponse);
										} else {
											errorLoadingView();
										}
									}
								}

								@Override
								public void onFailure(
										Call<ReviewsAndRatingsResponse> call,
										Throwable t) {
									if (isAdded()) {
										// Only a non-null message is logged, so a Throwable
										// without a message still falls through to the error view.
										if (t != null && t.getMessage() != null) {
											Log.e(TAG, " " + t.getMessage());
										}
										errorLoadingView();
									}
								}
							});
		} else {
			noInternetView();
		}
	}

	private void parseAPIResponse(ReviewsAndRatingsResponse reviewsResponse) {
		if (isAdded()) {
			// A response with status false is not a transport error, so it shows the server's
			// message without a retry button.
			if (reviewsResponse.isStatus()) {
				setData(reviewsResponse.getData());
			} else {
				noDataAvailableView(reviewsResponse.getError().getMessage());
			}
		}
	}

	private void setData(ReviewsAndRatingData data) {
		RatingSummary ratingSummary = data.getRatingSummary();
		List<RatingBreakdown> ratingBreakdown = data.getRatingBreakdown();
		List<ReviewsData> reviews = data.getReviews();
		// The progress drawable of a RatingBar is a LayerDrawable: layer 0 is the empty-star
		// background, 1 the secondary progress and 2 the filled progress. SRC_ATOP recolours only
		// the star shapes, making empty stars grey and filled ones yellow.
		LayerDrawable averageRatingDrawable = (LayerDrawable) averageRatingBar
				.getProgressDrawable();
		DrawableCompat.setTintMode(averageRatingDrawable.getDrawable(0),
				PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(averageRatingDrawable.getDrawable(0),
				ContextCompat.getColor(getContext(), R.color.light_gray));
		DrawableCompat.setTintMode(averageRatingDrawable.getDrawable(1),
				PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(averageRatingDrawable.getDrawable(1),
				ContextCompat
						.getColor(getContext(), R.color.primary_yellow));
		DrawableCompat.setTintMode(averageRatingDrawable.getDrawable(2),
				PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(averageRatingDrawable.getDrawable(2),
				ContextCompat
						.getColor(getContext(), R.color.primary_yellow));
		if (ratingSummary != null) {
			// DecimalFormat groups by the interval after the last separator, so this pattern
			// groups in threes. For example, 1234567 becomes "1,234,567", using the locale's
			// separator.
			DecimalFormat formatter = new DecimalFormat("##,##,###");
			ratingUserCount.setText(formatter.format(ratingSummary
					.getTotalCustomerServed()));
			averageRatingText.setText(String.valueOf(ratingSummary
					.getAgentRating()));
			averageRatingBar.setRating(ratingSummary.getAgentRating());
		}
		if (ratingBreakdown != null && !ratingBreakdown.isEmpty()) {
			// The total sums every entry in the list, including any whose star value is outside 1
			// to 5, so such entries shrink every bar's share.
			int totalRating = 0;
			for (RatingBreakdown breakdownEntry : ratingBreakdown) {
				totalRating += breakdownEntry.getTotalRatings();
			}
			RatingBreakdown tempRatingBreakdown;
			int weightage;
			for (int i = 1; i <= 5; i++) {
				tempRatingBreakdown = new RatingBreakdown();
				tempRatingBreakdown.setStarRating(i);
				// Star ratings missing from the breakdown count as zero
				int starRatingCount = 0;
				// The probe object has only its star rating set, so an entry is found only if
				// RatingBreakdown's equality matches on that field. If the list holds duplicates,
				// indexOf returns the first one.
				if (ratingBreakdown.contains(tempRatingBreakdown)) {
					tempRatingBreakdown = ratingBreakdown.get(ratingBreakdown
							.indexOf(tempRatingBreakdown));
					starRatingCount = tempRatingBreakdown.getTotalRatings();
				}

				// Integer division truncates the percentage. For counts 1, 1 and 1 out of 3, each
				// bar gets weight 33 and its dummy 67. A zero total is caught first, so it never
				// divides by zero.
				weightage = totalRating != 0 ? starRatingCount * 100
						/ totalRating : 0;

				switch (i) {
					case 1:
						rating1StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 100
								- weightage));
						rating1StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, weightage));
						break;
					case 2:
						rating2StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 100
								- weightage));
						rating2StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, weightage));
						break;
					case 3:
						rating3StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 100
								- weightage));
						rating3StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, weightage));
						break;
					case 4:
						rating4StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 100
								- weightage));
						rating4StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, weightage));
						break;
					case 5:
						rating5StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 100
								- weightage));
						rating5StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, weightage));
						break;
				}
			}
		} else {
			// With no breakdown, every bar gets weight 0 and its dummy 100, so the rows show empty
			// instead of keeping an earlier load's widths.
			rating1StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
			rating1StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 100));
			rating2StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
			rating2StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 100));
			rating3StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
			rating3StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 100));
			rating4StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
			rating4StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 100));
			rating5StarBar.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
			rating5StarDummy.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 100));
		}
		if (reviews != null && !reviews.isEmpty()) {
			reviewsContainer.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The old rows are cleared first so that a refresh or retry does not add the reviews a
			// second time.
			reviewsContainer.removeAllViews();
			for (int i = 0; i < reviews.size(); i++) {
				View reviewItemContainerView = inflater.inflate(
						R.layout.list_item_reviews_and_ratings,
						reviewsContainer, false);
				// The row's ID is just its position in the list, so rows from different loads can
				// reuse the same IDs.
				reviewItemContainerView.setId(i);
				ReviewsData reviewsData = reviews.get(i);
				RatingBar reviewRatingBar = (RatingBar) reviewItemContainerView
						.findViewById(R.id.rb_avg_rating);
				TextView additionalComments = (TextView) reviewItemContainerView
						.findViewById(R.id.feedback);
				TextView serviceName = (TextView) reviewItemContainerView
						.findViewById(R.id.service_name);
				LayerDrawable reviewRatingDrawable = (LayerDrawable) reviewRatingBar
						.getProgressDrawable();
				DrawableCompat.setTintMode(reviewRatingDrawable.getDrawable(0),
						PorterDuff.Mode.SRC_ATOP);
				DrawableCompat.setTint(reviewRatingDrawable.getDrawable(0),
						ContextCompat.getColor(getContext(), R.color.light_gray));
				DrawableCompat.setTintMode(reviewRatingDrawable.getDrawable(1),
						PorterDuff.Mode.SRC_ATOP);
				DrawableCompat.setTint(reviewRatingDrawable.getDrawable(1),
						ContextCompat.getColor(getContext(),
								R.color.primary_yellow));
				DrawableCompat.setTintMode(reviewRatingDrawable.getDrawable(2),
						PorterDuff.Mode.SRC_ATOP);
				DrawableCompat.setTint(reviewRatingDrawable.getDrawable(2),
						ContextCompat.getColor(getContext(),
								R.color.primary_yellow));
				reviewRatingBar.setRating(reviewsData.getJobRating());
				// The same opening-quote string is placed on both sides of the comment text, with
				// spaces inside.
				additionalComments
						.setText(getString(R.string.starting_double_quotes)
                                + " " + reviewsData.getAdditionalComments() + " "
								+ getString(R.string.starting_double_quotes));
				serviceName.setText("- " + reviewsData.getServiceName());
				reviewsContainer.addView(reviewItemContainerView);
			}
		} else {
			// noReviewsContainer stays visible until the next showLoaderView or showInfoLayout
			// hides it.
			reviewsContainer.setVisibility(View.GONE);
			noReviewsContainer.setVisibility(View.VISIBLE);
		}
		if (data.isShowViewAllReviewsButton()) {
			allReviewsContainer.setVisibility(View.VISIBLE);
		} else {
			allReviewsContainer.setVisibility(View.GONE);
		}
		// dataContainer becomes visible only here, after every part has been filled, so
		// half-filled content is never shown.
		hideLoaderView();
	}


	@Override
	public void onRefresh() {
		fetchReviewsAndRatings();
	}

	/**
	 * Swipe is enabled again here because showInfoLayout can turn it off. All three content
	 * containers are hidden while loading.
	 */
	private void showLoaderView() {
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setRefreshing(true);
		noInternetContainer.setVisibility(View.GONE);
		dataContainer.setVisibility(View.GONE);
		noReviewsContainer.setVisibility(View.GONE);
	}


	private void hideLoaderView() {
		swipeRefreshLayout.setRefreshing(false);
		dataContainer.setVisibility(View.VISIBLE);
		noInternetContainer.setVisibility(View.GONE);
	}

	private void errorLoadingView() {
		retryButton.setText(getString(R.string.retry));
		showInfoLayout(getString(R.string.could_not_load_reviews), true);
	}

	/**
	 * Shared by all three info states. When showBtn is true, swipe is also turned off and its
	 * spinner stopped, which leaves the retry button as the way to reload. When showBtn is false,
	 * the swipe layout's state is left as it was.
	 */
	private void showInfoLayout(String titleMsg, boolean showBtn) {
		title.setText(titleMsg);
		if (showBtn) {
			retryButton.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setEnabled(false);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			retryButton.setVisibility(View.GONE);
		}
		dataContainer.setVisibility(View.GONE);
		noReviewsContainer.setVisibility(View.GONE);
		noInternetContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty server message falls back to the generic could-not-load text. The comparison is
	 * case-insensitive but checks only for emptiness.
	 */
	public void noDataAvailableView(Message errorMessage) {
		if (!TimesaverzAgentApplication.getErrorMessage(errorMessage)
				.equalsIgnoreCase("")) {
			showInfoLayout(
					TimesaverzAgentApplication.getErrorMessage(errorMessage),
					false);
		} else {
			showInfoLayout(getString(R.string.could_not_load_reviews), false);
		}
	}

	private void noInternetView() {
		retryButton.setText(getString(R.string.retry));
		showInfoLayout(getString(R.string.no_internet_connection), true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// ViewPager-style hosts call this hint. When the page becomes visible and is attached,
		// HomeActivity's job-rating counter is reset to 0 after a 2-second delay.
		if (isVisibleToUser && this.isAdded()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// instanceof is false when getActivity() returns null, so a fragment that was
					// detached during the delay skips the reset.
					if (getActivity() instanceof HomeActivity) {
						((HomeActivity) getActivity()).setJobRatingCount(0);
					}
				}
			}, 2000);
		}
	}
}
