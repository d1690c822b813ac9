/*
 * Loads the agent's skill categories from the server during registration and lets the agent pick
 * subcategories within each one. fetchSkillsData requests the list and switches among three views:
 * the loader, an info card with a retry button, and the category list. setDataView binds the
 * categories to the list, and each row shows how many of its subcategories are selected. Tapping a
 * row opens MultiSelectionListActivity, and onActivityResult writes the returned choices into the
 * shared SuperCategoryData objects and recounts that row. performValidationAndContinue collects
 * the categories with at least one selection and posts them; on success it saves the registration
 * step and asks the host activity to advance.
 */
package com.norvevo.timesaverzagent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.MultiSelectionListActivity;
import com.norvevo.timesaverzagent.activity.RegistrationActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.Message;
import com.norvevo.timesaverzagent.model.SkillsDataResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.model.SubCategoryData;
import com.norvevo.timesaverzagent.model.SuperCategoryData;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillsFragment extends Fragment {

    private static final String TAG = "SkillsFragment";
    private static final String CLEVERTAP_SCREEN_NAME = "Sign Up Skill Details";
    /**
     * Categories from the last successful fetch, indexed by list position. Null until data loads,
     * which onActivityResult checks before using it.
     */
    List<SuperCategoryData> superCategoryDatas;
    /**
     * Rebuilt on every performValidationAndContinue call, then serialized as the body of the
     * update request.
     */
    List<SuperCategoryData> selectedSkills;
    /**
     * Number of selected subcategories per category, at the same index as superCategoryDatas. For
     * example, {0, 2} shows no count on row 0 and a count of 2 on row 1. Null until data loads.
     */
    int[] selectedCountArray;
    CardView infoCardView;
    ProgressBar loader;
    View dataViewContainer;
    Button retryBtn;
    TextView infoTitleTextView;
    ListView superCategoryListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_skills, container, false);
        // Reports a "Visited Screen" event carrying this screen's name through the application
        // class each time the view is created.
        Map<String, Object> prop = new HashMap<String, Object>();
        prop.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", prop);
        infoCardView = (CardView) rootView.findViewById(R.id.cv_info_layout);
        retryBtn = (Button) rootView.findViewById(R.id.btn_retry);
        infoTitleTextView = (TextView) rootView.findViewById(R.id.tv_info_title);
        loader = (ProgressBar) rootView.findViewById(R.id.loader);
        dataViewContainer = rootView.findViewById(R.id.cv_skills);
        superCategoryListView = (ListView) rootView.findViewById(R.id.lv_skills);
        // Runs only after every view lookup above, because fetchSkillsData switches these views at
        // once, showing either the loader or the no-internet card.
        fetchSkillsData();
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSkillsData();
            }
        });
        return rootView;
    }

    public void fetchSkillsData() {
        WebHelper webHelper = new WebHelper(getContext());
        // When offline, no request is made and the no-internet card is shown; its retry button
        // calls this method again.
        if(webHelper.isConnected()) {
            showLoaderView();
            // The request uses the application's basic-auth credentials and is scoped by agent ID
            // and city ID. The callbacks run later, so each one first checks isAdded.
            Call<SkillsDataResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().getSkillsData(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), TimesaverzAgentApplication.getCityID());
            call.enqueue(new Callback<SkillsDataResponse>() {
                @Override
                public void onResponse(Call<SkillsDataResponse> call, Response<SkillsDataResponse> response) {
                    // A reply that arrives after the fragment is detached is dropped, because
                    // getString and the views need an attached fragment.
                    if(isAdded()) {
                        if(response.body() != null) {
                            SkillsDataResponse skillsDataResponse = response.body();
                            // A false status shows the server's error through displayErrorLayout.
                            // A null body, as Retrofit returns for a non-success HTTP reply, falls
                            // to the generic error card.
                            if(skillsDataResponse.isStatus()) {
                                setDataView(skillsDataResponse.getData());
                            }else {
                                displayErrorLayout(skillsDataResponse.getError().getMessage());
                            }
                        }else{
                            errorLoadingView();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SkillsDataResponse> call, Throwable t) {
                    if(isAdded()) {
                        if(t!=null && t.getMessage() != null) {
                            // The failure is logged only when it has a message; the generic error
                            // card is shown either way.
                            Log.e(TAG, " " + t.getMessage(), t);
                        }
                        errorLoadingView();
                    }
                }
            });
        }else{
            noInternetLayoutView();
        }
    }

    private void setDataView(final List<SuperCategoryData> superCategoryList) {
        // A null or empty category list is treated like a failed load, so the retry card appears
        // instead of an empty list.
        if(superCategoryList != null && !superCategoryList.isEmpty()) {
            this.superCategoryDatas = superCategoryList;
            // A fresh zeroed array sized to the new list, so a retry replaces counts from any
            // earlier load. calculateSelectedCountForAll fills in the real values below.
            selectedCountArray = new int[superCategoryDatas.size()];
            ArrayAdapter<SuperCategoryData> arrayAdapter
                    = new ArrayAdapter<SuperCategoryData>(getContext(), R.layout.list_item_selection_right_arrow, superCategoryDatas) {
                @SuppressLint("SetTextI18n")
                @NonNull
                @Override
                public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                    // Rows reuse convertView with a ViewHolder tag to skip findViewById. Both text
                    // views are rebound every time, because a recycled row may still show another
                    // category's count.
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_item_selection_right_arrow, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.displayText = (TextView) convertView.findViewById(R.id.caption);
                        viewHolder.selectedCountText = (TextView) convertView.findViewById(R.id.value);
                        convertView.setTag(viewHolder);
                    }else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    SuperCategoryData supercategoryData = getItem(position);
                    viewHolder.displayText.setText(supercategoryData.getSupercategoryName());
                    // A count of 1 gives "1 " plus skill_selected, a count of 3 gives "3 " plus
                    // skills_selected, and a count of 0 hides the value view.
                    if(selectedCountArray[position] > 0) {
                        String selectedCountString = "";
                        if(selectedCountArray[position] == 1) {
                            selectedCountString = selectedCountArray[position] + " " + getString(R.string.skill_selected);
                        }else{
                            selectedCountString = selectedCountArray[position] + " " + getString(R.string.skills_selected);
                        }
                        viewHolder.selectedCountText.setText(selectedCountString);
                        viewHolder.selectedCountText.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.selectedCountText.setVisibility(View.GONE);
                    }
                    return convertView;
                }

                class ViewHolder {
                    TextView displayText;
                    TextView selectedCountText;
                }
            };

            superCategoryListView.setAdapter(arrayAdapter);

            // Must come after setAdapter, because it calls notifyDataSetChanged on the list's
            // adapter. It seeds the counts from the alreadySelected flags that arrived with the
            // data.
            calculateSelectedCountForAll();

            superCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // superCategoryList is the same list that onActivityResult updates, so
                    // reopening a row passes the subcategories with their latest flags.
                    Intent intent = new Intent(getActivity(), MultiSelectionListActivity.class);
                    intent.putExtra("activityTitle", "Select Skills");
                    intent.putParcelableArrayListExtra("selectableListItems",
                            superCategoryList.get(position).getSubcategories());
                    // The clicked position doubles as the request code
                    startActivityForResult(intent, position);
                }
            });

            // The list is shown only once the adapter and counts are in place.
            dataViewContainer.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            infoCardView.setVisibility(View.GONE);
        }else{
            errorLoadingView();
        }
    }

    /**
     * Only categories with a nonzero count are sent, in list order. For example, counts {0, 2, 1}
     * add the categories at positions 1 and 2. If nothing has loaded, selectedCountArray is null
     * and only the error toast appears.
     */
    public void performValidationAndContinue() {
        boolean selectedAtleastOneSkill = false;
        selectedSkills = new ArrayList<>();
        if(selectedCountArray != null) {
            for(int i = 0; i<selectedCountArray.length; i++) {
                if(selectedCountArray[i] > 0) {
                    selectedSkills.add(superCategoryDatas.get(i));
                    selectedAtleastOneSkill = true;
                }
            }
        }
        if(selectedAtleastOneSkill) {
            updateSkillsData();
        }else{
            Toast.makeText(getContext(), getString(R.string.skills_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on selectedSkills having been filled by performValidationAndContinue. It is turned
     * into JSON with Gson and sent with the agent ID.
     */
    private void updateSkillsData() {
        WebHelper webHelper = new WebHelper(getContext());
        if(webHelper.isConnected()) {
            // Not cancelable, so the agent cannot continue or resubmit until the request ends;
            // both callbacks dismiss it, unless the fragment was detached before the reply.
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<StatusResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().updateSkills(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), new Gson().toJson(selectedSkills));
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if(!isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if(response.body() != null) {
                        StatusResponse statusResponse = response.body();
                        if (statusResponse.isStatus()) {
                            // Registration step 2 is saved before advancing. The host activity
                            // must be a RegistrationActivity, otherwise the cast below throws
                            // ClassCastException.
                            SharedPreferences.Editor editor = TimesaverzAgentSharedPrefs.getEditor();
                            editor.putInt("agentRegistrationStep", 2);
                            editor.apply();
                            ((RegistrationActivity)getActivity()).goToNextScreen();
                        } else {
                            // The server's error is mapped through getErrorMessage. If the result
                            // is null or empty, nothing is shown, but the dialog is already
                            // dismissed, so the agent can submit again.
                            String errorMessage = TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().
                                    getMessage());
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        // A null body, meaning a non-success HTTP reply, gives the generic "cannot
                        // be updated" toast.
                        Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if(!isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if(t!=null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage(), t);
                    }
                    Toast.makeText(getContext(), getString(R.string.details_cannot_be_updated), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // When offline, no dialog is shown and no request is made. The selections stay in
            // place, so the agent can continue again later.
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches to the info state: the list and loader are hidden and the card is shown with the
     * message. Every caller in this class passes true, so the retry button is always visible.
     */
    public void showInfoLayout(String message, boolean showRetryButton) {
        infoTitleTextView.setText(message);
        if(showRetryButton) {
            retryBtn.setVisibility(View.VISIBLE);
        }else {
            retryBtn.setVisibility(View.GONE);
        }
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        infoCardView.setVisibility(View.VISIBLE);
    }

    public void showLoaderView() {
        dataViewContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        infoCardView.setVisibility(View.GONE);
    }

    public void displayErrorLayout(Message message) {
        // getErrorMessage is called once to test for text and again to display it. When it yields
        // an empty string, the generic could-not-fetch message is shown instead.
        if(!TimesaverzAgentApplication.getErrorMessage(message).equalsIgnoreCase("")) {
            showInfoLayout(TimesaverzAgentApplication.getErrorMessage(message), true);
        }else{
            showInfoLayout(getString(R.string.could_not_fetch_data), true);
        }
    }

    public void noInternetLayoutView() {
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    public void errorLoadingView() {
        showInfoLayout(getString(R.string.could_not_fetch_data), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code is the list position set in onItemClick; codes at or beyond the list
        // size are ignored, and so is a result that arrives before the list has loaded again
        // after recreation. Support fragments only accept request codes in the lower 16 bits,
        // which caps the usable position.
        if(superCategoryDatas != null && requestCode < superCategoryDatas.size() && resultCode == Activity.RESULT_OK) {
            // Only a non-empty result changes anything. An empty or missing list leaves this
            // category's flags and count as they were.
            List<Parcelable> selectedSkills = intent.getParcelableArrayListExtra("selectedList");
            if(selectedSkills != null && !selectedSkills.isEmpty()) {
                List<SubCategoryData> subCategoryDatas = superCategoryDatas.get(requestCode).getSubcategories();
                // Every subcategory of the chosen category is flagged or cleared according to
                // List.contains, which compares items with SubCategoryData.equals against the
                // items unparcelled from the result.
                for(SubCategoryData subCategoryData : subCategoryDatas) {
                    if(selectedSkills.contains(subCategoryData)) {
                        subCategoryData.setAlreadySelected(true);
                    }else{
                        subCategoryData.setAlreadySelected(false);
                    }
                }

                // Only this row is recounted. For example, a result holding 2 of 5 subcategories
                // sets its count to 2 and refreshes the list.
                calculateSelectedCountForPosition(requestCode);

            }
        }
    }

    /**
     * Counts the flagged subcategories of every category. A null or empty subcategory list leaves
     * the zero set in setDataView.
     */
    private void calculateSelectedCountForAll() {
        for(int i = 0; i < superCategoryDatas.size(); i++) {
            List<SubCategoryData> subCategoryDatas = superCategoryDatas.get(i).getSubcategories();
            if(subCategoryDatas != null && !subCategoryDatas.isEmpty()) {
                int selectedCount = 0;
                for (SubCategoryData subCategoryData : subCategoryDatas) {
                    if (subCategoryData.isAlreadySelected()) {
                        selectedCount++;
                    }
                }
                selectedCountArray[i] = selectedCount;
            }
        }
        ((ArrayAdapter)superCategoryListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Same count as above for a single category. The bounds check in onActivityResult keeps
     * position inside both superCategoryDatas and selectedCountArray.
     */
    private void calculateSelectedCountForPosition(int position) {
        List<SubCategoryData> subCategoryDatas = superCategoryDatas.get(position).getSubcategories();
        if(subCategoryDatas != null && !subCategoryDatas.isEmpty()) {
            int selectedCount = 0;
            for (SubCategoryData subCategoryData : subCategoryDatas) {
                if (subCategoryData.isAlreadySelected()) {
                    selectedCount++;
                }
            }
            selectedCountArray[position] = selectedCount;
        }
        ((ArrayAdapter)superCategoryListView.getAdapter()).notifyDataSetChanged();
    }
}
