/*
 * Ties BaseDaoImpl to the SportDetails entity class, opening the database through a new DBHelper
 * created from the given context.
 */
package com.ralretec.health.db.dao.impl;

import android.content.Context;

import com.app.framework.common.db.ahibernate.dao.impl.BaseDaoImpl;
import com.ralretec.health.db.entity.SportDetails;
import com.ralretec.health.db.util.DBHelper;

public class SportDetailsDaoImpl extends BaseDaoImpl<SportDetails>{

    public SportDetailsDaoImpl(Context context) {
        super(new DBHelper(context), SportDetails.class);
    }
}
