/*
 * A registration fragment that loads the agent's available days and working areas from the server,
 * lets the agent pick from each list in a separate multi-selection screen, and submits the result.
 * fetchWorkingDetails switches the layout between three panes: loader, info card with retry, and
 * data card. setDataView stores the two lists and wires the pickers. onActivityResult writes each
 * pick back as per-item selected flags, and the count labels are recomputed from those flags.
 * performValidationAndContinue treats a visible count label as proof of a selection, then posts
 * both lists and moves the hosting activity on.
 */
package com.norvevo.timesaverzagent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.MultiSelectionListActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AreaData;
import com.norvevo.timesaverzagent.model.DayData;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.model.WorkingDetails;
import com.norvevo.timesaverzagent.model.WorkingDetailsResponse;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen's state is the two fetched lists, whose items carry their own selected flags, plus
 * the visibility of the two count labels.
 */
@SuppressWarnings("unused")
public class WorkingDetailsFragment extends Fragment {

    private static final String TAG = WorkingDetailsFragment.class.getSimpleName();

    /**
     * Sent as the screen name property of the visit analytics event fired from onCreateView.
     */
    private static final String CLEVERTAP_SCREEN_NAME = "Sign Up Working Details";
    /**
     * The two request codes let onActivityResult tell which of the two picker launches returned.
     */
    private static final int REQUEST_CODE_DAY_SELECTION = 501;
    private static final int REQUEST_CODE_AREA_SELECTION = 502;

    /**
     * Kept as an ArrayList because putParcelableArrayListExtra only accepts that type when handing
     * the list to the picker.
     */
    ArrayList<DayData> availableDays;
    /**
     * Assigned only in performValidationAndContinue, just before being serialized to JSON for the
     * update call.
     */
    List<DayData> selectedDays;

    ArrayList<AreaData> availableAreas;
    List<AreaData> selectedAreas;

    /**
     * The info card, loader and data card are mutually exclusive; showInfoLayout, showLoaderView
     * and setDataView each make one visible and hide the other two.
     */
    CardView infoCardView;
    Button retryBtn;
    TextView infoTitleTextView;

    /**
     * Besides showing counts, the visibility of these labels is what performValidationAndContinue
     * checks.
     */
    TextView workingAreasSelectedCountText, availableDaysSelectedCountText;

    ProgressBar loader;
    View dataViewContainer;
    RelativeLayout workingAreasBtn, availableDaysBtn;

    /**
     * The visit event is sent every time the view is created, including after recreation, and a
     * fresh fetch starts each time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registration_working_details, container, false);

        Map<String, Object> cleverTapEventProps = new HashMap<>();
        cleverTapEventProps.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapEventProps);

        infoCardView = (CardView) view.findViewById(R.id.cv_info_layout);
        retryBtn = (Button) view.findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) view.findViewById(R.id.tv_info_title);
        loader = (ProgressBar) view.findViewById(R.id.loader);

        dataViewContainer = view.findViewById(R.id.cv_working_details);

        workingAreasSelectedCountText = (TextView) view.findViewById(R.id.working_areas_value);
        availableDaysSelectedCountText = (TextView) view.findViewById(R.id.available_days_value);

        workingAreasBtn = (RelativeLayout) view.findViewById(R.id.btn_working_areas);
        availableDaysBtn = (RelativeLayout) view.findViewById(R.id.btn_available_days);

        fetchWorkingDetails();

        // Retry repeats the full fetch, including the connectivity check, so it can land on the
        // no-internet card again.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchWorkingDetails();
            }
        });

        return view;
    }

    /**
     * Public so the retry button, and any caller holding the fragment, can start a reload; the
     * loader stays visible until a callback switches panes.
     */
    public void fetchWorkingDetails(){

        WebHelper webHelper = new WebHelper(getContext());

        if(webHelper.isConnected()){

            showLoaderView();

            TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .getWorkingDetails(
                            TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            TimesaverzAgentApplication.getCityID())
                    .enqueue(new Callback<WorkingDetailsResponse>() {
                        @Override
                        public void onResponse(Call<WorkingDetailsResponse> call, Response<WorkingDetailsResponse> response) {

                            // Retrofit callbacks can arrive after the fragment is detached, when
                            // getString and the views are no longer usable, so the reply is
                            // dropped.
                            if(!isAdded()){
                                return;
                            }

                            // Retrofit returns a null body for unsuccessful HTTP codes as well as
                            // empty replies; both end on the generic error card.
                            if(response.body() != null){

                                WorkingDetailsResponse workingDetailsResponse = response.body();

                                // A false status does not block the data view; it only skips
                                // computing the count labels.
                                setDataView(workingDetailsResponse.getData(), workingDetailsResponse.isStatus());

                            }else{

                                errorLoadingView();
                            }
                        }

                        @Override
                        public void onFailure(Call<WorkingDetailsResponse> call, Throwable throwable) {

                            if(!isAdded()){
                                return;
                            }

                            // The leading space keeps the log message from starting with the raw
                            // exception text.
                            if(throwable != null && throwable.getMessage() != null){

                                Log.e(TAG, " " + throwable.getMessage(), throwable);
                            }

                            errorLoadingView();
                        }
                    });

        }else{

            noInternetLayoutView();
        }
    }

