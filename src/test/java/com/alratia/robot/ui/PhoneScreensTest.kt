/*
 * Drives the app in Robolectric from its launcher intent as a user would: taps and drags are built
 * as MotionEvents, dispatched into the window's decor view, and followed by advancing the main
 * looper so clicks, animations and fragment transactions settle. Each screen reached goes to
 * checkControls, which checks every shown clickable view for a size, whole on-screen bounds and a
 * touch at its centre landing on it, read through reaches. Dialogs and fragments opened by a tap
 * are found afterwards with wait, which polls a lookup while idling the looper.
 */
package com.alratia.robot.ui

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.grantAsAUser
import com.alratia.robot.ui.dialog.HmxMainHelpDialog
import com.alratia.robot.ui.fragments.HmxGalleryFragment
import com.alratia.robot.ui.fragments.HmxReportFragment
import com.alratia.robot.ui.fragments.QuickMenuFragment
import com.alratia.robot.ui.fragments.SettingMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The walk from the launcher on a phone of 360×740 dp, by touch: the main page and its help, the quick menu's tabs before
 * it and the settings pages it opens, the project, gallery and report tabs after it. On each screen every control has a
 * size, lies on the screen (or in a list or scroll view that brings it there) and is the view a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HmxApplication::class, qualifiers = "w360dp-h740dp-port-xhdpi")
class PhoneScreensTest {
    @Test
    fun everyControlFromTheStartIsOnThePhoneScreenAndTakesItsTouch() {
        val main = start()
        val pager = main.findViewById<ViewPager2>(R.id.mainVp)
        // Pages are found by the view tag each carries, so page 1 is the main page, between the
        // quick menu at 0 and the project page at 2 as the asserts below expect.
        checkControls(page(main, 1))
        tap(main.findViewById(R.id.img2btnHelp))
        val help = wait { main.allFragments().filterIsInstance<HmxMainHelpDialog>().firstOrNull()?.dialog?.takeIf { it.isShowing } }
        // The dialog has its own window, so its decor view is checked apart from the activity's.
        checkControls(help.window!!.decorView)
        tap(help.findViewById(R.id.img2btnCancelDialog))

        swipe(main, toRight = true)
        assertEquals("a drag to the right shows the quick menu before the main page", 0, pager.currentItem)
        val menu = wait { main.allFragments().filterIsInstance<QuickMenuFragment>().firstOrNull { it.isResumed } }
        for (tab in listOf(R.id.rbQmenuFunctions, R.id.rbQmenuMessage, R.id.rbQmenuDevStatus)) {
            tap(menu.requireView().findViewById(tab))
            checkControls(menu.requireView())
        }
        tap(menu.requireView().findViewById(R.id.tv2btnSetting))
        val settings = wait { main.allFragments().filterIsInstance<SettingMenuFragment>().firstOrNull { it.isResumed } }
        // allViews yields the group itself first, so drop(1) leaves only its descendants; toList
        // takes them before any tap changes the tree.
        for (tab in settings.requireView().findViewById<ViewGroup>(R.id.radiogroup).allViews.drop(1).toList()) {
            tap(tab)
            checkControls(settings.requireView())
        }
        tap(settings.requireView().findViewById(R.id.img2btnClickHome))

        swipe(main, toRight = false)
        // The first drag only returns from the quick menu (0) to the main page (1); the second
        // reaches 2.
        swipe(main, toRight = false)
        assertEquals("two drags to the left show the project page after the main page", 2, pager.currentItem)
        checkControls(page(main, 2))
        tap(main.findViewById(R.id.tvGalleryTitle))
        val gallery = wait { main.allFragments().filterIsInstance<HmxGalleryFragment>().firstOrNull { it.isResumed } }
        tap(gallery.requireView().findViewById(R.id.tvPHOTOS))
        checkControls(page(main, 2))
        tap(main.findViewById(R.id.tvReportTitle))
        wait { main.allFragments().filterIsInstance<HmxReportFragment>().firstOrNull { it.isResumed } }
        checkControls(page(main, 2))
    }

