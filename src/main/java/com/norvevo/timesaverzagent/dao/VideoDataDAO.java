/*
 * Finds, deletes and updates VideoData rows through ORMLite, matching rows by their mediaPath
 * column. Each method gets the VideoData DAO from the helper held by the ModelDAO parent, builds a
 * where clause on mediaPath and runs it. Any SQLException from the database passes straight to the
 * caller. The two update methods return true when at least one row changed and false when none
 * matched.
 */
package com.norvevo.timesaverzagent.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverzagent.model.VideoData;

import java.sql.SQLException;

public class VideoDataDAO extends ModelDAO {

    public VideoDataDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
    }


    /**
     * Removes at most one row: only the first row whose mediaPath equals mediaID is deleted, so
     * rows with duplicate paths stay. When nothing matches, nothing happens.
     */
    public void removeVideoDataByMediaID(String mediaID) throws SQLException {
        Dao<VideoData, Integer> videoDataDao = getDbHelper().getDao(VideoData.class);
        QueryBuilder<VideoData, Integer> queryBuilder = videoDataDao.queryBuilder();
        Where<VideoData, Integer> where = queryBuilder.where();
        where.eq("mediaPath", mediaID);
        queryBuilder.setWhere(where);
        PreparedQuery<VideoData> preparedQuery = queryBuilder.prepare();
        VideoData videoData = videoDataDao.queryForFirst(preparedQuery);
        if(videoData != null) {
            videoDataDao.delete(videoData);
        }
    }

    /**
     * Sets the uploading flag on every row whose mediaPath equals mediaID, so duplicate paths are
     * all updated together.
     */
    public boolean updateVideoUploadStatusByMediaID(String mediaID, boolean uploadStatus) throws SQLException {
        Dao<VideoData, Integer> videoDataDao = getDbHelper().getDao(VideoData.class);
        UpdateBuilder<VideoData, Integer> updateBuilder = videoDataDao.updateBuilder();
        Where<VideoData, Integer> where = updateBuilder.where();
        updateBuilder.updateColumnValue("uploading", uploadStatus);
        where.eq("mediaPath", mediaID);
        updateBuilder.setWhere(where);
        PreparedUpdate<VideoData> preparedUpdate = updateBuilder.prepare();
        return videoDataDao.update(preparedUpdate) > 0;
    }

    /**
     * Rewrites mediaPath from mediaUri to newPath in the same update that sets uploading. After a
     * successful call, later lookups by the old URI no longer match, so callers must use newPath
     * from then on.
     */
    public boolean updatePathAndUploadStatusByMediaUri(String mediaUri, String newPath, boolean uploadStatus) throws SQLException {
        Dao<VideoData, Integer> videoDataDao = getDbHelper().getDao(VideoData.class);
        UpdateBuilder<VideoData, Integer> updateBuilder = videoDataDao.updateBuilder();
        Where<VideoData, Integer> where = updateBuilder.where();
        updateBuilder.updateColumnValue("mediaPath", newPath);
        updateBuilder.updateColumnValue("uploading", uploadStatus);
        where.eq("mediaPath", mediaUri);
        updateBuilder.setWhere(where);
        PreparedUpdate<VideoData> preparedUpdate = updateBuilder.prepare();
        return videoDataDao.update(preparedUpdate) > 0;
    }
}
