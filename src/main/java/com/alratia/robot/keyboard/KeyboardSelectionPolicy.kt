/*
 * Turns the list of available keyboard layouts into a per-locale choice of enabled languages,
 * selected layout ids and one preferred id per locale, then into an ordered list of layout ids to
 * apply. Each public method builds a candidate KeyboardSelection and runs it through
 * normalizeSelection. That step drops locales outside a managed set or without layouts, orders
 * selections by available-layout order and fills in defaults. The managed set is the catalog's
 * fixed locales plus the current locale, or, for user edits, plus every locale the selection
 * already mentions. buildApplyPlan is the last step and turns a normalized selection into the ids
 * and starting layout to apply.
 */
package com.alratia.robot.keyboard

class KeyboardSelectionPolicy(
    private val languageSpecs: List<KeyboardLanguageSpec> = KeyboardLanguageCatalog.entries,
) {
    /**
     * Keys are normalized locales, so lookups must normalize too; if two specs normalize to the
     * same locale, associateBy keeps the later one.
     */
    private val specsByLocale = languageSpecs.associateBy { normalizeKeyboardLocale(it.locale) }
    private val fixedLocales = specsByLocale.keys

    fun createInitialSelection(
        availableLayouts: List<KeyboardLayout>,
        currentLocale: String,
    ): KeyboardSelection {
        // English goes in first and the current locale second; the linked set keeps that order and
        // adds "en" only once when the current locale is also "en".
        val byLocale = layoutsByLocale(availableLayouts)
        val enabledLocales = linkedSetOf<String>()
        val normalizedCurrentLocale = normalizeKeyboardLocale(currentLocale)

        if (defaultLayout("en", byLocale) != null) {
            enabledLocales.add("en")
        }
        if (normalizedCurrentLocale.isNotEmpty() && defaultLayout(normalizedCurrentLocale, byLocale) != null) {
            enabledLocales.add(normalizedCurrentLocale)
        }
        // Neither English nor the current locale has a layout, so the first catalog language that
        // has one is enabled instead; if none has one, the selection comes back empty.
        if (enabledLocales.isEmpty()) {
            languageSpecs.firstOrNull { defaultLayout(it.locale, byLocale) != null }?.let {
                enabledLocales.add(normalizeKeyboardLocale(it.locale))
            }
        }

        val selectedLayouts = linkedMapOf<String, List<String>>()
        val preferredLayouts = linkedMapOf<String, String>()
        // Every enabled locale passed a defaultLayout check above, so each gets exactly one
        // selected id, which is also its preferred id.
        enabledLocales.forEach { locale ->
            defaultLayout(locale, byLocale)?.let { layout ->
                selectedLayouts[locale] = listOf(layout.id)
                preferredLayouts[locale] = layout.id
            }
        }

        return KeyboardSelection(
            enabledLocales = enabledLocales,
            selectedLayoutIdsByLocale = selectedLayouts,
            preferredLayoutIdsByLocale = preferredLayouts,
        )
    }

    /**
     * Remembered entries for locales outside the fixed locales and the current locale are dropped,
     * even if the user had enabled them.
     */
    fun restoreRememberedSelection(
        rememberedSelection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        currentLocale: String,
    ): KeyboardSelection = normalizeSelection(
        selection = rememberedSelection,
        availableLayouts = availableLayouts,
        managedLocales = managedLocales(currentLocale),
    )

    fun ensureLanguage(
        selection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        currentLocale: String,
    ): KeyboardSelection {
        val normalizedCurrentLocale = normalizeKeyboardLocale(currentLocale)
        val managedLocales = managedLocales(currentLocale)
        // Enabled locales outside the managed set are discarded before the current locale is
        // added, and the layout maps below are trimmed the same way.
        val enabledLocales = selection.enabledLocales
            .map { normalizeKeyboardLocale(it) }
            .filterTo(linkedSetOf()) { it in managedLocales }
        val byLocale = layoutsByLocale(availableLayouts)

        if (normalizedCurrentLocale.isNotEmpty() && defaultLayout(normalizedCurrentLocale, byLocale) != null) {
            enabledLocales.add(normalizedCurrentLocale)
        }

        return normalizeSelection(
            selection = KeyboardSelection(
                enabledLocales = enabledLocales,
                selectedLayoutIdsByLocale = selection.selectedLayoutIdsByLocale.filterKeys {
                    normalizeKeyboardLocale(it) in managedLocales
                },
                preferredLayoutIdsByLocale = selection.preferredLayoutIdsByLocale.filterKeys {
                    normalizeKeyboardLocale(it) in managedLocales
                },
            ),
            availableLayouts = availableLayouts,
            managedLocales = managedLocales,
        )
    }

    fun setLanguageEnabled(
        selection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        locale: String,
        enabled: Boolean,
    ): KeyboardSelection {
        val normalizedLocale = normalizeKeyboardLocale(locale)
        val enabledLocales = selection.enabledLocales.mapTo(linkedSetOf()) { normalizeKeyboardLocale(it) }
        if (enabled) {
            // Enabling is silently ignored when no layout's normalized locale matches.
            if (availableLayouts.any { normalizeKeyboardLocale(it.locale) == normalizedLocale }) {
                enabledLocales.add(normalizedLocale)
            }
        } else {
            // If this removes the last enabled locale, normalizeSelection re-enables "en" or the
            // first managed locale with layouts. The disabled locale's layout choices stay in the
            // maps, so re-enabling restores them.
            enabledLocales.remove(normalizedLocale)
        }

        return normalizeSelection(
            selection = selection.copy(enabledLocales = enabledLocales),
            availableLayouts = availableLayouts,
            managedLocales = managedLocalesForSelection(selection) + normalizedLocale,
        )
    }

    fun updateLanguageLayouts(
        selection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        locale: String,
        selectedLayoutIds: List<String>,
        preferredLayoutId: String?,
    ): KeyboardSelection {
        val normalizedLocale = normalizeKeyboardLocale(locale)
        val availableIdsForLanguage = availableLayouts
            .filter { normalizeKeyboardLocale(it.locale) == normalizedLocale }
            .mapTo(linkedSetOf()) { it.id }
        val validSelectedIds = selectedLayoutIds
            .filter { it in availableIdsForLanguage }
            .distinct()
        // An empty or wholly invalid choice leaves the selection untouched and un-normalized.
        if (validSelectedIds.isEmpty()) return selection

        val enabledLocales = selection.enabledLocales.mapTo(linkedSetOf()) { normalizeKeyboardLocale(it) }
        // Choosing layouts for a language also enables it.
        enabledLocales.add(normalizedLocale)

        return normalizeSelection(
            selection = KeyboardSelection(
                enabledLocales = enabledLocales,
                selectedLayoutIdsByLocale = selection.selectedLayoutIdsByLocale.toMutableMap().apply {
                    put(normalizedLocale, validSelectedIds)
                },
                preferredLayoutIdsByLocale = selection.preferredLayoutIdsByLocale.toMutableMap().apply {
                    // A preferred id outside the valid list falls back to the first valid id;
                    // selected [b, a] with preferred c gives b.
                    put(
                        normalizedLocale,
                        preferredLayoutId?.takeIf { it in validSelectedIds } ?: validSelectedIds.first(),
                    )
                },
            ),
            availableLayouts = availableLayouts,
            managedLocales = managedLocalesForSelection(selection) + normalizedLocale,
        )
    }

    fun buildApplyPlan(
        selection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        currentLocale: String,
    ): KeyboardApplyPlan {
        val normalizedSelection = normalizeSelection(
            selection = selection,
            availableLayouts = availableLayouts,
            managedLocales = managedLocales(currentLocale),
        )
        val normalizedCurrentLocale = normalizeKeyboardLocale(currentLocale)
        // Start with the current locale, else "en", else the first enabled locale. The exception
        // is reached only when no managed locale has any layout.
        val startingLocale = normalizedCurrentLocale.takeIf { it in normalizedSelection.enabledLocales }
            ?: "en".takeIf { it in normalizedSelection.enabledLocales }
            ?: normalizedSelection.enabledLocales.firstOrNull()
            ?: throw IllegalStateException("VelneNor does not provide a selectable HMX layout")

        // Order is the starting locale, then the other enabled locales in catalog order, then any
        // enabled locale outside the catalog. Inside buildList, this is the list being built.
        val locales = buildList {
            add(startingLocale)
            languageSpecs
                .map { normalizeKeyboardLocale(it.locale) }
                .filter { it != startingLocale && it in normalizedSelection.enabledLocales }
                .forEach(::add)
            normalizedSelection.enabledLocales
                .filter { it != startingLocale && it !in this }
                .forEach(::add)
        }

        val layoutIds = linkedSetOf<String>()
        // Within each locale the preferred id comes first, then the rest in selected order;
        // selected [a, b] with preferred b yields b, a. The linked set skips ids already added by
        // an earlier locale.
        locales.forEach { locale ->
            val selected = normalizedSelection.selectedLayoutIdsByLocale[locale].orEmpty()
            val preferred = normalizedSelection.preferredLayoutIdsByLocale[locale]?.takeIf { it in selected }
            preferred?.let(layoutIds::add)
            layoutIds.addAll(selected)
        }
        // The starting locale's preferred id becomes the initial layout; the first collected id is
        // used only when that locale has none.
        val initialLayoutId = normalizedSelection.preferredLayoutIdsByLocale[startingLocale] ?: layoutIds.first()

        return KeyboardApplyPlan(
            enabledLayoutIds = layoutIds.toList(),
            preferredLayoutId = initialLayoutId,
            normalizedSelection = normalizedSelection,
        )
    }

    /**
     * Blank current locales are not added, so only the fixed locales are managed in that case.
     */
    private fun managedLocales(currentLocale: String): Set<String> =
        fixedLocales + listOfNotNull(normalizeKeyboardLocale(currentLocale).takeIf { it.isNotEmpty() })

    /**
     * Locales named in any of the three parts of the selection count as managed, which keeps
     * user-added languages alive across edits.
     */
    private fun managedLocalesForSelection(selection: KeyboardSelection): Set<String> =
        fixedLocales +
            selection.enabledLocales.map { normalizeKeyboardLocale(it) }.filter { it.isNotEmpty() } +
            selection.selectedLayoutIdsByLocale.keys.map { normalizeKeyboardLocale(it) }.filter { it.isNotEmpty() } +
            selection.preferredLayoutIdsByLocale.keys.map { normalizeKeyboardLocale(it) }.filter { it.isNotEmpty() }

    private fun normalizeSelection(
        selection: KeyboardSelection,
        availableLayouts: List<KeyboardLayout>,
        managedLocales: Set<String>,
    ): KeyboardSelection {
        val byLocale = layoutsByLocale(availableLayouts)
        // A locale stays enabled only if it is managed and has at least one usable layout.
        val enabledLocales = selection.enabledLocales
            .map { normalizeKeyboardLocale(it) }
            .filter { it in managedLocales }
            .filterTo(linkedSetOf()) { byLocale[it].orEmpty().isNotEmpty() }
        // An empty result falls back to "en" if it has layouts, otherwise to the first managed
        // locale that does.
        if (enabledLocales.isEmpty()) {
            val fallbackLocale = "en".takeIf { byLocale["en"].orEmpty().isNotEmpty() }
                ?: managedLocales.firstOrNull { byLocale[it].orEmpty().isNotEmpty() }
            fallbackLocale?.let(enabledLocales::add)
        }

        val selectedByLocale = linkedMapOf<String, List<String>>()
        val preferredByLocale = linkedMapOf<String, String>()
        // Keys are normalized before lookup; if two raw keys normalize alike, the later entry
        // wins.
        val selectedInput = selection.selectedLayoutIdsByLocale
            .mapKeys { normalizeKeyboardLocale(it.key) }
        val preferredInput = selection.preferredLayoutIdsByLocale
            .mapKeys { normalizeKeyboardLocale(it.key) }

        managedLocales.forEach { locale ->
            val available = byLocale[locale].orEmpty()
            val selectedIds = selectedInput[locale].orEmpty().toSet()
            // Keeps the order of the available layouts, not the stored selection order
            val selected = available.map { it.id }
                .filter { it in selectedIds }
                .toMutableList()
            // Enabled locales with no surviving selection get their default layout.
            if (locale in enabledLocales && selected.isEmpty()) {
                defaultLayout(locale, byLocale)?.let { selected += it.id }
            }
            // A locale that is neither enabled nor has a surviving selected id is left out of both
            // maps.
            if (selected.isEmpty()) return@forEach

            selectedByLocale[locale] = selected
            // A stored preferred id is kept only if it is still selected; otherwise the first
            // selected id in layout order is used.
            preferredByLocale[locale] = preferredInput[locale]?.takeIf { it in selected } ?: selected.first()
        }

        return KeyboardSelection(
            enabledLocales = enabledLocales,
            selectedLayoutIdsByLocale = selectedByLocale,
            preferredLayoutIdsByLocale = preferredByLocale,
        )
    }

    /**
     * Drops layouts with blank ids and keeps only the first layout for each repeated id, then
     * groups by normalized locale.
     */
    private fun layoutsByLocale(availableLayouts: List<KeyboardLayout>): Map<String, List<KeyboardLayout>> =
        availableLayouts
            .filter { it.id.isNotBlank() }
            .distinctBy { it.id }
            .groupBy { normalizeKeyboardLocale(it.locale) }

    /**
     * Picks the first catalog standard id, in catalog order, that exists for the locale; with
     * standard ids [s1, s2] and layouts [x, s2], it returns s2. With no match or no catalog entry,
     * it returns the locale's first layout, or null if the locale has none.
     */
    private fun defaultLayout(
        locale: String,
        layoutsByLocale: Map<String, List<KeyboardLayout>>,
    ): KeyboardLayout? {
        val localeLayouts = layoutsByLocale[normalizeKeyboardLocale(locale)].orEmpty()
        val standardLayoutIds = specsByLocale[normalizeKeyboardLocale(locale)]?.standardLayoutIds.orEmpty()
        return standardLayoutIds.firstNotNullOfOrNull { standardId ->
            localeLayouts.firstOrNull { it.id == standardId }
        } ?: localeLayouts.firstOrNull()
    }
}
