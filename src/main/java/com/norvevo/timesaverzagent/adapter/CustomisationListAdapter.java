/*
 * Lists the customisations added to a job with their name, price and quantity, and offers a remove
 * control while the job is not completed. Tapping remove opens a confirmation dialog. Confirming
 * calls deleteCustomisations, which sends the job ID, the customisation's price and its added
 * timestamp to the delete endpoint. On success a toast is shown and the fragment refetches the
 * data; on failure the fragment's loader is hidden and an error toast is shown. Without a
 * connection the fragment's no-internet view is shown instead.
 */
package com.norvevo.timesaverzagent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.CustomisationFragment;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.CustomisationData;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows come from customisationDataList, not from ArrayAdapter's internal list, which is why
 * getCount is overridden.
 */
public class CustomisationListAdapter extends ArrayAdapter<CustomisationData> {

    Context context;
    ViewHolder viewHolder;
    int resource;
    List<CustomisationData> customisationDataList;
    WebHelper webHelper;
    JobData jobData;
    CustomisationFragment customisationFragment;


    /**
     * jobData is shared by every row and decides whether removal is offered; webHelper is created
     * once for the connectivity check made before each delete.
     */
    public CustomisationListAdapter(CustomisationFragment customisationFragment, Context context, int resource, List<CustomisationData> customisationDataList, JobData jobData) {
        super(context, resource);
        this.resource = resource;
        this.context = context;
        this.customisationDataList = customisationDataList;
        this.jobData = jobData;
        this.customisationFragment = customisationFragment;
        webHelper = new WebHelper(context);
    }

    @Override
    public int getCount() {
        return customisationDataList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.customisationTitle = (TextView) convertView.findViewById(R.id.caption);
            viewHolder.customisationCost = (TextView) convertView.findViewById(R.id.cost);
            viewHolder.customisationQuantity = (TextView) convertView.findViewById(R.id.quantity_value);
            viewHolder.removeCustomisation = (ImageView) convertView.findViewById(R.id.remove_customisation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.customisationTitle.setText(customisationDataList.get(position).getCustomisationName());
        // The price follows the rupee_symbol string directly, with no space in between.
        viewHolder.customisationCost.setText(context.getString(R.string.rupee_symbol) + String.valueOf(customisationDataList.get(position).getCustomisationPrice()));
        viewHolder.customisationQuantity.setText(String.valueOf(customisationDataList.get(position).getCustomisationQuantity()));

        // The remove icon appears only when the job status is non-null and does not match the
        // completed string ignoring case; a null status hides it, just like a completed job.
        if (jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase(getContext().getString(R.string.completed)))
        {
            viewHolder.removeCustomisation.setVisibility(View.VISIBLE);
            // The listener is reattached on each bind, so a recycled row deletes the customisation
            // it currently shows.
            viewHolder.removeCustomisation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getContext().getString(R.string.confirm));
                    builder.setCancelable(false);
                    builder.setMessage(getContext().getString(R.string.delete_customisation_dialog_box));


                    builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteCustomisations(position);

                        }
                    });


                    builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
        else
        {
            // Rows of a completed job get the icon hidden, and their clicks are not rebound here.
            viewHolder.removeCustomisation.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * The server identifies the customisation by job ID, price and added timestamp rather than by
     * its list position; position is used only to read those values.
     */
    private void deleteCustomisations(final int position) {
        if (webHelper.isConnected()) {
            Call<StatusResponse> requestDeleteCustomisation = TimesaverzAgentApplication.getV5ApiEndpointInterface().deleteCustomisation(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), customisationDataList.get(position).getCustomisationPrice(), customisationDataList.get(position).getCustomisationAddedTimestamp());
            requestDeleteCustomisation.enqueue(new retrofit2.Callback<StatusResponse>() {
                @Override
                public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
                    if (response.body() != null) {
                        StatusResponse statusResponse = response.body();

                        if (statusResponse.isStatus()) {
                            Toast.makeText(context, context.getString(R.string.customisation_deleted_successfully), Toast.LENGTH_SHORT).show();
                            // The list is refreshed by refetching from the fragment, not by
                            // removing the entry locally.
                            customisationFragment.fetchCustomisationData();
                        } else {
                            // Hides the loader before any optional error toast; the toast appears
                            // only when getErrorMessage yields a non-empty text.
                            customisationFragment.hideLoaderView();
                            if (!TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()).equalsIgnoreCase(""))
                                Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        customisationFragment.hideLoaderView();
                        Toast.makeText(context, context.getString(R.string.delete_customisation), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StatusResponse> call, Throwable t) {
                    customisationFragment.hideLoaderView();
                    if (t != null && t.getMessage() != null) {
                        Log.e("Error Message", " " + t.getMessage());
                    }
                    Toast.makeText(context, context.getString(R.string.delete_customisation), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            customisationFragment.noInternetView();
    }

    public class ViewHolder {
        TextView customisationTitle, customisationQuantity, customisationCost;
        ImageView removeCustomisation;
    }
}
