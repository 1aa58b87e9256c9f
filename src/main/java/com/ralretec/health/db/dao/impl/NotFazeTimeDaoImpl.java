/*
 * Ties BaseDaoImpl to the NotFazeTime entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.NotFazeTime;
import com.ralretec.health.db.util.DBHelper;

public class NotFazeTimeDaoImpl extends BaseDaoImpl<NotFazeTime>{

    public NotFazeTimeDaoImpl(Context context) {
        super(new DBHelper(context), NotFazeTime.class);
    }
}
