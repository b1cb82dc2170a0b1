/*
 * Coordinates keyboard layout selection between a remote gateway, local persistence and a
 * selection policy. Every public operation except isInstalled runs through
 * KeyboardControlOperationQueue under an 8-second limit. Loading reads a snapshot from the
 * gateway. On first run it builds and applies an initial selection. Otherwise it restores the
 * remembered selection, reconciles it with the current locale when needed, and applies it only if
 * something changed. It then saves the normalized selection together with the locale it was
 * synchronized for. Saving builds a plan from the session's layouts and writes to the store only
 * after the gateway accepts it.
 */
package com.alratia.robot.keyboard

import kotlinx.coroutines.withTimeoutOrNull

class KeyboardSettingsCoordinator(
    private val gateway: KeyboardControlGateway,
    private val store: KeyboardSelectionPersistence,
    private val policy: KeyboardSelectionPolicy = KeyboardSelectionPolicy()
) {
    /**
     * Goes straight to the gateway, outside the queue and the timeout, so it can run while another
     * operation is in progress.
     */
    fun isInstalled(): Boolean = gateway.isInstalled()

    suspend fun load(currentLocale: String): KeyboardGatewayResult<KeyboardSettingsSession> {
        return executeSerialized {
            loadInternal(currentLocale)
        }
    }

    suspend fun save(
        session: KeyboardSettingsSession,
        selection: KeyboardSelection,
        currentLocale: String
    ): KeyboardGatewayResult<KeyboardSettingsSession> = executeSerialized {
        saveInternal(session, selection, currentLocale)
    }

    suspend fun ensureCurrentLanguage(currentLocale: String): KeyboardGatewayResult<Unit> =
        executeSerialized { ensureCurrentLanguageInternal(currentLocale) }

    private suspend fun loadInternal(currentLocale: String): KeyboardGatewayResult<KeyboardSettingsSession> {
        // A failed snapshot read is returned unchanged, and nothing is written to the store.
        val snapshot = when (val result = gateway.readSnapshot()) {
            is KeyboardGatewayResult.Success -> result.value
            else -> return result.asFailure()
        }

        return loadFromSnapshot(snapshot, currentLocale)
    }

    private suspend fun saveInternal(
        session: KeyboardSettingsSession,
        selection: KeyboardSelection,
        currentLocale: String
    ): KeyboardGatewayResult<KeyboardSettingsSession> {
        // If the policy throws, the call becomes Rejected with the exception's message. The load
        // paths map the same failure to Unavailable instead.
        val plan = try {
            policy.buildApplyPlan(
                selection = selection,
                availableLayouts = session.availableLayouts,
                currentLocale = currentLocale
            )
        } catch (throwable: Throwable) {
            return KeyboardGatewayResult.Rejected(throwable.message)
        }

        return when (val result = gateway.apply(plan)) {
            is KeyboardGatewayResult.Success -> {
                // Saving to the store only after a successful apply means the store never holds a
                // selection the gateway refused.
                store.saveRememberedSelection(plan.normalizedSelection, lastSynchronizedLocale = currentLocale)
                // The returned session keeps the availableLayouts it was given rather than
                // re-reading them from a new snapshot.
                KeyboardGatewayResult.Success(
                    session.copy(
                        selection = plan.normalizedSelection,
                        currentLocale = normalizeKeyboardLocale(currentLocale)
                    )
                )
            }
            else -> result.asFailure()
        }
    }

    /**
     * Follows the same restore-and-reconcile steps as loadFromSnapshot but returns no session.
     * When nothing needs to change, it also skips the store write.
     */
    private suspend fun ensureCurrentLanguageInternal(currentLocale: String): KeyboardGatewayResult<Unit> {
        val snapshot = when (val result = gateway.readSnapshot()) {
            is KeyboardGatewayResult.Success -> result.value
            else -> return result.asFailure()
        }

        if (snapshot.availableLayouts.isEmpty()) {
            return KeyboardGatewayResult.Unavailable("no_layouts")
        }

        // An uninitialized store yields no remembered selection, so the chain below falls back to
        // createInitialSelection.
        val rememberedSelection = if (store.isInitialized()) {
            store.loadRememberedSelection()
        } else {
            null
        }
        val baseSelection = rememberedSelection
            ?.let { remembered ->
                policy.restoreRememberedSelection(
                    rememberedSelection = remembered,
                    availableLayouts = snapshot.availableLayouts,
                    currentLocale = currentLocale
                )
            }
            ?: policy.createInitialSelection(
                availableLayouts = snapshot.availableLayouts,
                currentLocale = currentLocale
            )
        // With no remembered selection this is always true. The early exit further down therefore
        // never triggers, and the initial plan is always applied.
        val shouldEnsureLanguage = rememberedSelection == null ||
            requiresCurrentLocaleReconciliation(
                rememberedSelection = rememberedSelection,
                currentLocale = currentLocale,
                lastSynchronizedLocale = store.loadLastSynchronizedLocale()
            )
        val normalizedSelection = if (shouldEnsureLanguage) {
            policy.ensureLanguage(
                selection = baseSelection,
                availableLayouts = snapshot.availableLayouts,
                currentLocale = currentLocale
            )
        } else {
            baseSelection
        }
        val plan = try {
            policy.buildApplyPlan(
                selection = normalizedSelection,
                availableLayouts = snapshot.availableLayouts,
                currentLocale = currentLocale
            )
        } catch (throwable: Throwable) {
            return KeyboardGatewayResult.Rejected(throwable.message)
        }
        // Compares what the gateway reports now with what the plan would set. If they match,
        // writing the plan again would change nothing.
        val layoutsDirty = snapshot.enabledLayoutIds != plan.enabledLayoutIds ||
            snapshot.preferredLayoutId != plan.preferredLayoutId

        // Returning here leaves both the gateway and the stored lastSynchronizedLocale untouched.
        if (!shouldEnsureLanguage && !layoutsDirty) {
            return KeyboardGatewayResult.Success(Unit)
        }

        return when (val result = gateway.apply(plan)) {
            is KeyboardGatewayResult.Success -> {
                store.saveRememberedSelection(plan.normalizedSelection, lastSynchronizedLocale = currentLocale)
                KeyboardGatewayResult.Success(Unit)
            }
            else -> result.asFailure()
        }
    }

    private suspend fun loadFromSnapshot(snapshot: KeyboardRemoteSnapshot, currentLocale: String): KeyboardGatewayResult<KeyboardSettingsSession> {
        if (snapshot.availableLayouts.isEmpty()) {
            return KeyboardGatewayResult.Unavailable("no_layouts")
        }

        // First run: the initial plan is applied without any dirty check, because there is no
        // prior state to compare against.
        val normalizedSelection = if (!store.isInitialized()) {
            val initialSelection = policy.createInitialSelection(snapshot.availableLayouts, currentLocale)
            val plan = try {
                policy.buildApplyPlan(
                    selection = initialSelection,
                    availableLayouts = snapshot.availableLayouts,
                    currentLocale = currentLocale
                )
            } catch (throwable: Throwable) {
                return KeyboardGatewayResult.Unavailable(throwable.message)
            }

            when (val result = gateway.apply(plan)) {
                is KeyboardGatewayResult.Success -> plan.normalizedSelection
                else -> return result.asFailure()
            }
        } else {
            val rememberedSelection = store.loadRememberedSelection()
            val restoredSelection = policy.restoreRememberedSelection(
                rememberedSelection = rememberedSelection,
                availableLayouts = snapshot.availableLayouts,
                currentLocale = currentLocale
            )
            // Decides from the stored locale whether to run ensureLanguage on the restored
            // selection.
            val shouldPrepareCurrentLanguage = requiresCurrentLocaleReconciliation(
                rememberedSelection = rememberedSelection,
                currentLocale = currentLocale,
                lastSynchronizedLocale = store.loadLastSynchronizedLocale()
            )
            val candidateSelection = if (shouldPrepareCurrentLanguage) {
                policy.ensureLanguage(
                    selection = restoredSelection,
                    availableLayouts = snapshot.availableLayouts,
                    currentLocale = currentLocale
                )
            } else {
                restoredSelection
            }
            val plan = try {
                policy.buildApplyPlan(
                    selection = candidateSelection,
                    availableLayouts = snapshot.availableLayouts,
                    currentLocale = currentLocale
                )
            } catch (throwable: Throwable) {
                return KeyboardGatewayResult.Unavailable(throwable.message)
            }
            val layoutsDirty = snapshot.enabledLayoutIds != plan.enabledLayoutIds ||
                snapshot.preferredLayoutId != plan.preferredLayoutId

            // A clean selection skips the gateway call. Unlike ensureCurrentLanguageInternal, it
            // still reaches the store write below.
            if (!shouldPrepareCurrentLanguage && !layoutsDirty) {
                plan.normalizedSelection
            } else {
                when (val result = gateway.apply(plan)) {
                    is KeyboardGatewayResult.Success -> plan.normalizedSelection
                    else -> return result.asFailure()
                }
            }
        }

        // Reached on every successful load, so lastSynchronizedLocale is rewritten to the raw
        // current locale even when no apply happened.
        store.saveRememberedSelection(normalizedSelection, lastSynchronizedLocale = currentLocale)
        return KeyboardGatewayResult.Success(
            KeyboardSettingsSession(
                snapshot.availableLayouts,
                normalizedSelection,
                emptyList(),
                normalizeKeyboardLocale(currentLocale)
            )
        )
    }

    private suspend fun <T> executeSerialized(
        operation: suspend () -> KeyboardGatewayResult<T>
    ): KeyboardGatewayResult<T> {
        // The limit covers both waiting in the queue and running the operation. When it expires,
        // the block is cancelled and the null becomes Unavailable("operation_timeout").
        return withTimeoutOrNull(OPERATION_WAIT_TIMEOUT_MILLIS) {
            KeyboardControlOperationQueue.execute(operation)
        } ?: KeyboardGatewayResult.Unavailable("operation_timeout")
    }

    // Reconciliation is needed when the locale changed since the last sync or the
    // remembered selection holds locales the catalog does not know.
    private fun requiresCurrentLocaleReconciliation(
        rememberedSelection: KeyboardSelection,
        currentLocale: String,
        lastSynchronizedLocale: String
    ): Boolean {
        // Normalizes the catalog locales so they can be compared with the normalized locales from
        // the selection.
        val supportedLocales = KeyboardLanguageCatalog.entries
            .mapTo(HashSet()) { normalizeKeyboardLocale(it.locale) }
        // Collects every locale the remembered selection mentions, whether enabled, selected or
        // preferred. Empty normalized values are dropped, so they never count as unsupported.
        val unsupportedLocales = (
            rememberedSelection.enabledLocales +
                rememberedSelection.selectedLayoutIdsByLocale.keys +
                rememberedSelection.preferredLayoutIdsByLocale.keys
            )
            .mapTo(HashSet()) { normalizeKeyboardLocale(it) }
            .filterTo(HashSet()) { locale ->
                locale.isNotEmpty() && locale !in supportedLocales
            }
        val normalizedCurrentLocale = normalizeKeyboardLocale(currentLocale)
        // Any change of the normalized locale since the last sync forces reconciliation, whatever
        // the selection holds.
        if (normalizedCurrentLocale != normalizeKeyboardLocale(lastSynchronizedLocale)) {
            return true
        }
        // Example: the current locale is in the catalog and unsupported is empty, so the result is
        // false. If unsupported holds one other locale, the result is true.
        if (normalizedCurrentLocale in supportedLocales) {
            return unsupportedLocales.isNotEmpty()
        }

        // When the current locale is itself missing from the catalog, that locale is the only
        // unsupported one allowed. Example: current X, unsupported {X} gives false. Unsupported {}
        // or {X, Y} gives true.
        return unsupportedLocales != setOf(normalizedCurrentLocale)
    }

    /**
     * Re-types a non-success result so it can be returned from a function with a different value
     * type. The check throws IllegalStateException if a Success reaches this helper.
     */
    private fun <T> KeyboardGatewayResult<*>.asFailure(): KeyboardGatewayResult<T> {
        check(this !is KeyboardGatewayResult.Success)
        @Suppress("UNCHECKED_CAST")
        return this as KeyboardGatewayResult<T>
    }

    private companion object {
        const val OPERATION_WAIT_TIMEOUT_MILLIS = 8_000L
    }
}
