/*
 * Defines the Room database with the OsdTextInfo, OsdContentInfo and PipeMeasureInfo tables at
 * schema version 1, using OsdShowTimeConverter for converted fields, and keeps one process-wide
 * instance. getInstance builds it under a lock on the first call and returns that same object
 * afterwards.
 */
package com.alratia.cameralibrary;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {OsdTextInfo.class, OsdContentInfo.class, PipeMeasureInfo.class}, version = 1, exportSchema = false)
@TypeConverters({OsdShowTimeConverter.class})
public abstract class OsdRoomDb extends RoomDatabase {
    private static OsdRoomDb INSTANCE;
    private static final Object lock = new Object();
    private static String TAG = "OsdRoomDb1";
    public abstract OsdTextInfoDao getOsdTextDao();
    public abstract OsdContentInfoDao getOsdContentDao();
    public abstract PipeMeasureInfoDao getPipeMeasureInfoDao();

    private static String dbFileName;


    // The file name is fixed by the first successful call, and later calls ignore context and
    // appName; for appName "My App" the file is "My_1App.db". If building throws, the error is
    // logged, null is returned and INSTANCE stays null, so the next call tries again.
    public static OsdRoomDb getInstance(Context context, String appName) {
        synchronized (lock) {
            try {
                if (INSTANCE == null) {
                    dbFileName  = appName.replace(" ", "_1")+".db";
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), OsdRoomDb.class,
                                    dbFileName).build();
                }
                Log.d(TAG, "getInstance: " + INSTANCE);
                return INSTANCE;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getInstance: "  + e.toString());
                return null;
            }
        }
    }
    // Returns the file name computed at first creation, not a full path, and null before any
    // instance exists.
    public String getDbFilePath(){
        return dbFileName;
    }
}
