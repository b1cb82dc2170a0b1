/*
 * Stores and loads OsdTextInfo rows in the SQLite table OsdTextInfo through the Room connection
 * API, mapping 21 columns to and from the entity. Writes go through two adapters built once in the
 * constructor: an INSERT OR REPLACE, and an UPDATE OR ABORT keyed on uid. Reads prepare a select,
 * resolve column indexes by name, and rebuild each entity with a 12-argument constructor followed
 * by setters for the other nine columns. The two enum-typed fields are stored as their constant
 * names through four private switch converters, so writing and reading depend on those string
 * tables agreeing. Every overridden method runs its work on the shared RoomDatabase through
 * DBUtil.performBlocking.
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

/**
 * Implements OsdTextInfoDao against one RoomDatabase. The same column-to-field mapping is repeated
 * in every read method, so a column added to the table has to be added to the insert SQL, the
 * update SQL, both bind methods and all six read blocks, or the new value will silently be dropped
 * on one of the paths.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OsdTextInfoDao_Impl implements OsdTextInfoDao {
  // The database handed in at construction; every DAO method passes it to DBUtil.performBlocking,
  // which supplies the connection each lambda receives.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert and insertList, so both single and batch
  // inserts share the same INSERT OR REPLACE text and the same binding order.
  private final EntityInsertAdapter<OsdTextInfo> __insertAdapterOfOsdTextInfo;

  // Built once in the constructor and used only by updateLogInfo; its statement binds 22
  // parameters, the last being the uid used in the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<OsdTextInfo> __updateAdapterOfOsdTextInfo;

  // Only stores the database and creates the two adapters; no SQL runs here, so statements are
  // prepared later on the connection each call receives.
  public OsdTextInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfOsdTextInfo = new EntityInsertAdapter<OsdTextInfo>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, if the new row collides with an existing one on a unique or primary
        // key, SQLite deletes the old row and inserts this one instead of failing. The 21 question
        // marks are numbered 1 to 21 in the order the columns are listed, and bind below must
        // follow the same order.
        return "INSERT OR REPLACE INTO `OsdTextInfo` (`uid`,`textTitle`,`textContent`,`osdType`,`showState`,`osdX`,`osdY`,`textSize`,`showTimeList`,`alpha`,`textColor`,`bgColor`,`textWidth`,`font`,`moveSpeed`,`addToFileNameState`,`osdSnCode`,`Reserved1`,`Reserved2`,`Reserved3`,`Reserved4`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final OsdTextInfo entity) {
        // Parameter numbers follow the column list exactly: uid is 1 and Reserved4 is 21. Swapping
        // two bind indexes would write one field's value into another column without any error,
        // because SQLite accepts mixed types.
        statement.bindLong(1, entity.getUid());
        // Nullable text fields are checked first because bindText takes a non-null string; a null
        // field is written as SQL NULL, and the read methods turn that NULL back into null.
        if (entity.getTextTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTextTitle());
        }
        if (entity.getTextContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTextContent());
        }
        if (entity.getOsdType() == null) {
          statement.bindNull(4);
        } else {
          // The enum is stored as its constant name, for example OsdType.Speed as the text
          // "Speed". The read path depends on __OsdType_stringToEnum accepting that same spelling.
          final String _tmp = __OsdType_enumToString(entity.getOsdType());
          statement.bindText(4, _tmp);
        }
        // Primitive int fields cannot be null, so they are bound directly; each int widens to a
        // long without loss, for example -5 stays -5.
        statement.bindLong(5, entity.getShowState());
        statement.bindLong(6, entity.getOsdX());
        statement.bindLong(7, entity.getOsdY());
        statement.bindLong(8, entity.getTextSize());
        // The entity's showPlace value is written to the column named showTimeList, which is the
        // column that getAll sorts by and getDataByType filters on.
        if (entity.getShowPlace() == null) {
          statement.bindNull(9);
        } else {
          final String _tmp_1 = __OsdShowTime_enumToString(entity.getShowPlace());
          statement.bindText(9, _tmp_1);
        }
        // The float alpha widens to double for binding. This round-trips exactly: 0.1f becomes
        // 0.10000000149011612 and is narrowed back to 0.1f on read.
        statement.bindDouble(10, entity.getAlpha());
        if (entity.getTextColor() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTextColor());
        }
        if (entity.getBgColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getBgColor());
        }
        statement.bindDouble(13, entity.getTextWidth());
        if (entity.getFont() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getFont());
        }
        // moveSpeed and addToFileNameState are primitive ints, so they are never NULL in rows
        // written here.
        statement.bindLong(15, entity.getMoveSpeed());
        statement.bindLong(16, entity.getAddToFileNameState());
        if (entity.getOsdSnCode() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getOsdSnCode());
        }
        if (entity.getReserved1() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getReserved1());
        }
        if (entity.getReserved2() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getReserved2());
        }
        if (entity.getReserved3() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getReserved3());
        }
        if (entity.getReserved4() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getReserved4());
        }
      }
    };
    this.__updateAdapterOfOsdTextInfo = new EntityDeleteOrUpdateAdapter<OsdTextInfo>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint violation stops this statement and undoes the changes it
        // made, then reports an error, unlike the insert adapter's silent replacement. SET also
        // rewrites uid, but to the same value bound in the WHERE clause, so the key of the row
        // does not change.
        return "UPDATE OR ABORT `OsdTextInfo` SET `uid` = ?,`textTitle` = ?,`textContent` = ?,`osdType` = ?,`showState` = ?,`osdX` = ?,`osdY` = ?,`textSize` = ?,`showTimeList` = ?,`alpha` = ?,`textColor` = ?,`bgColor` = ?,`textWidth` = ?,`font` = ?,`moveSpeed` = ?,`addToFileNameState` = ?,`osdSnCode` = ?,`Reserved1` = ?,`Reserved2` = ?,`Reserved3` = ?,`Reserved4` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final OsdTextInfo entity) {
        // Parameters 1 to 21 are bound exactly as in the insert adapter; any change to one bind
        // method has to be mirrored in the other.
        statement.bindLong(1, entity.getUid());
        if (entity.getTextTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTextTitle());
        }
        if (entity.getTextContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTextContent());
        }
        if (entity.getOsdType() == null) {
          statement.bindNull(4);
        } else {
          final String _tmp = __OsdType_enumToString(entity.getOsdType());
          statement.bindText(4, _tmp);
        }
        statement.bindLong(5, entity.getShowState());
        statement.bindLong(6, entity.getOsdX());
        statement.bindLong(7, entity.getOsdY());
        statement.bindLong(8, entity.getTextSize());
        if (entity.getShowPlace() == null) {
          statement.bindNull(9);
        } else {
          final String _tmp_1 = __OsdShowTime_enumToString(entity.getShowPlace());
          statement.bindText(9, _tmp_1);
        }
        statement.bindDouble(10, entity.getAlpha());
        if (entity.getTextColor() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTextColor());
        }
        if (entity.getBgColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getBgColor());
        }
        statement.bindDouble(13, entity.getTextWidth());
        if (entity.getFont() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getFont());
        }
        statement.bindLong(15, entity.getMoveSpeed());
        statement.bindLong(16, entity.getAddToFileNameState());
        if (entity.getOsdSnCode() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getOsdSnCode());
        }
        if (entity.getReserved1() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getReserved1());
        }
        if (entity.getReserved2() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getReserved2());
        }
        if (entity.getReserved3() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getReserved3());
        }
        if (entity.getReserved4() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getReserved4());
        }
        // Parameter 22 fills the WHERE uid = ? clause. Because it reads the same getUid as
        // parameter 1, an entity updates only the row that already has its uid; if no row has it,
        // nothing changes and no row is added.
        statement.bindLong(22, entity.getUid());
      }
    };
  }

  @Override
  public void insert(final OsdTextInfo OsdTextInfo) {
    // The false and true arguments mark this as a write that runs inside a transaction, so the
    // insert is either fully applied or rolled back.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // The parameter name shadows the class name OsdTextInfo inside this method; the adapter
      // binds and executes the prepared insert for this one entity.
      __insertAdapterOfOsdTextInfo.insert(_connection, OsdTextInfo);
      return null;
    });
  }

  @Override
  public void insertList(final List<OsdTextInfo> LogInfoEntities) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // The whole list is inserted inside one transaction, so if one element fails, the rows
      // inserted before it are rolled back too. Because of OR REPLACE, two entries with the same
      // key leave only the later one. An empty list inserts nothing.
      __insertAdapterOfOsdTextInfo.insert(_connection, LogInfoEntities);
      return null;
    });
  }

  @Override
  public void updateLogInfo(final OsdTextInfo LogInfoEntity) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // handle returns the number of rows changed, and it is discarded here, so callers cannot
      // tell whether a row with that uid existed; an update that matches no row ends quietly.
      __updateAdapterOfOsdTextInfo.handle(_connection, LogInfoEntity);
      return null;
    });
  }

  @Override
  public List<OsdTextInfo> getAll() {
    // showTimeList holds enum names as text, so the sort is by string, not by enum order. Under
    // SQLite's default binary collation, uppercase letters sort before lowercase, giving NoRecord,
    // RecordAfter10S, RecordBefore10S, RecordEnd, additional. NULL values sort first in ascending
    // order, and rows with equal values come back in no guaranteed order.
    final String _sql = "select * from OsdTextInfo ORDER BY showTimeList ASC";
    // The true and false arguments mark this as a read-only call that is not wrapped in a
    // transaction.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      // The statement is prepared inside the lambda, on the connection for this call, and closed
      // in the finally block even when mapping a row throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name because select * returns columns in table-definition
        // order. If a column is missing, getColumnIndexOrThrow throws before any row is read.
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        // The showPlace field is read from the column named showTimeList, matching the name used
        // on the write side.
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        // The list is created before stepping, so a table with no rows returns an empty list, not
        // null.
        final List<OsdTextInfo> _result = new ArrayList<OsdTextInfo>();
        // Each step moves to the next row and returns false after the last one; every row becomes
        // one new OsdTextInfo, in the order the query returns them.
        while (_stmt.step()) {
          final OsdTextInfo _item;
          final long _tmpUid;
          // uid is read with getLong and no null check; if that column held NULL, getLong would
          // return 0.
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          // isNull is checked before getText so a stored NULL comes back as null, matching how
          // bind writes a null field.
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfOsdType);
            // An unrecognised stored name makes __OsdType_stringToEnum throw
            // IllegalArgumentException, which aborts the whole query, so one bad row makes getAll
            // fail instead of skipping it.
            _tmpOsdType = __OsdType_stringToEnum(_tmp);
          }
          final int _tmpShowState;
          // The long is narrowed to int by keeping its low 32 bits. Values written by this class
          // round-trip, but a stored 4294967297 would be read as 1.
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_1);
          }
          final float _tmpAlpha;
          // The double is narrowed back to float, which restores the exact float that bind
          // widened; a double written by other code may be rounded to the nearest float.
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The constructor takes the first twelve columns, from uid to bgColor. The remaining
          // nine are applied with setters afterwards, so they must be read after the object
          // exists.
          _item = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          // textWidth is narrowed from double to float in the same way as alpha.
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _item.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _item.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _item.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _item.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _item.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _item.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _item.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _item.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _item.setReserved4(_tmpReserved4);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing the statement in finally releases it whether the loop finishes or a converter
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<OsdTextInfo> getDataByType(final OsdShowTime showPlace) {
    // The single parameter is matched against the text form of the enum, so the argument goes
    // through the same name conversion as the write path.
    final String _sql = "select * from OsdTextInfo where showTimeList=? ";
    // This is a read-only call with no transaction, like getAll.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds SQL NULL, and in SQL a comparison with NULL using = is never true,
        // so this case returns an empty list rather than the rows whose showTimeList is NULL.
        if (showPlace == null) {
          _stmt.bindNull(_argIndex);
        } else {
          final String _tmp = __OsdShowTime_enumToString(showPlace);
          _stmt.bindText(_argIndex, _tmp);
        }
        // Column names are resolved again for this statement; indexes are not shared between
        // methods, because each method prepares its own select.
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        // No ORDER BY is given, so the rows, and this list, come back in whatever order SQLite
        // scans them.
        final List<OsdTextInfo> _result = new ArrayList<OsdTextInfo>();
        // Each row is mapped exactly as in getAll: a constructor for the first twelve columns,
        // then setters for the rest.
        while (_stmt.step()) {
          final OsdTextInfo _item;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfOsdType);
            // A stored OsdType name not known to the converter throws here and fails the whole
            // lookup.
            _tmpOsdType = __OsdType_stringToEnum(_tmp_1);
          }
          final int _tmpShowState;
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_2 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_2);
          }
          final float _tmpAlpha;
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The mapping has to stay field-for-field identical to the other read methods, since
          // they all build OsdTextInfo from the same columns.
          _item = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _item.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _item.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _item.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _item.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _item.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _item.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _item.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _item.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _item.setReserved4(_tmpReserved4);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<OsdTextInfo> getDataNoBantou() {
    // Only rows with uid strictly greater than 1000 are returned: uid 1000 is left out and uid
    // 1001 is kept. No ORDER BY is given, so the order is not fixed.
    final String _sql = "select * from OsdTextInfo where uid>1000 ";
    // This is a read-only call, and it takes no parameters, so nothing is bound before the column
    // lookup.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        // If no row has a uid above 1000, the loop never runs and an empty list is returned.
        final List<OsdTextInfo> _result = new ArrayList<OsdTextInfo>();
        while (_stmt.step()) {
          final OsdTextInfo _item;
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfOsdType);
            _tmpOsdType = __OsdType_stringToEnum(_tmp);
          }
          final int _tmpShowState;
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_1);
          }
          final float _tmpAlpha;
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The row is rebuilt the same way as in getAll.
          _item = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _item.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _item.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _item.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _item.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _item.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _item.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _item.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _item.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _item.setReserved4(_tmpReserved4);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OsdTextInfo queryLogInfo(final long LogInfoID) {
    // The uid is bound as a long parameter, so the comparison is numeric.
    final String _sql = "select * from OsdTextInfo where uid=?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Parameter numbering starts at 1; this query has only the one placeholder.
        _stmt.bindLong(_argIndex, LogInfoID);
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        // The result is a single object, not a list: only the first row the statement yields is
        // read.
        final OsdTextInfo _result;
        // step is called once, so at most one row is mapped; if several rows shared a uid, the
        // rest would be ignored.
        if (_stmt.step()) {
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfOsdType);
            _tmpOsdType = __OsdType_stringToEnum(_tmp);
          }
          final int _tmpShowState;
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_1);
          }
          final float _tmpAlpha;
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The same constructor-then-setters mapping fills the single result object.
          _result = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _result.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _result.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _result.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _result.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _result.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _result.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _result.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _result.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _result.setReserved4(_tmpReserved4);
        } else {
          // When no row has this uid, the method returns null instead of throwing, so callers must
          // check for null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OsdTextInfo queryLogInfo(final String snCode) {
    // Only the first matching row is read. If several rows share an osdSnCode, which one comes
    // first is not fixed, because there is no ORDER BY.
    final String _sql = "select * from OsdTextInfo where osdSnCode=?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null snCode binds SQL NULL, and osdSnCode = NULL never matches, so the call returns
        // null even when rows have a NULL osdSnCode.
        if (snCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, snCode);
        }
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        final OsdTextInfo _result;
        // A single step; a missing row leads to the null branch below.
        if (_stmt.step()) {
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfOsdType);
            _tmpOsdType = __OsdType_stringToEnum(_tmp);
          }
          final int _tmpShowState;
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_1);
          }
          final float _tmpAlpha;
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The same column-to-field mapping as the other readers.
          _result = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _result.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _result.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _result.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _result.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _result.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _result.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _result.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _result.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _result.setReserved4(_tmpReserved4);
        } else {
          // null means no row had this osdSnCode, or the argument was null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OsdTextInfo queryFirstLogInfo() {
    // Sorting by uid and keeping one row returns the entity with the smallest uid; for example,
    // among uids 3, 1001 and 7 it returns uid 3.
    final String _sql = "SELECT * FROM OsdTextInfo ORDER BY uid ASC LIMIT 1";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfTextTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textTitle");
        final int _columnIndexOfTextContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textContent");
        final int _columnIndexOfOsdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdType");
        final int _columnIndexOfShowState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showState");
        final int _columnIndexOfOsdX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdX");
        final int _columnIndexOfOsdY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdY");
        final int _columnIndexOfTextSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textSize");
        final int _columnIndexOfShowPlace = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showTimeList");
        final int _columnIndexOfAlpha = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alpha");
        final int _columnIndexOfTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textColor");
        final int _columnIndexOfBgColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgColor");
        final int _columnIndexOfTextWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textWidth");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfMoveSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moveSpeed");
        final int _columnIndexOfAddToFileNameState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addToFileNameState");
        final int _columnIndexOfOsdSnCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osdSnCode");
        final int _columnIndexOfReserved1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved1");
        final int _columnIndexOfReserved2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved2");
        final int _columnIndexOfReserved3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved3");
        final int _columnIndexOfReserved4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Reserved4");
        final OsdTextInfo _result;
        // The table is empty only when this first step returns false.
        if (_stmt.step()) {
          final long _tmpUid;
          _tmpUid = _stmt.getLong(_columnIndexOfUid);
          final String _tmpTextTitle;
          if (_stmt.isNull(_columnIndexOfTextTitle)) {
            _tmpTextTitle = null;
          } else {
            _tmpTextTitle = _stmt.getText(_columnIndexOfTextTitle);
          }
          final String _tmpTextContent;
          if (_stmt.isNull(_columnIndexOfTextContent)) {
            _tmpTextContent = null;
          } else {
            _tmpTextContent = _stmt.getText(_columnIndexOfTextContent);
          }
          final OsdType _tmpOsdType;
          if (_stmt.isNull(_columnIndexOfOsdType)) {
            _tmpOsdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfOsdType);
            _tmpOsdType = __OsdType_stringToEnum(_tmp);
          }
          final int _tmpShowState;
          _tmpShowState = (int) (_stmt.getLong(_columnIndexOfShowState));
          final int _tmpOsdX;
          _tmpOsdX = (int) (_stmt.getLong(_columnIndexOfOsdX));
          final int _tmpOsdY;
          _tmpOsdY = (int) (_stmt.getLong(_columnIndexOfOsdY));
          final int _tmpTextSize;
          _tmpTextSize = (int) (_stmt.getLong(_columnIndexOfTextSize));
          final OsdShowTime _tmpShowPlace;
          if (_stmt.isNull(_columnIndexOfShowPlace)) {
            _tmpShowPlace = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfShowPlace);
            _tmpShowPlace = __OsdShowTime_stringToEnum(_tmp_1);
          }
          final float _tmpAlpha;
          _tmpAlpha = (float) (_stmt.getDouble(_columnIndexOfAlpha));
          final String _tmpTextColor;
          if (_stmt.isNull(_columnIndexOfTextColor)) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _stmt.getText(_columnIndexOfTextColor);
          }
          final String _tmpBgColor;
          if (_stmt.isNull(_columnIndexOfBgColor)) {
            _tmpBgColor = null;
          } else {
            _tmpBgColor = _stmt.getText(_columnIndexOfBgColor);
          }
          // The same mapping as the other single-row readers.
          _result = new OsdTextInfo(_tmpUid,_tmpTextTitle,_tmpTextContent,_tmpOsdType,_tmpShowState,_tmpOsdX,_tmpOsdY,_tmpTextSize,_tmpShowPlace,_tmpAlpha,_tmpTextColor,_tmpBgColor);
          final float _tmpTextWidth;
          _tmpTextWidth = (float) (_stmt.getDouble(_columnIndexOfTextWidth));
          _result.setTextWidth(_tmpTextWidth);
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          _result.setFont(_tmpFont);
          final int _tmpMoveSpeed;
          _tmpMoveSpeed = (int) (_stmt.getLong(_columnIndexOfMoveSpeed));
          _result.setMoveSpeed(_tmpMoveSpeed);
          final int _tmpAddToFileNameState;
          _tmpAddToFileNameState = (int) (_stmt.getLong(_columnIndexOfAddToFileNameState));
          _result.setAddToFileNameState(_tmpAddToFileNameState);
          final String _tmpOsdSnCode;
          if (_stmt.isNull(_columnIndexOfOsdSnCode)) {
            _tmpOsdSnCode = null;
          } else {
            _tmpOsdSnCode = _stmt.getText(_columnIndexOfOsdSnCode);
          }
          _result.setOsdSnCode(_tmpOsdSnCode);
          final String _tmpReserved1;
          if (_stmt.isNull(_columnIndexOfReserved1)) {
            _tmpReserved1 = null;
          } else {
            _tmpReserved1 = _stmt.getText(_columnIndexOfReserved1);
          }
          _result.setReserved1(_tmpReserved1);
          final String _tmpReserved2;
          if (_stmt.isNull(_columnIndexOfReserved2)) {
            _tmpReserved2 = null;
          } else {
            _tmpReserved2 = _stmt.getText(_columnIndexOfReserved2);
          }
          _result.setReserved2(_tmpReserved2);
          final String _tmpReserved3;
          if (_stmt.isNull(_columnIndexOfReserved3)) {
            _tmpReserved3 = null;
          } else {
            _tmpReserved3 = _stmt.getText(_columnIndexOfReserved3);
          }
          _result.setReserved3(_tmpReserved3);
          final String _tmpReserved4;
          if (_stmt.isNull(_columnIndexOfReserved4)) {
            _tmpReserved4 = null;
          } else {
            _tmpReserved4 = _stmt.getText(_columnIndexOfReserved4);
          }
          _result.setReserved4(_tmpReserved4);
        } else {
          // An empty table gives null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteLogInfo(final long LogInfoID) {
    // This is a write, so performBlocking runs it inside a transaction.
    final String _sql = "delete from OsdTextInfo where uid=?";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, LogInfoID);
        // A single step executes the delete. If no row has that uid, nothing is removed and no
        // error is raised, and the count of deleted rows is not returned.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void clearAllData() {
    // With no WHERE clause, every row in OsdTextInfo is deleted, while the table itself remains.
    final String _sql = "delete from OsdTextInfo";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step runs the delete inside the transaction that performBlocking opens; on an empty
        // table it simply removes nothing.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // An empty list means this DAO needs no type converters, since the two enum types are handled by
  // the private switch methods below.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps an OsdType constant to the exact text stored in the osdType column;
  // __OsdType_stringToEnum has to accept the same strings for rows to read back.
  private String __OsdType_enumToString(@NonNull final OsdType _value) {
    switch (_value) {
      case Text: return "Text";
      case Time: return "Time";
      case Distance: return "Distance";
      case Slope: return "Slope";
      case Speed: return "Speed";
      case Gps: return "Gps";
      case PipeId: return "PipeId";
      // Reached only by a constant not listed above; the insert or update then throws instead of
      // storing an unreadable value.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps an OsdShowTime constant to the text stored in showTimeList and used as the filter value
  // in getDataByType.
  private String __OsdShowTime_enumToString(@NonNull final OsdShowTime _value) {
    switch (_value) {
      case RecordBefore10S: return "RecordBefore10S";
      case RecordAfter10S: return "RecordAfter10S";
      case NoRecord: return "NoRecord";
      case additional: return "additional";
      case RecordEnd: return "RecordEnd";
      // A constant missing from this switch makes the write, or the getDataByType call, throw
      // IllegalArgumentException.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive, because switch on a String uses equals: "speed" or
  // "Speed " would not match "Speed".
  private OsdType __OsdType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "Text": return OsdType.Text;
      case "Time": return OsdType.Time;
      case "Distance": return OsdType.Distance;
      case "Slope": return OsdType.Slope;
      case "Speed": return OsdType.Speed;
      case "Gps": return OsdType.Gps;
      case "PipeId": return OsdType.PipeId;
      // An unknown stored value throws, failing the whole read that reached this row.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // The inverse of __OsdShowTime_enumToString; both switches must list the same spellings,
  // including the lowercase "additional".
  private OsdShowTime __OsdShowTime_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "RecordBefore10S": return OsdShowTime.RecordBefore10S;
      case "RecordAfter10S": return OsdShowTime.RecordAfter10S;
      case "NoRecord": return OsdShowTime.NoRecord;
      case "additional": return OsdShowTime.additional;
      case "RecordEnd": return OsdShowTime.RecordEnd;
      // Any text not listed above, such as "recordend", throws and aborts the current query.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
