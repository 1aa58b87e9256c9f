/*
 * Ties BaseDaoImpl to the HeartRateInfo entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.HeartRateInfo;
import com.ralretec.health.db.util.DBHelper;

public class HeartRateDaoImpl extends BaseDaoImpl<HeartRateInfo>{

    public HeartRateDaoImpl(Context context) {
        super(new DBHelper(context), HeartRateInfo.class);
    }
}
