/*
 * Builds one AuthroizeDao per session from the config DaoMaster registered, gives it its own
 * identity scope of the requested type, and registers it so the session's generic entity methods
 * reach it.
 */
package com.galtanor.app.db;

import com.galtanor.app.entity.Authroize;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig authroizeDaoConfig;

    private final AuthroizeDao authroizeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is separate from the master's config and from
        // other sessions.
        authroizeDaoConfig = daoConfigMap.get(AuthroizeDao.class).clone();
        authroizeDaoConfig.initIdentityScope(type);

        authroizeDao = new AuthroizeDao(authroizeDaoConfig, this);

        registerDao(Authroize.class, authroizeDao);
    }

    public void clear() {
        // Only empties the cached entities; the rows stay, and later loads read them from the
        // database again.
        authroizeDaoConfig.clearIdentityScope();
    }

    public AuthroizeDao getAuthroizeDao() {
        return authroizeDao;
    }
}
