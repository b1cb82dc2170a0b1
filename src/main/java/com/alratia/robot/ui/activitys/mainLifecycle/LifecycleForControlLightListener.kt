/*
 * Listener for the crawler light popup's on/off switch callback.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import com.alratia.robot.ui.view.PpwCrawlerLight

internal class LifecycleForControlLightListener : PpwCrawlerLight.OnLightChangeListener{
    override fun lightSwitch(isOpen: Boolean) {
    }
}
