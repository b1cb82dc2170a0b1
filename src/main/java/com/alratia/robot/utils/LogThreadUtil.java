/*
 * Static logging entry points for run, set and action messages; each method body is empty, so
 * calls write nothing.
 */
package com.alratia.robot.utils;

public class LogThreadUtil {
    public static void writeRunLog(final String setContent) {
    }

    public static void writeSetLog(final String setContent) {
    }

    public static void writeActionLog(final String action) {
    }

    public static void writeRunLogOnThread(final String setContent) {

    }
}
