package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A portfolio media item. Items from the server carry an entryID. Items built from a local
 * VideoData have entryID 0, the local path as mediaURL and no thumbnail URL, and uploading tells
 * whether their upload is still running.
 */
public class Media implements Parcelable {
    private int entryID;
    private String mediaType;
    private String mediaURL;
    private String thumbnailURL;
    private boolean uploading;

    public Media() {
    }

    /**
     * A local video that has no server entry yet.
     */
    public Media(VideoData videoData) {
        entryID = 0;
        mediaType = "video";
        mediaURL = videoData.getMediaPath();
        uploading = videoData.isUploading();
    }

    public int getEntryID() {
        return entryID;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Reads in writeToParcel's order: entry ID, type, URL, thumbnail URL, then the uploading flag.
     */
    protected Media(Parcel in) {
        entryID = in.readInt();
        mediaType = in.readString();
        mediaURL = in.readString();
        thumbnailURL = in.readString();
        uploading = in.readByte() != 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entryID);
        dest.writeString(mediaType);
        dest.writeString(mediaURL);
        dest.writeString(thumbnailURL);
        dest.writeByte((byte) (uploading ? 1 : 0));
    }
}
