/*
 * Turns stored sensor readings into the segment points drawn by the slope chart. readSlopePoints
 * and slopeToPoint pick the source, CSV first and then the database rows. They hand the list to
 * sensorToPoints. sensorToPoints drops readings whose absDistance goes backwards and removes short
 * isolated pitch spikes. It then emits one point per forward step in distance.
 */
@file:JvmName("InclinationMeasurementViewModelKt")

package com.alratia.robot.ui.fragments.measure

import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.SensorData
import com.alratia.robot.helper.dao.SlopeData
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.SlopeCsv
import com.licheedev.myutils.LogPlus
import kotlin.math.abs

fun SlopeData.slopeToPoint(dbHelper: ProjectRepository): List<PipelineGradientView.MeasurePoint> {
    // zeroed selects the start-zeroed sensor query instead of the raw one; both look rows up by
    // sdId.
    return if (zeroed) {
        dbHelper.querySensorStartZeroBySdId(sdId)
    } else {
        dbHelper.querySensorBySdId(sdId)
    }.sensorToPoints()
}

fun ProjectRepository.readSlopePoints(videoPath: String): List<PipelineGradientView.MeasurePoint>? {
    // A CSV hit returns at once; otherwise the result is null when no slope record matches the
    // path.
    SlopeCsv.read(videoPath)?.let { return it.sensorToPoints() }
    return querySlopeByPath(videoPath)?.slopeToPoint(this)
}

internal fun List<SensorData>.sensorToPoints(): List<PipelineGradientView.MeasurePoint> {
    LogPlus.e("我读到的" + this)
    val filtered = ArrayList<SensorData>()
    // Starting at -Double.MAX_VALUE keeps the first reading. Equal distances are kept as well, so
    // absDistance 0, 1, 0.5, 2 becomes 0, 1, 2.
    var last = -Double.MAX_VALUE
    forEach {
        if (it.absDistance >= last) {
            filtered.add(it)
            last = it.absDistance
        }
    }

    val modified = ArrayList<SensorData>()
    // With fewer than three readings there are no neighbours on both sides, so nothing is treated
    // as a spike.
    if (filtered.size < 3) {
        modified.addAll(filtered)
    } else {
        modified.add(filtered[0])

        // Only interior readings can be dropped. first is the last kept reading, not
        // filtered[i-1], so after a drop the next reading is judged against the earlier survivor.
        for (i in 1..filtered.size - 2) {
            val first = modified.last()
            val current = filtered[i]
            val next = filtered[i + 1]

            val distance1 = current.absDistance - first.absDistance
            val distance2 = next.absDistance - current.absDistance
            val angle1 = abs(current.crawlPitchAngle - first.crawlPitchAngle)
            val angle2 = abs(next.crawlPitchAngle - current.crawlPitchAngle)
            val angle3 = abs(next.crawlPitchAngle - first.crawlPitchAngle)

            // 过滤该点
            if (distance1 <= 0.2 && distance2 <= 0.2 && angle1 >= 2.5 && angle2 >= 2.5 && angle3 < 1) {
                continue
            } else {
                modified.add(current)
            }
        }

        // The last reading is always kept, so endpoints are never removed.
        modified.add(filtered.last())
    }

    val points = ArrayList<PipelineGradientView.MeasurePoint>()
    var lastDistance = 0f

    if (modified.isNotEmpty()) {
        // The anchor point has zero length and zero angle and sits at the first reading's
        // distance, so the curve starts there.
        points.add(
            PipelineGradientView.MeasurePoint(
                0f,
                0f,
                modified.first().distance.toFloat()
            )
        )

        for (i in 0..modified.size - 2) {

            // Each segment runs from reading i to i+1 and uses the pitch at its start. Example:
            // distance 2.0 then 3.5 gives dist 1.5 and cumDist 3.5.
            lastDistance = (modified[i + 1].distance - modified[i].distance).toFloat()
            val angle = modified[i].crawlPitchAngle
            // Steps with zero or negative length in distance are skipped; the filtering above only
            // ordered absDistance, not distance.
            if (lastDistance > 0) {
                points.add(
                    PipelineGradientView.MeasurePoint(
                        lastDistance,
                        angle.toFloat(),
                        modified[i + 1].distance.toFloat()
                    )
                )
            }
        }
    }

    return points
}
