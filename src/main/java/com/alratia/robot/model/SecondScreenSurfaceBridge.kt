/*
 * Keeps a process-wide list of Provider objects and routes Surface or SurfaceView attach and
 * detach requests to them. Each attach request is remembered together with its Target and
 * watermark flag, then offered to providers from newest to oldest until one accepts. A detach goes
 * to every provider and forgets the remembered request. When notifyProviderChanged runs,
 * registered listeners are called, or, if there are none, the remembered requests are replayed.
 * All lists and maps are guarded by one lock, but providers and listeners are called outside it on
 * copied snapshots.
 */
package com.alratia.robot.model

import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceView

object SecondScreenSurfaceBridge {
    interface Provider {
        fun attachSecondScreenSurface(surface: Surface): Boolean
        /**
         * This default drops target and watermark and calls the one-argument overload, so a
         * provider that overrides only that overload handles every target the same way.
         */
        fun attachSecondScreenSurface(surface: Surface, target: Target, withWatermark: Boolean): Boolean =
            attachSecondScreenSurface(surface)
        fun attachSecondScreenSurfaceView(surfaceView: SurfaceView, target: Target, withWatermark: Boolean): Boolean {
            // A SurfaceView whose holder has no surface is refused with false, which lets the
            // bridge move on to the next provider.
            val surface = surfaceView.holder.surface ?: return false
            return attachSecondScreenSurface(surface, target, withWatermark)
        }
        /**
         * Returning null tells the bridge's currentVideoSize to ask the next provider.
         */
        fun currentVideoSize(): Size? = null
        fun isSecondScreenSurfaceViewMirrored(surfaceView: SurfaceView): Boolean = false
        fun detachSecondScreenSurface(surface: Surface)
        /**
         * A null holder surface makes this a no-op.
         */
        fun detachSecondScreenSurfaceView(surfaceView: SurfaceView) {
            surfaceView.holder.surface?.let(::detachSecondScreenSurface)
        }
    }

    interface ProviderChangeListener {
        fun onProviderChanged()
    }

    /**
     * defaultWithWatermark feeds the default withWatermark argument of attach. For example,
     * attach(view) uses SECOND_SCREEN and gets false, while attach(surface) uses GENERIC and gets
     * true.
     */
    enum class Target(val defaultWithWatermark: Boolean) {
        SECOND_SCREEN(false),
        DEFECT_DIALOG(true),
        WATERMARK_PREVIEW(true),
        GENERIC(true)
    }

    /**
     * Stored as the map value so a replay reuses the caller's target and flag.
     */
    private data class AttachRequest(
        val target: Target,
        val withWatermark: Boolean
    )

    private const val TAG = "SecondScreenSurface"
    private val lock = Any()
    private val providers = mutableListOf<Provider>()
    private val providerChangeListeners = mutableSetOf<ProviderChangeListener>()
    /**
     * Linked maps keep insertion order, so replays follow the order of first attach. Attaching the
     * same key again replaces its request but keeps its position.
     */
    private val rememberedSurfaces = linkedMapOf<Surface, AttachRequest>()
    private val rememberedSurfaceViews = linkedMapOf<SurfaceView, AttachRequest>()

    fun registerProvider(newProvider: Provider) {
        val count = synchronized(lock) {
            // Removing by identity before adding means that registering a provider twice leaves
            // one entry at the end, so it becomes the newest and is tried first.
            providers.removeAll { it === newProvider }
            providers.add(newProvider)
            providers.size
        }
        Log.i(TAG, "second screen surface provider registered, count=$count")
    }

    fun unregisterProvider(oldProvider: Provider) {
        val count = synchronized(lock) {
            providers.removeAll { it === oldProvider }
            providers.size
        }
        Log.i(TAG, "second screen surface provider unregistered, count=$count")
        // Called only after the provider is removed, so listeners and replays see the reduced
        // list.
        notifyProviderChanged()
    }

    fun addProviderChangeListener(listener: ProviderChangeListener) {
        synchronized(lock) {
            providerChangeListeners.add(listener)
        }
    }

    fun removeProviderChangeListener(listener: ProviderChangeListener) {
        synchronized(lock) {
            providerChangeListeners.remove(listener)
        }
    }

