/*
 * Lists team sub-agents by name, with a tick beside each entry whose data object is marked
 * checked. Rows reuse a view holder kept in each view's tag. The row count comes from the caller's
 * list, because that list is not handed to ArrayAdapter.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.MyTeamData;

import java.util.List;

public class TeamListAdapter extends ArrayAdapter<MyTeamData> {
    ViewHolder viewHolder;
    Context context;
    private List<MyTeamData> myTeamDataList;
    private int resource;

    public TeamListAdapter(Context context, int resource, List<MyTeamData> myTeamDataList) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.myTeamDataList = myTeamDataList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Only a new row is inflated and has its holder built and stored as the tag; a recycled
        // row reads its holder back.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.agentName = (TextView) convertView.findViewById(R.id.agent_name);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.ic_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            viewHolder.agentName.setText(myTeamDataList.get(position).getSubagentName());
        // INVISIBLE rather than GONE keeps the tick's space, so names stay aligned whether or not
        // a row is checked. The tick reflects the flag only when the row is bound, so the list has
        // to be redrawn after the flag changes.
        if (myTeamDataList.get(position).isChecked()) {
            viewHolder.checked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checked.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return myTeamDataList.size();
    }

    private class ViewHolder {
        TextView agentName;
        ImageView checked;
    }
}
