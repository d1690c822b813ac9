/*
 * Lists the jobs offered to the agent, one row per AvailableJobsData entry, and lets the agent
 * accept or reject each job. A button tap is ignored while the fragment's swipe refresh is
 * running. Otherwise the tap logs an analytics hit and opens a confirmation dialog. Confirming
 * shows the fragment's loader and sends an asynchronous accept or reject call carrying the
 * basic-auth credentials, the agent ID and the row's job ID. On success the fragment reloads its
 * list, and an accept also refreshes the activity's B2C jobs; on every failure path the loader is
 * hidden and a toast explains what happened.
 */
package com.norvevo.timesaverzagent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.AvailableJobFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AvailableJobsActionResponse;
import com.norvevo.timesaverzagent.model.AvailableJobsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are read from availableJobList rather than from ArrayAdapter's own storage, so getCount,
 * getView and getItem must all index that same list.
 */
public class AvailableJobListAdapter extends ArrayAdapter<AvailableJobsData> {

    ArrayList<AvailableJobsData> availableJobList;
    int resource;
    Context context;
    /**
     * Holds the holder of whichever row getView bound most recently; it is overwritten on every
     * call and is only meaningful inside a single getView run.
     */
    ViewHolder viewHolder;
    Resources resources;
    WebHelper webHelper;
    AvailableJobFragment availableJobFragment;
    HomeActivity homeActivity;


    /**
     * super is given no list, so the base adapter's internal list stays empty and every row value
     * comes from availableJobList; WebHelper is created once here and reused for the connectivity
     * checks before each request.
     */
    public AvailableJobListAdapter(HomeActivity homeActivity, AvailableJobFragment availableJobFragment, Context context, int resource, ArrayList<AvailableJobsData> availableJobList)
    {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.resources = context.getResources();
        this.resource = resource;
        this.availableJobList = availableJobList;
        this.availableJobFragment = availableJobFragment;
        this.homeActivity = homeActivity;
        webHelper = new WebHelper(context);

    }