    /** From the launcher with the permissions granted as a user grants them, as the start command does. */
    private fun start(): FragmentActivity {
        val context = RuntimeEnvironment.getApplication()
        val pm = context.packageManager
        grantAsAUser()
        ShadowEnvironment.addExternalDir("sdcard")
        var intent = pm.getLaunchIntentForPackage(context.packageName)!!
        while (true) {
            // For an activity alias targetActivity names the real class, which is what can be
            // built.
            val info = pm.getActivityInfo(intent.component!!, 0)
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(info.targetActivity ?: info.name) as Class<out Activity>, intent).setup().get()
            if (activity is FragmentActivity && activity.findViewById<View>(R.id.mainVp) != null) return activity
            // The built activity is not the main screen, so the next one it starts is followed, up
            // to wait's 20 s limit.
            intent = wait { shadowOf(activity).nextStartedActivity }
        }
    }

    private fun checkControls(root: View) {
        idle(500)
        // Bounds in pixels: at xhdpi 360×740 dp is 720×1480 px.
        val screen = root.resources.displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }
        for (v in root.allViews.toList()) {
            // Hidden, non-clickable views and those in list rows partly scrolled out are skipped.
            if (!v.isShown || !(v.isClickable || v.isLongClickable) || !inShownListItem(v, root)) continue
            // With immediate set, ancestor scroll views jump to the view without animating.
            v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true) // a scroll view brings it in
            idle(50)
            // Views without an id (id 0 or -1) are named by class.
            val name = if (v.id > 0) v.resources.getResourceEntryName(v.id) else v.javaClass.simpleName
            assertTrue("$name is 0 px", v.width > 0 && v.height > 0)
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            // contains needs the whole rectangle inside, so a view cut off by even one pixel
            // fails.
            assertTrue("$name lies off the screen", screen.contains(Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)))
            assertTrue("a touch at the centre of $name does not reach it", reaches(v))
        }
    }

    /** A view in a list (or pager) counts while its row lies wholly in the list: the user scrolls the others in. */
    private fun inShownListItem(v: View, root: View): Boolean {
        var child = v
        var parent = v.parent as? View
        while (child !== root && parent != null) {
            // Only RecyclerView ancestors count (ViewPager2 pages sit in one); the child's edges
            // are in the list's coordinates, so a row with top -20 is partly scrolled out and its
            // views are skipped.
            if (parent is RecyclerView && (child.left < 0 || child.top < 0 || child.right > parent.width || child.bottom > parent.height)) return false
            child = parent
            parent = parent.parent as? View
        }
        return true
    }

    /** Sends a touch down at the centre of [v] into its window and follows the chain of views that took it. */
    private fun reaches(v: View): Boolean {
        val (x, y) = centre(v)
        val t = SystemClock.uptimeMillis()
        // The centre is in window coordinates, which match the decor view the event enters.
        val decor = v.rootView
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // After ACTION_DOWN each ViewGroup's private mFirstTouchTarget holds the child that took
        // the touch.
        val targetField = ViewGroup::class.java.getDeclaredField("mFirstTouchTarget").apply { isAccessible = true }
        var reached = false
        var group: View? = decor
        while (group is ViewGroup && !reached) {
            // Null ends the chain: this group kept the touch or no child took it, so reached stays
            // false.
            val target = targetField.get(group) ?: break
            group = target.javaClass.getDeclaredField("child").apply { isAccessible = true }.get(target) as View
            // The walk runs from the decor view downward and stops on v; a descendant of v taking
            // the touch still passes through v first.
            reached = group === v
        }
        // The cancel ends the gesture so no click or pressed state is left behind.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0))
        return reached
    }

    /** A user's tap (more than the app's 500 ms single-click interval after the last), on a control that takes it. */
    private fun tap(v: View) {
        // 600 ms keeps each tap past the 500 ms single-click interval.
        idle(600)
        assertTrue("a touch at the centre of ${v.resources.getResourceEntryName(v.id)} does not reach it", v.isShown && reaches(v))
        val (x, y) = centre(v)
        val t = SystemClock.uptimeMillis()
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up 50 ms after down makes a click, well short of a long press.
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(1000)
    }

    /** A slow drag across the middle of the screen over most of its width. */
    private fun swipe(activity: Activity, toRight: Boolean) {
        val decor = activity.window.decorView
        val y = decor.height / 2f
        // On 720 px the drag to the right runs from 72 px to 648 px.
        val (from, to) = if (toRight) decor.width * 0.1f to decor.width * 0.9f else decor.width * 0.9f to decor.width * 0.1f
        val t = SystemClock.uptimeMillis()
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0))
        // Thirty moves 16 ms apart: at i = 15 the finger is halfway, at 360 px.
        for (i in 1..30) decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, MotionEvent.ACTION_MOVE, from + (to - from) * i / 30, y, 0))
        // The finger lifts 496 ms after it went down.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 31 * 16L, MotionEvent.ACTION_UP, to, y, 0))
        // 1.5 s lets the pager settle on its new page.
        idle(1500)
    }

    private fun centre(v: View): Pair<Float, Float> {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        return at[0] + v.width / 2f to at[1] + v.height / 2f
    }

    /**
     * first throws if no fragment's view carries the tag.
     */
    private fun page(main: FragmentActivity, index: Int): View =
        main.supportFragmentManager.fragments.first { it.view?.tag == index }.requireView()

    private fun FragmentActivity.allFragments(): List<Fragment> {
        // Depth-first, each parent before its children; only added fragments are descended into.
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { f -> if (f.isAdded) all(f.childFragmentManager.fragments) else emptyList() }
        return all(supportFragmentManager.fragments)
    }

    private fun <T> wait(find: () -> T?): T {
        // The limit is real time, since the looper's clock is advanced by idle, not by waiting.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            find()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            // The looper moves 200 ms of test time and the thread sleeps briefly so background
            // threads can run.
            idle(200)
            Thread.sleep(50)
        }
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
