/*
 * Binds the generic BaseDaoImpl to the AlarmClockInfo entity class; each instance builds its own
 * DBHelper from the context it receives.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;
import com.ralretec.health.db.util.DBHelper;

public class AlarmClockInfoDaoImpl extends BaseDaoImpl<AlarmClockInfo>{

    public AlarmClockInfoDaoImpl(Context context) {
        super(new DBHelper(context), AlarmClockInfo.class);
    }
}
