/*
 * Ties BaseDaoImpl to the SportInfo entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.util.DBHelper;

public class SportInfoDaoImpl extends BaseDaoImpl<SportInfo>{

    public SportInfoDaoImpl(Context context) {
        super(new DBHelper(context), SportInfo.class);
    }
}
