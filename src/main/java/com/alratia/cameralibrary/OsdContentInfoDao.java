/*
 * Declares the Room operations on the OsdContentInfo table, keyed by uid, for inserts, updates,
 * lookups by uid and deletes.
 */
package com.alratia.cameralibrary;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OsdContentInfoDao {
    /**
     * REPLACE means inserting an entity whose uid already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OsdContentInfo paramLogInfoEntity);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<OsdContentInfo> paramLogInfoEntities);
    @Update
    void updateLogInfo(OsdContentInfo paramLogInfoEntity);
    @Query("select * from OsdContentInfo ORDER BY uid DESC")
    List<OsdContentInfo> getAll();
    @Query("select * from OsdContentInfo where uid=:uid")
    OsdContentInfo queryLogInfo(long uid);
    /**
     * Returns the row with the smallest uid, or null when the table is empty.
     */
    @Query("SELECT * FROM OsdContentInfo ORDER BY uid ASC LIMIT 1")
    OsdContentInfo queryFirstLogInfo();
    @Query("delete from OsdContentInfo where uid=:uid")
    void deleteLogInfo(long uid);
}
