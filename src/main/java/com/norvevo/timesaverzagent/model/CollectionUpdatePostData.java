/*
 * Result of posting a collection update: a flag telling callers whether to show a wait screen,
 * plus a message, both settable.
 */
package com.norvevo.timesaverzagent.model;

public class CollectionUpdatePostData {
    private boolean showWaitScreen;

    public boolean isShowWaitScreen() {
        return showWaitScreen;
    }

    public void setShowWaitScreen(boolean showWaitScreen) {
        this.showWaitScreen = showWaitScreen;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    private Message message;
}
