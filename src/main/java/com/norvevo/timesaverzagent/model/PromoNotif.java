package com.norvevo.timesaverzagent.model;

/**
 * Mutable holder for a promotional notification's title, message, service URL, call-to-action
 * title and remind-me flag.
 */
public class PromoNotif {
    String title;
    String message;
    String serviceURL;
    /**
     * ctaTitle starts as "Book Now" and showRemindMe as the text "false" unless a setter replaces
     * them. showRemindMe is a String, so callers compare text rather than test a boolean, and a
     * setter can also store null.
     */
    String ctaTitle = "Book Now";
    String showRemindMe = "false";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setServiceURL(String url) {
        this.serviceURL = url;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setCtaTitle(String title) {
        this.ctaTitle = title;
    }

    public String getCtaTitle() {
        return ctaTitle;
    }

    public void setShowRemindMe(String remindMe) {
        this.showRemindMe = remindMe;
    }

    public String getShowRemindMe() {
        return showRemindMe;
    }
}
