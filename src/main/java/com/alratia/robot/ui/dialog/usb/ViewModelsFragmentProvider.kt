/*
 * A function object that always returns the fragment it was built with.
 */
package com.alratia.robot.ui.dialog.usb

import androidx.fragment.app.Fragment

private class ViewModelsFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
