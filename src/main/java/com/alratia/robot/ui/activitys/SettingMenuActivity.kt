/*
 * Shows a settings screen in which a radio group picks one category and the matching fragment is
 * swapped into the setting_fragment container. Checking a button updates the title text and calls
 * switchToFragment, which hides the visible fragment and then shows or adds the chosen one.
 * currentFragmentTag holds the shown category between calls and across recreation, and each tag is
 * also the fragment's FragmentManager tag. The home button closes the screen, with a two-second
 * guard against repeat taps.
 */
package com.alratia.robot.ui.activitys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.alratia.R
import com.alratia.databinding.ActivityMenuSettingBinding
import com.alratia.robot.ui.fragments.setting.ConnectionSettingFragment
import com.alratia.robot.ui.fragments.setting.CustomizationSettingFragment
import com.alratia.robot.ui.fragments.setting.DisplaySettingFragment
import com.alratia.robot.ui.fragments.setting.ExternalOutputsSettingFragment
import com.alratia.robot.ui.fragments.setting.GeneralSettingFragment
import com.alratia.robot.ui.fragments.setting.MediaSettingFragment
import com.alratia.robot.ui.fragments.setting.ServiceSettingFragment
import com.alratia.robot.ui.fragments.setting.StorageSettingFragment
import com.alratia.robot.ui.fragments.setting.SystemSettingFragment
import com.alratia.robot.ui.fragments.setting.TextOverlaySettingFragment
import com.alratia.robot.ui.fragments.setting.UpdateSettingFragment

import java.util.HashMap

class SettingMenuActivity : HmxBaseActivity() {
    /**
     * Set in getLayout and cleared in onDestroy; the `!!` uses below rely on getLayout having run
     * first.
     */
    private var binding: ActivityMenuSettingBinding? = null

    /**
     * Null until the first switch; it is compared in switchToFragment to skip redundant switches
     * and is saved under "currentFragment".
     */
    private var currentFragmentTag: String? = null
    /**
     * Only the activity's class name is ever used as a key, so this holds one timestamp, and it
     * starts empty again for each new instance.
     */
    private val mClickTimeArr = HashMap<String, Long>()
    
    /**
     * Each value is both a FragmentManager tag and a currentFragmentTag value, so they must stay
     * distinct or findFragmentByTag would return the wrong fragment.
     */
    companion object {
        private const val FRAGMENT_CONNECTION = "connection"
        private const val FRAGMENT_CUSTOMIZATION = "customization"
        private const val FRAGMENT_DISPLAY = "display"
        private const val FRAGMENT_EXTERNAL_OUTPUTS = "external_outputs"
        private const val FRAGMENT_GENERAL = "general"
        private const val FRAGMENT_MEDIA = "media"
        private const val FRAGMENT_SERVICE = "service"
        private const val FRAGMENT_STORAGE = "storage"
        private const val FRAGMENT_SYSTEM = "system"
        private const val FRAGMENT_TEXT_OVERLAY = "text_overlay"
        private const val FRAGMENT_UPDATE = "update"
    }

    override fun setLayoutId(): Int {
        return 0
    }
    
    /**
     * Inflates through view binding so later code reaches views as binding properties rather than
     * by id lookup.
     */
    override fun getLayout(): View {
        binding = ActivityMenuSettingBinding.inflate(LayoutInflater.from(this))
        return binding!!.root
    }

