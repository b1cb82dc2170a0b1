/*
 * Lets the user set a speed percentage for each motion type of the current motion-speed profile
 * and saves them together. On open it reads the profile key and each type's stored percentage into
 * a mutable map, then builds one seek-bar row per type, with section headers, inside speedRows.
 * Each bar writes its new percentage back into that map as it moves. Nothing is stored until Save,
 * which re-checks that the profile key is unchanged and then writes the whole map under it; Close
 * and Cancel drop the edits.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.alratia.R
import com.alratia.databinding.DialogMotionSpeedSettingsBinding
import com.alratia.databinding.ItemMotionSpeedSettingBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.adjustSize

class MotionSpeedSettingsDialog :
    BaseBindingDialogFragment<DialogMotionSpeedSettingsBinding>() {
    override fun getLayoutId(): Int = R.layout.dialog_motion_speed_settings

    override fun onStart() {
        super.onStart()
        adjustSize(0.76f, 0.85f, cancelable = false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val profileKey = HmxAbroadSharepreferenceUtil.getMotionSpeedProfileKey()
        // mapOf keeps insertion order, so rows are added in this order, and the header checks
        // below rely on CRAWLER_DRIVE and CAMERA_ROTATE starting their groups.
        val labels = mapOf(
            HmxAbroadSharepreferenceUtil.MotionSpeed.CRAWLER_DRIVE to R.string.motion_speed_crawler_drive,
            HmxAbroadSharepreferenceUtil.MotionSpeed.CRAWLER_TURN to R.string.motion_speed_crawler_turn,
            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_ROTATE to R.string.motion_speed_camera_rotate,
            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_TILT to R.string.motion_speed_camera_tilt,
            HmxAbroadSharepreferenceUtil.MotionSpeed.MACRO_360 to R.string.motion_speed_macro
        )
        // Working copy of the percentages, keyed like labels; the listeners update it and Save
        // passes it whole.
        val values = labels.keys.associateWith {
            HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(it, profileKey)
        }.toMutableMap()

        labels.keys.forEach { speed ->
            // Section header before the crawler and camera groups
            if (speed == HmxAbroadSharepreferenceUtil.MotionSpeed.CRAWLER_DRIVE ||
                speed == HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_ROTATE
            ) {
                binding.speedRows.addView(TextView(requireContext()).apply {
                    text = getString(
                        if (speed == HmxAbroadSharepreferenceUtil.MotionSpeed.CRAWLER_DRIVE)
                            R.string.paXingQi
                        else R.string.update_camera
                    )
                    setTextColor(Color.parseColor("#8F8D8D"))
                    textSize = 20f
                    setTypeface(typeface, Typeface.BOLD)
                    // Sixteen dp is converted to pixels with the screen density, and the bottom
                    // padding is half of it.
                    val top = (16 * resources.displayMetrics.density).toInt()
                    setPadding(0, top, 0, top / 2)
                })
            }
            // The row is attached to speedRows at once, so it lands right after any header just
            // added.
            val item = ItemMotionSpeedSettingBinding.inflate(
                layoutInflater, binding.speedRows, true
            )
            item.tvLabel.setText(labels.getValue(speed))
            item.tvValue.text = "${values.getValue(speed)}%"

            item.speedSeekbar.min = 0
            // The bar counts in steps, not percent: with a step of 5, max is 20 and a stored 50%
            // gives progress 10. The division is integer, so a step that does not divide 100
            // leaves the top of the bar below 100%, and a step of zero would throw.
            item.speedSeekbar.max = 100 / speed.step
            item.speedSeekbar.progress = values.getValue(speed) / speed.step
            item.speedSeekbar.contentDescription = getString(labels.getValue(speed))
            item.speedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Never allow less than 10 percent
                    val value = progress.coerceAtLeast(10 / speed.step)
                    if (progress != value) {
                        // Setting progress calls this listener again with the clamped value, which
                        // then passes through unchanged.
                        seekBar.progress = value
                    }
                    values[speed] = value * speed.step
                    item.tvValue.text = "${values.getValue(speed)}%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            })
        }

        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnCancel.setOnClickListener { dismiss() }
        // Without a profile key there is nowhere to save, so Save is shown dimmed and disabled.
        binding.btnSave.isEnabled = profileKey != null
        binding.btnSave.alpha = if (binding.btnSave.isEnabled) 1f else 0.4f
        binding.btnSave.setOnClickListener {
            // If the active profile changed while the dialog was open, the edits are dropped
            // rather than written under a different profile.
            if (profileKey == null || profileKey != HmxAbroadSharepreferenceUtil.getMotionSpeedProfileKey()) {
                Toast.makeText(
                    requireContext(), R.string.motion_speed_device_changed, Toast.LENGTH_LONG
                ).show()
                dismiss()
                return@setOnClickListener
            }
            HmxAbroadSharepreferenceUtil.saveMotionSpeedPercents(profileKey, values)
            dismiss()
        }
    }
}
