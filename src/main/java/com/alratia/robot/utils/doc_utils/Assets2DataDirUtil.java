/*
 * Copies named files from the app's bundled assets into a directory, and checks that each one is
 * present there and not empty. The check and copy methods share the default directory
 * OutInterface.NEUTRAL_CACHE_PATH, and the check also has an overload that takes any path. A
 * caller can run the check first and copy only when it fails.
 */
package com.alratia.robot.utils.doc_utils;

import android.content.Context;
import android.util.Log;

import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.model.OutInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Assets2DataDirUtil {



    /**
     * Creates the directory if it is missing, then returns false at the first name whose file is
     * absent or zero bytes long. An empty array returns true.
     */
    public static boolean isAllAssetsFileExistInDir(Context context, String[] assetsNames) {
        String path=OutInterface.NEUTRAL_CACHE_PATH;

        File file=new File(path);
        if(!file.exists())file.mkdirs();
        for (int i = 0; i <assetsNames.length ; i++) {
            File file1=new File(path,assetsNames[i]);
            if(!file1.exists()||file1.length()==0){
               return false;
            }

        }



        return  true;
    }

    /**
     * Same test, run against the given path instead of the default directory.
     */
    public static boolean isAllAssetsFileExistInDir(Context context, String[] assetsNames,String path) {

        File file=new File(path);
        if(!file.exists())file.mkdirs();
        for (int i = 0; i <assetsNames.length ; i++) {
            File file1=new File(path,assetsNames[i]);
            if(!file1.exists()||file1.length()==0){
               return false;
            }

        }



        return  true;
    }


    /**
     * Copies names in array order and stops at the first failure. Files copied before that failure
     * stay in place, and an empty array returns true.
     */
    public static boolean copyAssets2Dir(Context context, String[] assetsNames) {
        String path=OutInterface.NEUTRAL_CACHE_PATH;
        boolean dete=new File(path).exists();
        Log.d("sdfsdfdsfsfsd","copyAssets2Dir: "+dete+"  "+path +" "+BaseApplication.context().getPackageName());
        boolean copy=true;
        for (int i = 0; i <assetsNames.length ; i++) {
            copy=copy(context,path,assetsNames[i]);
            if(!copy){
                break;
            }
        }
        return copy;
    }

    /**
     * Writes the asset's bytes to savePath/assetsName, overwriting any existing file, in 7 KiB
     * chunks. Any exception, such as an unknown asset name, is printed and yields false.
     */
    public static boolean copy(Context context, String savePath, String assetsName) {
        String filePath = savePath+"/"+assetsName;
        File file = new File(savePath);
        if(!file.exists()){
            file.mkdirs();
        }

        try (InputStream inputStream = context.getResources().getAssets().open(assetsName);
             FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[7 * 1024];
            int byteCount;
            while ((byteCount=inputStream.read(buffer))>0){
                fileOutputStream.write(buffer,0,byteCount);
            }
            fileOutputStream.close();
            inputStream.close();
            return  true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
