/* Stand-in for part of the fetch2 file server library (not served here), beside its FileResourceInfoDao_Impl. */
package com.tonyodev.fetch2fileserver.database;

import androidx.room.RoomDatabase;

/**
 * The file server's database; Room.databaseBuilder loads FileResourceInfoDatabase_Impl for it.
 */
public abstract class FileResourceInfoDatabase extends RoomDatabase {
    public abstract FileResourceInfoDao fileResourceInfoDao();
}
