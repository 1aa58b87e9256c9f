/*
 * Ties BaseDaoImpl to the SportTarget entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.db.util.DBHelper;

public class SportTargetDaoImpl extends BaseDaoImpl<SportTarget>{

    public SportTargetDaoImpl(Context context) {
        super(new DBHelper(context), SportTarget.class);
    }
}
