package com.norvevo.timesaverzagent.model;

/**
 * A payment option for collecting the job amount. checked is the selection in the list.
 */
public class CollectionUpdateDataItems {
    private String type;
    private String title;
    private String subtitle;
    private boolean checked;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
