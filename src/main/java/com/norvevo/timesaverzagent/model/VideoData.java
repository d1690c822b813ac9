/*
 * ORMLite entity mapped to the video table, storing a media path and an uploading flag under a
 * generated integer id. The column-name constants give queries the same names that the field
 * annotations use.
 */
package com.norvevo.timesaverzagent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverzagent.db.Model;

@DatabaseTable(tableName = "video")
public class VideoData extends Model {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MEDIA_PATH = "mediaPath";

    public static final String COLUMN_UPLOADING = "uploading";


    /**
     * With allowGeneratedIdInsert, a row inserted with an id already set keeps that id; when the
     * id is left at 0, the database generates one.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @DatabaseField(columnName = COLUMN_MEDIA_PATH)
    private String mediaPath;

    /**
     * New objects start with uploading set to true; rows loaded from the table take the stored
     * value instead.
     */
    @DatabaseField(columnName = COLUMN_UPLOADING)
    private boolean uploading=true;


    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