    fun attach(
        surface: Surface,
        target: Target = Target.GENERIC,
        withWatermark: Boolean = target.defaultWithWatermark
    ): Boolean {
        // An invalid surface is rejected without being remembered.
        if (!surface.isValid) return false
        val request = AttachRequest(target = target, withWatermark = withWatermark)
        synchronized(lock) {
            // Pruning released surfaces on each attach keeps the map from holding dead entries.
            rememberedSurfaces.keys.removeAll { !it.isValid }
            rememberedSurfaces[surface] = request
        }
        // The request stays remembered even when this returns false, so a later
        // notifyProviderChanged can replay it.
        return attachToCurrentProvider(surface, request)
    }

    fun attach(
        surfaceView: SurfaceView,
        target: Target = Target.SECOND_SCREEN,
        withWatermark: Boolean = target.defaultWithWatermark
    ): Boolean {
        // Unlike the Surface overload, this check also requires the view to have non-zero width
        // and height.
        if (!hasValidSurface(surfaceView)) return false
        val request = AttachRequest(target = target, withWatermark = withWatermark)
        synchronized(lock) {
            rememberedSurfaceViews.keys.removeAll { !hasValidSurface(it) }
            rememberedSurfaceViews[surfaceView] = request
        }
        return attachToCurrentProvider(surfaceView, request)
    }

    // Most recently registered provider is tried first.
    private fun attachToCurrentProvider(surface: Surface, request: AttachRequest): Boolean {
        // Reversing and copying under the lock lets providers register or unregister during the
        // callbacks without disturbing this loop. For example, with providers [A, B, C] the order
        // is C, B, A. If C returns false and B throws, A is still tried.
        val snapshot = synchronized(lock) {
            providers.asReversed().toList()
        }
        if (snapshot.isEmpty()) {
            Log.w(TAG, "attach second screen surface ignored: provider not ready")
            return false
        }
        snapshot.forEachIndexed { index, provider ->
            val ok = runCatching {
                provider.attachSecondScreenSurface(surface, request.target, request.withWatermark)
            }.onFailure {
                Log.w(
                    TAG,
                    "attach second screen surface provider[$index] failed: " +
                        "target=${request.target}, withWatermark=${request.withWatermark}",
                    it
                )
            }.getOrDefault(false)
            if (ok) {
                Log.i(
                    TAG,
                    "attach second screen surface success, providerIndex=$index, " +
                        "target=${request.target}, withWatermark=${request.withWatermark}"
                )
                return true
            }
        }
        val count = snapshot.size
        Log.w(
            TAG,
            "attach second screen surface failed: no active provider accepted, " +
                "count=$count, target=${request.target}, withWatermark=${request.withWatermark}"
        )
        return false
    }

    /**
     * Mirrors the Surface overload but calls attachSecondScreenSurfaceView, so a provider can use
     * the view itself.
     */
    private fun attachToCurrentProvider(surfaceView: SurfaceView, request: AttachRequest): Boolean {
        val snapshot = synchronized(lock) {
            providers.asReversed().toList()
        }
        if (snapshot.isEmpty()) {
            Log.w(TAG, "attach second screen SurfaceView ignored: provider not ready")
            return false
        }
        snapshot.forEachIndexed { index, provider ->
            val ok = runCatching {
                provider.attachSecondScreenSurfaceView(surfaceView, request.target, request.withWatermark)
            }.onFailure {
                Log.w(
                    TAG,
                    "attach second screen SurfaceView provider[$index] failed: " +
                        "target=${request.target}, withWatermark=${request.withWatermark}",
                    it
                )
            }.getOrDefault(false)
            if (ok) {
                Log.i(
                    TAG,
                    "attach second screen SurfaceView success, providerIndex=$index, " +
                        "target=${request.target}, withWatermark=${request.withWatermark}"
                )
                return true
            }
        }
        val count = snapshot.size
        Log.w(
            TAG,
            "attach second screen SurfaceView failed: no active provider accepted, " +
                "count=$count, target=${request.target}, withWatermark=${request.withWatermark}"
        )
        return false
    }

