package com.alratia.robot.keyboard

interface KeyboardSelectionPersistence {
    fun isInitialized(): Boolean
    fun loadLastSynchronizedLocale(): String
    fun loadRememberedSelection(): KeyboardSelection
    /**
     * Only selection is required; initialized defaults to true and lastSynchronizedLocale to null.
     */
    fun saveRememberedSelection(
        selection: KeyboardSelection,
        initialized: Boolean = true,
        lastSynchronizedLocale: String? = null
    )
}
