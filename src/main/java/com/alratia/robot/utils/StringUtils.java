/*
 * Two string helpers: counting occurrences of one char, and treating null or "" as empty.
 */
package com.alratia.robot.utils;

/**
 * description：字符串工具类
 */
public class StringUtils {

    public static int countMatches(String src, char c) {
        int count = 0;

        // A null src throws NullPointerException here.
        char[] data = src.toCharArray();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == c) {
                ++count;
            }
        }

        return count;
    }


    public static boolean isStringEmpty(String string) {
        if (string == null || string.equals("") || string.length() <= 0) {
            return true;
        }
        return false;
    }
}
