/*
 * Gives app code one shared entry point to the three table DAOs of the OSD Room database. init
 * stores a context and name in static fields, the first getInstance builds the single helper from
 * them through OsdRoomDb.getInstance, and each DAO getter then delegates to that database.
 */
package com.alratia.cameralibrary;

import android.content.Context;
import android.util.Log;

public class MyOsdDbHelper {

    private OsdRoomDb logRoomDb;
    private static Context gContext;
    private static String gAppName;
    /**
     * Only values set before the first getInstance matter; calling init again later changes the
     * statics but not the helper already built.
     */
    public static void init(Context context, String appName){
        gContext = context;
        gAppName = appName;
        Log.d("osdDbHelper", "init: osdName = " + appName);
    }
    public static MyOsdDbHelper getInstance(){
        return INSTALL.install;
    }
    private MyOsdDbHelper(Context context, String appName) {
        Log.d("osdDbHelper", "MyOsdDbHelper----: " + appName);
        logRoomDb = OsdRoomDb.getInstance(context, appName);
    }

    // Lazily created on first getInstance(); init() has to be called before that.
    private static class INSTALL{
        private static MyOsdDbHelper install = new MyOsdDbHelper(gContext, gAppName);
    }

    public OsdTextInfoDao getOsdDao(){
        return logRoomDb.getOsdTextDao();
    }
    public OsdContentInfoDao getOsdContentDao(){
        return logRoomDb.getOsdContentDao();
    }
    public PipeMeasureInfoDao getPipeMeasureInfoDao(){
        return logRoomDb.getPipeMeasureInfoDao();
    }

}
