/*
 * Room data-access interface for OsdTextInfo rows. It covers insert, update by primary key,
 * lookups by uid or title, deletion, and filtered lists sorted by uid.
 */
package com.alratia.cameralibrary;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OsdTextInfoDao {

    @Insert
    void insert(OsdTextInfo userInfo);

    @Insert
    void insertList(List<OsdTextInfo> userInfo);

    @Update
    void updateLogInfo(OsdTextInfo userInfo);

    @Query("select * from OsdTextInfo ORDER BY uid DESC")
    List<OsdTextInfo> getAll();

    /**
     * Returns null when no row has this uid; the overload below looks a row up by title instead.
     */
    @Query("select * from OsdTextInfo where uid=:LogInfoID")
    OsdTextInfo queryLogInfo(long LogInfoID);

    @Query("select * from OsdTextInfo where textTitle=:title")
    OsdTextInfo queryLogInfo(String title);

    @Query("select * from OsdTextInfo  where Reserved1 <=0   ORDER BY uid ASC ")
    List<OsdTextInfo> getDataNoBantou();

    /**
     * Only visible rows (showState above 0) for the given screen, highest uid first.
     */
    @Query("select * from OsdTextInfo  where showPlace =:showPlace and  showState >0   ORDER BY uid DESC ")
    List<OsdTextInfo> getDataByType(OsdShowTime showPlace);

    /**
     * Row with the lowest uid, or null for an empty table.
     */
    @Query("SELECT * FROM OsdTextInfo ORDER BY uid ASC LIMIT 1")
    OsdTextInfo queryFirstLogInfo();

    @Query("DELETE from OsdTextInfo where uid=:LogInfoID")
    void deleteLogInfo(long LogInfoID);

    @Query("DELETE from OsdTextInfo")
    void clearAllData();

}
