/*
 * Builds two linked AlertDialogs for choosing keyboard languages and, for each language, which
 * layouts are active and which one is preferred. The language dialog works on a local copy of the
 * session's selection. Toggling a row or confirming the nested layout dialog replaces that copy
 * through KeyboardSelectionPolicy and redraws every row. Only Save passes the copy to the caller's
 * onSave, which reports whether it was applied. At most one dialog of each kind is tracked, and
 * dismissing the language dialog also closes any open layout dialog.
 */
package com.alratia.robot.keyboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alratia.R

import java.util.Locale

/**
 * languageNames is looked up by normalized locale; locales missing from it fall back to a label
 * built from the system's display name.
 */
class KeyboardSettingsDialogs(
    private val context: Context,
    private val languageNames: Map<String, String>,
    private val policy: KeyboardSelectionPolicy = KeyboardSelectionPolicy()
) {
    /**
     * These references let a new show call close the earlier dialog, and let dismiss listeners
     * clear only their own entry.
     */
    private var languageDialog: AlertDialog? = null
    private var layoutDialog: AlertDialog? = null

    /**
     * Dismisses the nested layout dialog first, then the language dialog, and forgets both so
     * later identity checks in the dismiss listeners no longer match.
     */
    fun dismiss() {
        layoutDialog?.dismiss()
        languageDialog?.dismiss()
        layoutDialog = null
        languageDialog = null
    }

    fun showLanguageSelection(
        session: KeyboardSettingsSession,
        onSave: (KeyboardSelection, (Boolean) -> Unit) -> Unit
    ) {
        // Closing any earlier dialogs first keeps a single language dialog and a single layout
        // dialog on screen.
        dismiss()
        // The listeners below capture this var; session.selection itself is only read.
        var selection = session.selection
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_keyboard_languages, null, false)
        val rows = view.findViewById<LinearLayout>(R.id.keyboardLanguageRows)

        // Rebuilds every row from scratch after each change, so checkbox state, layout summaries
        // and enabled flags are always derived from the current selection.
        fun renderRows() {
            rows.removeAllViews()
            KeyboardLanguageCatalog.visibleLocales(session.currentLocale).forEach { locale ->
                val canonical = normalizeKeyboardLocale(locale)
                // Both sides are normalized, so a layout belongs to this row whenever its locale
                // normalizes to the same value as the visible locale.
                val layouts = session.availableLayouts.filter {
                    normalizeKeyboardLocale(it.locale) == canonical
                }
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_keyboard_language, rows, false)
                val checkBox = itemView.findViewById<CheckBox>(R.id.cbKeyboardLanguage)
                val labelView = itemView.findViewById<TextView>(R.id.tvKeyboardLanguageName)
                val layoutView = itemView.findViewById<TextView>(R.id.tvKeyboardLanguageLayouts)
                val configureView = itemView.findViewById<TextView>(R.id.tvKeyboardLanguageConfigure)
                val languageName = languageNames[canonical] ?: systemLanguageName(canonical)
                // Selected IDs are read by the normalized key, matching how the policy stores
                // them.
                val selectedIds = selection.selectedLayoutIdsByLocale[canonical].orEmpty()
                val layoutNames = layouts.associate { it.id to it.displayName }

                labelView.text = languageName
                checkBox.contentDescription = languageName
                checkBox.isChecked = canonical in selection.enabledLocales
                // A language with no matching layouts is shown dimmed, and its checkbox and
                // configure actions stay disabled.
                checkBox.isEnabled = layouts.isNotEmpty()
                labelView.isEnabled = layouts.isNotEmpty()
                labelView.alpha = if (layouts.isNotEmpty()) 1f else DISABLED_ALPHA
                // Names follow the order of the selected IDs; IDs with no matching layout are
                // dropped, and if none remain the "no layout selected" text is shown.
                layoutView.text = selectedIds.mapNotNull(layoutNames::get)
                    .ifEmpty { listOf(context.getString(R.string.keyboard_no_layout_selected)) }
                    .joinToString(", ")
                configureView.isEnabled = layouts.isNotEmpty()
                configureView.alpha = if (layouts.isNotEmpty()) 1f else DISABLED_ALPHA

                // isChecked is set above before this listener is attached, so rendering never
                // fires it; only user toggles reach the policy.
                checkBox.setOnCheckedChangeListener { _, checked ->
                    selection = policy.setLanguageEnabled(selection, session.availableLayouts, canonical, checked)
                    renderRows()
                }
                // Tapping the label toggles the checkbox only when the row is enabled.
                labelView.setOnClickListener { if (checkBox.isEnabled) checkBox.toggle() }
                val configureClick = View.OnClickListener {
                    if (layouts.isEmpty()) return@OnClickListener
                    // The layout dialog gets the selection as it stands at click time; its
                    // confirmed result replaces the local selection and triggers a redraw.
                    showLayoutSelection(languageName, canonical, layouts, session.availableLayouts, selection) {
                        selection = it
                        renderRows()
                    }
                }
                layoutView.setOnClickListener(configureClick)
                configureView.setOnClickListener(configureClick)
                rows.addView(itemView)
            }
        }

        renderRows()
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.keyboard_settings_title)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.keyboard_settings_save, null)
            .create()
        // The positive button is wired in the show listener because the button only exists once
        // the dialog is shown; a custom click listener also stops AlertDialog from closing it
        // automatically.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener {
                // Saving with no enabled language is refused with a toast, and the dialog stays
                // open.
                if (selection.enabledLocales.isEmpty()) {
                    Toast.makeText(context, R.string.keyboard_language_required, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The button stays disabled until onSave calls back: true closes the dialog, false
                // re-enables the button for another try.
                positive.isEnabled = false
                onSave(selection) { applied ->
                    if (applied) {
                        dialog.dismiss()
                    } else {
                        positive.isEnabled = true
                    }
                }
            }
        }
        // The identity check keeps a newer dialog's reference from being cleared by an older
        // dialog's dismissal.
        dialog.setOnDismissListener {
            if (languageDialog === dialog) languageDialog = null
            layoutDialog?.dismiss()
        }
        languageDialog = dialog
        dialog.show()
    }

    /**
     * A tag whose display language is blank is shown in upper case instead, then wrapped in the
     * system-language label format.
     */
    private fun systemLanguageName(locale: String): String {
        val label = Locale.forLanguageTag(locale)
            .getDisplayLanguage(Locale.getDefault())
            .takeIf { it.isNotBlank() }
            ?: locale.uppercase(Locale.ROOT)
        return context.getString(R.string.keyboard_system_language_label, label)
    }

    private fun showLayoutSelection(
        languageName: String,
        locale: String,
        layouts: List<KeyboardLayout>,
        allAvailableLayouts: List<KeyboardLayout>,
        currentSelection: KeyboardSelection,
        onConfirmed: (KeyboardSelection) -> Unit
    ) {
        // Only the layout dialog is replaced here; the language dialog beneath it stays open.
        layoutDialog?.dismiss()
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_keyboard_layouts, null, false)
        val rows = view.findViewById<LinearLayout>(R.id.keyboardLayoutRows)
        // This is a mutable copy, so edits here reach the selection only when OK is pressed.
        // Kotlin's toMutableSet keeps insertion order, which decides what firstOrNull returns.
        val selectedIds = currentSelection.selectedLayoutIdsByLocale[locale].orEmpty().toMutableSet()
        // A stored preferred layout is kept only if it is still selected; otherwise the first
        // selected ID is used, and the value is null when nothing is selected.
        var pendingPreferred = currentSelection.preferredLayoutIdsByLocale[locale]?.takeIf(selectedIds::contains)
            ?: selectedIds.firstOrNull()
        // Suppresses checkbox listeners while the rows are synced to the current state.
        var updatingViews = false
        val rowViews = mutableListOf<LayoutRow>()

        // Pushes selectedIds and pendingPreferred into every row. Only selected layouts can be
        // marked preferred; the others are disabled and dimmed.
        fun updateViews() {
            updatingViews = true
            rowViews.forEach { row ->
                row.checkBox.isChecked = row.layout.id in selectedIds
                val canPrefer = row.layout.id in selectedIds
                row.preferred.isEnabled = canPrefer
                row.preferredContainer.isEnabled = canPrefer
                row.preferredContainer.alpha = if (canPrefer) 1f else DISABLED_ALPHA
                row.preferred.isChecked = row.layout.id == pendingPreferred
            }
            updatingViews = false
        }

        layouts.forEach { layout ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_keyboard_layout, rows, false)
            val checkBox = itemView.findViewById<CheckBox>(R.id.cbKeyboardLayout)
            val nameView = itemView.findViewById<TextView>(R.id.tvKeyboardLayoutName)
            val preferredButton = itemView.findViewById<RadioButton>(R.id.rbPreferredKeyboardLayout)
            val preferredContainer = itemView.findViewById<View>(R.id.preferredKeyboardLayoutContainer)
            nameView.text = layout.displayName
            checkBox.contentDescription = layout.displayName
            preferredButton.contentDescription = context.getString(
                R.string.keyboard_preferred_layout_description,
                layout.displayName
            )
            rowViews += LayoutRow(layout, checkBox, preferredButton, preferredContainer)

            // Example: with {a, b} selected and a preferred, unchecking a leaves {b} and moves the
            // preferred layout to b; checking a layout when none is preferred makes it preferred.
            checkBox.setOnCheckedChangeListener { _, checked ->
                if (updatingViews) return@setOnCheckedChangeListener
                if (checked) {
                    selectedIds += layout.id
                    if (pendingPreferred == null) pendingPreferred = layout.id
                } else {
                    selectedIds -= layout.id
                    if (pendingPreferred == layout.id) pendingPreferred = selectedIds.firstOrNull()
                }
                updateViews()
            }
            nameView.setOnClickListener { checkBox.toggle() }
            // Marking an unselected layout as preferred also selects it, so the preferred layout
            // is always among the selected ones.
            val preferredClick = View.OnClickListener {
                if (layout.id !in selectedIds) selectedIds += layout.id
                pendingPreferred = layout.id
                updateViews()
            }
            preferredButton.setOnClickListener(preferredClick)
            preferredContainer.setOnClickListener(preferredClick)
            rows.addView(itemView)
        }
        updateViews()

        val dialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.keyboard_layouts_title, languageName))
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // At least one layout must stay selected; otherwise a toast is shown and the
                // dialog stays open.
                if (selectedIds.isEmpty()) {
                    Toast.makeText(context, R.string.keyboard_layout_required, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The policy builds the new selection from currentSelection, the full layout list,
                // this locale's chosen IDs and the preferred ID.
                onConfirmed(
                    policy.updateLanguageLayouts(
                        currentSelection,
                        allAvailableLayouts,
                        locale,
                        selectedIds.toList(),
                        pendingPreferred
                    )
                )
                dialog.dismiss()
            }
        }
        dialog.setOnDismissListener {
            if (layoutDialog === dialog) layoutDialog = null
        }
        layoutDialog = dialog
        dialog.show()
    }

    /**
     * Keeps each row's views next to its layout so updateViews can resync every row without
     * looking views up again.
     */
    private data class LayoutRow(
        val layout: KeyboardLayout,
        val checkBox: CheckBox,
        val preferred: RadioButton,
        val preferredContainer: View
    )

    private companion object {
        /**
         * Alpha used to dim language rows that have no layouts and preferred-layout controls for
         * unselected layouts.
         */
        const val DISABLED_ALPHA = 0.45f
    }
}
