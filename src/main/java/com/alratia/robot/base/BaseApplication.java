/*
 * Sets up process-wide state when the app starts and tracks which activities are on screen.
 * attachBaseContext runs first and wraps the base context in the saved language. onCreate then
 * returns early in the direct-boot home process. Otherwise it starts logging and crash handling,
 * fills the OutInterface path fields, creates LiveData singletons and databases, registers itself
 * for activity callbacks, and starts two background asset copies. Static helpers give the rest of
 * the app the context, the preferences file and a de-duplicated custom toast.
 */
package com.alratia.robot.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.multidex.MultiDexApplication;

import com.alratia.R;
import com.alratia.T100.datas.AppInfoLiveData;
import com.alratia.T100.datas.GatorCablelInfoLiveData;
import com.alratia.T100.datas.PiLaoTimeInfoLiveData;
import com.alratia.T100.datas.T100CablelInfoLiveData;
import com.alratia.T100.datas.T100CrawlInfoLiveData;
import com.alratia.T100.datas.video.VideoPreviewStateLiveData;
import com.alratia.cameralibrary.MyOsdDbHelper;
import com.alratia.robot.common.AppEngin;
import com.alratia.robot.helpers.CrashExceptionHandler;
import com.alratia.robot.helpers.DbHelper;
import com.alratia.robot.helpers.ptzHelper.OsdShowThread;
import com.alratia.robot.model.CameraInfoLiveData;
import com.alratia.robot.model.OutInterface;
import com.alratia.robot.utils.DiagnosticLogs;
import com.alratia.robot.utils.EthernetPreferUtil;
import com.alratia.robot.utils.FileUtil;
import com.alratia.robot.utils.LanguageUtil;
import com.alratia.robot.utils.SharePreferenceUtils;
import com.alratia.robot.utils.doc_utils.Assets2DataDirUtil;
import com.google.gson.Gson;
import com.hjq.toast.Toaster;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own ActivityLifecycleCallbacks and as a LifecycleOwner. Its registry is moved to
 * RESUMED in onCreate and is not moved again in this class, so observers bound to it stay active.
 */
