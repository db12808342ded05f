/*
 * Holds one DAO per entity for a single session. The constructor copies each DAO's config from
 * DaoMaster's map, gives the copy the requested identity scope and builds the DAO with this
 * session. It then registers each DAO under its entity class, so the base session's generic
 * insert, load and query calls can find it. The getters return those same DAO instances for the
 * session's whole life.
 */
package com.data.db;

import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final SrcName2OthDao srcName2OthDao;
    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        srcName2OthDao = new SrcName2OthDao(config(daoConfigMap, SrcName2OthDao.class, type), this);
        vODKindDao = new VODKindDao(config(daoConfigMap, VODKindDao.class, type), this);
        vODMovieDao = new VODMovieDao(config(daoConfigMap, VODMovieDao.class, type), this);
        vODMovieDetailDao = new VODMovieDetailDao(config(daoConfigMap, VODMovieDetailDao.class, type), this);
        vODMovieUrlDao = new VODMovieUrlDao(config(daoConfigMap, VODMovieUrlDao.class, type), this);

        // Keys are entity classes, so AbstractDaoSession's insert(entity) and load(Class, key)
        // choose the DAO from the object's class.
        registerDao(SrcName2Oth.class, srcName2OthDao);
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }

    /** Each session gets its own copy of a DAO's config, with its own identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the shared config in DaoMaster's map untouched, so sessions do not share
        // an identity cache. get returns null for a DAO class DaoMaster did not register, and
        // clone then throws NullPointerException.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public SrcName2OthDao getSrcName2OthDao() {
        return srcName2OthDao;
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }
}
