package com.norvevo.timesaverzagent.model;

import java.util.ArrayList;

/**
 * The agent's portfolio media with the server's count of them.
 */
public class MediaData {
    private int count;
    private ArrayList<Media> media;

    public int getCount() {
        return count;
    }

    public ArrayList<Media> getMedia() {
        return media;
    }
}
