/*
 * A selectable language entry whose display label is the language name. Its Parcel layout is the
 * SelectableListItem data first, then languageID, language and locale. Two entries count as equal
 * when their languageIDs match.
 */
package com.norvevo.timesaverzagent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageData extends SelectableListItem implements Parcelable {

    private int languageID;
    private String language;
    private String locale;

    public LanguageData() {
    }

    /**
     * super(in) must run first so the superclass reads its part before this class reads its three
     * values, the same order writeToParcel uses. label is copied from language only here;
     * setLanguage does not update it.
     */
    LanguageData(Parcel in) {
        super(in);
        languageID = in.readInt();
        language = in.readString();
        locale = in.readString();
        this.label = language;
    }

    public static final Parcelable.Creator<LanguageData> CREATOR = new Parcelable.Creator<LanguageData>() {
        public LanguageData createFromParcel(Parcel in) {
            return new LanguageData(in);
        }

        public LanguageData[] newArray(int size) {
            return new LanguageData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes first so that the Parcel constructor's super(in) finds its data at
        // the front.
        super.writeToParcel(out, flags);
        out.writeInt(languageID);
        out.writeString(language);
        out.writeString(locale);
    }

    public int getLanguageID() {
        return languageID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguageID(int languageID) {
        this.languageID = languageID;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Compares languageID alone, so two entries with the same ID but different names or locales
     * are equal. A null or non-LanguageData argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof LanguageData && ((LanguageData) obj).languageID == languageID;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
