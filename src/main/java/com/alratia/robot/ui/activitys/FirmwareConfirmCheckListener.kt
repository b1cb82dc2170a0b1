package com.alratia.robot.ui.activitys

import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FirmwareConfirmCheckListener(
    private val countdown: Ref.ObjectRef<Job?>,
    private val confirm: TextView,
    private val activity: UpdateActivity,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Toggling again cancels any running countdown, so only one job ever updates the label.
        countdown.element?.cancel()
        confirmFirmwareUpgradeEnableConfirm(confirm, false)
        confirm.setText(R.string.ok)

        // When unchecked, confirm stays disabled and no countdown runs.
        if (!isChecked) return
        // Keep the confirm button disabled for a five second countdown
        countdown.element = activity.lifecycleScope.launch {
            // The label shows the ok text with (5) down to (1), one second apart.
            for (seconds in 5 downTo 1) {
                confirm.text = "${activity.getString(R.string.ok)} ($seconds)"
                delay(1000)
            }
            confirm.setText(R.string.ok)
            confirmFirmwareUpgradeEnableConfirm(confirm, true)
        }
    }
}

// Confirm is usable only after the countdown; the alpha shows its state as in the confirm dialog.
fun confirmFirmwareUpgradeEnableConfirm(confirm: TextView, enabled: Boolean) {
    confirm.isEnabled = enabled
    confirm.alpha = if (enabled) 1f else 0.5f
}
