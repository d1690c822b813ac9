/*
 * Binds each CollectionUpdateDataItems entry to a row that shows a title, a subtitle when one is
 * present, and a check mark when the item is flagged as checked.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.CollectionUpdateDataItems;

import java.util.List;

public class CollectionMethodListAdapter extends ArrayAdapter<CollectionUpdateDataItems> {

    int resource;
    ViewHolder viewHolder;
    Context context;
    List<CollectionUpdateDataItems> collectionUpdateDataItems;


    /**
     * The base adapter gets no list, so getCount and getItem are overridden to read
     * collectionUpdateDataItems directly.
     */
    public CollectionMethodListAdapter(Context context, int resource, List<CollectionUpdateDataItems> collectionUpdateDataItems) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.collectionUpdateDataItems = collectionUpdateDataItems;
    }

    @Override
    public int getCount() {
        return collectionUpdateDataItems.size();
    }

    @Nullable
    @Override
    public CollectionUpdateDataItems getItem(int position) {
        return collectionUpdateDataItems.get(position);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child views are looked up only when a row is first inflated; recycled rows take them
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(collectionUpdateDataItems.get(position).getTitle());
        // A null or empty subtitle, compared ignoring case, hides the subtitle view completely, so
        // the row shrinks to the title alone.
        if (collectionUpdateDataItems.get(position).getSubtitle() != null && !collectionUpdateDataItems.get(position).getSubtitle().equalsIgnoreCase(""))
        {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
            viewHolder.subTitle.setText(collectionUpdateDataItems.get(position).getSubtitle());
        }
        else
        {
            viewHolder.subTitle.setVisibility(View.GONE);
        }

        if (collectionUpdateDataItems.get(position).isChecked())
        {
            viewHolder.checked.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether or
            // not they are checked.
            viewHolder.checked.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

    private class ViewHolder {
        private TextView title, subTitle;
        private ImageView checked;
    }
}
