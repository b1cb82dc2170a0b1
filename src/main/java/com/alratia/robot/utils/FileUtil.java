package com.alratia.robot.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.core.content.FileProvider;

import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.model.OutInterface;
import com.alratia.robot.ui.dialogs.SavePathChooseDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Paths of the app's storage (the chosen save volume plus OutInterface.BASE_PATH), the storage volumes,
 * their capacity, and small file operations.
 */
public class FileUtil {

    private static volatile List<String> sExtSDCardPaths;

    /** Root of the internal shared storage. */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The volume chosen in the storage settings, else the internal storage. */
    public static String getMediaStorageRoot() {
        return BaseApplication.getSharedPreferences()
                .getString(SavePathChooseDialog.KEY_DEFAULT_SAVE_PATH, getSDPath());
    }

    /** The app's folder on the chosen volume, ending with '/'. */
    public static String getMediaSavePath() {
        return new File(getMediaStorageRoot(), OutInterface.BASE_PATH).getAbsolutePath() + "/";
    }

    public static String getFileSavePath() {
        return getMediaSavePath();
    }

    /** Creates the app's folders. */
    public static void pathIsExist() {
        for (String sub : new String[]{"", "Project/", "Report/", "Debug/"}) {
            new File(getFileSavePath() + sub).mkdirs();
        }
    }

    public static File checkMkdirPicDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public static File checkMkdirVideoDir(String path) {
        return checkMkdirPicDir(path);
    }

    /** Total and free space of the volume holding [path] in GB, or null when the path doesn't exist. */
    public static List<Float> getDiskCapacity(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        float gb = 1024f * 1024f * 1024f;
        List<Float> list = new ArrayList<>();
        list.add(file.getTotalSpace() / gb);
        list.add(file.getUsableSpace() / gb);
        return list;
    }

    /** Roots of the mounted storage volumes, internal first; [refresh] reads them again. */
    public static List<String> getRealExtSDCardPath(Context context, boolean refresh) {
        List<String> cached = sExtSDCardPaths;
        if (cached != null && !refresh) return new ArrayList<>(cached);
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        paths.add(getSDPath());
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        sExtSDCardPaths = new ArrayList<>(paths);
        return new ArrayList<>(paths);
    }

    public static List<String> getRealExtSDCardPath(Context context) {
        return getRealExtSDCardPath(context, false);
    }

    public static String[] getExtSDCardPath(Context context) {
        return getRealExtSDCardPath(context).toArray(new String[0]);
    }

    /** Reads the volumes again off the main thread (a USB disk came or went). */
    public static void refreshExtSDCardPathCacheAsync(Context context) {
        new Thread(() -> getRealExtSDCardPath(context, true)).start();
    }

    /** [path] and the same path under each other name of its volume (/sdcard, /mnt/sdcard, /storage/emulated/0). */
    public static List<String> toCompatibleScanPaths(String path) {
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        paths.add(path);
        String sd = getSDPath();
        for (String alias : Arrays.asList("/sdcard", "/mnt/sdcard", sd)) {
            for (String other : Arrays.asList("/sdcard", "/mnt/sdcard", sd)) {
                if (path.startsWith(alias + "/") && new File(other + path.substring(alias.length())).isDirectory()) {
                    paths.add(other + path.substring(alias.length()));
                }
            }
        }
        return new ArrayList<>(paths);
    }

    /** Tells the media store about a new, changed or deleted file. */
    public static void updateSystemLibFile(String path) {
        if (path == null) return;
        MediaScannerConnection.scanFile(BaseApplication.context(), new String[]{path}, null, null);
    }

    public static Uri getAndroidContentUri(String path) {
        Context context = BaseApplication.context();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
    }

    public static String replacePostFix(String path, String postFix) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return (dot > slash ? path.substring(0, dot) : path) + postFix;
    }

    /** File name without folder and extension. */
    public static String getFileNameFromPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileDirFromPath(String path) {
        return new File(path).getParent();
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /** Deletes a file or a folder with all it holds. */
    public static void del(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) del(child);
        }
        file.delete();
    }

    /** Copies a file, or a folder with all it holds, to [dest]. */
    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) copy(child, new File(dest, child.getName()));
            }
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
