/*
 * Carries two flags saying whether an end button and a schedule button should be shown; both are
 * private, default to false, and are read and written through plain accessors.
 */
package com.norvevo.timesaverzagent.model;

public class VerifyStartPinData{
    private boolean showEndButton;
    private boolean showScheduleButton;

    public boolean isShowEndButton() {
        return showEndButton;
    }

    public void setShowEndButton(boolean showEndButton) {
        this.showEndButton = showEndButton;
    }

    public boolean isShowScheduleButton() {
        return showScheduleButton;
    }


    public void setShowScheduleButton(boolean showScheduleButton) {
        this.showScheduleButton = showScheduleButton;
    }
}
