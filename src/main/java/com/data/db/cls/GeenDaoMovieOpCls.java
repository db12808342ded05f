package com.data.db.cls;

import com.data.db.DaoSession;

/**
 * One opened greenDAO database of movie data.
 */
public interface GeenDaoMovieOpCls {

    /** The session over the writable database. */
    DaoSession getWDaoSession();

    /** Closes the database; the object is unusable afterwards. */
    void release();
}
