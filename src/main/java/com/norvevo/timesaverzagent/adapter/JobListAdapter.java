/*
 * Shows job rows for a job list fragment and filters them by typed text. The list the caller
 * passes in is kept as the displayed list and is changed in place, while a copy of it is kept as
 * the source that every filter pass searches. Whether the jobs are B2B and which tab the list is
 * on decide which labels, amounts and containers each row shows. A filter pass rebuilds the
 * displayed list from the copy, tells the fragment whether anything matched, and then redraws;
 * refreshAllList loads new data into both lists.
 */
package com.norvevo.timesaverzagent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.fragment.JobListFragment;
import com.norvevo.timesaverzagent.model.JobData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display the jobs
 */
public class JobListAdapter extends ArrayAdapter<JobData> implements Filterable {

    Context context;
    /**
     * The original list is the full data set that filtering searches, and the filterable list is
     * what getCount, getItem and getView read. The filterable list is the caller's own list
     * object, so filtering changes the caller's contents too.
     */
    ArrayList<JobData> originalJobDataList, filterableJobDataList;
    Resources resources;
    /**
     * Holds the holder of the row being bound in the current getView call; it is reassigned on
     * every call.
     */
    ViewHolder viewHolder;
    /**
     * resource is the row layout inflated for new rows, and jobType is compared with the
     * JobListFragment tab constants.
     */
    int resource, jobType;
    private JobListFilter jobListFilter = new JobListFilter();
    JobListFragment jobListFragment;
    boolean b2bJob;
    /**
     * Holds the job type of the row being bound in the current getView call; the ID label and the
     * earnings text both read it.
     */
    String b2cJobType;

