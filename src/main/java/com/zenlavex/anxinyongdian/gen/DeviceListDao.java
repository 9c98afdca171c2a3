package com.zenlavex.anxinyongdian.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlavex.anxinyongdian.sqlentitys.DeviceList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table "DEVICE_LIST" (entity DeviceList).
 */
public class DeviceListDao extends AbstractDao<DeviceList, Long> {

    public static final String TABLENAME = "DEVICE_LIST";

    /** Columns of the table, read by greenDAO's DaoConfig. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, long.class, "deviceId", false, "DEVICE_ID");
        public final static Property PhysicalDeviceId = new Property(2, String.class, "physicalDeviceId", false, "PHYSICAL_DEVICE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public DeviceListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DEVICE_LIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"DEVICE_ID\" INTEGER NOT NULL ," +
                "\"PHYSICAL_DEVICE_ID\" TEXT," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_LIST\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DeviceList entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getDeviceId());
        if (entity.getPhysicalDeviceId() != null) {
            stmt.bindString(3, entity.getPhysicalDeviceId());
        }
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceList entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getDeviceId());
        if (entity.getPhysicalDeviceId() != null) {
            stmt.bindString(3, entity.getPhysicalDeviceId());
        }
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DeviceList readEntity(Cursor cursor, int offset) {
        return new DeviceList(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, DeviceList entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setDeviceId(cursor.getLong(offset + 1));
        entity.setPhysicalDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DeviceList entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DeviceList entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(DeviceList entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
