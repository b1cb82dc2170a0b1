/*
 * Implements OsdContentInfoDao against the Room database by mapping each entity's uid and text to
 * the uid and textTitle columns. Write methods run through DBUtil.performBlocking on a writable
 * connection inside a transaction, and reads run on a read-only connection without one, blocking
 * the calling thread until done. Inserts and updates reuse two adapters built once in the
 * constructor; reads prepare a statement, step through its rows and close it in finally.
 */
package com.alratia.cameralibrary;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OsdContentInfoDao_Impl implements OsdContentInfoDao {
  private final RoomDatabase db;

  // Holds the INSERT OR REPLACE statement and its binder, shared by insert and insertList.
  private final EntityInsertAdapter<OsdContentInfo> insertAdapter;

  private final EntityDeleteOrUpdateAdapter<OsdContentInfo> updateAdapter;

  public OsdContentInfoDao_Impl(@NonNull final RoomDatabase database) {
    this.db = database;
    this.insertAdapter = new EntityInsertAdapter<OsdContentInfo>() {
      @Override
      protected String createQuery() {
        // Parameter 1 is uid and parameter 2 is textTitle, filled from getTxtContent, so the
        // entity's text field is stored in the textTitle column.
        return "INSERT OR REPLACE INTO `OsdContentInfo` (`uid`,`textTitle`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final OsdContentInfo entity) {
        statement.bindLong(1, entity.getUid());
        // A null text is bound as SQL NULL rather than passed to bindText.
        if (entity.getTxtContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTxtContent());
        }
      }
    };
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<OsdContentInfo>() {
      @Override
      protected String createQuery() {
        // The uid is bound twice, once as the new value and once in the WHERE clause, so an update
        // rewrites the row that already has that uid and never moves it; OR ABORT makes a
        // constraint failure undo just this statement.
        return "UPDATE OR ABORT `OsdContentInfo` SET `uid` = ?,`textTitle` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final OsdContentInfo entity) {
        statement.bindLong(1, entity.getUid());
        if (entity.getTxtContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTxtContent());
        }
        // Parameter 3 fills the WHERE uid, so an entity whose uid has no row updates nothing and
        // raises no error.
        statement.bindLong(3, entity.getUid());
      }
    };
  }

  @Override
  public void insert(final OsdContentInfo paramLogInfoEntity) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      insertAdapter.insert(_connection, paramLogInfoEntity);
      return null;
    });
  }

  @Override
  public void insertList(final List<OsdContentInfo> paramLogInfoEntities) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // The whole list is written in one transaction, so an exception partway through rolls back
      // every row of that call.
      insertAdapter.insert(_connection, paramLogInfoEntities);
      return null;
    });
  }

  @Override
  public void updateLogInfo(final OsdContentInfo paramLogInfoEntity) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      updateAdapter.handle(_connection, paramLogInfoEntity);
      return null;
    });
  }

  @Override
  public List<OsdContentInfo> getAll() {
    final String _sql = "select * from OsdContentInfo ORDER BY uid DESC";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the loop; a missing column throws
        // instead of reading the wrong field.
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTxtContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final List<OsdContentInfo> _result = new ArrayList<OsdContentInfo>();
        // Each step moves to the next row in descending uid order, so stored uids 1, 5, 3 come
        // back as 5, 3, 1; an empty table yields an empty list, never null.
        while (_stmt.step()) {
          final OsdContentInfo _item;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTxtContent;
          if (_stmt.isNull(_columnIndexOfTxtContent)) {
            _tmpTxtContent = null;
          } else {
            _tmpTxtContent = _stmt.getText(_columnIndexOfTxtContent);
          }
          _item = new OsdContentInfo(_tmpUid,_tmpTxtContent);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OsdContentInfo queryLogInfo(final long paramLong) {
    final String _sql = "select * from OsdContentInfo where uid=?";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paramLong);
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTxtContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final OsdContentInfo _result;
        // uid is the primary key, so at most one row matches; no match returns null.
        if (_stmt.step()) {
          final String _tmpTxtContent;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          if (_stmt.isNull(_columnIndexOfTxtContent)) {
            _tmpTxtContent = null;
          } else {
            _tmpTxtContent = _stmt.getText(_columnIndexOfTxtContent);
          }
          _result = new OsdContentInfo(_tmpUid,_tmpTxtContent);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OsdContentInfo queryFirstLogInfo() {
    // Ascending order with LIMIT 1 picks the lowest uid, so stored uids 7, 2, 9 return the row
    // with uid 2.
    final String _sql = "SELECT * FROM OsdContentInfo ORDER BY uid ASC LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTxtContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final OsdContentInfo _result;
        if (_stmt.step()) {
          final String _tmpTxtContent;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          if (_stmt.isNull(_columnIndexOfTxtContent)) {
            _tmpTxtContent = null;
          } else {
            _tmpTxtContent = _stmt.getText(_columnIndexOfTxtContent);
          }
          _result = new OsdContentInfo(_tmpUid,_tmpTxtContent);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteLogInfo(final long paramLong) {
    final String _sql = "delete from OsdContentInfo where uid=?";
    // Deleting a uid that has no row changes nothing and raises no error.
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paramLong);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns an empty list because both columns map to a plain long and a String, so no type
  // converter is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
