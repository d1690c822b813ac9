package com.norvevo.timesaverzagent.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.norvevo.timesaverzagent.db.Model;

import java.sql.SQLException;
import java.util.List;

/**
 * Generic access to the ORMLite tables through the app's database helper. Subclasses such as
 * VideoDataDAO add queries for one table.
 */
public class ModelDAO {

    private OrmLiteSqliteOpenHelper dbHelper;

    public ModelDAO(OrmLiteSqliteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public OrmLiteSqliteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * All rows of the table of the given Model subclass, e.g. VideoData.class gives a list the
     * caller can cast to List&lt;VideoData&gt;.
     */
    @SuppressWarnings("unchecked")
    public List<? extends Model> getAllModelList(Class<?> cls) throws SQLException {
        Dao<?, ?> dao = dbHelper.getDao(cls);
        return (List<? extends Model>) dao.queryForAll();
    }
}
