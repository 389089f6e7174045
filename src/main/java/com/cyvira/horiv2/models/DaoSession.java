/*
 * Holds one greenDAO session over a database, with one DAO for each of the three entity types. The
 * constructor copies each DAO's shared config, gives the copy its own identity scope, builds the
 * DAO over it and registers it by entity class. clear() empties those scopes.
 */
package com.cyvira.horiv2.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig iMangaDaoConfig;
    private final DaoConfig iChapterDaoConfig;
    private final DaoConfig iHistoryDaoConfig;

    private final IMangaDao iMangaDao;
    private final IChapterDao iChapterDao;
    private final IHistoryDao iHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the config in the shared map. A
        // map without an entry for the DAO class fails here with a NullPointerException.
        iMangaDaoConfig = daoConfigMap.get(IMangaDao.class).clone();
        iMangaDaoConfig.initIdentityScope(type);

        iChapterDaoConfig = daoConfigMap.get(IChapterDao.class).clone();
        iChapterDaoConfig.initIdentityScope(type);

        iHistoryDaoConfig = daoConfigMap.get(IHistoryDao.class).clone();
        iHistoryDaoConfig.initIdentityScope(type);

        iMangaDao = new IMangaDao(iMangaDaoConfig, this);
        iChapterDao = new IChapterDao(iChapterDaoConfig, this);
        iHistoryDao = new IHistoryDao(iHistoryDaoConfig, this);

        // Registering by entity class lets the session's generic methods find the matching DAO.
        registerDao(IManga.class, iMangaDao);
        registerDao(IChapter.class, iChapterDao);
        registerDao(IHistory.class, iHistoryDao);
    }
    
    public void clear() {
        iMangaDaoConfig.clearIdentityScope();
        iChapterDaoConfig.clearIdentityScope();
        iHistoryDaoConfig.clearIdentityScope();
    }

    public IMangaDao getIMangaDao() {
        return iMangaDao;
    }

    public IChapterDao getIChapterDao() {
        return iChapterDao;
    }

    public IHistoryDao getIHistoryDao() {
        return iHistoryDao;
    }

}
