/*
 * Holds the database schema version and the table name for stored video records.
 */
package com.norvevo.timesaverzagent.constants;

public interface TimesaverzAgentDatabaseConstants {

    /*
     * database related
     * */
    int DB_VERSION = 1;

    /*
     * tables
     * */
    String TABLE_VIDEO = "video";
}
