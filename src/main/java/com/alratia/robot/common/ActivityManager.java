/*
 * Keeps a singleton list of open activities as weak references and finishes chosen subsets of
 * them, by identity, by exact class, or all at once. exit and restartApp reset shared state in
 * AppEngin and Constants, finish every tracked activity, then end the process on a background
 * thread after a delay. That thread only calls System.exit if Constants.isExitApp is still true
 * when it wakes, so code that clears the flag during the wait cancels the exit.
 */
package com.alratia.robot.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.helpers.DeviceArgHelper;
import com.alratia.robot.helpers.ptzHelper.AjHelper;
import com.alratia.robot.helpers.ptzHelper.WwaPtzHelper;
import com.alratia.robot.utils.Debug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    /**
     * Weak references do not keep finished activities reachable; entries whose activity was
     * already collected are skipped by every loop below but never removed.
     */
    private List<WeakReference<Activity>> mActivityList;

    private ActivityManager() {
        mActivityList = new ArrayList<>();
    }
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees it is created once even across threads.
     */
    private static class ActivityManagerHolder {
        private static final ActivityManager mInstance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.mInstance;
    }

    public void addActivity(Activity activity) {
        if (mActivityList == null ) {
            return;
        }
        if (activity == null ) {
            return;
        }
        // Duplicates are allowed; adding the same activity twice makes two entries, and
        // removeActivity then finishes and removes both.
        mActivityList.add(new WeakReference<Activity>(activity));
    }

    public void removeActivity(Activity activity) {

        if (mActivityList == null ) {
            return;
        }
        if (activity == null ) {
            return;
        }

        for (int i = 0; i < mActivityList.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivityList.get(i);
            Activity listedActivity = null;
            if (activityWeakReference != null ) {
                listedActivity = activityWeakReference.get();
            }
            // Reference comparison, so only this exact instance matches, not another activity of
            // the same class.
            if (null != listedActivity && listedActivity == activity) {
                listedActivity.finish();
                mActivityList.remove(activityWeakReference);
                // Steps back after removal so the shifted entry is not skipped: with [A,B,C],
                // removing B at index 1 moves C to index 1, and i-- then i++ checks index 1 again.
                i--;
            }
        }
    }

    public void removeOtherActivity(Activity activity) {

        if (mActivityList == null ) {
            return;
        }
        if (activity == null ) {
            return;
        }

        for (int i = 0; i < mActivityList.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivityList.get(i);
            Activity listedActivity = null;
            if (activityWeakReference != null ) {
                listedActivity = activityWeakReference.get();
            }
            if (null != listedActivity && listedActivity != activity) {
                listedActivity.finish();
                mActivityList.remove(activityWeakReference);
                i--;
            }
        }
    }

    /**
     * Matches with getClass() ==, so subclasses of cls are not finished.
     */
    public void finishActivity(Class<?> cls) {

        if (mActivityList == null ) {
            return;
        }
        if (cls == null ) {
            return;
        }
        for (int i = 0; i < mActivityList.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivityList.get(i);
            Activity activity = null;
            if (activityWeakReference != null ) {
                activity = activityWeakReference.get();
            }
            if (null != activity && activity.getClass() == cls) {
                activity.finish();
                mActivityList.remove(activityWeakReference);
                i--;
            }
        }
    }

    /**
     * Finishes every tracked activity whose exact class differs from cls; a null cls matches
     * nothing, so all of them are finished.
     */
    public void finishAllActivity(Class<?> cls) {

        if (mActivityList == null ) {
            return;
        }


        for (int i = 0; i < mActivityList.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivityList.get(i);
            Activity activity = null;
            if (activityWeakReference != null ) {
                activity = activityWeakReference.get();
            }
            if (null != activity && activity.getClass() != cls) {
                activity.finish();
                mActivityList.remove(activityWeakReference);
                i--;
            }
        }
    }



    public void finishAllActivity() {

        if (mActivityList == null ) {
            return;
        }

        for (int i = 0; i < mActivityList.size(); i++) {
            WeakReference<Activity> activityWeakReference = mActivityList.get(i);
            Activity activity = null;
            if (activityWeakReference != null ) {
                activity = activityWeakReference.get();
            }
            if (null != activity) {
                activity.finish();
                mActivityList.remove(activityWeakReference);
                i--;
            }
        }
    }

    public void exit(Class<?> cls) {
        Log.e("exitApp", "exit: writeAllRunDistanceToFile");

        // Set before the exit thread starts, because that thread reads this flag to decide whether
        // to end the process.
        Constants.isExitApp=true;

        Constants.isExitApp = true;
        AppEngin.DEV_CRAWLER_VERSION =0;
        AppEngin.CLICK_GET_UID = false;
        AppEngin.DEV_LEFT_TIME =0;
        AppEngin.DEV_IS_REGISTER = true;
        AppEngin.DEV_UID =null;

        OsdEngin.Companion.setAppOnResume(false);
        // Done before finishing activities, while the app state above has already been reset.
        DeviceArgHelper.getInstance().writeHtmlEnd();


        try {
            finishAllActivity();
            finishActivity(cls);
            // Waits 1800 ms, then releases AjHelper and shuts down the main executor before
            // System.exit(0).
            new Thread(() -> {
                try {
                    Thread.sleep(1800);
                    if (Constants.isExitApp) {
                        Debug.e("----------- app exit -----------");
                        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        AjHelper.getInstance().release();
                        BaseApplication.MAIN_EXECUTOR.shutdown();
                        System.exit(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (Exception e) {

            e.printStackTrace();
            finishAllActivity();
        }



    }

    /**
     * Schedules a relaunch of the package's launch intent, resets the same state as exit, releases
     * the PTZ helper, and ends the process after 1200 ms, before the 2000 ms alarm fires, so the
     * app comes back in a new process.
     */
    public void restartApp(Class<?> cls) {

        Intent intent = BaseApplication.context().getPackageManager().getLaunchIntentForPackage(BaseApplication.context().getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE stops the alarm sender
        // from altering the intent.
        PendingIntent restartIntent = PendingIntent.getActivity(BaseApplication.context(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) BaseApplication.context().getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time, matching System.currentTimeMillis(), and does not wake a
        // sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);


        Constants.isExitApp = true;
        AppEngin.DEV_CRAWLER_VERSION =0;
        AppEngin.CLICK_GET_UID = false;
        AppEngin.DEV_LEFT_TIME =0;
        AppEngin.DEV_IS_REGISTER = true;
        AppEngin.DEV_UID =null;
        DeviceArgHelper.getInstance().writeHtmlEnd();
        WwaPtzHelper.getInstance().release();

        finishAllActivity();
        finishActivity(cls);
        new Thread(() -> {
            try {
                Thread.sleep(1200);
                if (Constants.isExitApp) {
                    // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        AjHelper.getInstance().release();
                        System.exit(0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
