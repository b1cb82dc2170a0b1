/*
 * Sleeps the calling thread, restoring the interrupt flag if the sleep is interrupted.
 */
package com.alratia.robot.utils;

public class ThreadUtil {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }
}
