// Stand-in for com.kk.taurus.playerbase.utils.TimeUtil (playerbase, not served by the registry): milliseconds as mm:ss or
// HH:mm:ss, the longer form when the duration reaches an hour.
package com.kk.taurus.playerbase.utils;

import java.util.Locale;

public final class TimeUtil {
    public static final String TIME_FORMAT_01 = "%02d:%02d";
    public static final String TIME_FORMAT_02 = "%02d:%02d:%02d";

    private TimeUtil() {
    }

    public static String getFormat(int duration) {
        return duration / 1000 >= 3600 ? TIME_FORMAT_02 : TIME_FORMAT_01;
    }

    public static String getTime(String format, int time) {
        if (time <= 0) time = 0;
        long s = time / 1000;
        if (TIME_FORMAT_02.equals(format)) {
            return String.format(Locale.US, TIME_FORMAT_02, s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.US, TIME_FORMAT_01, s / 60, s % 60);
    }
}
