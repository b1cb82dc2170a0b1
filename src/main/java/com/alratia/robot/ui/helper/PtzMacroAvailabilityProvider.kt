/*
 * Decides which macro type numbers may be used, based on the crawler and PTZ model and version
 * strings read through DevDataGetUtil. unavailableTypes hands a snapshot of those four values to
 * PtzMacroCapabilityPolicy and returns the whole restricted set when the policy refuses, otherwise
 * an empty set. isAvailable answers for one type and reads device data only when that type is in
 * the restricted set.
 */
package com.alratia.robot.ui.helper

import com.alratia.robot.utils.DevDataGetUtil
import com.alratia.robot.utils.PtzMacroCapabilityPolicy

object PtzMacroAvailabilityProvider {

    private val CAPABILITY_RESTRICTED_TYPES = setOf(
        0,
        1,
        2,
        5
    )

    data class CapabilitySnapshot(
        val crawlerModel: String,
        val crawlerVersion: String,
        val ptzModel: String,
        val ptzVersion: String
    )

    fun currentCapabilitySnapshot(): CapabilitySnapshot {
        return CapabilitySnapshot(
            crawlerModel = DevDataGetUtil.getCrawlerModel(),
            crawlerVersion = DevDataGetUtil.getCrawlerVersion(),
            ptzModel = DevDataGetUtil.getPtzModel(),
            ptzVersion = DevDataGetUtil.getPtzVersion()
        )
    }

    /**
     * When no snapshot is given, the default reads fresh device data on each call.
     */
    fun unavailableTypes(snapshot: CapabilitySnapshot = currentCapabilitySnapshot()): Set<Int> {
        return if (
            PtzMacroCapabilityPolicy.canShowRestrictedMacros(
                snapshot.crawlerModel,
                snapshot.crawlerVersion,
                snapshot.ptzModel,
                snapshot.ptzVersion
            )
        ) {
            emptySet()
        } else {
            CAPABILITY_RESTRICTED_TYPES
        }
    }

    fun isAvailable(type: Int): Boolean {
        if (!CAPABILITY_RESTRICTED_TYPES.contains(type)) {
            return true
        }
        return !unavailableTypes().contains(type)
    }
}
