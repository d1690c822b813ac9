package com.norvevo.timesaverzagent.model;

/**
 * Pairs a count with a Media object in a plain mutable holder that has no logic.
 */
public class MediaPostData {

    private int count;
    private Media media;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
