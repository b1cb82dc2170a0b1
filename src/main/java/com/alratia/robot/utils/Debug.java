/*
 * Minimal logging: d and i discard their messages, e logs at info level under TAG, and
 * throwException prints a stack trace without throwing.
 */
package com.alratia.robot.utils;

import android.util.Log;

public class Debug {
    public static String TAG = "Dolphin2_debug";

    public static void setDebugTag(String type) {
        // The type "wifi", for example, yields the tag "Dolphin2_debug.wifi".
        TAG = "Dolphin2_debug."+type;
    }

    // 不输出
    public static void d(String message) {
    }

    // 不输出
    public static void i(String message) {
    }

    public static void e(String message) {
        Log.i(TAG, "e: "+message);
    }

    //打印带调用栈的异常信息，不向外抛出
    public static void throwException(String msg){
            try {
                throw new Exception(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
