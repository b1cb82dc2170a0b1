/*
 * Shows one settings row per text overlay item in a RecyclerView and writes the user's edits
 * straight back into that item. Each bind fills the row from the item: a title chosen by the
 * item's id, two switches, text and background colour spinners, an alignment spinner with icons,
 * X/Y position fields that open a keypad dialog, and, for one id, a free-text field. Every edit
 * changes the TextOverlayItem in place and then reports it, with its current adapter position,
 * through onItemChanged; the adapter never calls RecyclerView's own notify methods. Because
 * holders are recycled, bind first resets the visibility and listeners that only some ids set, and
 * a flag mutes the switch callbacks while code sets the switches.
 */
package com.alratia.robot.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.ui.dialog.KeypadDegreeDialog
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.alratia.robot.utils.HmxEmun
import com.licheedev.myutils.LogPlus

/**
 * The items list is read-only, but its elements are changed in place by the row controls.
 * onItemChanged receives the edited item and its binding position after every change that is
 * committed.
 */
class TextOverlayAdapter(
    private val fragmentManager: FragmentManager?,
    val items: List<TextOverlayItem>,
    private val onItemChanged: (TextOverlayItem, Int) -> Unit
) : RecyclerView.Adapter<TextOverlayAdapter.TextOverlayViewHolder>() {

    /**
     * Each entry pairs a label with a colour as a Long in ARGB form, with 0xFF as the alpha byte.
     * A spinner position indexes this list directly, and an item's stored colour is matched back
     * to it by exact Long equality.
     */
    private val colorOptions = listOf(
        "白色" to 0xFFFFFFFF,
        "黑色" to 0xFF000000,
        "蓝色" to 0xFF0000FF,
        "红色" to 0xFFFF0000,
        "绿色" to 0xFF00FF00,
        "黄色" to 0xFFFFFF00,
        "青色" to 0xFF00FFFF,
        "洋红色" to 0xFFFF00FF
    )

    /**
     * Icons for the alignment spinner. They are looked up by the same position as
     * HmxDnOverLayoutUtil.alignmentOptions, so the two lists must stay in the same order.
     */
    private val imgOptions = listOf(
        R.drawable.ic_group_start,
        R.drawable.ic_group_center,
        R.drawable.ic_group_end
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextOverlayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_text_overlay_setting, parent, false)
        return TextOverlayViewHolder(view)
    }

    /**
     * All state comes from the item at this position. The holder keeps no per-item data except
     * what its listeners capture.
     */
    override fun onBindViewHolder(holder: TextOverlayViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class TextOverlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llSetView = itemView.findViewById<LinearLayout>(R.id.llSetView)
        private val tvName = itemView.findViewById<TextView>(R.id.tvName)
        private val switchRecording = itemView.findViewById<Switch>(R.id.switchRecording)
        private val switchLiveView = itemView.findViewById<Switch>(R.id.switchLiveView)
        private val spinnerTextColor = itemView.findViewById<Spinner>(R.id.spinnerTextColor)
        private val spinnerBackgroundColor = itemView.findViewById<Spinner>(R.id.spinnerBackgroundColor)
        private val spinnerAlignment= itemView.findViewById<Spinner>(R.id.spinnerAlignment)
        private val etPositionX = itemView.findViewById<TextView>(R.id.etPositionX)
        private val etPositionY = itemView.findViewById<TextView>(R.id.etPositionY)

        private val etFreeText = itemView.findViewById<EditText>(R.id.etFreeText)


        /**
         * Maps an overlay id to a string resource. It returns 0 for an unknown id, and bind uses
         * that 0 to leave the title text as it was.
         */
        private fun getTitleName(id: Int): Int {
            return when (id) {
                HmxEmun.KEY_OSD_COMPANYNAME_ID -> R.string.CompanyName
                HmxEmun.KEY_OSD_DATA_ID -> R.string.aaaDate
                HmxEmun.KEY_OSD_TIME_ID -> R.string.aaaTime
                HmxEmun.KEY_OSD_VIDEOTIME_ID -> R.string.Videotime
                HmxEmun.KEY_OSD_METERCOUNTER_ID -> R.string.metercounter
                HmxEmun.KEY_OSD_SPEED_ID -> R.string.speed
                HmxEmun.KEY_OSD_CAMERPOSITION_ID -> R.string.CameraPosition
                HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> R.string.SlopeInclination
                HmxEmun.KEY_OSD_CODINGTEXT_ID -> R.string.CodingText
                HmxEmun.KEY_OSD_FREETEXT_ID -> R.string.aaaFreeText
                HmxEmun.KEY_OSD_INCLINATIONTEXT_ID -> R.string.inclinationText
                HmxEmun.KEY_OSD_CUSTOMER_NAME_ID -> R.string.textOverlayCustomerName
                HmxEmun.KEY_OSD_COMMUNITY_ID -> R.string.textOverlayCommunity
                HmxEmun.KEY_OSD_LOCATION_DETAILS_ID -> R.string.textOverlayLocationDetails
                HmxEmun.KEY_OSD_NODE_NAME_ID -> R.string.textOverlayNodeName
                HmxEmun.KEY_OSD_MATERIAL_ID -> R.string.textOverlayMaterial
                HmxEmun.KEY_OSD_DIAMETER_ID -> R.string.textOverlayDiameter
                else -> 0
            }
        }

        fun bind(item: TextOverlayItem) {
            getTitleName(item.id).takeIf { it != 0 }?.let {
                // Any '*' characters in the resource string are removed before it is shown.
                tvName.text = BaseApplication.context().getString(it).replace("*", "")
            }

            // These views are reset on every bind because a recycled row may come from a
            // company-name row (free text visible, with a focus listener) or a camera-position or
            // slope row (settings hidden). Without the reset, those states would carry over to an
            // unrelated item.
            llSetView.visibility = View.VISIBLE
            etFreeText.visibility = View.INVISIBLE
            etFreeText.onFocusChangeListener = null


            // The switches are synced before new listeners are set. The previous item's listeners
            // are still attached at this point, and the syncingSwitches flag stops them from
            // writing into that old item.
            syncSwitches(item)

            setupColorSpinner(spinnerTextColor, colorOptions, item.textColor) {
                item.textColor = it
                notifyItemChanged(item)
            }
            setupColorSpinner(spinnerBackgroundColor, colorOptions, item.backgroundColor) {
                item.backgroundColor = it
                notifyItemChanged(item)
            }
            setupAlignmentSpinner(item)

            etPositionX.text = item.positionX.toString()
            etPositionY.text = item.positionY.toString()

            etPositionX.setOnClickListener {
                // The dialog callback writes the chosen value, converted with toInt(), both to the
                // label and to the item, and only then reports the change. The lambda captures
                // this bind's item and label.
                FragmentUtil.showDialogFragment(fragmentManager, KeypadDegreeDialog.getInstance("Position x:","%", item.positionX,100){
                    etPositionX.text = it.toInt().toString()
                    item.positionX = it.toInt()
                    notifyItemChanged(item)
                }, "KeypadDegreeDialog")
            }

            etPositionY.setOnClickListener {
                FragmentUtil.showDialogFragment(fragmentManager, KeypadDegreeDialog.getInstance("Position y:","%", item.positionY,100){
                    etPositionY.text = it.toInt().toString()
                    item.positionY = it.toInt()
                    notifyItemChanged(item)
                }, "KeypadDegreeDialog")
            }


            when {
                // Only the company-name row shows the free-text field. Its text is saved into the
                // item when the field loses focus, not on each keystroke.
                item.id == HmxEmun.KEY_OSD_COMPANYNAME_ID -> {
                    etFreeText.visibility = View.VISIBLE
                    etFreeText.setText(item.freeText)

                    etFreeText.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            // 失去焦点
                            item.freeText = etFreeText.text.toString()
                            notifyItemChanged(item)
                        }
                    }
                }
                // For these two ids the whole settings block is made invisible, while its space in
                // the layout is kept.
                item.id == HmxEmun.KEY_OSD_CAMERPOSITION_ID || item.id == HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> {
                    llSetView.visibility = View.INVISIBLE
                }
            }

            // After the item's recording state is changed, both switches are re-read from the
            // item, so the row shows whatever the item reports for recording and live view after
            // the change.
            switchRecording.setOnCheckedChangeListener { _, isChecked ->
                if (syncingSwitches) return@setOnCheckedChangeListener
                item.setRecordingState(isChecked)
                syncSwitches(item)
                notifyItemChanged(item)
            }
            switchLiveView.setOnCheckedChangeListener { _, isChecked ->
                if (syncingSwitches) return@setOnCheckedChangeListener
                item.setLiveViewState(isChecked)
                syncSwitches(item)
                notifyItemChanged(item)
            }
        }

        /**
         * The flag is set around the programmatic isChecked writes. Setting isChecked fires
         * OnCheckedChangeListener, and without the flag each sync would be treated as a user edit
         * and reported again.
         */
        private fun syncSwitches(item: TextOverlayItem) {
            syncingSwitches = true
            switchRecording.isChecked = item.isRecordingEnabled()
            switchLiveView.isChecked = item.isLiveViewEnabled()
            syncingSwitches = false
        }

        private var syncingSwitches = false

        /**
         * This is the holder's own method, not RecyclerView's. It forwards the change only while
         * the holder is bound to a position. If the row has been removed or is not yet laid out,
         * bindingAdapterPosition is NO_POSITION and the edit stays in the item without being
         * reported.
         */
        fun notifyItemChanged(item: TextOverlayItem) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemChanged(item, position)
            }
        }

        private fun setupColorSpinner(
            spinner: Spinner,
            options: List<Pair<String, Long>>,
            currentValue: Long,
            onItemSelected: (Long) -> Unit
        ) {
            // A new adapter is created on each bind, so the spinner always lists the options
            // passed in here.
            val adapter = arrayColorAdapter(itemView.context, options)
            adapter.setDropDownViewResource(R.layout.spinner_item_color)
            spinner.adapter = adapter

            // The item's colour is matched exactly against the options. For example, a textColor
            // of 0xFF0000FF is found at index 2 and selected. A colour that is not in the list
            // gives -1, and no selection is set from the item.
            val selectedIndex = options.indexOfFirst { it.second == currentValue }
            if (selectedIndex != -1) {
                spinner.setSelection(selectedIndex)
            }

            spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Positions outside the option list are logged and ignored instead of being
                    // passed on as a colour.
                    if (position >= 0 && position < options.size) {
                        onItemSelected(options[position].second)
                    } else {
                        LogPlus.e("AdapterError", "Invalid position selected in spinner: $position")
                    }
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
            }
        }


        private fun setupAlignmentSpinner(
            item: TextOverlayItem
        ) {
            // The alignment labels and imgOptions are combined by position, so the row shows both
            // a label and its icon.
            val adapter = arrayImageAdapter(itemView.context, HmxDnOverLayoutUtil.alignmentOptions, imgOptions)
            adapter.setDropDownViewResource(R.layout.spinner_item_color)
            spinnerAlignment.adapter = adapter

            val selectedIndex = HmxDnOverLayoutUtil.alignmentOptions.indexOfFirst { it == item.alignment }
            if (selectedIndex != -1) {
                spinnerAlignment.setSelection(selectedIndex)
            }

            spinnerAlignment.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position indexes alignmentOptions directly, and the stored alignment is
                    // the label string itself.
                    item.alignment = HmxDnOverLayoutUtil.alignmentOptions[position]
                    notifyItemChanged(item)
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
            }
        }


        /**
         * This adapter turns each (label, colour) pair into a row with a colour swatch. Text goes
         * into spinner_itemName through ArrayAdapter's default toString of each element.
         */
        private fun arrayColorAdapter(
            context: android.content.Context,
            standardForManhole: List<Pair<String, Long>>
        ): ArrayAdapter<Pair<String, Long>> {
            return object : ArrayAdapter<Pair<String, Long>>(
                context,
                R.layout.spinner_item_color,
                R.id.spinner_itemName,
                standardForManhole
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    // toInt() keeps the low 32 bits of the Long, which gives the ARGB int that
                    // setBackgroundColor expects. For example, 0xFFFFFFFF becomes -1, which is
                    // opaque white.
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setBackgroundColor(standardForManhole[position].second.toInt())
                    // The closed spinner shows spinner_itemImage, and the drop-down rows below
                    // hide it with GONE. This is the only difference between the two views.
                    view.findViewById<ImageView>(R.id.spinner_itemImage)
                        ?.visibility = View.VISIBLE
                    return view
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setBackgroundColor(standardForManhole[position].second.toInt())
                    view.findViewById<ImageView>(R.id.spinner_itemImage)
                        ?.visibility = View.GONE
                    return view
                }
            }
        }
        /**
         * This adapter fills each row from two parallel lists: a label from standardForManhole and
         * an icon from imgIntID at the same position. A label position with no matching icon would
         * throw when that row is drawn.
         */
        private fun arrayImageAdapter(
            context: android.content.Context,
            standardForManhole: List<String>,
            imgIntID: List<Int>
        ): ArrayAdapter<String> {
            return object : ArrayAdapter<String>(
                context,
                R.layout.spinner_item_color,
                R.id.spinner_itemName,
                standardForManhole
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    // The swatch view is given a transparent background and used as the icon
                    // holder, so only the drawable shows.
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setBackgroundResource(R.color.transparent)
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setImageResource(imgIntID[position])
                    // As in the colour adapter, the closed spinner shows spinner_itemImage and the
                    // drop-down rows remove it.
                    view.findViewById<ImageView>(R.id.spinner_itemImage)
                        ?.visibility = View.VISIBLE
                    return view
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setBackgroundResource(R.color.transparent)
                    view.findViewById<ImageView>(R.id.spinner_itemColor)
                        ?.setImageResource(imgIntID[position])
                    view.findViewById<ImageView>(R.id.spinner_itemImage)
                        ?.visibility = View.GONE
                    return view
                }
            }
        }
    }
}
