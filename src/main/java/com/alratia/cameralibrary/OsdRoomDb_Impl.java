/*
 * Supplies Room with the concrete schema and DAO wiring behind OsdRoomDb. Its open delegate
 * creates the three entity tables plus room_master_table on a fresh file, can drop the entity
 * tables, and on each open checks that every table's layout still matches the expected columns.
 * The invalidation tracker covers the same three tables, and each DAO getter lazily creates one
 * implementation bound to this database. No migrations or auto-migrations are supplied, so version
 * 1 is the only schema this class can open.
 */
package com.alratia.cameralibrary;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OsdRoomDb_Impl extends OsdRoomDb {
  // Volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
  // that read the field without taking the lock.
  private volatile OsdTextInfoDao _osdTextInfoDao;

  private volatile OsdContentInfoDao _osdContentInfoDao;

  private volatile PipeMeasureInfoDao _pipeMeasureInfoDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The 1 is the schema version declared on OsdRoomDb; the two strings are identity values Room
    // checks against what the file already stores.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "2ea2555a5a5e72f41d7cb3b706e82a4c", "bca2731986535e285006227c6e73e594") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // IF NOT EXISTS lets these statements run on a file that already has the table without
        // error or data loss.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `OsdTextInfo` (`uid` INTEGER NOT NULL, `textTitle` TEXT, `textContent` TEXT, `osdType` TEXT, `showState` INTEGER NOT NULL, `osdX` INTEGER NOT NULL, `osdY` INTEGER NOT NULL, `textSize` INTEGER NOT NULL, `showTimeList` TEXT, `alpha` REAL NOT NULL, `textColor` TEXT, `bgColor` TEXT, `textWidth` REAL NOT NULL, `font` TEXT, `moveSpeed` INTEGER NOT NULL, `addToFileNameState` INTEGER NOT NULL, `osdSnCode` TEXT, `Reserved1` TEXT, `Reserved2` TEXT, `Reserved3` TEXT, `Reserved4` TEXT, PRIMARY KEY(`uid`))");
        // textTitle is declared NOT NULL here, and the validation map below expects the same flag,
        // so the two must change together.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `OsdContentInfo` (`uid` INTEGER NOT NULL, `textTitle` TEXT NOT NULL, PRIMARY KEY(`uid`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PipeMeasureInfo` (`uid` INTEGER NOT NULL, `distanceInPipeline` REAL NOT NULL, `measureTypeCode` INTEGER NOT NULL, `measureTypeName` TEXT NOT NULL, `results` REAL NOT NULL, `Unit` TEXT NOT NULL, `pictureName` TEXT NOT NULL, `projectName` TEXT NOT NULL, `startManHoleID` TEXT NOT NULL, `endManHoleID` TEXT NOT NULL, PRIMARY KEY(`uid`))");
        // room_master_table keeps the schema identity in one row so a later open can tell whether
        // the file was built from this schema.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ea2555a5a5e72f41d7cb3b706e82a4c')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the entity tables are dropped; room_master_table stays, and its row is rewritten by
        // INSERT OR REPLACE when createAllTables runs again.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `OsdTextInfo`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `OsdContentInfo`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PipeMeasureInfo`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Sets up the invalidation tracker on each open so later writes to the tracked tables can
        // be reported to observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration; the tables here are ordinary tables, not FTS, so this only
        // matters if such triggers exist in the file.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each map lists the expected columns of one table, sized to its column count, 21 for
        // OsdTextInfo, 2 for OsdContentInfo and 10 for PipeMeasureInfo.
        final Map<String, TableInfo.Column> _columnsOsdTextInfo = new HashMap<String, TableInfo.Column>(21);
        // The arguments are column name, SQL type, not-null flag, position in the primary key (1
        // for uid, 0 for non-key columns), default value and origin.
        _columnsOsdTextInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("textTitle", new TableInfo.Column("textTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("textContent", new TableInfo.Column("textContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("osdType", new TableInfo.Column("osdType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("showState", new TableInfo.Column("showState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("osdX", new TableInfo.Column("osdX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("osdY", new TableInfo.Column("osdY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("textSize", new TableInfo.Column("textSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("showTimeList", new TableInfo.Column("showTimeList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("alpha", new TableInfo.Column("alpha", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("textColor", new TableInfo.Column("textColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("textWidth", new TableInfo.Column("textWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("font", new TableInfo.Column("font", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("moveSpeed", new TableInfo.Column("moveSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("addToFileNameState", new TableInfo.Column("addToFileNameState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("osdSnCode", new TableInfo.Column("osdSnCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("Reserved1", new TableInfo.Column("Reserved1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("Reserved2", new TableInfo.Column("Reserved2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("Reserved3", new TableInfo.Column("Reserved3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOsdTextInfo.put("Reserved4", new TableInfo.Column("Reserved4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysOsdTextInfo = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesOsdTextInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOsdTextInfo = new TableInfo("OsdTextInfo", _columnsOsdTextInfo, _foreignKeysOsdTextInfo, _indicesOsdTextInfo);
        // Reads the actual layout from the open file; equals compares columns, foreign keys and
        // indices, so an added, removed, retyped or nullability-changed column fails validation.
        final TableInfo _existingOsdTextInfo = TableInfo.read(connection, "OsdTextInfo");
        if (!_infoOsdTextInfo.equals(_existingOsdTextInfo)) {
          // The first mismatching table ends validation, and the message shows the expected and
          // found layouts for that table only.
          return new RoomOpenDelegate.ValidationResult(false, "OsdTextInfo(com.alratia.cameralibrary.OsdTextInfo).\n"
                  + " Expected:\n" + _infoOsdTextInfo + "\n"
                  + " Found:\n" + _existingOsdTextInfo);
        }
        final Map<String, TableInfo.Column> _columnsOsdContentInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsOsdContentInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The not-null flag true matches the NOT NULL in createAllTables; if these disagreed,
        // every newly created file would fail this check.
        _columnsOsdContentInfo.put("textTitle", new TableInfo.Column("textTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysOsdContentInfo = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesOsdContentInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOsdContentInfo = new TableInfo("OsdContentInfo", _columnsOsdContentInfo, _foreignKeysOsdContentInfo, _indicesOsdContentInfo);
        final TableInfo _existingOsdContentInfo = TableInfo.read(connection, "OsdContentInfo");
        if (!_infoOsdContentInfo.equals(_existingOsdContentInfo)) {
          return new RoomOpenDelegate.ValidationResult(false, "OsdContentInfo(com.alratia.cameralibrary.OsdContentInfo).\n"
                  + " Expected:\n" + _infoOsdContentInfo + "\n"
                  + " Found:\n" + _existingOsdContentInfo);
        }
        final Map<String, TableInfo.Column> _columnsPipeMeasureInfo = new HashMap<String, TableInfo.Column>(10);
        _columnsPipeMeasureInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("distanceInPipeline", new TableInfo.Column("distanceInPipeline", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("measureTypeCode", new TableInfo.Column("measureTypeCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("measureTypeName", new TableInfo.Column("measureTypeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("results", new TableInfo.Column("results", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("Unit", new TableInfo.Column("Unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("pictureName", new TableInfo.Column("pictureName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("projectName", new TableInfo.Column("projectName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("startManHoleID", new TableInfo.Column("startManHoleID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPipeMeasureInfo.put("endManHoleID", new TableInfo.Column("endManHoleID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPipeMeasureInfo = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPipeMeasureInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPipeMeasureInfo = new TableInfo("PipeMeasureInfo", _columnsPipeMeasureInfo, _foreignKeysPipeMeasureInfo, _indicesPipeMeasureInfo);
        final TableInfo _existingPipeMeasureInfo = TableInfo.read(connection, "PipeMeasureInfo");
        if (!_infoPipeMeasureInfo.equals(_existingPipeMeasureInfo)) {
          return new RoomOpenDelegate.ValidationResult(false, "PipeMeasureInfo(com.alratia.cameralibrary.PipeMeasureInfo).\n"
                  + " Expected:\n" + _infoPipeMeasureInfo + "\n"
                  + " Found:\n" + _existingPipeMeasureInfo);
        }
        // Reached only when all three tables matched their expected layouts.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "OsdTextInfo","OsdContentInfo","PipeMeasureInfo");
  }

  @Override
  public void clearAllTables() {
    // Deletes all rows from the three tables; false says the schema has no foreign keys, so no
    // foreign-key handling is done during the clear.
    super.performClear(false, "OsdTextInfo", "OsdContentInfo", "PipeMeasureInfo");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the converters its queries need, keyed by its interface;
    // OsdContentInfoDao_Impl reports none.
    _typeConvertersMap.put(OsdTextInfoDao.class, OsdTextInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OsdContentInfoDao.class, OsdContentInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PipeMeasureInfoDao.class, PipeMeasureInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are declared for this database.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public OsdTextInfoDao getOsdTextDao() {
    // Double-checked locking: the unlocked check skips the lock once the DAO exists, and the check
    // inside the lock stops two threads from each creating one.
    if (_osdTextInfoDao != null) {
      return _osdTextInfoDao;
    } else {
      synchronized(this) {
        if(_osdTextInfoDao == null) {
          _osdTextInfoDao = new OsdTextInfoDao_Impl(this);
        }
        return _osdTextInfoDao;
      }
    }
  }

  @Override
  public OsdContentInfoDao getOsdContentDao() {
    // Same double-checked pattern as getOsdTextDao, giving one OsdContentInfoDao_Impl per database
    // instance.
    if (_osdContentInfoDao != null) {
      return _osdContentInfoDao;
    } else {
      synchronized(this) {
        if(_osdContentInfoDao == null) {
          _osdContentInfoDao = new OsdContentInfoDao_Impl(this);
        }
        return _osdContentInfoDao;
      }
    }
  }

  @Override
  public PipeMeasureInfoDao getPipeMeasureInfoDao() {
    // Same double-checked pattern, giving one PipeMeasureInfoDao_Impl per database instance.
    if (_pipeMeasureInfoDao != null) {
      return _pipeMeasureInfoDao;
    } else {
      synchronized(this) {
        if(_pipeMeasureInfoDao == null) {
          _pipeMeasureInfoDao = new PipeMeasureInfoDao_Impl(this);
        }
        return _pipeMeasureInfoDao;
      }
    }
  }
}
