/*
 * Groups five DocumentData entries, each bound by SerializedName to a JSON key that differs from
 * its field name, for example photo to profilePhoto.
 */
package com.norvevo.timesaverzagent.model;

import com.google.gson.annotations.SerializedName;

public class DocumentDetails {
    /**
     * Renaming these Java fields leaves parsing unaffected, but changing an annotation value
     * breaks the link to the incoming key.
     */
    @SerializedName("photo")
    private DocumentData profilePhoto;
    @SerializedName("cheque")
    private DocumentData cancelledCheque;
    @SerializedName("id")
    private DocumentData idProof;
    @SerializedName("address")
    private DocumentData addressProof;
    @SerializedName("gstcertificate")
    private DocumentData gstcertificate;

    public DocumentData getProfilePhoto() {
        return profilePhoto;
    }

    public DocumentData getCancelledCheque() {
        return cancelledCheque;
    }

    public DocumentData getIdProof() {
        return idProof;
    }

    public DocumentData getAddressProof() {
        return addressProof;
    }

    public DocumentData getGstcertificate() {
        return gstcertificate;
    }

}