    /**
     * Requires a non-null WorkingDetails, because getDayDataList is called on it directly.
     */
    private void setDataView(WorkingDetails workingDetails, boolean isUpdated){

        // If either list is missing or empty, the data card is never shown, since at least one day
        // and one area are needed to pass validation.
        if(workingDetails.getDayDataList() == null || workingDetails.getDayDataList().isEmpty()
                || workingDetails.getAreaDataList() == null || workingDetails.getAreaDataList().isEmpty()){

            errorLoadingView();

            return;
        }

        availableDays = workingDetails.getDayDataList();

        availableAreas = workingDetails.getAreaDataList();

        // When isUpdated is false, the count labels keep whatever visibility the layout or an
        // earlier pass gave them.
        if(isUpdated){

            calculateSelectedCountForAll();
        }

        // Listeners are set here, not in onCreateView, so the pickers cannot open before both
        // lists exist; a reload replaces them with ones using the new lists.
        availableDaysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MultiSelectionListActivity.class);
                intent.putExtra("activityTitle", getString(R.string.select_days));
                // The whole list is passed with each item's current flag, so the picker can
                // preselect earlier choices.
                intent.putParcelableArrayListExtra("selectableListItems", availableDays);
                startActivityForResult(intent, REQUEST_CODE_DAY_SELECTION);
            }
        });

        workingAreasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MultiSelectionListActivity.class);
                intent.putExtra("activityTitle", getString(R.string.select_areas));
                intent.putParcelableArrayListExtra("selectableListItems", availableAreas);
                startActivityForResult(intent, REQUEST_CODE_AREA_SELECTION);
            }
        });

        // The data card is shown only after the lists and listeners are in place.
        dataViewContainer.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.GONE);
    }

    /**
     * Public so the hosting activity can trigger it from its own continue action; the check order
     * means the days message wins when both labels are hidden.
     */
    public void performValidationAndContinue(){

        // The full lists are sent, with each item carrying its selected flag, rather than only the
        // chosen items.
        selectedDays = availableDays;

        selectedAreas = availableAreas;

        // A label is VISIBLE only when its count is above zero, so both visible means at least one
        // day and one area are flagged.
        if(availableDaysSelectedCountText.getVisibility() == View.VISIBLE
                && workingAreasSelectedCountText.getVisibility() == View.VISIBLE){

            updateWorkingDetails();

        }else if(availableDaysSelectedCountText.getVisibility() == View.GONE){

            Toast.makeText(getContext(), getString(R.string.available_days_error), Toast.LENGTH_SHORT).show();

        }else {

            Toast.makeText(getContext(), getString(R.string.areas_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A second connectivity check is made here because the earlier one may be stale when the agent
     * presses continue.
     */
    private void updateWorkingDetails(){

        if(new WebHelper(getContext()).isConnected()){

            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user. Both onResponse and onFailure dismiss
            // it, so neither path may return early before that call, except when the fragment
            // was detached before the reply.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Both lists are sent as JSON strings built with Gson from the current model objects.
            TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .updateWorkingDetails(
                            TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(),
                            false,
                            false,
                            new Gson().toJson(selectedDays),
                            new Gson().toJson(selectedAreas))
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                            // As in the load callbacks, a reply after detach is dropped.
                            if(!isAdded()){
                                return;
                            }

                            progressDialog.dismiss();

                            if(response.body() != null){

                                StatusResponse statusResponse = response.body();

                                // On success, step 3 is saved before navigating, so a later launch
                                // can resume the registration past this screen.
                                if(statusResponse.isStatus()){

                                    SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                                    editor.putInt("agentRegistrationStep", 3);
                                    editor.apply();

                                    ((RegistrationActivity)getActivity()).goToNextScreen();

                                }else{

                                    // Requires a non-null error object whenever status is false;
                                    // the message is shown only if the resolved text is non-empty,
                                    // otherwise the agent sees no feedback.
                                    String errorMsg = TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage());

                                    if(errorMsg != null && !errorMsg.isEmpty()){

                                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }else{

                                Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable throwable) {

                            // Returning here leaves the dialog undismissed, which is safe only
                            // because the fragment is already detached.
                            if(!isAdded()){
                                return;
                            }

                            progressDialog.dismiss();

                            if(throwable != null && throwable.getMessage() != null){

                                Log.e(TAG, " " + throwable.getMessage(), throwable);
                            }

                            Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                        }
                    });

        }else{

            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every error and no-internet path goes through here; showRetry decides whether the agent can
     * reload from the card.
     */
    public void showInfoLayout(String message, boolean showRetry) {

        infoTitleTextView.setText(message);

        if (showRetry)
            retryBtn.setVisibility(View.VISIBLE);
        else
            retryBtn.setVisibility(View.GONE);

        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    public void showLoaderView() {

        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    public void displayErrorLayout(Message errorMessage) {

        // The resolved message is looked up twice, once to test for empty text and once to display
        // it; empty text falls back to the generic fetch error.
        if (!TimesaverzAgentApplication.getErrorMessage(errorMessage).equalsIgnoreCase("")) {

            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(errorMessage), true);

        } else {

            showInfoLayout(getString(R.string.could_not_fetch_data), true);
        }
    }

    /**
     * Both this and errorLoadingView always show retry, since either state can clear on a later
     * attempt.
     */
    public void noInternetLayoutView() {

        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView() {

        showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    /**
     * Results with any code other than RESULT_OK, such as the agent backing out, change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_DAY_SELECTION && resultCode == Activity.RESULT_OK){

            // The returned list holds the picked items as new parcel copies, not the objects in
            // availableDays.
            List<DayData> tempSelectedDays = data.getParcelableArrayListExtra("selectedList");

            // A null or empty result leaves the previous selection untouched, so the agent cannot
            // clear every day this way. It also keeps the label from being hidden. A result that
            // arrives before the lists have loaded again after recreation is dropped.
            if(availableDays != null && tempSelectedDays != null && !tempSelectedDays.isEmpty()){

                // Because the items are copies, contains matches them through DayData's equals, so
                // matching depends on how that class defines equality; every item is set or
                // cleared, so the flags reflect only the latest pick.
                for(DayData dayData : availableDays){

                    if(tempSelectedDays.contains(dayData)){

                        dayData.setAlreadySelected(true);

                    }else{

                        dayData.setAlreadySelected(false);
                    }
                }

                calculateSelectedCountForDays();
            }

        }else if(requestCode == REQUEST_CODE_AREA_SELECTION && resultCode == Activity.RESULT_OK){

            // Same flow as for days: a non-empty pick resets every area flag, then the area label
            // is recomputed.
            List<AreaData> tempSelectedAreas = data.getParcelableArrayListExtra("selectedList");

            if(availableAreas != null && tempSelectedAreas != null && !tempSelectedAreas.isEmpty()){

                for(AreaData areaData : availableAreas){

                    if(tempSelectedAreas.contains(areaData)){

                        areaData.setAlreadySelected(true);

                    }else{

                        areaData.setAlreadySelected(false);
                    }
                }

                calculateSelectedCountForAreas();
            }
        }
    }

    /**
     * Runs only after a successful load; the per-list versions run after each picker result.
     */
    private void calculateSelectedCountForAll(){

        calculateSelectedCountForDays();

        calculateSelectedCountForAreas();
    }

    /**
     * Counts the selected flags and shows the label only for a positive count; a count of 0 hides
     * it, which makes validation fail.
     */
    @SuppressLint("SetTextI18n")
    private void calculateSelectedCountForDays(){

        int daysSelectedCount = 0;

        if(availableDays != null){

            for(DayData dayData : availableDays){

                if(dayData.isAlreadySelected()){

                    daysSelectedCount++;
                }
            }
        }

        if(daysSelectedCount > 0){

            // For example, 1 gives "1 " plus the singular day string and 3 gives "3 " plus the
            // plural one; the text is joined in code, so the lint warning is suppressed.
            if(daysSelectedCount == 1){

                availableDaysSelectedCountText.setText(daysSelectedCount + " " + getString(R.string.day_selected));

            }else{

                availableDaysSelectedCountText.setText(daysSelectedCount + " " + getString(R.string.days_selected));
            }

            availableDaysSelectedCountText.setVisibility(View.VISIBLE);

        }else{

            availableDaysSelectedCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the days version for areas, including hiding the label at zero, which validation
     * reads as no area chosen.
     */
    @SuppressLint("SetTextI18n")
    private void calculateSelectedCountForAreas(){

        int areasSelectedCount = 0;

        if(availableAreas != null){

            for(AreaData areaData : availableAreas){

                if(areaData.isAlreadySelected()){

                    areasSelectedCount++;
                }
            }
        }

        if(areasSelectedCount > 0){

            // For example, 2 flagged areas produce "2 " followed by the plural areas string.
            if(areasSelectedCount == 1){

                workingAreasSelectedCountText.setText(areasSelectedCount + " " + getString(R.string.area_selected));

            }else{

                workingAreasSelectedCountText.setText(areasSelectedCount + " " + getString(R.string.areas_selected));
            }

            workingAreasSelectedCountText.setVisibility(View.VISIBLE);

        }else{

            workingAreasSelectedCountText.setVisibility(View.GONE);
        }
    }
}
