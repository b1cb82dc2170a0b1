/*
 * Sets up every screen that extends it. It applies the stored language and direction, keeps the
 * system bars hidden, and registers the activity with ActivityManager. onCreate calls the subclass
 * hooks in a fixed order: doBeforeContentView, then setLayoutId or getLayout, then bindViews, then
 * doAfterContentView. The locale from SharePreferenceUtils.getSysLanguage is applied in four
 * places: attachBaseContext, onResume, onConfigurationChanged and setMyLanguage. The immersive
 * flags are re-applied on every resume and on every system UI visibility change. Toasts reuse one
 * Toast per activity.
 */
package com.alratia.robot.base

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alratia.R
import com.alratia.robot.common.ActivityManager
import com.alratia.robot.common.Constants
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.LanguageUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.noober.background.BackgroundLibrary

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds the bundle passed to onCreate, which is null on a fresh launch, so subclasses can read
     * it after onCreate.
     */
    var savedInstanceState: Bundle? = null



    /**
     * Set to this only in onCreate, after the content view. Before that, context(), addActivity
     * and removeActivity see null.
     */
    private var oContext: BaseActivity? = null
    /**
     * Filled once in onCreate by a cast that throws ClassCastException unless the application
     * object is a BaseApplication.
     */
    private var application: BaseApplication? = null

    /**
     * Used only when setLayoutId returns 0.
     */
    protected open fun getLayout(): View? {
        return null
    }
    /**
     * Return 0 to build the content from getLayout instead of a layout resource.
     */
    protected abstract fun setLayoutId(): Int
    /**
     * Receives the window's decor view rather than the content view, so lookups can reach any view
     * in the window.
     */
    protected open fun bindViews(rootView: View?) {}
    protected open fun doBeforeContentView() {}
    protected open fun doAfterContentView() {}

    protected fun release() {

    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and before setContentView, so it is in place before any
        // layout is inflated.
        BackgroundLibrary.inject(this)
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // Reset to false on every activity creation.
        Constants.isExitApp = false

        //初始化UI设置
        LanguageUtil.setLanguage(this,SharePreferenceUtils.getSysLanguage())

        // These flags apply to this activity's window only and are set before the content view is
        // attached.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) //沉浸式
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        doBeforeContentView()
        val layoutId = setLayoutId()
        // A nonzero id wins. For example, setLayoutId() returning 0 makes the activity use the
        // View from getLayout().
        if (layoutId != 0) {
            setContentView(layoutId)
        } else {
            setContentView(getLayout())
        }
        // Cached only on first use.
        if (application == null) application = getApplication() as BaseApplication
        oContext = this

        //把当前activity添加到管理单例中
        addActivity()
        // Runs after the activity is registered, so bindViews can already rely on the manager and
        // on oContext.
        bindViews(window.decorView)
        doAfterContentView()
        // Registered after setContentView, so the decor view exists.
        setSystemUiVisibilityListener()

    }

    /**
     * 点击键盘外的任意一点时，自动关闭键盘
     *
     * @param ev
     * @return
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                // 获取echitText的位置
                val leftTop = IntArray(2)
                v.getLocationOnScreen(leftTop)
                val x = ev.rawX
                val y = ev.rawY
                // Compares raw screen coordinates with the focused EditText's on-screen box. For
                // example, an EditText at (100, 200) sized 300×50 with a tap at rawX 450 gives 450
                // > 400, so the keyboard hides. A tap at (250, 220) is inside and leaves the
                // keyboard open.
                if (x < leftTop[0] || x > leftTop[0] + v.getWidth() || y < leftTop[1]
                    || y > leftTop[1] + v.getHeight()
                ) { // 点击了echittext之外

                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm != null) {
                        // 隐藏输入法的代码
                        imm.hideSoftInputFromWindow(
                            v.windowToken,
                            0
                        )
                    }
                    // Focus is cleared even when no InputMethodManager is returned.
                    v.clearFocus()
                }
            }
        }
        // The touch is always passed on, so the tapped view still receives it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Wraps the base context in a copy of its configuration, set to the stored locale and
     * direction. This way the first layout inflation already uses the chosen language.
     */
    override fun attachBaseContext(base: Context?) {
        if (base != null) {
            val configuration = Configuration(base.resources.configuration)
            val locale = LanguageUtil.getLanguageLocal(SharePreferenceUtils.getSysLanguage())
            configuration.setLocale(locale)
            LanguageUtil.applyLayoutDirectionForLocale(configuration, locale)
            super.attachBaseContext(base.createConfigurationContext(configuration))
        }
    }

    private fun setSystemUiVisibilityListener() {
        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            log(
                "system ui visibility change = $visibility"
            )
            // Any visibility change, such as bars revealed by a swipe, re-applies the hiding
            // flags.
            hideBottomUIMenu()
        }
    }

    protected override fun onResume() {
        super.onResume()
        hideBottomUIMenu()
        // Set to true on every resume. Nothing in this class sets it back.
        OsdEngin.appOnResume = true
        setMyLanguage()
        enforceCurrentLayoutDirection()
    }

    /**
     * The LAYOUT_ flags lay content out as if the bars were absent, so the view does not resize
     * when they appear. IMMERSIVE_STICKY lets swiped-in bars hide again by themselves.
     */
    protected fun hideBottomUIMenu() {
        val decorView = window.decorView
        val params: Int = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = params
    }


    /**
     * Writes the same locale into the application's Resources and this activity's Resources, each
     * with its own display metrics. Strings loaded through either context then match.
     */
    fun setMyLanguage() {
        val resources = resources
        val res = BaseApplication.context().resources
        val configuration = Configuration(resources.configuration)
        val dm = resources.displayMetrics
        val appDm = res.displayMetrics
        val locale = LanguageUtil.getLanguageLocal(SharePreferenceUtils.getSysLanguage())
        configuration.setLocale(locale)
        LanguageUtil.applyLayoutDirectionForLocale(configuration, locale)
        res.updateConfiguration(configuration, appDm)
        resources.updateConfiguration(configuration, dm)

    }

    /**
     * The incoming configuration can carry the device locale. It is replaced with the stored
     * locale before reaching super, so the chosen language survives the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val nowValue = SharePreferenceUtils.getSysLanguage()
        val locale = LanguageUtil.getLanguageLocal(nowValue)
        val configuration = Configuration(newConfig)
        configuration.setLocale(locale)
        LanguageUtil.applyLayoutDirectionForLocale(configuration, locale)
        super.onConfigurationChanged(configuration)
        setMyLanguage()
        enforceCurrentLayoutDirection()
    }

    /**
     * Acts only when LanguageUtil.shouldForceLtrLayout says so. Otherwise the direction set by
     * applyLayoutDirectionForLocale is left as it is.
     */
    private fun enforceCurrentLayoutDirection() {
        val locale = LanguageUtil.getLanguageLocal(SharePreferenceUtils.getSysLanguage())
        if (!LanguageUtil.shouldForceLtrLayout(locale))
            return
        window?.decorView?.let { decorView ->
            decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            decorView.requestLayout()
        }
    }


    fun context(): Context? {
        return oContext
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Unregisters after super.onDestroy, using the same oContext reference that was added in
        // onCreate.
        removeActivity()
        release()
    }

    /**
     * 弹出Toast信息
     */
    fun toast(str: String?) {
        // Null or empty text is ignored. One Toast, built on the application context, is reused,
        // so rapid calls replace the text instead of queueing new toasts.
        if (!TextUtils.isEmpty(str)) {
            if (mToast == null) {
                mToast = Toast.makeText(this.applicationContext, str, Toast.LENGTH_SHORT)
            } else {
                mToast!!.setText(str)
            }
            mToast!!.show()
        }
    }

    /**
     * 弹出Toast信息
     */
    fun toast(resId: Int) {
        // No check is made on resId. An id that is not a string resource makes makeText or setText
        // throw Resources.NotFoundException.
        if (mToast == null) {
            mToast = Toast.makeText(this.applicationContext, resId, Toast.LENGTH_SHORT)
        } else {
            mToast!!.setText(resId)
        }
        mToast!!.show()
    }

    /**
     * Per-activity instance, created by the first toast call.
     */
    var mToast: Toast? = null
    /**
     * 把当前activity添加到管理单例中
     */
    fun addActivity() {
        ActivityManager.getInstance().addActivity(oContext)
    }

    /**
     * 在管理单例中移除当前activity
     */
    fun removeActivity() {
        ActivityManager.getInstance().removeActivity(oContext)
    }

    /**
     * Passes homeCls through unchanged to ActivityManager.exit.
     */
    fun removeALLActivity(homeCls: Class<*>?) {
        Debug.d("remove all")
        ActivityManager.getInstance().exit(homeCls)
    }

    /**
     * 移除除了当前页面的所有activity
     */
    fun removeOtherActivity() {
        ActivityManager.getInstance().removeOtherActivity(oContext)
    }

    /**
     * Reads versionName of this app's own package. If the package lookup fails, it returns the
     * R.string.noVersion text instead.
     */
    fun getVersion(): String {
        return try {
            val manager = this.packageManager
            val info = manager.getPackageInfo(this.packageName, 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            getString(R.string.noVersion)
        }
    }

    companion object {
        /**
         * A mutable var shared by every BaseActivity subclass, because it sits in the companion
         * object.
         */
        var TAG = "Dolphin2_debug.BaseActivity"
        /**
         * Writes msg at error level between a start banner line and an end banner line.
         */
        fun error(msg: String) {
            Log.e(TAG, "=================BaseActivity Error Start====================")
            Log.e(TAG, msg)
            Log.e(TAG, "=================BaseActivity Error End======================")
        }

        @JvmStatic
        fun log(msg: String?) {
        }
    }
}
