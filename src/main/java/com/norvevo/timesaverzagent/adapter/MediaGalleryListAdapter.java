package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.MediaGalleryActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.Media;

import java.util.ArrayList;

/**
 * Adapter for displaying the media items in the gallery grid.
 */
public class MediaGalleryListAdapter extends ArrayAdapter<Media> {

    /**
     * Log entries from this adapter appear under the activity's tag.
     */
    private static final String TAG = MediaGalleryActivity.class.getSimpleName();
    private MediaGalleryActivity mediaGalleryActivity;
    private ArrayList<Media> mediaArrayList;
    Context context;
    ViewHolder viewHolder;

    /**
     * Constructor of this class which initialize all the global variables
     *
     * @param mediaGalleryActivity reference for the activity which calls this method
     * @param ctx reference for the context
     * @param mediaArrayList the array list which contains the media data
     */
    public MediaGalleryListAdapter(MediaGalleryActivity mediaGalleryActivity, Context ctx, ArrayList<Media> mediaArrayList) {
        // The base adapter gets only the layout. Items are read from mediaArrayList, which is why
        // getCount and getItem are overridden.
        super(ctx, R.layout.grid_media_item);
        this.context = ctx;
        this.mediaArrayList = mediaArrayList;
        this.mediaGalleryActivity = mediaGalleryActivity;
    }

    /**
     * Gets the number of elements available to display
     *
     * @return int values indicating how many items are there in the array list
     */
    @Override
    public int getCount() {
        return mediaArrayList.size();
    }

    /**
     * Get the {@link Media} object for the particular position over here
     * @param position indicating the location of media object in the array list
     * @return the required {@link Media} instance for the specified position
     */
    @Nullable
    @Override
    public Media getItem(int position) {
        return mediaArrayList.get(position);
    }

    /**
     * Method invoked whenever the time comes to render the view for each items
     *
     * @param position indicating row position for which view is render called
     * @param convertView existing row view reference to be reused for inflating
     * @param parent parent ViewGroup in which the items are displayed
     * @return the inflated view for the specified layout and the current row
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        Long videoID;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (row == null) {
            row = inflater.inflate(R.layout.grid_media_item, parent, false);
            // viewHolder is an adapter-wide field, reassigned for whichever row is being bound.
            viewHolder = new ViewHolder();
            viewHolder.thumbnailImage = (ImageView) row.findViewById(R.id.iv_thumbnail);
            viewHolder.selectionView = row.findViewById(R.id.overlay_selected);
            viewHolder.playOverlay = row.findViewById(R.id.overlay_play);
            viewHolder.uploadingProgressBar = (ProgressBar) row.findViewById(R.id.progress_bar_uploading);
            viewHolder.retryUpload = (ImageView) row.findViewById(R.id.iv_retry);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // Any thumbnail failure, such as a non-numeric video ID, is logged. The overlay, progress
        // and retry views below are still set for the row.
        try {

            // The last position is the "add from gallery" tile. It shows a fixed drawable instead
            // of its element's media.
            if (position != mediaArrayList.size() - 1) {

                // A reused row drops the previous item's pending load and thumbnail first, so a
                // null or unknown media type or a failed video ID leaves it empty.
                Picasso.with(context).cancelRequest(viewHolder.thumbnailImage);
                viewHolder.thumbnailImage.setImageDrawable(null);
                if(mediaArrayList.get(position).getMediaType() != null) {

                    if (mediaArrayList.get(position).getMediaType().equalsIgnoreCase("image")) {
                        Picasso.with(context).load(mediaArrayList.get(position).getMediaURL()).fit().into(viewHolder.thumbnailImage);
                    } else if (mediaArrayList.get(position).getMediaType().equalsIgnoreCase("video")) {
                        if (mediaArrayList.get(position).getEntryID() == 0) { //An entry ID of 0 means the video has no server entry yet, so build the thumbnail locally
                            String videoPath = mediaArrayList.get(position).getMediaURL();

                            if (videoPath.contains(".")) { //A path with a "." is treated as a file path, otherwise its last segment is a media store video ID
                                viewHolder.thumbnailImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mediaArrayList.get(position).getMediaURL(),
                                        MediaStore.Video.Thumbnails.MICRO_KIND));
                            } else {
                                // The last path segment is the media store ID, e.g.
                                // ".../video/media/42" gives 42.
                                String[] videoPathArray = videoPath.split("/");
                                videoID = Long.parseLong(videoPathArray[videoPathArray.length - 1]);
                                Bitmap bitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(TimesaverzAgentApplication.getApplication().getContentResolver(), videoID,
                                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                viewHolder.thumbnailImage.setImageBitmap(bitmapThumb);
                            }
                        } else { //The video has an entry ID, so load its thumbnail URL
                            Picasso.with(context).load(mediaArrayList.get(position).getThumbnailURL()).fit().into(viewHolder.thumbnailImage);
                        }
                    }
                }
            } else {
                Picasso.with(context).load(R.drawable.add_from_gallery).fit().into(viewHolder.thumbnailImage);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The selection overlay appears only for uploaded items, other than the last tile, whose
        // entry ID the activity holds in entryIDs.
        if(position != mediaArrayList.size()-1 && mediaArrayList.get(position).getEntryID()!=0) {
            //If this entry is already uploaded or already selected for uploading check and set the selection visibility of the image view
            if (mediaGalleryActivity.entryIDs.contains(mediaArrayList.get(position).getEntryID())) {
                viewHolder.selectionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectionView.setVisibility(View.GONE);
            }
        }else{
            viewHolder.selectionView.setVisibility(View.GONE);
        }

        if (mediaArrayList.get(position).getMediaType() != null && mediaArrayList.get(position).getMediaType().equalsIgnoreCase("video") && mediaArrayList.get(position).getEntryID() != 0 && position!=mediaArrayList.size()-1) {   //Show the play overlay for videos that have an entry ID

            viewHolder.playOverlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playOverlay.setVisibility(View.GONE);
        }

        //Toggle the visibility of the uploading progress bar and retry button depending upon the uploading process.
        if(mediaArrayList.get(position).getEntryID() == 0 && position!=mediaArrayList.size()-1) {
            if (mediaArrayList.get(position).isUploading()) {
                viewHolder.uploadingProgressBar.setVisibility(View.VISIBLE);
                viewHolder.retryUpload.setVisibility(View.GONE);
            } else {
                viewHolder.uploadingProgressBar.setVisibility(View.GONE);
                viewHolder.retryUpload.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.uploadingProgressBar.setVisibility(View.GONE);
            viewHolder.retryUpload.setVisibility(View.GONE);
        }

        return row;
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        View selectionView;
        View playOverlay;
        ProgressBar uploadingProgressBar;
        ImageView retryUpload;
    }
}