public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleOwner {

    /**
     * Shared background pool; both asset-copy tasks started in onCreate run on it.
     */
    public static ExecutorService MAIN_EXECUTOR = Executors.newFixedThreadPool(50);

    public static Gson mGson = new Gson();

    public Vibrator mVibrator;
    /**
     * Activities that have resumed and not yet stopped; when it empties, AppEngin.mIsOnresume is
     * cleared.
     */
    private List<Activity> acList = new ArrayList<>();
    /**
     * Text and time in ms of the last toast shown; toast(String, int) uses them to drop repeats
     * within 2 seconds.
     */
    private static String last_toast_msg;
    private static long last_duration_time;
    /**
     * Given the language-wrapped base context in attachBaseContext, then replaced by
     * getApplicationContext() at the start of onCreate.
     */
    static Context mContext;
    static Resources mResources;
    private List<Activity> oList;


    public static Handler mHandle = new Handler();
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Preferences file read by both attachBaseContext and getSharedPreferences(); each reads the
     * language choice from it, defaulting to 1.
     */
    private static final String PREF_PEEK2S = "PREF_PEEK2S";
    private int bIsCameraHk;
    /**
     * Current OSD thread; setOsdShowThread releases it before starting a replacement.
     */
    public OsdShowThread osdShowThread;
    private String mCheckoutEquipment;
    /**
     * Process-name suffix for the direct-boot home process, where attachBaseContext, onCreate and
     * onConfigurationChanged skip their setup.
     */
    private static final String RK3588_DIRECT_BOOT_HOME_PROCESS_SUFFIX = ":nsp3ct_direct_boot_home";
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // mContext is stored before this check, so context() still works in the home process, but
        // none of the setup below runs there.
        if (isRk3588DirectBootHomeProcess(mContext)) {
            return;
        }
        // Logging and the crash handler start before the steps that follow.
        DiagnosticLogs.start(mContext);
        initCrashTrace();

        // RK3588 上优先绑定以太网
        EthernetPreferUtil.bindEthernetForRk3588(mContext);

        mResources = mContext.getResources();
        // The save and cache paths are the same package-named folder. The OSD database path and
        // both asset copies below read these fields, so these assignments must come before those
        // calls.
        OutInterface.BASE_PATH = "/Documents/NSP3CT/";
        OutInterface.NEUTRAL_SAVE_PATH = "/mnt/sdcard/Android/obj/" + mContext.getPackageName() + "/";
        OutInterface.NEUTRAL_CACHE_PATH = "/mnt/sdcard/Android/obj/" + mContext.getPackageName() + "/";

        oList = new ArrayList<>();

        // Steps the registry through each state in order up to RESUMED, so any observer added
        // later is brought straight to RESUMED.
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);

        // Calls each getInstance() so every LiveData singleton exists before any screen reads it.
        initMyLiveData();
        FileUtil.pathIsExist();

        DbHelper.init(getApplicationContext());

        // Only stores the vibrator system service in mVibrator.
        initBaiduMapLocate();

        // 设置语言
        int language = getSharedPreferences()
                .getInt(SharePreferenceUtils.KEY_LANGUGE_CHOOSE, 1);
        // Applies the saved language choice, default 1, to the application context.
        LanguageUtil.setLanguage(context(), language);

        // 注册 Activity 周期的回调
        registerActivityLifecycleCallbacks(this);

        setmCheckoutEquipment(mContext.getString(R.string.dolphin_l1));
        // The OSD database path is built from BASE_PATH, so this call depends on the path
        // assignment above.
        MyOsdDbHelper.init(context(), "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/Dolphin2_OSD3");
        MyOsdDbHelper.getInstance();

        // Wi-Fi auto-connect and, below, cloud online mode are reset to false on every start.
        SharePreferenceUtils.setWifiAutoConn(false);

        // Both copies are queued on MAIN_EXECUTOR, so onCreate returns without waiting for them.
        copyWheelInfo();

        copyAssetReportAndYaml();

        SharePreferenceUtils.setCloudOnlineModel(false);

        // The player library is initialised before plan 0 is chosen as its default.
        PlayerLibrary.init(this);
        PlayerConfig.setDefaultPlanId(0);

        Toaster.init(this);
    }

    /**
     * If a thread is already set, it is released first, then the new one is stored and started. A
     * null argument throws on start().
     */
    public void setOsdShowThread(OsdShowThread osdShowThread) {
        if (this.osdShowThread == null) {
            this.osdShowThread = osdShowThread;
            this.osdShowThread.start();
        } else {
            this.osdShowThread.release();
            this.osdShowThread = osdShowThread;
            this.osdShowThread.start();
        }

    }


    private void initMyLiveData() {

        AppInfoLiveData.Companion.getInstance();
        T100CablelInfoLiveData.Companion.getInstance();
        T100CrawlInfoLiveData.Companion.getInstance();
        VideoPreviewStateLiveData.Companion.getInstance();
        PiLaoTimeInfoLiveData.Companion.getInstance();
        CameraInfoLiveData.Companion.getInstance();
        GatorCablelInfoLiveData.Companion.getInstance();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Re-applies the saved language after each configuration change, skipped in the
        // direct-boot home process just as in onCreate.
        if (isRk3588DirectBootHomeProcess(this)) {
            return;
        }
        int language = this.getSharedPreferences()
                .getInt(SharePreferenceUtils.KEY_LANGUGE_CHOOSE, 1);
        LanguageUtil.setLanguage(this, language);
    }

    private void initBaiduMapLocate() {
        // 初始化震动 Service
        this.mVibrator =
                (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * Static access to the application, cast from mContext.
     */
    public synchronized static BaseApplication context() {
        return (BaseApplication) mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. On a null base or in the direct-boot home process, base is stored
        // unchanged. Otherwise it is replaced by a context wrapped in the saved language, read
        // straight from the preferences file because context() is not usable yet.
        if (base != null && !isRk3588DirectBootHomeProcess(base)) {
            int language = base.getSharedPreferences(PREF_PEEK2S, Context.MODE_PRIVATE)
                    .getInt(SharePreferenceUtils.KEY_LANGUGE_CHOOSE, 1);
            base = LanguageUtil.setLanguage(base, language);
        }
        mContext = base;
        super.attachBaseContext(base);
    }

    /**
     * True only when the lower-cased Build.MODEL contains the checked board marker and the process
     * name ends with the home suffix. A null context or model returns false without looking up the
     * process. Example: on a matching model, the main process, whose name lacks the suffix, gives
     * false.
     */
    public static boolean isRk3588DirectBootHomeProcess(Context context) {
        String model = Build.MODEL;
        if (context == null || model == null || !model.toLowerCase().contains("rk3588")) {
            return false;
        }
        String currentProcessName = getCurrentProcessName(context);
        return currentProcessName != null
                && currentProcessName.endsWith(RK3588_DIRECT_BOOT_HOME_PROCESS_SUFFIX);
    }

    /**
     * From API 28 the name comes from Application.getProcessName(). Older releases scan the
     * running processes for this pid, and that path returns an empty string when the service or
     * list is missing or nothing matches. An empty name fails the suffix check.
     */
    private static String getCurrentProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    /**
     * Goes through context(), so it relies on mContext being set.
     */
    public static SharedPreferences getSharedPreferences() {
        return context().getSharedPreferences(PREF_PEEK2S, Context.MODE_PRIVATE);
    }

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Skips null or empty text. It also skips text equal, ignoring case, to the last toast shown
     * no more than 2000 ms earlier. Example: "Saved" at t=0 and at t=1500 shows once, at t=2100
     * shows again, and a different text shows at once.
     */
    public static void toast(String msg, int duration) {
        if (msg != null && !msg.equalsIgnoreCase("")) {
            long cur_duration_time = System.currentTimeMillis();
            if (!msg.equalsIgnoreCase(last_toast_msg) || (cur_duration_time - last_duration_time) > 2000) {
                View toastView = LayoutInflater.from(context()).inflate(R.layout.toast_view, null);
                TextView toast_tv = toastView.findViewById(R.id.toast_tv);
                toast_tv.setText(msg);
                Toast toast = new Toast(context());
                toast.setView(toastView);
                toast.setDuration(duration);
                toast.show();
                // Recorded only when a toast is actually shown, so suppressed calls do not extend
                // the 2-second window.
                last_duration_time = System.currentTimeMillis();
                last_toast_msg = msg;
            }
        }
    }


    public int isbIsCameraHk() {
        return bIsCameraHk;
    }

    public void setbIsCameraHk(int bIsCameraHk) {
        Log.e("sdfsdfsdfdsfsd", "setbIsCameraHk: "+bIsCameraHk );
        this.bIsCameraHk = bIsCameraHk;
    }

    private void initCrashTrace() {
        CrashExceptionHandler crashHandler = CrashExceptionHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    public String getmCheckoutEquipment() {
        return mCheckoutEquipment;
    }

    public void setmCheckoutEquipment(String mCheckoutEquipment) {
        this.mCheckoutEquipment = mCheckoutEquipment;
    }


    /* ==========================================   Activity 生命周期的回调  ===================================================*/
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // For fragment-hosting activities, the callback is registered with recursive=true. Each
        // resumed fragment, nested ones included, is then reported to DiagnosticLogs as
        // Activity/Fragment.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment f) {
                            DiagnosticLogs.setPage(activity.getClass().getSimpleName() + "/" + f.getClass().getSimpleName(), true);
                        }
                    }, true);
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // contains() keeps an activity from being added twice when it resumes again without
        // stopping.
        if (!acList.contains(activity)) {
            acList.add(activity);
        }
        // Any resumed activity marks the app as in the foreground.
        AppEngin.mIsOnresume = true;
        DiagnosticLogs.setPage(activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (acList.contains(activity)) {
            acList.remove(activity);
        }
        // The foreground flag is cleared only when the last tracked activity stops, and that
        // activity is reported as the page being left.
        if (acList.size() == 0) {
            AppEngin.mIsOnresume = false;
            DiagnosticLogs.setPage(activity.getClass().getSimpleName(), false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /* ==========================================   生命周期  ===================================================*/
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    /*==========================================   复制 assets 文件到指定目录  ===================================================*/
    private void copyWheelInfo() {
        // Retries mkdirs once a second until the save folder exists, then copies the listed
        // wheel-info assets into it. An interrupt during the wait ends the task with a
        // RuntimeException.
        MAIN_EXECUTOR.execute(() -> {
            File ddsave = new File(OutInterface.NEUTRAL_SAVE_PATH);
            while (!ddsave.exists()) {
                try {
                    ddsave.mkdirs();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Assets2DataDirUtil.copyAssets2Dir(context(),
                    new String[]{OutInterface.WheelInfoAsiaT1_Assets,
                            OutInterface.WheelInfoAsiaT2_Assets,
                            OutInterface.WheelInfoInternationalT2_Assets,
                            OutInterface.WheelInfoChinaR1_Assets,
                            OutInterface.WheelInfoChinaL2_Assets,
                            OutInterface.WheelInfoCRC90_Assets,
                            OutInterface.WheelInfoCRC130_Assets,
                            OutInterface.WheelInfoALPS90_Assets,
                            OutInterface.WheelInfoALPS150_Assets});

        });
    }

    private void copyAssetReportAndYaml() {
        // Same wait-then-copy pattern for the YAML files named below. The cache path equals the
        // save path, so both tasks wait on the same folder.
        MAIN_EXECUTOR.execute(() -> {
            File ddsave = new File(OutInterface.NEUTRAL_CACHE_PATH);
            while (!ddsave.exists()) {
                try {
                    ddsave.mkdirs();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Assets2DataDirUtil.copyAssets2Dir(context(),
                    new String[]{"HH_200w.yaml", "HH_500w.yaml", "Chjz_200w.yaml", "camera_jy400w.yaml",
                            "camera_hy_200w.yaml", "camera_hy400w_01.yaml", "camera_jy_200w.yaml"
                            , "hxsx_c55.yaml","camera_fisheye.yaml","camera_fisheye500.yaml","camera_tl_200w.yaml","camera_tl_200w_3.yaml"});

        });
    }
}
