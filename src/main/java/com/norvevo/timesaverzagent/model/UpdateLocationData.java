/*
 * Holds two long values, a next update interval and a next update time, with plain getters and
 * setters; both start at 0 and no unit or relation between them is checked here.
 */
package com.norvevo.timesaverzagent.model;

public class UpdateLocationData{
    private long nextUpdateInterval;
    private long nextUpdateTime;


    public long getNextUpdateInterval() {
        return nextUpdateInterval;
    }

    public void setNextUpdateInterval(long nextUpdateInterval) {
        this.nextUpdateInterval = nextUpdateInterval;
    }

    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    public void setNextUpdateTime(long nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }
}
