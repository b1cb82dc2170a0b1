/*
 * Room data-access implementation for PipeMeasureInfo rows. It holds the database plus one insert
 * adapter and one update adapter, each pairing a fixed SQL statement with a bind method that
 * copies entity getters into numbered parameters. Every public method runs through
 * DBUtil.performBlocking, writes inside a transaction and reads in read-only mode, so the caller's
 * thread waits until SQLite finishes. The read methods share one pattern: prepare a query, resolve
 * column indexes by name, step over rows, rebuild each entity through its ten-argument
 * constructor, and close the statement in a finally block.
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
public final class PipeMeasureInfoDao_Impl implements PipeMeasureInfoDao {
  // Database that every call goes through; supplied once at construction.
  private final RoomDatabase __db;

  // Shared by insert and insertList, so single and batch inserts bind rows the same way.
  private final EntityInsertAdapter<PipeMeasureInfo> __insertAdapterOfPipeMeasureInfo;

  // Used only by updateLogInfo.
  private final EntityDeleteOrUpdateAdapter<PipeMeasureInfo> __updateAdapterOfPipeMeasureInfo;

  // Both adapters are built once here and reused by every later call.
  public PipeMeasureInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row whose uid already exists is deleted and replaced, not
    // rejected.
    this.__insertAdapterOfPipeMeasureInfo = new EntityInsertAdapter<PipeMeasureInfo>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `PipeMeasureInfo` (`uid`,`distanceInPipeline`,`measureTypeCode`,`measureTypeName`,`results`,`Unit`,`pictureName`,`projectName`,`startManHoleID`,`endManHoleID`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions must follow the column order in the query above. SQLite's loose typing
      // would let a swapped index store a value in the wrong column without complaint.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PipeMeasureInfo entity) {
        // The uid column is filled from getTime(), so the entity's time value is its primary key.
        // Two entries with the same time replace each other.
        statement.bindLong(1, entity.getTime());
        statement.bindDouble(2, entity.getDistanceInPipeline());
        statement.bindLong(3, entity.getMeasureTypeCode());
        // Nullable text columns get an explicit bindNull; the numeric fields are bound with no
        // null check.
        if (entity.getMeasureTypeName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getMeasureTypeName());
        }
        // results, like distanceInPipeline, is stored as a floating-point value through
        // bindDouble.
        statement.bindDouble(5, entity.getResults());
        if (entity.getUnit() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUnit());
        }
        if (entity.getPictureName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getPictureName());
        }
        if (entity.getProjectName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getProjectName());
        }
        if (entity.getStartManHoleID() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getStartManHoleID());
        }
        if (entity.getEndManHoleID() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEndManHoleID());
        }
      }
    };
    // With UPDATE OR ABORT, a constraint violation makes the statement fail instead of being
    // resolved. A uid with no matching row changes nothing.
    this.__updateAdapterOfPipeMeasureInfo = new EntityDeleteOrUpdateAdapter<PipeMeasureInfo>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `PipeMeasureInfo` SET `uid` = ?,`distanceInPipeline` = ?,`measureTypeCode` = ?,`measureTypeName` = ?,`results` = ?,`Unit` = ?,`pictureName` = ?,`projectName` = ?,`startManHoleID` = ?,`endManHoleID` = ? WHERE `uid` = ?";
      }

      // Binds the same ten columns as the insert adapter, plus one extra parameter for the WHERE
      // clause.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PipeMeasureInfo entity) {
        // SET uid also uses getTime(), so the key is rewritten to the same value the row is found
        // by.
        statement.bindLong(1, entity.getTime());
        statement.bindDouble(2, entity.getDistanceInPipeline());
        statement.bindLong(3, entity.getMeasureTypeCode());
        if (entity.getMeasureTypeName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getMeasureTypeName());
        }
        statement.bindDouble(5, entity.getResults());
        if (entity.getUnit() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUnit());
        }
        if (entity.getPictureName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getPictureName());
        }
        if (entity.getProjectName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getProjectName());
        }
        if (entity.getStartManHoleID() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getStartManHoleID());
        }
        if (entity.getEndManHoleID() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEndManHoleID());
        }
        // Parameter 11 feeds WHERE uid = ?, again from getTime(). An entity whose time has changed
        // since insertion will match a different row or none.
        statement.bindLong(11, entity.getTime());
      }
    };
  }

  @Override
  public void insert(final PipeMeasureInfo info) {
    // Not read-only, inside a transaction; the lambda's null return is discarded.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPipeMeasureInfo.insert(_connection, info);
      return null;
    });
  }

  @Override
  public void insertList(final List<PipeMeasureInfo> LogInfoEntities) {
    // The whole list goes in within one transaction, so a failure partway rolls back rows inserted
    // earlier in the same call. An empty list inserts nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPipeMeasureInfo.insert(_connection, LogInfoEntities);
      return null;
    });
  }

  @Override
  public void updateLogInfo(final PipeMeasureInfo LogInfoEntity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The count of changed rows that handle returns is dropped, so a call that matches no row
      // looks the same to the caller as one that updated a row.
      __updateAdapterOfPipeMeasureInfo.handle(_connection, LogInfoEntity);
      return null;
    });
  }

  @Override
  public List<PipeMeasureInfo> getAll() {
    // Read-only and outside a transaction. The whole result is loaded into memory before the
    // method returns.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Highest uid first, which, since uid comes from getTime(), means latest time first.
      final String _sql = "select * from PipeMeasureInfo ORDER BY uid DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // getColumnIndexOrThrow throws if a column is absent from the result. A table lacking one
        // of these names therefore fails here, before any row is read.
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfDistanceInPipeline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "distanceInPipeline");
        final int _columnIndexOfMeasureTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeCode");
        final int _columnIndexOfMeasureTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeName");
        final int _columnIndexOfResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "results");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Unit");
        final int _columnIndexOfPictureName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureName");
        final int _columnIndexOfProjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "projectName");
        final int _columnIndexOfStartManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startManHoleID");
        final int _columnIndexOfEndManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endManHoleID");
        // An empty table gives an empty list, never null.
        final List<PipeMeasureInfo> _result = new ArrayList<PipeMeasureInfo>();
        // step returns false after the last row, which ends the loop.
        while (_stmt.step()) {
          final PipeMeasureInfo _item;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final float _tmpDistanceInPipeline;
          // Columns are read as double and narrowed to float to suit the constructor. A stored
          // 1.23456789, for example, comes back as roughly 1.2345679.
          _tmpDistanceInPipeline = (float) (_stmt.getDouble(_columnIndexOfDistanceInPipeline));
          final int _tmpMeasureTypeCode;
          // Narrowed from long to int, so a stored value outside the int range would wrap.
          _tmpMeasureTypeCode = (int) (_stmt.getLong(_columnIndexOfMeasureTypeCode));
          final String _tmpMeasureTypeName;
          // isNull is checked before getText so that a NULL column becomes a null field rather
          // than text.
          if (_stmt.isNull(_columnIndexOfMeasureTypeName)) {
            _tmpMeasureTypeName = null;
          } else {
            _tmpMeasureTypeName = _stmt.getText(_columnIndexOfMeasureTypeName);
          }
          final float _tmpResults;
          _tmpResults = (float) (_stmt.getDouble(_columnIndexOfResults));
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final String _tmpPictureName;
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPictureName = null;
          } else {
            _tmpPictureName = _stmt.getText(_columnIndexOfPictureName);
          }
          final String _tmpProjectName;
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null;
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName);
          }
          final String _tmpStartManHoleID;
          if (_stmt.isNull(_columnIndexOfStartManHoleID)) {
            _tmpStartManHoleID = null;
          } else {
            _tmpStartManHoleID = _stmt.getText(_columnIndexOfStartManHoleID);
          }
          final String _tmpEndManHoleID;
          if (_stmt.isNull(_columnIndexOfEndManHoleID)) {
            _tmpEndManHoleID = null;
          } else {
            _tmpEndManHoleID = _stmt.getText(_columnIndexOfEndManHoleID);
          }
          // The constructor is called positionally, so this argument order must match its
          // parameter order.
          _item = new PipeMeasureInfo(_tmpUid,_tmpDistanceInPipeline,_tmpMeasureTypeCode,_tmpMeasureTypeName,_tmpResults,_tmpUnit,_tmpPictureName,_tmpProjectName,_tmpStartManHoleID,_tmpEndManHoleID);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the statement whether the mapping succeeds or throws.
        _stmt.close();
      }
    });
  }

  @Override
  public PipeMeasureInfo queryLogInfo(final long LogInfoID) {
    // Same read-only, non-transactional mode as getAll.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "select * from PipeMeasureInfo where uid=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binding must come before the first step, because step runs the query with whatever is
        // bound at that moment.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, LogInfoID);
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfDistanceInPipeline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "distanceInPipeline");
        final int _columnIndexOfMeasureTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeCode");
        final int _columnIndexOfMeasureTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeName");
        final int _columnIndexOfResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "results");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Unit");
        final int _columnIndexOfPictureName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureName");
        final int _columnIndexOfProjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "projectName");
        final int _columnIndexOfStartManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startManHoleID");
        final int _columnIndexOfEndManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endManHoleID");
        final PipeMeasureInfo _result;
        // At most one row is read. If the uid matched nothing, the result is null.
        if (_stmt.step()) {
          final PipeMeasureInfo _tmpResult;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final float _tmpDistanceInPipeline;
          _tmpDistanceInPipeline = (float) (_stmt.getDouble(_columnIndexOfDistanceInPipeline));
          final int _tmpMeasureTypeCode;
          _tmpMeasureTypeCode = (int) (_stmt.getLong(_columnIndexOfMeasureTypeCode));
          final String _tmpMeasureTypeName;
          if (_stmt.isNull(_columnIndexOfMeasureTypeName)) {
            _tmpMeasureTypeName = null;
          } else {
            _tmpMeasureTypeName = _stmt.getText(_columnIndexOfMeasureTypeName);
          }
          final float _tmpResults;
          _tmpResults = (float) (_stmt.getDouble(_columnIndexOfResults));
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final String _tmpPictureName;
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPictureName = null;
          } else {
            _tmpPictureName = _stmt.getText(_columnIndexOfPictureName);
          }
          final String _tmpProjectName;
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null;
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName);
          }
          final String _tmpStartManHoleID;
          if (_stmt.isNull(_columnIndexOfStartManHoleID)) {
            _tmpStartManHoleID = null;
          } else {
            _tmpStartManHoleID = _stmt.getText(_columnIndexOfStartManHoleID);
          }
          final String _tmpEndManHoleID;
          if (_stmt.isNull(_columnIndexOfEndManHoleID)) {
            _tmpEndManHoleID = null;
          } else {
            _tmpEndManHoleID = _stmt.getText(_columnIndexOfEndManHoleID);
          }
          // Same positional constructor mapping as in getAll.
          _tmpResult = new PipeMeasureInfo(_tmpUid,_tmpDistanceInPipeline,_tmpMeasureTypeCode,_tmpMeasureTypeName,_tmpResults,_tmpUnit,_tmpPictureName,_tmpProjectName,_tmpStartManHoleID,_tmpEndManHoleID);
          _result = _tmpResult;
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
  public PipeMeasureInfo queryFirstLogInfo() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Lowest uid, which is the earliest time. LIMIT 1 means a single step decides the result.
      final String _sql = "SELECT * FROM PipeMeasureInfo ORDER BY uid ASC LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfDistanceInPipeline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "distanceInPipeline");
        final int _columnIndexOfMeasureTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeCode");
        final int _columnIndexOfMeasureTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeName");
        final int _columnIndexOfResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "results");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Unit");
        final int _columnIndexOfPictureName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureName");
        final int _columnIndexOfProjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "projectName");
        final int _columnIndexOfStartManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startManHoleID");
        final int _columnIndexOfEndManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endManHoleID");
        final PipeMeasureInfo _result;
        if (_stmt.step()) {
          final PipeMeasureInfo _tmpResult;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final float _tmpDistanceInPipeline;
          _tmpDistanceInPipeline = (float) (_stmt.getDouble(_columnIndexOfDistanceInPipeline));
          final int _tmpMeasureTypeCode;
          _tmpMeasureTypeCode = (int) (_stmt.getLong(_columnIndexOfMeasureTypeCode));
          final String _tmpMeasureTypeName;
          if (_stmt.isNull(_columnIndexOfMeasureTypeName)) {
            _tmpMeasureTypeName = null;
          } else {
            _tmpMeasureTypeName = _stmt.getText(_columnIndexOfMeasureTypeName);
          }
          final float _tmpResults;
          _tmpResults = (float) (_stmt.getDouble(_columnIndexOfResults));
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final String _tmpPictureName;
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPictureName = null;
          } else {
            _tmpPictureName = _stmt.getText(_columnIndexOfPictureName);
          }
          final String _tmpProjectName;
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null;
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName);
          }
          final String _tmpStartManHoleID;
          if (_stmt.isNull(_columnIndexOfStartManHoleID)) {
            _tmpStartManHoleID = null;
          } else {
            _tmpStartManHoleID = _stmt.getText(_columnIndexOfStartManHoleID);
          }
          final String _tmpEndManHoleID;
          if (_stmt.isNull(_columnIndexOfEndManHoleID)) {
            _tmpEndManHoleID = null;
          } else {
            _tmpEndManHoleID = _stmt.getText(_columnIndexOfEndManHoleID);
          }
          _tmpResult = new PipeMeasureInfo(_tmpUid,_tmpDistanceInPipeline,_tmpMeasureTypeCode,_tmpMeasureTypeName,_tmpResults,_tmpUnit,_tmpPictureName,_tmpProjectName,_tmpStartManHoleID,_tmpEndManHoleID);
          _result = _tmpResult;
        } else {
          // An empty table returns null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<PipeMeasureInfo> getLimitDataByDevType(final int type, final int startIndex,
      final int limitCount) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // UId matches the uid column because SQLite column names are case-insensitive. LIMIT comes
      // before OFFSET in the text, so parameter 2 is limitCount and parameter 3 is startIndex.
      final String _sql = "select * from PipeMeasureInfo where measureTypeCode = ? order by UId desc  limit ? OFFSET ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // type filters on measureTypeCode, the same column that is read back as an int below.
        _stmt.bindLong(_argIndex, type);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limitCount);
        _argIndex = 3;
        // startIndex is a row offset, not a page number. With type 3, startIndex 20 and limitCount
        // 10, the call returns the 21st to 30th rows of type 3, counting from the highest uid.
        _stmt.bindLong(_argIndex, startIndex);
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfDistanceInPipeline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "distanceInPipeline");
        final int _columnIndexOfMeasureTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeCode");
        final int _columnIndexOfMeasureTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measureTypeName");
        final int _columnIndexOfResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "results");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Unit");
        final int _columnIndexOfPictureName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureName");
        final int _columnIndexOfProjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "projectName");
        final int _columnIndexOfStartManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startManHoleID");
        final int _columnIndexOfEndManHoleID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endManHoleID");
        // A startIndex past the last matching row yields an empty list, not null.
        final List<PipeMeasureInfo> _result = new ArrayList<PipeMeasureInfo>();
        while (_stmt.step()) {
          final PipeMeasureInfo _item;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final float _tmpDistanceInPipeline;
          _tmpDistanceInPipeline = (float) (_stmt.getDouble(_columnIndexOfDistanceInPipeline));
          final int _tmpMeasureTypeCode;
          _tmpMeasureTypeCode = (int) (_stmt.getLong(_columnIndexOfMeasureTypeCode));
          final String _tmpMeasureTypeName;
          if (_stmt.isNull(_columnIndexOfMeasureTypeName)) {
            _tmpMeasureTypeName = null;
          } else {
            _tmpMeasureTypeName = _stmt.getText(_columnIndexOfMeasureTypeName);
          }
          final float _tmpResults;
          _tmpResults = (float) (_stmt.getDouble(_columnIndexOfResults));
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          final String _tmpPictureName;
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPictureName = null;
          } else {
            _tmpPictureName = _stmt.getText(_columnIndexOfPictureName);
          }
          final String _tmpProjectName;
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null;
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName);
          }
          final String _tmpStartManHoleID;
          if (_stmt.isNull(_columnIndexOfStartManHoleID)) {
            _tmpStartManHoleID = null;
          } else {
            _tmpStartManHoleID = _stmt.getText(_columnIndexOfStartManHoleID);
          }
          final String _tmpEndManHoleID;
          if (_stmt.isNull(_columnIndexOfEndManHoleID)) {
            _tmpEndManHoleID = null;
          } else {
            _tmpEndManHoleID = _stmt.getText(_columnIndexOfEndManHoleID);
          }
          // Each row becomes a new entity in descending uid order, as the query sorted it.
          _item = new PipeMeasureInfo(_tmpUid,_tmpDistanceInPipeline,_tmpMeasureTypeCode,_tmpMeasureTypeName,_tmpResults,_tmpUnit,_tmpPictureName,_tmpProjectName,_tmpStartManHoleID,_tmpEndManHoleID);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteLogInfo(final long LogInfoID) {
    // Write path: not read-only, run inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "delete from PipeMeasureInfo where uid=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, LogInfoID);
        // One step runs the delete. An unknown uid deletes nothing and raises no error.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty, non-null list, meaning this DAO declares no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
