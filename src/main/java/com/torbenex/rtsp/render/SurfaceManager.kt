/*
 * Tracks which Surface objects are bound to which rendering role and owner for one channel, and
 * hands out generation-stamped leases. bind creates or reuses a lease, while release, releaseRole
 * and releaseAll drop leases and advance the shared generation counter. validate and
 * claimCodecConnection accept a lease only while the owners map still holds that same generation
 * for its surface. All map access happens under the instance monitor.
 */
package com.torbenex.rtsp.render

import android.util.Log
import android.view.Surface
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicLong

class SurfaceManager(
    private val channelId: String,
    private val tag: String = "SurfaceManager"
) {
    /**
     * Stamp source: bind takes the next value for a new lease, and each effective release bumps
     * it. Example: bind gives gen 1, release moves the counter to 2, and a rebind gets gen 3, so
     * the old gen-1 lease no longer validates.
     */
    private val generation = AtomicLong(0)
    /**
     * Keyed by reference identity, not equals, so each distinct Surface object has at most one
     * lease.
     */
    private val owners = IdentityHashMap<Surface, SurfaceLease>()
    private val roleLeases = mutableMapOf<SurfaceRole, MutableList<SurfaceLease>>()
    /**
     * Maps a lease generation to the codec owner that claimed it; the entry is removed when its
     * lease is released.
     */
    private val codecConnections = mutableMapOf<Long, String>()

    val currentGeneration: Long
        get() = generation.get()

    fun bind(
        surface: Surface?,
        role: SurfaceRole,
        owner: String,
        replaceRole: Boolean = true
    ): SurfaceLease? {
        // A null surface with replaceRole clears the role, so callers can unbind by passing null.
        if (surface == null) {
            if (replaceRole) releaseRole(role, "bind null")
            return null
        }
        if (!surface.isValid) {
            Log.w(tag, "[$channelId] surface.bind invalid role=$role owner=$owner")
            return null
        }
        synchronized(this) {
            val current = owners[surface]
            // A surface already leased under another role or owner is refused rather than taken
            // over.
            if (current != null && (current.role != role || current.owner != owner)) {
                Log.w(
                    tag,
                    "[$channelId] surface.bind rejected role=$role owner=$owner " +
                        "currentRole=${current.role} currentOwner=${current.owner}"
                )
                return null
            }
            // When replacing, the existing lease for this same surface is also dropped from owners
            // here, then re-added below.
            if (replaceRole) releaseRoleLocked(role, "replace role")

            // Rebinding the same surface, role and owner reuses the existing lease and its
            // generation; only a new binding consumes a counter value.
            val lease = current ?: SurfaceLease(
                surface = surface,
                role = role,
                owner = owner,
                generation = generation.incrementAndGet()
            )
            owners[surface] = lease
            val list = roleLeases.getOrPut(role) { mutableListOf() }
            list.removeAll { it.surface === surface }
            list.add(lease)
            Log.i(tag, "[$channelId] surface.bind role=$role owner=$owner gen=${lease.generation} valid=${surface.isValid}")
            return lease
        }
    }

    fun current(role: SurfaceRole): SurfaceLease? = synchronized(this) {
        val list = roleLeases[role].orEmpty()
        list.lastOrNull { it.isValid }
    }

    fun leases(role: SurfaceRole): List<SurfaceLease> = synchronized(this) {
        roleLeases[role].orEmpty().filter { it.isValid }
    }

    fun release(lease: SurfaceLease?, reason: String) {
        if (lease == null) return
        synchronized(this) {
            val current = owners[lease.surface]
            // A lease whose generation no longer matches the owners entry is stale, so releasing
            // it does nothing and cannot remove a newer binding of the same surface.
            if (current == null || current.generation != lease.generation) return
            owners.remove(lease.surface)
            roleLeases[lease.role]?.removeAll { it.generation == lease.generation }
            codecConnections.remove(lease.generation)
            generation.incrementAndGet()
            Log.i(tag, "[$channelId] surface.release role=${lease.role} owner=${lease.owner} gen=${lease.generation} reason=$reason")
        }
    }

    fun releaseRole(role: SurfaceRole, reason: String) {
        synchronized(this) {
            releaseRoleLocked(role, reason)
        }
    }

    fun releaseAll(reason: String) {
        synchronized(this) {
            owners.clear()
            roleLeases.clear()
            codecConnections.clear()
            generation.incrementAndGet()
            Log.i(tag, "[$channelId] surface.release_all reason=$reason")
        }
    }

    /**
     * True only for a surface that is still valid and whose current owners entry carries this
     * lease's generation.
     */
    fun validate(lease: SurfaceLease?): Boolean {
        if (lease == null || !lease.surface.isValid) return false
        synchronized(this) {
            return owners[lease.surface]?.generation == lease.generation
        }
    }

    /**
     * Each lease generation admits one codec owner. A repeat claim by the same owner succeeds, and
     * a different owner is refused until the claim is released.
     */
    fun claimCodecConnection(lease: SurfaceLease?, codecOwner: String): Boolean {
        if (lease == null) {
            Log.w(tag, "[$channelId] surface.codec_claim rejected invalid owner=$codecOwner lease=$lease")
            return false
        }
        synchronized(this) {
            val current = owners[lease.surface]?.generation == lease.generation && lease.surface.isValid
            if (!current) {
                Log.w(tag, "[$channelId] surface.codec_claim rejected stale owner=$codecOwner lease=$lease")
                return false
            }
            val connected = codecConnections[lease.generation]
            if (connected != null && connected != codecOwner) {
                Log.w(
                    tag,
                    "[$channelId] surface.codec_claim rejected role=${lease.role} gen=${lease.generation} " +
                        "owner=$codecOwner connectedOwner=$connected"
                )
                return false
            }
            codecConnections[lease.generation] = codecOwner
            Log.i(tag, "[$channelId] surface.codec_claim role=${lease.role} gen=${lease.generation} owner=$codecOwner")
            return true
        }
    }

    fun releaseCodecConnection(lease: SurfaceLease?, codecOwner: String, reason: String) {
        if (lease == null) return
        synchronized(this) {
            // Only the owner holding the claim can release it; calls from any other owner are
            // ignored.
            if (codecConnections[lease.generation] == codecOwner) {
                codecConnections.remove(lease.generation)
                Log.i(tag, "[$channelId] surface.codec_release role=${lease.role} gen=${lease.generation} owner=$codecOwner reason=$reason")
            }
        }
    }

    /**
     * Caller must hold the monitor. Leases already superseded in owners are skipped, and the
     * counter advances once per call if the role had any leases.
     */
    private fun releaseRoleLocked(role: SurfaceRole, reason: String) {
        val list = roleLeases.remove(role).orEmpty()
        list.forEach { lease ->
            val current = owners[lease.surface]
            if (current != null && current.generation == lease.generation) {
                owners.remove(lease.surface)
                codecConnections.remove(lease.generation)
                Log.i(tag, "[$channelId] surface.release role=$role owner=${lease.owner} gen=${lease.generation} reason=$reason")
            }
        }
        if (list.isNotEmpty()) generation.incrementAndGet()
    }
}