    fun detach(surface: Surface) {
        // The remembered entry is removed first, so the surface will not be replayed. Every
        // provider is told to detach, in registration order, whichever one accepted it.
        val snapshot = synchronized(lock) {
            rememberedSurfaces.remove(surface)
            providers.toList()
        }
        snapshot.forEachIndexed { index, provider ->
            runCatching {
                provider.detachSecondScreenSurface(surface)
            }.onFailure {
                Log.w(TAG, "detach second screen surface provider[$index] failed", it)
            }
        }
    }

    fun detach(surfaceView: SurfaceView) {
        val snapshot = synchronized(lock) {
            rememberedSurfaceViews.remove(surfaceView)
            providers.toList()
        }
        snapshot.forEachIndexed { index, provider ->
            runCatching {
                provider.detachSecondScreenSurfaceView(surfaceView)
            }.onFailure {
                Log.w(TAG, "detach second screen SurfaceView provider[$index] failed", it)
            }
        }
    }

    /**
     * Returns true if any provider reports the view as mirrored. A provider that throws counts as
     * not mirrored.
     */
    fun isSurfaceViewMirrorAttached(surfaceView: SurfaceView): Boolean {
        val snapshot = synchronized(lock) {
            providers.asReversed().toList()
        }
        if (snapshot.isEmpty()) return false
        return snapshot.any { provider ->
            runCatching {
                provider.isSecondScreenSurfaceViewMirrored(surfaceView)
            }.onFailure {
                Log.w(TAG, "query second screen SurfaceView mirror state failed", it)
            }.getOrDefault(false)
        }
    }

    /**
     * Returns the first non-null size, checking the newest provider first.
     */
    fun currentVideoSize(): Size? {
        val snapshot = synchronized(lock) {
            providers.asReversed().toList()
        }
        snapshot.forEach { provider ->
            provider.currentVideoSize()?.let { return it }
        }
        return null
    }

    fun notifyProviderChanged() {
        // Listeners are copied so they run outside the lock and may add or remove listeners while
        // being notified.
        val snapshot = synchronized(lock) {
            providerChangeListeners.toList()
        }
        Log.i(TAG, "notify provider changed: listeners=${snapshot.size}")
        snapshot.forEachIndexed { index, listener ->
            runCatching {
                listener.onProviderChanged()
            }.onFailure {
                Log.w(TAG, "notify provider change listener[$index] failed", it)
            }
        }
        // Without listeners, remembered targets are reattached here.
        if (snapshot.isEmpty()) {
            // When listeners exist, this bridge does not replay anything itself.
            reattachRememberedSurfaces()
        }
    }

    private fun reattachRememberedSurfaces() {
        // The two collections are pruned and copied in separate lock sections, and SurfaceViews
        // are replayed before raw surfaces.
        val surfaceViewSnapshot = synchronized(lock) {
            rememberedSurfaceViews.keys.removeAll { !hasValidSurface(it) }
            rememberedSurfaceViews.toList()
        }
        val surfaceSnapshot = synchronized(lock) {
            rememberedSurfaces.keys.removeAll { !it.isValid }
            rememberedSurfaces.toList()
        }
        // Returning early here skips the summary log when nothing is remembered.
        if (surfaceViewSnapshot.isEmpty() && surfaceSnapshot.isEmpty()) return
        var attachedCount = 0
        surfaceViewSnapshot.forEach { (surfaceView, request) ->
            if (attachToCurrentProvider(surfaceView, request)) {
                attachedCount++
            }
        }
        surfaceSnapshot.forEach { (surface, request) ->
            if (attachToCurrentProvider(surface, request)) {
                attachedCount++
            }
        }
        // For example, two views and one surface with two accepted log count=2/3.
        Log.i(
            TAG,
            "reattach remembered second screen targets: " +
                "count=$attachedCount/${surfaceViewSnapshot.size + surfaceSnapshot.size}"
        )
    }

    /**
     * A view with zero width or height is treated as having no usable surface, both when attaching
     * and when pruning.
     */
    private fun hasValidSurface(surfaceView: SurfaceView): Boolean {
        val surface = surfaceView.holder.surface ?: return false
        return surface.isValid && surfaceView.width > 0 && surfaceView.height > 0
    }
}