    override fun doAfterContentView() {
        super.doAfterContentView()
        // The listener must be installed before the default check below, because that check is
        // what loads the first fragment.
        setupRadioGroupListener()
        
        // Restore the current fragment tag from the saved state
        val savedInstanceState = this.savedInstanceState
        // After recreation the tag is restored, and the default selection below is skipped.
        if (savedInstanceState != null) {
            currentFragmentTag = savedInstanceState.getString("currentFragment")
        }
        
        // Default to General setting if no fragment is set
        if (currentFragmentTag == null) {
            // This fires the listener only if the checked id actually changes, which then runs the
            // rbtnGeneral branch and adds GeneralSettingFragment.
            binding?.radiogroup?.check(R.id.rbtnGeneral)
            // The fragment loading is handled by the checked change listener
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // May store null if no category was ever chosen, in which case the default selection runs
        // again on restore.
        outState.putString("currentFragment", currentFragmentTag)
    }

    private fun setupRadioGroupListener() {
        binding?.let {
            binding!!.radiogroup?.let {
                // Each branch sets the title and passes a factory lambda; the lambda runs only
                // when no fragment with that tag exists yet.
                binding!!.radiogroup.setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.rbtnConnection -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.connection))
                            switchToFragment(FRAGMENT_CONNECTION) {
                                ConnectionSettingFragment()
                            }
                        }

                        R.id.rbtnCustomization -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.customization))
                            switchToFragment(FRAGMENT_CUSTOMIZATION) {
                                CustomizationSettingFragment()
                            }
                        }

                        R.id.rbtnDisplay -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.display))
                            switchToFragment(FRAGMENT_DISPLAY) {
                                DisplaySettingFragment()
                            }
                        }

                        R.id.rbtnExternalOutputs -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.external_outputs))
                            switchToFragment(FRAGMENT_EXTERNAL_OUTPUTS) {
                                ExternalOutputsSettingFragment()
                            }
                        }

                        R.id.rbtnGeneral -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.general))
                            switchToFragment(FRAGMENT_GENERAL) {
                                GeneralSettingFragment()
                            }
                        }

                        R.id.rbtnMedia -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.media))
                            switchToFragment(FRAGMENT_MEDIA) {
                                MediaSettingFragment()
                            }
                        }

                        R.id.rbtnService -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.service))
                            switchToFragment(FRAGMENT_SERVICE) {
                                ServiceSettingFragment()
                            }
                        }

                        R.id.rbtnStorage -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.storage))
                            switchToFragment(FRAGMENT_STORAGE) {
                                StorageSettingFragment()
                            }
                        }

                        R.id.rbtnSystem -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.system))
                            switchToFragment(FRAGMENT_SYSTEM) {
                                SystemSettingFragment()
                            }
                        }

                        R.id.rbtnTextOverlay -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.text_overlay))
                            switchToFragment(FRAGMENT_TEXT_OVERLAY) {
                                TextOverlaySettingFragment()
                            }
                        }

                        R.id.rbtnUpdate -> {
                            binding?.tvGeneral?.setText(this.getString(R.string.set_update))
                            switchToFragment(FRAGMENT_UPDATE) {
                                UpdateSettingFragment()
                            }
                        }

                        else -> {}
                    }
                }
            }

            // Debounce: a tap at 1000 ms stores 1000 and finishes; a second tap at 2500 ms gives
            // 1500 < 2000 and is ignored, while one at 3100 ms would pass.
            binding!!.img2btnClickHome?.setOnClickListener {
                val lastClickTime = mClickTimeArr[SettingMenuActivity::class.java.name]
                // Ignore repeated clicks within two seconds
                if (lastClickTime != null &&
                    System.currentTimeMillis() - lastClickTime < 2000L
                ) {
                    return@setOnClickListener
                }
                mClickTimeArr[SettingMenuActivity::class.java.name] = System.currentTimeMillis()
                finish()
            }
        }
    }


    /**
     * Keeps one instance per tag: fragments are hidden rather than removed, so each category
     * visited stays added with its state until the activity ends.
     */
    private fun switchToFragment(tag: String, fragmentFactory: () -> Fragment) {
        // If the fragment is already displayed, do nothing
        if (currentFragmentTag == tag) {
            // Re-selecting the shown category costs no transaction and leaves the keyboard alone.
            return
        }
        
        // Hide soft input first
        hideSoftInput()
        
        // Use findFragmentByTag to check if fragment exists
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        
        // If fragment doesn't exist, create a new one
        if (fragment == null) {
            fragment = fragmentFactory()
        }

        val transaction = supportFragmentManager.beginTransaction()

        // Add animation; it only applies to the operations that follow
        transaction.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )

        // Hide the current fragment
        val currentFragment = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        // With no fragment found for the current tag, as on the first switch, nothing is hidden.
        currentFragment?.let {
            transaction.hide(it)
        }

        // Check if the fragment is already added to the FragmentManager
        if (fragment.isAdded) {
            // A fragment added by an earlier switch is still attached but hidden, so it only needs
            // showing.
            transaction.show(fragment)
        } else {
            transaction.add(R.id.setting_fragment, fragment, tag)
        }

        // commit runs asynchronously, but the tag is updated at once, so a fast second selection
        // already compares against the new tag.
        transaction.commit()

        // Update the current fragment tag
        currentFragmentTag = tag
    }

    private fun hideSoftInput() {
        // Without a focused view there is no window token to use, so the method returns without
        // touching the keyboard.
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            hideSoftInputFromWindow(view.windowToken, 0)
        }
        // Clearing focus keeps the hidden fragment's field from holding focus after the switch.
        view.clearFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the destroyed activity's views are no longer referenced; any later
        // binding access here returns null through the safe calls.
        binding = null
    }

}
