/*
 * Implements FileResourceInfoDao over a RoomDatabase, mapping FileResourceInfo objects to rows of
 * the fileResourceInfo table and back. The constructor builds three reusable statements: an
 * insert-or-replace, a delete by _id, and a delete of every row. Each write method runs its
 * statement inside its own transaction. Each read method builds a RoomSQLiteQuery, runs it through
 * DBUtil.query and copies every cursor row into a new FileResourceInfo through its setters. Every
 * method first asserts it is not inside a suspending transaction, and every statement and cursor
 * it acquires is released in a finally block, so a failing query does not leak them.
 */
package com.tonyodev.fetch2fileserver.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileResourceInfoDao_Impl implements FileResourceInfoDao {
  // The one database that all adapters and queries share; its beginTransaction and endTransaction
  // calls frame every write below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FileResourceInfo> __insertionAdapterOfFileResourceInfo;

  private final EntityDeletionOrUpdateAdapter<FileResourceInfo> __deletionAdapterOfFileResourceInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FileResourceInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileResourceInfo = new EntityInsertionAdapter<FileResourceInfo>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means inserting an object whose _id is already stored overwrites that row
        // instead of failing with a constraint error.
        return "INSERT OR REPLACE INTO `fileResourceInfo` (`_id`,`_length`,`_file`,`_name`,`_customData`,`_md5`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final FileResourceInfo value) {
        // Bind positions must follow the column list in the query above: 1 _id, 2 _length, 3
        // _file, 4 _name, 5 _customData, 6 _md5.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLength());
        stmt.bindString(3, value.getFile());
        stmt.bindString(4, value.getName());
        // The extras value is stored in the _customData column, and the read methods map that
        // column back through setExtras.
        stmt.bindString(5, value.getExtras());
        stmt.bindString(6, value.getMd5());
      }
    };
    this.__deletionAdapterOfFileResourceInfo = new EntityDeletionOrUpdateAdapter<FileResourceInfo>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched only on _id, so the other fields of the object passed in play no part
        // in the delete.
        return "DELETE FROM `fileResourceInfo` WHERE `_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final FileResourceInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // A single statement reused across calls; each acquire must be paired with a release, as
    // deleteAll does in its outer finally.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fileResourceInfo";
        return _query;
      }
    };
  }

  @Override
  public long insert(final FileResourceInfo fileResourceInfo) {
    // Checked before the transaction opens, so the call is rejected before any work starts when it
    // comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the SQLite row id of the inserted or replaced row. setTransactionSuccessful has to
      // run before endTransaction, or the insert is rolled back.
      long _result = __insertionAdapterOfFileResourceInfo.insertAndReturnId(fileResourceInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even when the insert throws; because setTransactionSuccessful was then skipped, the
      // transaction ends without committing.
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<FileResourceInfo> fileResourceInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so a failure on any item rolls back every item.
      // The ids come back in the list's iteration order.
      List<Long> _result = __insertionAdapterOfFileResourceInfo.insertAndReturnIdsList(fileResourceInfoList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FileResourceInfo fileResourceInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so deleting an object whose _id is not stored
      // does nothing and reports nothing.
      __deletionAdapterOfFileResourceInfo.handle(fileResourceInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<FileResourceInfo> fileResourceInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletes share one transaction and commit or roll back together.
      __deletionAdapterOfFileResourceInfo.handleMultiple(fileResourceInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // goes back to the shared slot even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row of the table; the number of deleted rows is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<FileResourceInfo> get() {
    // There is no WHERE or ORDER BY, so rows come back in whatever order SQLite yields, and an
    // empty table gives an empty list.
    final String _sql = "SELECT * FROM fileResourceInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_length");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "_file");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_customData");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
      // The list is presized to the row count, so adding rows never grows it.
      final List<FileResourceInfo> _result = new ArrayList<FileResourceInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileResourceInfo _item;
        _item = new FileResourceInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _item.setLength(_tmpLength);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        _item.setFile(_tmpFile);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _item.setExtras(_tmpExtras);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileResourceInfo get(final long id) {
    final String _sql = "SELECT * FROM fileResourceInfo WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_length");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "_file");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_customData");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
      final FileResourceInfo _result;
      // When no row has this _id, moveToFirst is false and the method returns null rather than an
      // empty object.
      if(_cursor.moveToFirst()) {
        _result = new FileResourceInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _result.setLength(_tmpLength);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        _result.setFile(_tmpFile);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _result.setExtras(_tmpExtras);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileResourceInfo get(final String fileName) {
    // LIMIT 1 means that if several rows share a _name, only the first one SQLite returns is used;
    // when no name matches, the result is null.
    final String _sql = "SELECT * FROM fileResourceInfo WHERE _name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, fileName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_length");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "_file");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_customData");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
      final FileResourceInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new FileResourceInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _result.setLength(_tmpLength);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        _result.setFile(_tmpFile);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _result.setExtras(_tmpExtras);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileResourceInfo> get(final List<Long> ids) {
    // Builds one placeholder per id. For example, ids [4, 9, 12] produce "... WHERE _id IN
    // (?,?,?)", and the loop below binds 4, 9 and 12 at positions 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM fileResourceInfo WHERE _id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the IN list, so the argument count is just the number of ids.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_length");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "_file");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_customData");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
      // Rows follow SQLite's order, not the order of ids. An id with no row is simply missing from
      // the result, and a repeated id still matches its row only once.
      final List<FileResourceInfo> _result = new ArrayList<FileResourceInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileResourceInfo _item_1;
        _item_1 = new FileResourceInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _item_1.setLength(_tmpLength);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        _item_1.setFile(_tmpFile);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _item_1.setExtras(_tmpExtras);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item_1.setMd5(_tmpMd5);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileResourceInfo> getPage(final int count, final int offset) {
    // Skips offset rows, then returns up to count rows; for example, count 20 with offset 40
    // returns rows 41 to 60 in the order SQLite yields them.
    final String _sql = "SELECT * FROM fileResourceInfo LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // In SQLite a negative LIMIT means no limit, so a negative count returns every row after the
    // offset.
    _statement.bindLong(_argIndex, count);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_length");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "_file");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_customData");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
      final List<FileResourceInfo> _result = new ArrayList<FileResourceInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileResourceInfo _item;
        _item = new FileResourceInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _item.setLength(_tmpLength);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        _item.setFile(_tmpFile);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _item.setExtras(_tmpExtras);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: every column maps directly to a long or a String, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
