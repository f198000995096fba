/* Stand-in for part of the fetch2 file server library (not served here), beside its FileResourceInfoDao_Impl. */
package com.tonyodev.fetch2fileserver.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Creates the fileResourceInfo table with the columns FileResourceInfoDao_Impl reads and writes,
 * and hands out that DAO.
 */
public final class FileResourceInfoDatabase_Impl extends FileResourceInfoDatabase {
    private volatile FileResourceInfoDao fileResourceInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `fileResourceInfo` (`_id` INTEGER NOT NULL, `_length` INTEGER NOT NULL, "
                        + "`_file` TEXT NOT NULL, `_name` TEXT NOT NULL, `_customData` TEXT NOT NULL, `_md5` TEXT NOT NULL, "
                        + "PRIMARY KEY(`_id`))");
            }

            // Upgrades do nothing here, unlike Room's generated code, which runs migrations or
            // recreates the tables.
            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "fileResourceInfo");
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `fileResourceInfo`");
    }

    @Override
    public FileResourceInfoDao fileResourceInfoDao() {
        if (fileResourceInfoDao == null) {
            synchronized (this) {
                if (fileResourceInfoDao == null) {
                    fileResourceInfoDao = new FileResourceInfoDao_Impl(this);
                }
            }
        }
        return fileResourceInfoDao;
    }
}
