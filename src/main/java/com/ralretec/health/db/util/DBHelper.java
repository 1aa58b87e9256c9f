/*
 * Opens the app's SQLite database by passing the name, schema version and entity classes from
 * CommonConfiguration to BaseDBHelper, with a null cursor factory.
 */
package com.ralretec.health.db.util;

import android.content.Context;

import com.app.framework.common.db.ahibernate.util.BaseDBHelper;
import com.ralretec.health.config.CommonConfiguration;

public class DBHelper extends BaseDBHelper {

    private static final String DBNAME = CommonConfiguration.SQLITE_DB_NAME;
    private static final int DBVERSION = CommonConfiguration.SQLITE_DBVERSION;
    private static final Class<?>[] clazz = CommonConfiguration.ENTITY_CLAZZ;

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }
}