    /**
     * The ArrayAdapter base is given no items, because the count and the items come from the
     * overridden methods that read the filterable list.
     */
    public JobListAdapter(JobListFragment jobListFragment, Context context, int resource, ArrayList<JobData> filterableJobDataList, int jobType, boolean b2bJob) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.originalJobDataList = new ArrayList<>(filterableJobDataList);
        this.filterableJobDataList = filterableJobDataList;
        this.resources = context.getResources();
        this.jobType = jobType;
        this.jobListFragment = jobListFragment;
        this.b2bJob = b2bJob;
    }

    @Override
    public int getCount() {
        return filterableJobDataList.size();
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row finds each child view once and stores them in its tag, and a recycled row
        // takes them back from the tag. For this reason every branch below sets both visible and
        // gone, so that state from the previous job does not carry over.
        if (row == null) {
            row = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.categoryIcon = (ImageView) row.findViewById(R.id.my_jobs_category_icon);
            viewHolder.serviceName = (TextView) row.findViewById(R.id.service_name);
            viewHolder.dateAndTime = (TextView) row.findViewById(R.id.date_and_time);
            viewHolder.areaName = (TextView) row.findViewById(R.id.area_name);
            viewHolder.earnings = (TextView) row.findViewById(R.id.your_earnings);
            viewHolder.jobIDLabel = (TextView) row.findViewById(R.id.job_id_static);
            viewHolder.jobID = (TextView) row.findViewById(R.id.job_id);
            viewHolder.jobStatus = (TextView) row.findViewById(R.id.job_status);
            viewHolder.amountToBeCollected = (TextView) row.findViewById(R.id.amount_to_be_collected);
            viewHolder.jobStatusContainer = (RelativeLayout) row.findViewById(R.id.job_status_container);
            viewHolder.yourEarningsContainer = (RelativeLayout) row.findViewById(R.id.your_earnings_container);
            viewHolder.amountToBeCollectedContainer = (RelativeLayout) row.findViewById(R.id.amount_to_be_collected_container);
            viewHolder.remarksContainer = (RelativeLayout) row.findViewById(R.id.job_remarks_container);
            viewHolder.customizationContainer = (RelativeLayout) row.findViewById(R.id.job_customizations_container);
            viewHolder.totalRemarks = (TextView) row.findViewById(R.id.job_remarks_value);
            viewHolder.totalCustomization = (TextView) row.findViewById(R.id.job_customization_value);
            viewHolder.orderDescription = (TextView) row.findViewById(R.id.order_description);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // Read once per row, because the ID label and the earnings text further down both depend
        // on it.
        b2cJobType = filterableJobDataList.get(position).getJobType();

        if (b2bJob) {
            viewHolder.serviceName.setText(filterableJobDataList.get(position).getOrderPartner() + " " + filterableJobDataList.get(position).getOrderType());
        } else {
            viewHolder.serviceName.setText(filterableJobDataList.get(position).getServiceName());
        }

        // Builds text such as "date From time" from the preformatted date and time of the job.
        viewHolder.dateAndTime.setText(filterableJobDataList.get(position).getFormattedDate() + " From " + filterableJobDataList.get(position).getJobFormattedTime());
        viewHolder.areaName.setText(filterableJobDataList.get(position).getAreaName() + " (" + filterableJobDataList.get(position).getAreaPinCode() + ") ");

        // A row with a count of zero hides the remarks container altogether rather than showing
        // "0". The customisation count below follows the same rule.
        if (filterableJobDataList.get(position).getTotalRemarks() != 0) {
            viewHolder.remarksContainer.setVisibility(View.VISIBLE);
            viewHolder.totalRemarks.setText(String.valueOf(filterableJobDataList.get(position).getTotalRemarks()));
        } else {
            viewHolder.remarksContainer.setVisibility(View.GONE);
        }

        if (filterableJobDataList.get(position).getCustomisationCount() != 0) {
            viewHolder.customizationContainer.setVisibility(View.VISIBLE);
            viewHolder.totalCustomization.setText(String.valueOf(filterableJobDataList.get(position).getCustomisationCount()));
        } else {
            viewHolder.customizationContainer.setVisibility(View.GONE);
        }

        // B2B rows always show the order ID. B2C rows pick the reservice ID, the followup ID or
        // the plain job ID according to the job type, and the comparison ignores case.
        if (b2bJob) {
            viewHolder.jobIDLabel.setText(getContext().getString(R.string.order_id));
            viewHolder.jobID.setText(String.valueOf(filterableJobDataList.get(position).getOrderID()));
        } else {
            if (b2cJobType.equalsIgnoreCase("reserviceJob")) {
                viewHolder.jobIDLabel.setText(getContext().getString(R.string.reservice_job_id));
                viewHolder.jobID.setText(String.valueOf(filterableJobDataList.get(position).getReserviceJobID()));
            } else if (b2cJobType.equalsIgnoreCase("followupJob")) {
                viewHolder.jobIDLabel.setText(getContext().getString(R.string.followup_job_id));
                viewHolder.jobID.setText(String.valueOf(filterableJobDataList.get(position).getFollowupJobID()));
            } else {
                viewHolder.jobIDLabel.setText(getContext().getString(R.string.job_id));
                viewHolder.jobID.setText(String.valueOf(filterableJobDataList.get(position).getJobID()));
            }
        }

        // The amount text is always filled in, but it is only visible for B2C jobs that are not on
        // the completed tab.
        viewHolder.amountToBeCollected.setText(getContext().getString(R.string.rupee_symbol) + String.valueOf(filterableJobDataList.get(position).getBalanceAmount()));

        if (b2bJob || jobType == JobListFragment.COMPLETED_JOBS) {
            viewHolder.amountToBeCollectedContainer.setVisibility(View.GONE);
        } else {
            viewHolder.amountToBeCollectedContainer.setVisibility(View.VISIBLE);
        }

        // The status text and its container appear only on the today tab.
        if (jobType == JobListFragment.TODAY_JOBS) {
            viewHolder.jobStatus.setText(filterableJobDataList.get(position).getJobStatus());
            viewHolder.jobStatusContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.jobStatusContainer.setVisibility(View.GONE);
        }

        // getIdentifier returns 0 when the app has no drawable of that name. For example, an icon
        // value "5" looks up category_icon_5, and if that drawable is not bundled the image is
        // loaded instead from files_base_link plus icons_identifier plus "/5.png".
        String drawableName = "category_icon_" + filterableJobDataList.get(position).getCategoryIcon();
        int drawableID = resources.getIdentifier(drawableName, "drawable", context.getPackageName());

        if (drawableID != 0) {
            // A reused row's pending icon load would land over the bundled drawable.
            Picasso.with(context).cancelRequest(viewHolder.categoryIcon);
            viewHolder.categoryIcon.setImageResource(drawableID);
        } else {
            Picasso.with(context)
                    .load((context.getResources().getString(R.string.files_base_link)
                            + context.getResources().getString(R.string.icons_identifier) + "/" +
                            filterableJobDataList.get(position).getCategoryIcon()) + ".png")
                    .fit().into(viewHolder.categoryIcon);
        }

        // Earnings show only for B2C jobs. A nonzero value is shown with the rupee symbol, a zero
        // value on a normalJob shows earnings_text in its place, and a zero value on any other job
        // type shows a rupee symbol with 0.
        if (!b2bJob) {
            viewHolder.yourEarningsContainer.setVisibility(View.VISIBLE);

            if (filterableJobDataList.get(position).getAgentEarnings() != 0) {
                viewHolder.earnings.setText(getContext().getString(R.string.rupee_symbol) + String.valueOf(filterableJobDataList.get(position).getAgentEarnings()));
            } else if (b2cJobType.equalsIgnoreCase("normalJob")) {
                viewHolder.earnings.setText(getContext().getString(R.string.earnings_text));
            } else {
                viewHolder.earnings.setText(getContext().getString(R.string.rupee_symbol) + String.valueOf("0"));
            }
        } else {
            viewHolder.yourEarningsContainer.setVisibility(View.GONE);
        }

        if (b2bJob) {
            viewHolder.orderDescription.setText(String.valueOf(filterableJobDataList.get(position).getOrderDescription()));
            viewHolder.orderDescription.setVisibility(View.VISIBLE);
        } else {
            viewHolder.orderDescription.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public JobData getItem(int position) {
        return filterableJobDataList.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return jobListFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread. The
     * thread split is why results are passed through FilterResults instead of being written
     * straight into the displayed list.
     */
    private class JobListFilter extends Filter {
        String filterString;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is lowercased once here, and the text fields it is compared with are
            // trimmed and lowercased before the contains test, which makes the match ignore case.
            filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            ArrayList<JobData> list = originalJobDataList;
            int count = list.size();
            ArrayList<JobData> nlist = new ArrayList<>();
            JobData jobData;

            // An empty constraint brings back every job from the original list, which clears the
            // filter.
            if (filterString.equalsIgnoreCase("") || filterString.isEmpty()) {
                nlist.addAll(originalJobDataList);
            } else {

                for (int i = 0; i < count; i++) {
                    jobData = list.get(i);
                    // A job matches when its area name or its service name contains the text, or
                    // when any one of its job, reservice or followup IDs contains it as a string.
                    // For example, typing "12" matches a job whose ID is 4123, and it also matches
                    // any job whose reservice or followup ID contains those digits.
                    if (jobData.getAreaName() != null && !jobData.getAreaName().trim().isEmpty() && jobData.getAreaName().trim().toLowerCase().contains(filterString) ||
                            jobData.getServiceName() != null && !jobData.getServiceName().isEmpty() && jobData.getServiceName().trim().toLowerCase().contains(filterString) ||
                            String.valueOf(jobData.getJobID()).contains(filterString) || String.valueOf(jobData.getReserviceJobID()).contains(filterString)
                            || String.valueOf(jobData.getFollowupJobID()).contains(filterString)) {
                        nlist.add(jobData);
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is refilled in place and not replaced, because the caller's
            // reference to it must stay valid.
            if (results.values != null) {
                filterableJobDataList.clear();
                filterableJobDataList.addAll((ArrayList<JobData>) results.values);

                // The fragment is told about an empty result before the redraw, through
                // updateUIHide when nothing matched and updateUIShow otherwise.
                if (filterableJobDataList.isEmpty()) {
                    jobListFragment.updateUIHide();
                } else {
                    jobListFragment.updateUIShow();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Both lists receive the same contents, which discards any active filter. This method does not
     * call notifyDataSetChanged. The original list is replaced rather than refilled, so a filter
     * pass on its worker thread goes on over the whole list it started with.
     */
    public void refreshAllList(List<JobData> list) {
        // The lists are only reloaded when both are already set; otherwise the call does nothing.
        if (originalJobDataList != null && filterableJobDataList != null) {
            originalJobDataList = new ArrayList<>(list);
            filterableJobDataList.clear();
            filterableJobDataList.addAll(list);
        }
    }

    /**
     * Caches the child views of one inflated row. It is stored as the tag of that row, so
     * findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        ImageView categoryIcon;
        TextView areaName;
        TextView dateAndTime;
        TextView serviceName;
        TextView earnings;
        TextView amountToBeCollected;
        TextView jobStatus;
        TextView jobID;
        TextView jobIDLabel;
        RelativeLayout jobStatusContainer;
        RelativeLayout yourEarningsContainer;
        RelativeLayout amountToBeCollectedContainer;
        RelativeLayout remarksContainer;
        RelativeLayout customizationContainer;
        TextView totalRemarks;
        TextView totalCustomization;
        TextView orderDescription;
    }
}
