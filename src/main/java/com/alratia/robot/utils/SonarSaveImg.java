package com.alratia.robot.utils;

import android.graphics.Bitmap;

import com.alratia.robot.model.OutInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Paths for, and saving of, measurement pictures (in the current record folder of the save path). */
public class SonarSaveImg {
    private static final SonarSaveImg INSTANCE = new SonarSaveImg();

    public static SonarSaveImg getInstance() {
        return INSTANCE;
    }

    /** A new .jpg path named by the current time; its folder is created. */
    public String getPictruePath() {
        File dir = FileUtil.checkMkdirPicDir(FileUtil.getMediaSavePath() + OutInterface.CAPTURE_PATH_NAME);
        return new File(dir, TimeUtil.getTimeNum() + ".jpg").getAbsolutePath();
    }

    /** Writes [bitmap] as JPEG to [path]; false when there is no bitmap or the write fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) return false;
            FileUtil.updateSystemLibFile(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
