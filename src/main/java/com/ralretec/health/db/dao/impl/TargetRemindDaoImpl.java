/*
 * Ties BaseDaoImpl to the TargetRemind entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.TargetRemind;
import com.ralretec.health.db.util.DBHelper;

public class TargetRemindDaoImpl extends BaseDaoImpl<TargetRemind>{

    public TargetRemindDaoImpl(Context context) {
        super(new DBHelper(context), TargetRemind.class);
    }
}
