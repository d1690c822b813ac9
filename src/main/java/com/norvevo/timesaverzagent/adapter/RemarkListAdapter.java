/*
 * Binds JobsRemark entries into list rows, each showing the remark text and a line with the user
 * name and timestamp. A recycled row reuses the ViewHolder stored in its tag, and the count comes
 * from the list passed to the constructor.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.JobsRemark;

import java.util.ArrayList;

public class RemarkListAdapter extends ArrayAdapter<JobsRemark> {

    Context context;
    int resource;
    ArrayList<JobsRemark> remarkArrayList;
    ViewHolder viewHolder;

    public RemarkListAdapter(Context context, int resource, ArrayList<JobsRemark> remarkArrayList) {
        // super gets no items, so ArrayAdapter's own list stays empty and getCount reads
        // remarkArrayList instead.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.remarkArrayList = remarkArrayList;
    }

    @Override
    public int getCount() {
        return remarkArrayList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.jobRemarks = (TextView) convertView.findViewById(R.id.job_remarks);
            viewHolder.remarkInfo = (TextView) convertView.findViewById(R.id.remark_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.jobRemarks.setText(remarkArrayList.get(position).getJobRemarks());
        // Shows the user name, a comma and a space, then the timestamp, for example "name,
        // timestamp".
        viewHolder.remarkInfo.setText(remarkArrayList.get(position).getUserName() + ", " +
                remarkArrayList.get(position).getTimeStamp());
        return convertView;
    }

    private class ViewHolder {
        TextView jobRemarks, remarkInfo;
    }

}
