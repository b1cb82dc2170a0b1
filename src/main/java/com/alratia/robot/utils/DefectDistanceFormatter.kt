/*
 * Converts defect distances between meters and feet and formats them through LengthFormatter. A
 * value stored with unit "m" is already meters; otherwise unit select 1 means feet and is
 * multiplied by 0.3048. Display select 1 picks the imperial formatter, and any other value picks
 * metric.
 */
package com.alratia.robot.utils

import com.garnelio.robot.reportlibrary.unit.LengthFormatter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import java.math.BigDecimal
import java.math.RoundingMode

object DefectDistanceFormatter {
    const val STORAGE_UNIT_METERS = "m"

    fun format(
        distance: Double,
        storageUnit: String?,
        storedUnitSelect: Int,
        displayUnitSelect: Int
    ): String {
        // Example: 10 stored in feet becomes 3.048 m, and with display select 1 it is formatted as
        // imperial with the unit symbol.
        val distanceMeters = if (storageUnit == STORAGE_UNIT_METERS) distance else toMeters(distance, storedUnitSelect)
        return formatMeters(distanceMeters, displayUnitSelect, true)
    }

    fun formatMeters(
        distanceMeters: Double,
        displayUnitSelect: Int,
        withSymbol: Boolean = false
    ): String {
        val formatter = LengthFormatter.of(toUnitSystem(displayUnitSelect)).let {
            if (withSymbol) it.withSymbol() else it
        }
        // A null result from the formatter becomes "".
        return formatter.distance(BigDecimal.valueOf(distanceMeters)).orEmpty()
    }

    fun displayValue(
        distance: Double,
        storageUnit: String?,
        storedUnitSelect: Int,
        displayUnitSelect: Int
    ): Double {
        val distanceMeters = if (storageUnit == STORAGE_UNIT_METERS) distance else toMeters(distance, storedUnitSelect)
        // Any select other than 0 is divided back into feet, rounded HALF_UP to 6 places: 3.048 m
        // gives 10.0.
        return if (displayUnitSelect == 0) {
            distanceMeters
        } else {
            BigDecimal.valueOf(distanceMeters)
                .divide(BigDecimal("0.3048"), 6, RoundingMode.HALF_UP)
                .toDouble()
        }
    }

    fun toMeters(displayValue: Double, unitSelect: Int): Double {
        return if (unitSelect == 1) {
            val meters = BigDecimal.valueOf(displayValue).multiply(BigDecimal("0.3048"))
            meters.toDouble()
        } else {
            displayValue
        }
    }

    private fun toUnitSystem(unitSelect: Int): UnitSystem {
        return if (unitSelect == 1) {
            UnitSystem.IMPERIAL
        } else {
            UnitSystem.METRIC
        }
    }
}
