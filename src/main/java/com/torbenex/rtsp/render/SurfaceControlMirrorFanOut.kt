/*
 * Mirrors the layer of a source SurfaceView onto one or more target SurfaceViews by creating a
 * SurfaceControl mirror and attaching it under a parent layer found for each target. attach checks
 * readiness, resolves the parent, creates the mirror through reflection, then reparents, orders,
 * aspect-fits and shows it in one transaction before recording it in a map guarded by lock.
 * TransactionCompat calls each transaction method by name and turns a missing method or a thrown
 * error into false, which lets attach fall back or give up. Frame counts and status timestamps are
 * atomics read outside the lock, and publishStatus reports them with a snapshot of the targets.
 */
package com.torbenex.rtsp.render

import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.View
import com.torbenex.rtsp.SharedPreviewStatus
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Callers may invoke its methods from different threads; the target map is only touched under
 * lock, while counters and frame size are atomic or volatile.
 */
internal class SurfaceControlMirrorFanOut(
    private val channelId: String,
    private val onStatusChanged: ((SharedPreviewStatus) -> Unit)? = null
) {
    private val lock = Any()
    /**
     * Keyed by view identity rather than equals, so each target view instance holds at most one
     * mirror.
     */
    private val targets = IdentityHashMap<SurfaceView, MirrorTarget>()
    private val renderedFrames = AtomicLong(0L)
    private val lastRenderedAtMs = AtomicLong(0L)
    /**
     * Timestamp of the last throttled status; compared and swapped in
     * onPrimaryTrustedFrameRendered so concurrent callers publish at most once per interval.
     */
    private val lastStatusAtMs = AtomicLong(0L)

    /**
     * Fallback size for applyAspectFit when the source view has not been laid out yet.
     */
    @Volatile
    private var frameWidth = 1920

    @Volatile
    private var frameHeight = 1080

    /**
     * Clamps to at least 16 px, so 0x0 becomes 16x16; mirrors that are already attached keep the
     * geometry they were given.
     */
    fun updateFormat(width: Int, height: Int) {
        frameWidth = width.coerceAtLeast(16)
        frameHeight = height.coerceAtLeast(16)
    }

    fun attach(sourceView: SurfaceView, targetView: SurfaceView): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            publishStatus("SurfaceControl mirror requires Android 10 or newer", surfaceValid = false)
            return false
        }
        // Readiness needs a valid surface and a non-zero size, so a view before layout is rejected
        // here.
        if (!sourceView.isSurfaceReady() || !targetView.isSurfaceReady()) {
            publishStatus(
                message = "SurfaceControl mirror skipped: surface invalid",
                surfaceValid = false
            )
            return false
        }

        val sourceControl = sourceView.surfaceControlOrNull()
        val parentLayer = targetView.resolveMirrorParentLayer()
        if (sourceControl == null || parentLayer == null) {
            publishStatus(
                message = "SurfaceControl mirror skipped: layer unavailable",
                surfaceValid = false
            )
            return false
        }

        val mirrorControl = sourceControl.createMirrorSurfaceOrNull()
        if (mirrorControl == null) {
            publishStatus(
                message = "SurfaceControl mirror skipped: mirror API unavailable",
                surfaceValid = false
            )
            return false
        }

        // Any earlier mirror for the same target is released before the new one is built, so the
        // target is absent from the map until the new attach succeeds.
        synchronized(lock) {
            targets.remove(targetView)?.release("replace mirror target")
        }

        // Reflection errors thrown anywhere in the transaction setup are caught and treated as a
        // failed attach.
        val attached = runCatching {
            val transaction = parentLayer.createTransaction(channelId, mirrorControl)
            if (transaction == null || !transaction.setLayer(mirrorControl, parentLayer.layer)) {
                return@runCatching false
            }
            // Order inside the transaction: reparent (done in createTransaction), setLayer,
            // geometry, visibility, then apply; any failure returns before apply, so no part of
            // the transaction reaches the compositor.
            transaction.run {
                val transformMode = applyAspectFit(this, mirrorControl, sourceView, targetView, parentLayer)
                if (transformMode == TransformMode.UNSUPPORTED ||
                    !setVisibility(mirrorControl, true)
                ) {
                    return@run false
                }
                apply()
                Log.i(
                    TAG,
                    "[$channelId] SurfaceControl mirror attached: parent=${parentLayer.description}, transform=$transformMode"
                )
                true
            }
        }.getOrElse { error ->
            Log.w(TAG, "[$channelId] attach SurfaceControl mirror failed", error)
            false
        }

        // The unused mirror is released here, and the status reports whether the target itself is
        // still ready.
        if (!attached) {
            releaseMirror(mirrorControl, "attach failed")
            publishStatus(
                message = "SurfaceControl mirror attach failed",
                surfaceValid = targetView.isSurfaceReady()
            )
            return false
        }

        // Stored only after apply succeeded, so the status published next counts this target.
        synchronized(lock) {
            targets[targetView] = MirrorTarget(
                sourceView = sourceView,
                targetView = targetView,
                mirror = mirrorControl
            )
        }
        publishStatus("SurfaceControl mirror attached", surfaceValid = true)
        return true
    }

    /**
     * Frames are only counted while at least one mirror exists.
     */
    fun onPrimaryTrustedFrameRendered() {
        if (synchronized(lock) { targets.isEmpty() }) return
        val now = SystemClock.elapsedRealtime()
        val count = renderedFrames.incrementAndGet()
        lastRenderedAtMs.set(now)
        val last = lastStatusAtMs.get()
        // The first three frames each publish; after that at most one status per 500 ms. Example:
        // with last=0 the fourth frame publishes and sets last to now; a frame 300 ms later is
        // skipped.
        if (count <= STARTUP_STATUS_FRAMES ||
            (now - last >= STATUS_INTERVAL_MS && lastStatusAtMs.compareAndSet(last, now))
        ) {
            publishStatus("SurfaceControl mirror rendering", surfaceValid = true)
        }
    }

    /**
     * The mirror is released after the lock is left; an unknown target skips the release but still
     * publishes a status.
     */
    fun detach(targetView: SurfaceView) {
        synchronized(lock) {
            targets.remove(targetView)
        }?.release("mirror target detached")
        // Counters reset only when the last target is gone, so the startup status burst starts
        // again on the next attach.
        if (synchronized(lock) { targets.isEmpty() }) {
            renderedFrames.set(0L)
            lastRenderedAtMs.set(0L)
            lastStatusAtMs.set(0L)
        }
        publishStatus("SurfaceControl mirror detached")
    }

    /**
     * Targets are copied and cleared under the lock, then released outside it.
     */
    fun detachAll(reason: String) {
        val released = synchronized(lock) {
            targets.values.toList().also { targets.clear() }
        }
        released.forEach { it.release(reason) }
        renderedFrames.set(0L)
        lastRenderedAtMs.set(0L)
        lastStatusAtMs.set(0L)
        publishStatus("SurfaceControl mirror stopped")
    }

    fun hasTargets(): Boolean {
        return synchronized(lock) { targets.isNotEmpty() }
    }

    /**
     * The callback runs on the caller's thread outside the lock; with surfaceValid null, validity
     * is true when any stored target has both surfaces valid. The last field is true once any
     * frame has been counted.
     */
    fun publishStatus(message: String, surfaceValid: Boolean? = null) {
        val snapshot = synchronized(lock) { targets.values.toList() }
        onStatusChanged?.invoke(
            SharedPreviewStatus(
                snapshot.isNotEmpty(),
                renderedFrames.get(),
                lastRenderedAtMs.get(),
                surfaceValid ?: snapshot.any { it.isReady() },
                frameWidth,
                frameHeight,
                message,
                renderedFrames.get() > 0L
            )
        )
    }

    /**
     * Letterbox fit. Example: source 1920x1080 into target 1080x1080 gives scale min(0.5625, 1) =
     * 0.5625 and fitted 1080x607.5. Insets are 0 and 236.25, so with zero offset the dest rect is
     * (0, 236, 1080, 844).
     */
    private fun applyAspectFit(
        transaction: TransactionCompat,
        mirrorControl: SurfaceControl,
        sourceView: SurfaceView,
        targetView: SurfaceView,
        parentLayer: ParentLayer
    ): TransformMode {
        val sourceWidth = sourceView.width.takeIf { it > 0 } ?: frameWidth
        val sourceHeight = sourceView.height.takeIf { it > 0 } ?: frameHeight
        // A target without a size falls back to the source size, which makes the scale 1.
        val targetWidth = targetView.width.takeIf { it > 0 } ?: sourceWidth
        val targetHeight = targetView.height.takeIf { it > 0 } ?: sourceHeight
        // A NaN, infinite or non-positive ratio falls back to a scale of 1.
        val fitScale = min(
            targetWidth.toFloat() / sourceWidth.toFloat(),
            targetHeight.toFloat() / sourceHeight.toFloat()
        ).takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f
        val fittedWidth = sourceWidth * fitScale
        val fittedHeight = sourceHeight * fitScale
        val leftInsetPx = (targetWidth.toFloat() - fittedWidth) * 0.5f
        val topInsetPx = (targetHeight.toFloat() - fittedHeight) * 0.5f
        // The buffer crop uses the source view size, not the stream frame size, unless the view is
        // still unsized.
        val bufferRect = Rect(0, 0, sourceWidth, sourceHeight)
        // Parent offset shifts the rect into the parent's coordinates, as the mirror is placed
        // relative to its parent layer.
        val destX = parentLayer.offsetX + leftInsetPx
        val destY = parentLayer.offsetY + topInsetPx
        val destRect = Rect(
            destX.roundToInt(),
            destY.roundToInt(),
            (destX + fittedWidth).roundToInt(),
            (destY + fittedHeight).roundToInt()
        )

        // setGeometry is tried first; if it cannot be called, position plus scale is used, and a
        // scale within 0.001 of 1 needs no setScale.
        return when {
            transaction.setGeometry(mirrorControl, bufferRect, destRect) -> TransformMode.GEOMETRY
            else -> {
                val positioned = transaction.setPosition(
                    surfaceControl = mirrorControl,
                    x = destX,
                    y = destY
                )
                when {
                    // NONE still lets attach continue even though the mirror was not positioned.
                    abs(fitScale - 1f) <= SCALE_EPSILON -> if (positioned) TransformMode.POSITION_ONLY else TransformMode.NONE
                    transaction.setScale(mirrorControl, fitScale, fitScale) -> TransformMode.POSITION_SCALE
                    else -> {
                        Log.w(
                            TAG,
                            "[$channelId] SurfaceControl mirror transform unsupported: source=${sourceWidth}x$sourceHeight, target=${targetWidth}x$targetHeight"
                        )
                        TransformMode.UNSUPPORTED
                    }
                }
            }
        }
    }

    /**
     * Only UNSUPPORTED makes attach fail; the other values are logged.
     */
    private enum class TransformMode {
        GEOMETRY,
        POSITION_SCALE,
        POSITION_ONLY,
        NONE,
        UNSUPPORTED
    }

    /**
     * Calls the static mirrorSurface method by reflection with this control as the mirrored layer;
     * any lookup or call failure is logged and yields null.
     */
    private fun SurfaceControl.createMirrorSurfaceOrNull(): SurfaceControl? {
        return runCatching {
            SurfaceControl::class.java
                .getMethod("mirrorSurface", SurfaceControl::class.java)
                .invoke(null, this) as? SurfaceControl
        }.getOrElse { error ->
            Log.w(TAG, "[$channelId] SurfaceControl mirrorSurface unavailable", error)
            null
        }
    }

    private fun SurfaceView.isSurfaceReady(): Boolean {
        val surface = holder.surface ?: return false
        // Unlike MirrorTarget.isReady, this also requires the view to have a non-zero size.
        return surface.isValid && width > 0 && height > 0
    }

    // Prefers the window root, then the view root, then the target's own surface as mirror parent.
    private fun SurfaceView.resolveMirrorParentLayer(): ParentLayer? {
        // When the root view is not attached, the target itself serves as root, giving an offset
        // of (0, 0).
        val attachRoot = rootView?.takeIf { it.isAttachedToWindow } ?: this
        val offset = locationRelativeTo(attachRoot)
        // The window root is used only if its object exposes buildReparentTransaction.
        attachRoot.attachedRootSurfaceControlOrNull()
            ?.takeIf { it.canBuildReparentTransaction() }
            ?.let {
                return ParentLayer(
                    description = "window-root",
                    control = null,
                    attachedRoot = it,
                    offsetX = offset.first.toFloat(),
                    offsetY = offset.second.toFloat(),
                    layer = ROOT_PARENT_MIRROR_LAYER
                )
            }
        attachRoot.viewRootSurfaceControlOrNull()?.let {
            return ParentLayer(
                description = "view-root",
                control = it,
                attachedRoot = null,
                offsetX = offset.first.toFloat(),
                offsetY = offset.second.toFloat(),
                layer = ROOT_PARENT_MIRROR_LAYER
            )
        }
        // A mirror parented to the target's own surface already shares its origin, so no offset is
        // applied.
        surfaceControlOrNull()?.let {
            return ParentLayer(
                description = "target-surface",
                control = it,
                attachedRoot = null,
                offsetX = 0f,
                offsetY = 0f,
                layer = TARGET_PARENT_MIRROR_LAYER
            )
        }
        return null
    }

    private fun SurfaceView.surfaceControlOrNull(): SurfaceControl? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        return runCatching { this.surfaceControl }.getOrNull()
    }

    /**
     * Returns Any because the root object's type is only used through reflection.
     */
    private fun View.attachedRootSurfaceControlOrNull(): Any? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        return runCatching {
            View::class.java.getMethod("getRootSurfaceControl").invoke(this)
        }.getOrNull()
    }

    /**
     * Reads a private field of the view root through reflection; failures are logged at debug
     * level and give null.
     */
    private fun View.viewRootSurfaceControlOrNull(): SurfaceControl? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        return runCatching {
            val getViewRootImpl = View::class.java.getDeclaredMethod("getViewRootImpl").apply {
                isAccessible = true
            }
            val viewRootImpl = getViewRootImpl.invoke(this) ?: return@runCatching null
            viewRootImpl.javaClass.getDeclaredField("mSurfaceControl").apply {
                isAccessible = true
            }.get(viewRootImpl) as? SurfaceControl
        }.onFailure { error ->
            Log.d(TAG, "[$channelId] view root SurfaceControl unavailable: ${error.message}")
        }.getOrNull()
    }

    /**
     * Offset of this view from root, both measured in window coordinates.
     */
    private fun View.locationRelativeTo(root: View): Pair<Int, Int> {
        val location = IntArray(2)
        val rootLocation = IntArray(2)
        getLocationInWindow(location)
        root.getLocationInWindow(rootLocation)
        return Pair(location[0] - rootLocation[0], location[1] - rootLocation[1])
    }

    /**
     * Holds both views so isReady can re-check their surfaces later; readiness here checks
     * validity only, not size.
     */
    private data class MirrorTarget(
        val sourceView: SurfaceView,
        val targetView: SurfaceView,
        val mirror: SurfaceControl
    ) {
        fun isReady(): Boolean {
            val sourceSurface = sourceView.holder.surface
            val targetSurface = targetView.holder.surface
            return sourceSurface != null &&
                sourceSurface.isValid &&
                targetSurface != null &&
                targetSurface.isValid
        }

        fun release(reason: String) {
            releaseMirror(mirror, reason)
        }
    }

    /**
     * Each value built by resolveMirrorParentLayer sets exactly one of control or attachedRoot.
     */
    private data class ParentLayer(
        val description: String,
        val control: SurfaceControl?,
        val attachedRoot: Any?,
        val offsetX: Float,
        val offsetY: Float,
        val layer: Int
    )

    /**
     * A transaction built by the attached root is returned without a separate reparent call.
     * Otherwise a new transaction reparents the mirror under control, and the result is null when
     * there is no control or the reparent call fails.
     */
    private fun ParentLayer.createTransaction(
        channelId: String,
        mirrorControl: SurfaceControl
    ): TransactionCompat? {
        val transaction = attachedRoot?.buildReparentTransactionOrNull(mirrorControl)
        val compat = TransactionCompat(channelId, transaction ?: SurfaceControl.Transaction())
        if (transaction != null) {
            return compat
        }
        val parent = control ?: return null
        return if (compat.reparent(mirrorControl, parent)) compat else null
    }

    private fun Any.canBuildReparentTransaction(): Boolean {
        return runCatching {
            this.javaClass.getMethod("buildReparentTransaction", SurfaceControl::class.java)
        }.isSuccess
    }

    private fun Any.buildReparentTransactionOrNull(mirrorControl: SurfaceControl): SurfaceControl.Transaction? {
        return runCatching {
            this.javaClass
                .getMethod("buildReparentTransaction", SurfaceControl::class.java)
                .invoke(this, mirrorControl) as? SurfaceControl.Transaction
        }.onFailure { error ->
            Log.w(TAG, "build root reparent transaction failed", error)
        }.getOrNull()
    }

    /**
     * Each setter queues a change on the wrapped transaction by name; true means the method was
     * found and invoked without throwing, and nothing takes effect until apply.
     */
    private class TransactionCompat(
        private val channelId: String,
        private val transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()
    ) {
        fun reparent(child: SurfaceControl, parent: SurfaceControl?): Boolean {
            return invoke(
                "reparent",
                arrayOf(SurfaceControl::class.java, SurfaceControl::class.java),
                arrayOf(child, parent),
                logFailure = true
            )
        }

        fun setLayer(surfaceControl: SurfaceControl, layer: Int): Boolean {
            return invoke(
                "setLayer",
                arrayOf(SurfaceControl::class.java, Int::class.java),
                arrayOf(surfaceControl, layer),
                logFailure = true
            )
        }

        fun setGeometry(surfaceControl: SurfaceControl, sourceRect: Rect, destinationRect: Rect): Boolean {
            return invoke(
                "setGeometry",
                arrayOf(
                    SurfaceControl::class.java,
                    Rect::class.java,
                    Rect::class.java,
                    Int::class.java
                ),
                arrayOf(surfaceControl, sourceRect, destinationRect, 0),
                logFailure = false
            )
        }

        fun setPosition(surfaceControl: SurfaceControl, x: Float, y: Float): Boolean {
            return invoke(
                "setPosition",
                arrayOf(SurfaceControl::class.java, Float::class.java, Float::class.java),
                arrayOf(surfaceControl, x, y),
                logFailure = false
            )
        }

        fun setScale(surfaceControl: SurfaceControl, scaleX: Float, scaleY: Float): Boolean {
            return invoke(
                "setScale",
                arrayOf(SurfaceControl::class.java, Float::class.java, Float::class.java),
                arrayOf(surfaceControl, scaleX, scaleY),
                logFailure = false
            )
        }

        /**
         * Falls back to show or hide when setVisibility cannot be called; only a failure of that
         * fallback is logged.
         */
        fun setVisibility(surfaceControl: SurfaceControl, visible: Boolean): Boolean {
            return invoke(
                "setVisibility",
                arrayOf(SurfaceControl::class.java, Boolean::class.java),
                arrayOf(surfaceControl, visible),
                logFailure = false
            ) || invoke(
                if (visible) "show" else "hide",
                arrayOf(SurfaceControl::class.java),
                arrayOf(surfaceControl),
                logFailure = true
            )
        }

        fun apply() {
            transaction.apply()
        }

        /**
         * getMethod only finds public methods; the invoked method's return value is ignored.
         */
        private fun invoke(
            methodName: String,
            parameterTypes: Array<Class<*>>,
            args: Array<Any?>,
            logFailure: Boolean
        ): Boolean {
            return runCatching {
                transaction.javaClass
                    .getMethod(methodName, *parameterTypes)
                    .invoke(transaction, *args)
            }.onFailure { error ->
                if (logFailure) {
                    Log.w(TAG, "[$channelId] SurfaceControl transaction method unavailable: $methodName", error)
                }
            }.isSuccess
        }
    }

    companion object {
        private const val TAG = "SurfaceControlMirror"
        private const val STARTUP_STATUS_FRAMES = 3L
        private const val STATUS_INTERVAL_MS = 500L
        private const val ROTATION_NONE = 0
        /**
         * Under a root parent the mirror gets layer -1, below siblings at 0; under the target's
         * own surface it gets 0.
         */
        private const val ROOT_PARENT_MIRROR_LAYER = -1
        private const val TARGET_PARENT_MIRROR_LAYER = 0
        private const val SCALE_EPSILON = 0.001f

        /**
         * Hiding and detaching run in one transaction, and the handle release is caught
         * separately, so it still runs when that transaction fails.
         */
        private fun releaseMirror(mirrorControl: SurfaceControl, reason: String) {
            runCatching {
                TransactionCompat("release").apply {
                    setVisibility(mirrorControl, false)
                    reparent(mirrorControl, null)
                    apply()
                }
            }.onFailure { error ->
                Log.w(TAG, "release mirror transaction failed: reason=$reason", error)
            }

            runCatching {
                mirrorControl.release()
            }.onFailure { error ->
                Log.w(TAG, "release mirror failed: reason=$reason", error)
            }
        }
    }
}
