/*
 * Shows customer feedback as list rows holding a star rating, the reviewer's full name and the
 * written comment. Rows are recycled through a view holder kept in each row's tag. Every bind
 * recolours the rating bar's star layers, giving yellow filled stars and light gray empty ones.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.FeedbackData;

import java.util.ArrayList;

public class ServiceReviewListAdapter extends ArrayAdapter<FeedbackData> {
    Context context;
    int resource;
    ArrayList<FeedbackData> feedbackDataArrayList;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call, so its
     * contents are only meaningful within that call.
     */
    ViewHolder viewHolder;

    public ServiceReviewListAdapter(Context context, int resource, ArrayList<FeedbackData> feedbackDataArrayList) {
        // The list is not passed to the superclass, so getCount below sizes the list from
        // feedbackDataArrayList, and getView reads items from that field directly.
        super(context, resource);
        this.resource = resource;
        this.context = context;
        this.feedbackDataArrayList = feedbackDataArrayList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row gets its holder created and stored as the tag. A recycled row has its holder
        // read back from the tag, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.serviceRating = (RatingBar) convertView.findViewById(R.id.service_rating);
            viewHolder.customerName = (TextView) convertView.findViewById(R.id.review_user_name);
            viewHolder.customerReview = (TextView) convertView.findViewById(R.id.service_review);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.serviceRating.setRating(feedbackDataArrayList.get(position).getJobRating());

        // The cast assumes the rating bar's progress drawable is a LayerDrawable with at least
        // three layers. Layer 0 is tinted light gray, and layers 1 and 2 are tinted primary
        // yellow; SRC_ATOP replaces the drawn colour while keeping each star's shape.
        LayerDrawable stars = (LayerDrawable) viewHolder.serviceRating.getProgressDrawable();

        DrawableCompat.setTintMode(stars.getDrawable(0), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(0), ContextCompat.getColor(getContext(), R.color.light_gray));

        DrawableCompat.setTintMode(stars.getDrawable(1), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(1), ContextCompat.getColor(getContext(), R.color.primary_yellow));

        DrawableCompat.setTintMode(stars.getDrawable(2), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(getContext(), R.color.primary_yellow));

        viewHolder.customerName.setText(feedbackDataArrayList.get(position).getUserFullName());
        viewHolder.customerReview.setText(feedbackDataArrayList.get(position).getAdditionalComments());

        return convertView;
    }

    @Override
    public int getCount() {
        return feedbackDataArrayList.size();
    }

    private class ViewHolder {
        TextView customerName, customerReview;
        RatingBar serviceRating;
    }
}
