/*
 * Builds a greenDAO session for DeviceList: a cloned config scoped by the given type, plus a DAO
 * bound to this session and registered for its entity.
 */
package com.zenlavex.anxinyongdian.gen;

import com.zenlavex.anxinyongdian.sqlentitys.DeviceList;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * A session of the app's database: holds its DAOs, each with the session's own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DeviceListDao deviceListDao;
    private final DaoConfig deviceListDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps the identity scope per session rather than changing the map's config.
        // The map must contain DeviceListDao.class, or this line throws.
        deviceListDaoConfig = daoConfigMap.get(DeviceListDao.class).clone();
        deviceListDaoConfig.initIdentityScope(type);

        deviceListDao = new DeviceListDao(deviceListDaoConfig, this);

        registerDao(DeviceList.class, deviceListDao);
    }
    
    /**
     * Drops the scope's cached entities, so later loads read rows from the database again.
     */
    public void clear() {
        deviceListDaoConfig.clearIdentityScope();
    }

    public DeviceListDao getDeviceListDao() {
        return deviceListDao;
    }

}
