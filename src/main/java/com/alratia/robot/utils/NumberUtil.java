/*
 * Static helpers for converting dp to pixels, rounding to a decimal step, dumping bytes for
 * debugging, measuring text width and reading unsigned bytes.
 */
package com.alratia.robot.utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * description：数字相关操作类
 */
public class NumberUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; e.g. 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipId2pxInt(Context context, int dipId) {
        // getDimension already returns pixels for the resource; the cast drops the fraction.
        return (int) context.getResources().getDimension(dipId);
    }

    public static float getDecimalDit(float maxValue, int dit) {
        // dit is a scale factor, not a digit count: dit 100 keeps two decimals, e.g. 3.14159
        // becomes 314 / 100 = 3.14.
        return (float) Math.round(maxValue * dit) / dit;
    }

    public static double getDecimalDit(double pointOne, int dit) {
        return (double) Math.round(pointOne * dit) / dit;
    }

    /**
     * 遍历数组中的每个字节，将其值打印在控制台。<br>
     * 该方法主要用于调试目的，可以帮助开发者查看字节数组的具体内容。
     * 同时，还可以通过 enters 参数对输出内容进行格式化，比如换行操作。
     *
     * @param bs     需要打印的字节数组。如果数组为 null，则不执行任何操作。
     * @param enters 一个整数数组，用于指定哪些位置需要进行回车换行操作。
     *               如果数组中的某个元素等于当前字节的索引，则打印换行符。
     */
    public static void printBytes(byte[] bs, int[] enters) {
        Debug.setDebugTag("NumberUtil-printBytes");

        if (null == bs) return;

        for (int i = 0; i < bs.length; i++) {
            Debug.d("byte[" + i + "] = " + bs[i]);

            // enters must be non-null whenever bs has elements, because it is scanned once for
            // each byte.
            for (int j = 0; j < enters.length; j++) {
                if (enters[j] == i) {
                    Debug.d("\n");
                }
            }
        }
    }

    /**
     * 计算给定字符串在指定字号下的宽度。
     *
     * @param s  要计算宽度的字符串。
     * @param ts 字符串的字号。
     * @return 字符串在指定字号下的宽度（像素数）。如果输入字符串为 null 或空，则返回 0。
     */
    public static int getCharacterWidth(String s, float ts) { // 字符串 字号
        if (s == null || "".equals(s)) {
            return 0;
        }

        // A new default Paint is created on each call, and the float width is truncated to int.
        Paint paint = new Paint();
        paint.setTextSize(ts);
        return (int) paint.measureText(s);
    }

    public static int getIntFromBytes(byte b) {
        // Masking yields the unsigned value, e.g. (byte) -1 becomes 255.
        return b & 0xFF;
    }
}
