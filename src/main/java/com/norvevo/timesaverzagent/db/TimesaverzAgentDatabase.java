/*
 * Opens the app's SQLite file through ORMLite's open helper, which calls onCreate when the file is
 * first made and onUpgrade when the stored version is lower than DB_VERSION. Both paths end in the
 * same table creation, built from VideoData's annotations.
 */
package com.norvevo.timesaverzagent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentDatabaseConstants;
import com.norvevo.timesaverzagent.model.VideoData;

import java.sql.SQLException;

/**
 * The app's SQLite database. It holds one table, the locally recorded videos (VideoData).
 * An upgrade drops the table and creates it again, so its rows are lost.
 */
public class TimesaverzAgentDatabase extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "TimesaverzAgentDatabase";
    private static final String DB_NAME = "timesaverz_agent.db";

    /**
     * Null keeps the default cursor factory. Raising DB_VERSION is what makes installed copies run
     * onUpgrade.
     */
    public TimesaverzAgentDatabase(Context context) {
        super(context, DB_NAME, null, TimesaverzAgentDatabaseConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists lets onUpgrade call this right after its drop, and makes a repeated call
            // harmless.
            TableUtils.createTableIfNotExists(connectionSource, VideoData.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create table " + TimesaverzAgentDatabaseConstants.TABLE_VIDEO, e);
            // Rethrown unchecked because the override cannot declare SQLException, so opening the
            // database fails instead of going on without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The old and new version numbers are ignored, so every upgrade drops the table, whatever
        // the step.
        database.execSQL("DROP TABLE IF EXISTS " + TimesaverzAgentDatabaseConstants.TABLE_VIDEO);
        onCreate(database, connectionSource);
    }
}