    @Override
    public int getCount() {
        // Row count follows the supplied list, so adding to or removing from it only shows up
        // after the adapter is told its data changed.
        return availableJobList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and stored in the tag, and recycled rows get them back from that tag.
        if (convertView == null) {
            convertView= inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.my_jobs_category_icon);
            viewHolder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            viewHolder.dateAndTime = (TextView) convertView.findViewById(R.id.date_and_time);
            viewHolder.areaName = (TextView) convertView.findViewById(R.id.area_name);
            viewHolder.earnings =(TextView) convertView.findViewById(R.id.your_earnings);
            viewHolder.jobID = (TextView) convertView.findViewById(R.id.job_id);
            viewHolder.acceptJobs = (Button) convertView.findViewById(R.id.accept_job_btn);
            viewHolder.rejectJobs = (Button) convertView.findViewById(R.id.reject_job_btn);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.serviceName.setText(availableJobList.get(position).getServiceName());
        // Builds text such as "<formatted date> From <formatted time>" from two separate fields of
        // the job.
        viewHolder.dateAndTime.setText(availableJobList.get(position).getFormattedDate() + " From " + availableJobList.get(position).getJobFormattedTime());
        // Produces "<area> (<pin code>) " with a trailing space; a null area or pin code is
        // printed as the text "null" by string concatenation.
        viewHolder.areaName.setText(availableJobList.get(position).getAreaName() + " " + "(" + availableJobList.get(position).getAreaPinCode() + ")" + " ");
        viewHolder.jobID.setText(String.valueOf(availableJobList.get(position).getJobID()));
        // Earnings are shown as the rupee_symbol string, a space, then the numeric value.
        viewHolder.earnings.setText(context.getResources().getString(R.string.rupee_symbol)+" "+String.valueOf(availableJobList.get(position).getAgentEarnings()));

        // Looks for a bundled drawable named "category_icon_" plus the job's icon value;
        // getIdentifier returns 0 when no such drawable exists, and in that case Picasso fetches
        // files_base_link + icons_identifier + "/" + icon + ".png" and fits it to the ImageView.
        int drawableCategoryIconId = resources.getIdentifier("category_icon_" + availableJobList.get(position).getCategoryIcon(), "drawable", context.getPackageName());
        if (drawableCategoryIconId != 0)
            viewHolder.categoryIcon.setImageResource(drawableCategoryIconId);
        else
            Picasso.with(context).load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.icons_identifier) + "/" + availableJobList.get(position).getCategoryIcon() + ".png").fit().into(viewHolder.categoryIcon);

        // Listeners are reattached on every bind, so a recycled row's buttons act on the position
        // it currently shows, not on the one it was first built for.
        viewHolder.acceptJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // While the list is refreshing, taps do nothing, so no dialog or request is
                // started against rows that are being reloaded.
                if (!availableJobFragment.getSwipeRefreshLayout().isRefreshing())
                {
                    TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Accept Job");
                    confirmDialogForAccept(position);
                }
            }
        });
        viewHolder.rejectJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!availableJobFragment.getSwipeRefreshLayout().isRefreshing())
                {
                    TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Reject Job");
                    confirmDialogForReject(position);
                }
            }
        });


        return convertView;
    }

    private class ViewHolder
    {
        ImageView categoryIcon;
        TextView serviceName, dateAndTime, areaName, earnings, jobID;
        Button acceptJobs, rejectJobs;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so only OK or Cancel
     * closes it; OK shows the loader before rejectJobs runs, and rejectJobs is responsible for
     * hiding it again on the error paths.
     */
    private void confirmDialogForReject(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getContext().getString(R.string.confirm));
        builder.setCancelable(false);
        builder.setMessage(getContext().getString(R.string.reject_job_dialog_box));

        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                availableJobFragment.showLoaderView();
                rejectJobs(position);

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void confirmDialogForAccept(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getContext().getString(R.string.confirm));
        builder.setCancelable(false);
        builder.setMessage(getContext().getString(R.string.accept_job_dialog_box));

        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                availableJobFragment.showLoaderView();
                acceptJobs(position);

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Records the click event first, then sends the reject request only when WebHelper reports a
     * connection; otherwise it switches the fragment to its no-internet layout and sends nothing.
     */
    private void rejectJobs(final int position)
    {
        Map<String, Object> buttonClickedProp = new HashMap<String, Object>();
        buttonClickedProp.put("Button Name", "Reject Job");
        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonClickedProp);

        if(webHelper.isConnected())
        {
            Call<AvailableJobsActionResponse> requestRejectAvailableJobs = TimesaverzAgentApplication.getV5ApiEndpointInterface().rejectJob( TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), availableJobList.get(position).getJobID());

            requestRejectAvailableJobs.enqueue(new retrofit2.Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(@NonNull Call<AvailableJobsActionResponse> call, @NonNull Response<AvailableJobsActionResponse> response) {
                    // Retrofit gives a null body for unsuccessful HTTP responses or an empty
                    // payload, which is handled as a generic failure in the else branch.
                    if (response.body() != null) {
                        AvailableJobsActionResponse availableJobResponse = response.body();

                        if (availableJobResponse.isStatus()) {
                            // The server message goes through getErrorMessage, and a toast is
                            // shown only when the result is not empty, ignoring case.
                            if (!TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getData().getMessage()).equalsIgnoreCase(""))
                                Toast.makeText(context, TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getData().getMessage()), Toast.LENGTH_SHORT).show();
                            // The loader is not hidden on success; the reload started by
                            // getAvailableJobs takes over from here.
                            availableJobFragment.getAvailableJobs();

                        } else {

                            availableJobFragment.hideLoaderView();
                            if (!TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getError().getMessage()).equalsIgnoreCase(""))
                                Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        availableJobFragment.hideLoaderView();
                        Toast.makeText(context, context.getString(R.string.reject_job), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AvailableJobsActionResponse> call, @Nullable Throwable t) {
                    // Covers network or conversion errors; the throwable is logged only when it
                    // and its message are non-null, and the user always sees the generic
                    // reject_job text.
                    availableJobFragment.hideLoaderView();
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    Toast.makeText(context, context.getString(R.string.reject_job), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            availableJobFragment.noInternetLayoutView();
        }
    }

    /**
     * Mirrors rejectJobs step for step, except that it calls the accept endpoint and also
     * refreshes the activity's B2C jobs when the server reports success.
     */
    private void acceptJobs(final int position)
    {
        Map<String, Object> buttonClickedProp = new HashMap<String, Object>();
        buttonClickedProp.put("Button Name", "Accept Job");
        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonClickedProp);

        if(webHelper.isConnected())
        {
            Call<AvailableJobsActionResponse> requestAcceptAvailableJobs = TimesaverzAgentApplication.getV5ApiEndpointInterface().acceptJob( TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), availableJobList.get(position).getJobID());

            requestAcceptAvailableJobs.enqueue(new retrofit2.Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(@NonNull Call<AvailableJobsActionResponse> call, @NonNull Response<AvailableJobsActionResponse> response) {
                    if (response.body() != null) {
                        AvailableJobsActionResponse availableJobResponse = response.body();

                        if (availableJobResponse.isStatus()) {
                            if (!TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getData().getMessage()).equalsIgnoreCase(""))
                                Toast.makeText(context, TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getData().getMessage()), Toast.LENGTH_SHORT).show();
                            availableJobFragment.getAvailableJobs();
                            // After a successful accept, the job list held by the home activity is
                            // refreshed as well as this fragment's list.
                            homeActivity.refreshB2CJobs();

                        } else {

                            availableJobFragment.hideLoaderView();
                            if (!TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getError().getMessage()).equalsIgnoreCase(""))
                                Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(availableJobResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        availableJobFragment.hideLoaderView();
                        Toast.makeText(context, context.getString(R.string.accept_job), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AvailableJobsActionResponse> call, @Nullable Throwable t) {
                    availableJobFragment.hideLoaderView();
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    Toast.makeText(context, context.getString(R.string.accept_job), Toast.LENGTH_SHORT).show();
                }
            });

        }
        else
        {
            availableJobFragment.noInternetLayoutView();
        }
    }
    /**
     * Reads from the same list as getCount, so positions stay consistent with the rows shown.
     */
    @Nullable
    @Override
    public AvailableJobsData getItem(int position)
    {
        return availableJobList.get(position);
    }
}
