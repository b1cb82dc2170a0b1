/*
 * A labeled input row built on an auto-complete text field, with an optional title, unit label and
 * drop-down of fixed strings. Styled attributes read in init set the field's input type, gravity,
 * line limit and initial text, and may load a string array into dropList. Assigning dropList
 * installs the adapter and click handling. Picking an item updates position, whose setter copies
 * that string into the field through obtainData. A checkbox tracks whether the drop-down is open,
 * and two data-binding listeners report text edits and item picks.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.InverseBindingListener
import com.alratia.R
import com.alratia.databinding.ViewItemDataInputLayoutBinding
import com.alratia.robot.ui.adapter.AutoAdapter

class ItemDataInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    /**
     * Passing this as parent attaches the inflated layout directly to this LinearLayout.
     */
    val binding: ViewItemDataInputLayoutBinding = ViewItemDataInputLayoutBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Upper bound on visual lines that limitLines enforces on each edit.
     */
    var maxLine = 1
    var showFrist = false
    var dropList: List<String>? = null
        set(value) {
            // Every assignment rebuilds the drop-down through setData, which also clears the text
            // and, when showFrist is true, selects item 0.
            field = value
            setData()
        }

    init {
        orientation = VERTICAL
        attrs?.let { attributeSet ->
            context.obtainStyledAttributes(attributeSet, R.styleable.ItemDataInputView, 0, 0).also { typedArray ->
                typedArray.getString(7).let { startInfo ->
                    if (!startInfo.isNullOrEmpty()) {
                        binding.tvStartManhole.text = startInfo
                        binding.tvStartManhole.visibility = View.VISIBLE
                    }
                }
                binding.autoTv.inputType = typedArray.getInt(2, InputType.TYPE_CLASS_TEXT)
                binding.autoTv.imeOptions = EditorInfo.IME_ACTION_DONE
                typedArray.getString(3).let {
                    binding.autoTv.setText(it)
                }
                typedArray.getInt(0, Gravity.CENTER_VERTICAL).let { gravity ->
                    binding.autoTv.gravity = gravity
                }
                maxLine = typedArray.getInt(1, 1).also {
                    binding.autoTv.maxLines = it
                    binding.autoTv.isSingleLine = it == 1
                    if (it == 1) {
                        binding.autoTv.imeOptions = EditorInfo.IME_ACTION_DONE
                        binding.autoTv.maxLines = 1
                    } else {
                        // A multi-line limit replaces the input type read from index 2.
                        binding.autoTv.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        binding.autoTv.imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED
                        binding.autoTv.maxLines = it
                    }
                }
                typedArray.getString(8).let {
                    if (!it.isNullOrEmpty()) {
                        binding.unitTv.visibility = View.VISIBLE
                        binding.unitTv.text = it
                    }
                }
                var focusable = true
                val entriesId = typedArray.getResourceId(4, 0)
                // Read before dropList is assigned so that setData, run by the dropList setter,
                // already sees it.
                showFrist = typedArray.getBoolean(6, false)
                if (entriesId != 0) {
                    typedArray.resources.getStringArray(entriesId).let {
                        dropList = it.toList()
                    }
                    binding.autoTv.isFocusable = false
                    // Goes through the setter. With showFrist, the field shows the first entry.
                    // Otherwise -1 selects nothing and leaves the text cleared.
                    position = when (showFrist) {
                        true -> 0
                        else -> -1
                    }
                    focusable = false
                }
                // The default is false only when entries were loaded, so a drop-down field takes
                // no typing focus unless index 5 says otherwise.
                binding.autoTv.isFocusable = typedArray.getBoolean(5, focusable)
                typedArray.recycle()
            }
        }
        // Checking opens the list only when it has entries. Unchecking, or checking with no
        // entries, closes any open popup.
        binding.showPopCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !dropList.isNullOrEmpty()) {
                binding.autoTv.showDropDown()
                return@setOnCheckedChangeListener
            }
            if (binding.autoTv.isPopupShowing) {
                binding.autoTv.dismissDropDown()
            }
        }
        // Keeps the checkbox in step however the popup closes. The unchecked event that follows
        // finds no popup left to dismiss.
        binding.autoTv.setOnDismissListener { binding.showPopCb.isChecked = false }
    }

    var obtainData: String
        get() = binding.autoTv.text.toString()
        set(value) = binding.autoTv.setText(value, false)

    /**
     * This initializer runs after the init block and writes the field without the setter. It
     * therefore repeats the value init chose, and the text stays as init left it.
     */
    var position = if (dropList != null && !showFrist) -1 else 0
        set(value) {
            field = value
            setDataFromePosition(value)
        }

    private fun setData(clead: Boolean = true) {
        binding.showPopCb.visibility = View.VISIBLE
        if (!dropList.isNullOrEmpty()) {
            val adapter = AutoAdapter(context, dropList!!)
            binding.autoTv.setAdapter(adapter)
            // Tapping the field toggles the popup, then syncs the checkbox to the new state.
            binding.autoTv.setOnClickListener {
                if (!binding.autoTv.isPopupShowing) {
                    binding.autoTv.showDropDown()
                } else {
                    binding.autoTv.dismissDropDown()
                }
                binding.showPopCb.isChecked = binding.autoTv.isPopupShowing
            }
            binding.autoTv.onItemClickListener = AdapterView.OnItemClickListener { _, _, pos, _ ->
                position = pos
            }
        }
        // Callers pass false to keep the current text. By default, a new list empties the field.
        if (clead) binding.autoTv.setText("", false)
        if (showFrist) position = 0
    }

    fun setEtInfoChangedListener(listener: InverseBindingListener) {
        // Each call adds another watcher rather than replacing one. The listener runs after any
        // line trimming.
        binding.autoTv.doAfterTextChanged {
            it?.also { limitLines(it) }
            listener.onChange()
        }
    }

    fun setItemClickListener(listener: InverseBindingListener?) {
        // Replaces the item listener installed by setData. Whichever was set last is the one in
        // effect.
        binding.autoTv.setOnItemClickListener { _, _, pos, _ ->
            position = pos
            listener?.onChange()
        }
    }

    /**
     * Acts only when position is below the list size. For a list of 3, position 5 does nothing,
     * and -1 stores -1 without touching the text.
     */
    fun setDataFromePosition(position: Int) {
        dropList?.also {
            if (it.size > position) {
                if (this.position != position) this.position = position
                if (position < 0) return
                obtainData = it[position]
            }
        }
    }

    /**
     * Changes only the title text. Its visibility is left as init set it.
     */
    fun titleInfo(title: String) {
        binding.tvStartManhole.text = title
    }

    private fun limitLines(editable: Editable) {
        // With maxLine 2, an edit that wraps to a third line deletes the character before the
        // cursor and moves the cursor to the end. The deletion fires the watcher again, which
        // repeats the check.
        if (getRealLineCount(binding.autoTv) > maxLine) {
            val selectionEnd = binding.autoTv.selectionEnd
            if (0 < selectionEnd && selectionEnd <= editable.length) {
                editable.delete(selectionEnd - 1, selectionEnd)
                binding.autoTv.setSelection(editable.length)
            }
            binding.autoTv.imeOptions = EditorInfo.IME_ACTION_DONE
        } else {
            binding.autoTv.imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED
        }
    }

    /**
     * Before the field is first laid out there is no layout, so the count is 0 and nothing is
     * trimmed.
     */
    private fun getRealLineCount(editText: EditText): Int = editText.layout?.lineCount ?: 0
}
