package com.alratia.robot.keyboard

internal interface KeyboardSelectionPersistence {
    fun isInitialized(): Boolean
    fun loadLastSynchronizedLocale(): String?
    fun loadRememberedSelection(): KeyboardSelection
    /**
     * Only selection is required; initialized defaults to true and synchronizedLocale to null.
     */
    fun saveRememberedSelection(
        selection: KeyboardSelection,
        initialized: Boolean = true,
        synchronizedLocale: String? = null
    )
}
