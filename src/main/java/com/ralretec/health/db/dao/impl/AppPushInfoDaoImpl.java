/*
 * Ties BaseDaoImpl to the AppPushInfo entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.AppPushInfo;
import com.ralretec.health.db.util.DBHelper;

public class AppPushInfoDaoImpl extends BaseDaoImpl<AppPushInfo>{

    public AppPushInfoDaoImpl(Context context) {
        super(new DBHelper(context), AppPushInfo.class);
    }
}
