/*
 * Fills a list of reviews, one row per ReviewsData, with a star rating, the quoted comment and the
 * service name. Rows are inflated from the given layout only when no recycled view is offered. The
 * view lookups are cached in a ViewHolder stored as the view's tag and reused on later binds. Each
 * bind recolors the rating bar's star layers before setting the rating.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.norvevo.timesaverzagent.model.ReviewsData;

import java.util.List;

public class AllReviewsListAdapter extends ArrayAdapter<ReviewsData> {

    /**
     * Backing data, held by reference; rows come only from this list.
     */
    private List<ReviewsData> reviewsDataList;
    Context context;
    int resource;
    /**
     * Scratch reference reassigned on every getView call; each row's own holder lives in its
     * view's tag.
     */
    ViewHolder viewHolder;

    public AllReviewsListAdapter(Context context, int resource,
                                 List<ReviewsData> objects) {
        // No items are passed to the superclass, which is why getCount is overridden to count the
        // held list.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.reviewsDataList = objects;
    }
    public class ViewHolder {
        RatingBar ratingBar;
        TextView comment;
        TextView serviceName;

    }


    @Override
    public int getCount() {
        return this.reviewsDataList.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViews = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot false lets the list attach the row itself; recycled rows
        // skip inflation and reuse the cached lookups.
        if (convertViews == null) {
            convertViews = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ratingBar = (RatingBar) convertViews.findViewById(R.id.rb_avg_rating);
            viewHolder.comment = (TextView) convertViews.findViewById(R.id.feedback);
            viewHolder.serviceName = (TextView) convertViews.findViewById(R.id.service_name);

            convertViews.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertViews.getTag();
        }
        // A RatingBar progress drawable has three layers: 0 is the background, 1 the secondary
        // progress and 2 the progress. Layer 0 becomes light gray and layers 1 and 2 yellow;
        // SRC_ATOP paints the color only where the star has pixels, so its shape is kept.
        LayerDrawable stars = (LayerDrawable) viewHolder.ratingBar.getProgressDrawable();
        Drawable drawable1 = stars.getDrawable(0);
        DrawableCompat.setTintMode(drawable1, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(0), ContextCompat.getColor(getContext(), R.color.light_gray));

        Drawable drawable2 = stars.getDrawable(1);
        DrawableCompat.setTintMode(drawable2, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(1), ContextCompat.getColor(getContext(), R.color.primary_yellow));

        Drawable drawable3 = stars.getDrawable(2);
        DrawableCompat.setTintMode(drawable3, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(getContext(), R.color.primary_yellow));

        viewHolder.ratingBar.setRating(reviewsDataList.get(position).getJobRating());
        // The same quote string wraps both ends, so a comment Great shows as quote, space, Great,
        // space, quote; a null comment shows as the word null.
        viewHolder.comment.setText(getContext().getString(R.string.starting_double_quotes)+" "+ reviewsDataList.get(position).getAdditionalComments()+" "+getContext().getString(R.string.starting_double_quotes));
        // Service name follows a dash, e.g. Cleaning becomes - Cleaning.
        viewHolder.serviceName.setText("- "+reviewsDataList.get(position).getServiceName());
        return convertViews;
    }


}
