/*
 * Feeds a sticky-header list of notifications that is split at oldHeaderPosition into a newer
 * section and an older section. getHeaderId puts positions below oldHeaderPosition under header 0
 * and the rest under header 1. getHeaderView then uses showNewer and showOlder to decide whether a
 * header shows the "older" label or is hidden. Rows are tinted by read status. For example, with
 * oldHeaderPosition 3 and both flags true, rows 0–2 share a hidden header and rows 3 onward show
 * "older".
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.NotificationData;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NotificationListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context context;
    /**
     * oldHeaderPosition is the index of the first older notification and the boundary both header
     * methods compare against.
     */
    int headerResource, listResource, oldHeaderPosition;
    List<NotificationData> notificationDataList;
    boolean showOlder, showNewer;
    ViewHolder viewHolder;
    HeaderViewHolder headerViewHolder;
    /**
     * The list library groups consecutive rows under one header by these IDs.
     */
    private final int NEWER_HEADER_ID = 0, OLDER_HEADER_ID = 1;

    public NotificationListAdapter(Context context, int listResource, int headerResource,
                                   List<NotificationData> notificationDataList, int oldHeaderPosition,
                                   boolean showOlder, boolean showNewer) {
        this.context = context;
        this.listResource = listResource;
        this.headerResource = headerResource;
        this.notificationDataList = notificationDataList;
        this.oldHeaderPosition = oldHeaderPosition;
        this.showOlder = showOlder;
        this.showNewer = showNewer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(listResource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.notificationText = (TextView) convertView.findViewById(R.id.notification_text);
            viewHolder.notificationDate = (TextView) convertView.findViewById(R.id.notification_date);
            viewHolder.notificationTextContainer = (LinearLayout) convertView.findViewById(R.id.notification_text_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Unread rows get the blue tint and read rows white. Both branches set a colour because
        // recycled rows keep the old one.
        if (!notificationDataList.get(position).isNotificationReadStatus())
            viewHolder.notificationTextContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.notification_unread_blue));
        else
            viewHolder.notificationTextContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        viewHolder.notificationText.setText(notificationDataList.get(position).getNotificationText());
        viewHolder.notificationDate.setText(notificationDataList.get(position).getNotificationDate());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(headerResource, parent, false);
            headerViewHolder = new HeaderViewHolder();

            headerViewHolder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            headerViewHolder.topElevation = convertView.findViewById(R.id.top_elevation);

            convertView.setTag(headerViewHolder);
        } else
            headerViewHolder = (HeaderViewHolder) convertView.getTag();

        // With both sections present, only the older section's header is visible. With only newer
        // items, every header is hidden. With only older items, every header shows "older". With
        // neither flag set, the header keeps whatever visibility its inflated or recycled view
        // already had.
        if (showNewer && showOlder) {
            if (position < oldHeaderPosition) {
                headerViewHolder.headerText.setVisibility(View.GONE);
                headerViewHolder.topElevation.setVisibility(View.GONE);
            } else {
                headerViewHolder.headerText.setVisibility(View.VISIBLE);
                headerViewHolder.topElevation.setVisibility(View.VISIBLE);
                headerViewHolder.headerText.setText(context.getString(R.string.older));
            }
        } else if (showNewer) {
            headerViewHolder.headerText.setVisibility(View.GONE);
            headerViewHolder.topElevation.setVisibility(View.GONE);
        } else if (showOlder) {
            headerViewHolder.headerText.setVisibility(View.VISIBLE);
            headerViewHolder.topElevation.setVisibility(View.VISIBLE);
            headerViewHolder.headerText.setText(context.getString(R.string.older));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions at or past the boundary count as older. For example, an oldHeaderPosition of 0
        // puts every row under OLDER_HEADER_ID.
        if (position >= oldHeaderPosition)
            return OLDER_HEADER_ID;
        else
            return NEWER_HEADER_ID;
    }

    @Override
    public int getCount() {
        return notificationDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf gives the first element equal by NotificationData's equals. Distinct items
        // therefore get their own position, but equal items share the first one's index.
        return notificationDataList.indexOf(getItem(position));
    }

    /**
     * Caches one row's child views so rebinding avoids repeated view lookups.
     */
    private class ViewHolder {
        TextView notificationText, notificationDate;
        LinearLayout notificationTextContainer;
    }

    /**
     * Caches the header's label and elevation view for recycled header views.
     */
    private class HeaderViewHolder {
        TextView headerText;
        View topElevation;
    }
}
