/*
 * Writes text or bytes to files, reads text back, and encodes or decodes Base64. writeWord2File
 * and readFileContent both use GB2312, so text written by one can be read by the other;
 * writeWord2FileUtf8 writes UTF-8 instead. Each text writer creates a missing target file and ends
 * the content with a line break. I/O failures are logged and swallowed, so callers get no error
 * signal.
 */
package com.alratia.robot.utils;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * description：文件写入读取工具类
 */
public class StreamUtil {
    private static final String TAG = "StreamUtil";

    /**
     * 写入数据流到文件中。
     *
     * @param fileContent 要写入文件的内容。
     * @param filename    文件的完整路径名。
     * @param isOverWrite 如果为true，则在文件中追加内容；如果为false，则覆盖文件内容。文件不存在时会先创建。
     */
    public static void writeWord2File(final String fileContent, final String filename, boolean isOverWrite) {

        // A null content skips everything, including directory and file creation.
        if (null != fileContent) {
            File file = new File(filename);

            // getParentFile returns null for a bare name with no directory, so filename must
            // include a parent path.
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // FileOutputStream also creates a missing file, so a failed createNewFile is only
            // logged and the open below is still attempted.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "writeWord2File: " + e.toString());
                    e.printStackTrace();
                }
            }
            try {
                // isOverWrite is passed straight through as FileOutputStream's append flag.
                FileOutputStream fos = new FileOutputStream(new File(filename), isOverWrite);
                try {
                // GB2312 cannot encode every Unicode character; the encoder writes its replacement
                // bytes for those it cannot map.
                OutputStreamWriter osw = new OutputStreamWriter(fos, "gb2312");
                BufferedWriter bw = new BufferedWriter(osw);

                bw.write(fileContent);
                bw.newLine();

                bw.flush();
                osw.flush();
                fos.flush();

                bw.close();
                osw.close();
                fos.close();
                } finally {
                    // On the normal path fos is already closed and closing it again has no effect;
                    // if write throws, only fos is closed, and text still buffered in bw is not
                    // written.
                    fos.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                Log.e(TAG, "写入数据错误：" + e.toString());
            }
        }
    }

    /**
     * fileContent must be non-null, since write(null) throws a NullPointerException that is not
     * caught; parent directories are not created here.
     */
    public static void writeWord2FileUtf8(final String fileContent, final String filename, boolean isOverWrite, boolean isEnter) {
        File file = new File(filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(filename), isOverWrite);
            try {
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(osw);

            // isEnter writes a line break before the content, so appending after an entry that
            // already ends in a break leaves a blank line between them.
            if (isEnter) {
                bw.newLine();
            }
            bw.write(fileContent);
            bw.newLine();

            bw.flush();
            osw.flush();
            fos.flush();

            bw.close();
            osw.close();
            fos.close();
            } finally {
                fos.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
            Log.e(TAG, "写入数据错误：" + e.toString());
        }
    }

    /**
     * 写入数据流到文件中。根据传入的文件路径和数组，将数组的特定部分写入文件。
     *
     * @param input    要写入文件的字节数组。
     * @param start    数组中开始写入的位置。
     * @param length   要写入数组的元素数量。
     * @param filename 要写入的文件路径。
     */
    public static void writeStream2File(byte[] input, int start, int length, String filename) {

        File file = new File(filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "create file is failed!!!");
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, true); //为true是续写数据
            try {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // start and length must lie within input; otherwise an IndexOutOfBoundsException
            // escapes, because only IOExceptions are caught.
            bos.write(input, start, length);
            bos.flush();
            bos.close();
            fos.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "write stream failed!!!!FileNotFoundException  e = " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "write stream failed!!!! IOException e = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Encodes the UTF-8 bytes without line wraps; only the charset exception falls back to
     * returning str unchanged, and a null str throws.
     */
    public static String Base64(String str) {
        try {
            return Base64.encodeToString(str.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Invalid Base64 makes decode throw IllegalArgumentException, which is not caught; only the
     * charset exception returns str.
     */
    public static String DecodeBase64(String str) {
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 读取文件内容。
     *
     * @param filename 文件的路径和名称。
     * @return 文件的内容，如果发生读取错误，则返回出错前已读取的内容。
     */
    public static String readFileContent(final String filename) {
        String rt = "";

        File file = new File(filename);
        StringBuffer sb = new StringBuffer();

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(filename);
            // GB2312 matches writeWord2File; non-ASCII text written by writeWord2FileUtf8 decodes
            // incorrectly here.
            isr = new InputStreamReader(fis, "gb2312");
            br = new BufferedReader(isr);

            String tempStr = "";
            // readLine strips line terminators, so lines are joined with nothing between them,
            // e.g. "a\nb" reads as "ab".
            while (null != (tempStr = br.readLine())) {
                sb.append(tempStr);
            }

            br.close();
            isr.close();
            fis.close();

            rt = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file yields an empty string, since FileNotFoundException is an
            // IOException.
            rt = sb.toString();
        } finally {
            // These closes run after the normal-path closes as well; closing an already closed
            // stream has no effect.
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rt;
    }
}
