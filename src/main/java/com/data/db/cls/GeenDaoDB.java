/*
 * Opens one named database through greenDAO's generated helper and keeps a single session over its
 * writable handle until release closes it.
 */
package com.data.db.cls;

import com.data.db.DaoMaster;
import com.data.db.DaoSession;

import utils.AppMain;

/**
 * Opens the database file dbName (in the application's database folder) with the movie schema.
 */
public class GeenDaoDB implements GeenDaoMovieOpCls {

    private DaoMaster.OpenHelper helper;
    private DaoSession daoSession;

    public GeenDaoDB(String dbName) {
        helper = new DaoMaster.OpenHelper(AppMain.ctx(), dbName);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @Override
    public DaoSession getWDaoSession() {
        return daoSession;
    }

    @Override
    public void release() {
        // After the first call, a second release does nothing and getWDaoSession returns null.
        if (helper != null) {
            helper.close();
            helper = null;
            daoSession = null;
        }
    }
}
