/*
 * Ties BaseDaoImpl to the SleepInfo entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.db.util.DBHelper;

public class SleepInfoDaoImpl extends BaseDaoImpl<SleepInfo>{

    public SleepInfoDaoImpl(Context context) {
        super(new DBHelper(context), SleepInfo.class);
    }
}
