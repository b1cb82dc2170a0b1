/*
 * Maps a unit-system code to unit labels and converts values between metric and imperial; code 0
 * selects the metric label, and any other value selects the imperial one.
 */
package com.alratia.robot.utils

class UnitChangeUtil {
    companion object {
        /**
         * Feet per meter.
         */
        private const val METERS_TO_FEET = 3.28084
        private const val MILLIMETERS_PER_INCH = 25.4

        fun getMetersUnit(unitValue: Int): String {
            return if (unitValue == 0) "m" else "ft"
        }

        fun getInchesUnit(unitValue: Int): String {
            return if (unitValue == 0) "cm" else "in"
        }

        /**
         * Like getInchesUnit, any non-zero code yields "in".
         */
        fun getMillimetersUnit(unitValue: Int): String {
            return if (unitValue == 0) "mm" else "in"
        }

        fun getTemperatureUnit(unitValue: Int): String {
            return if (unitValue == 0) "℃" else "℉"
        }

        fun getMetersFromFeet(value: Double): Double {
            return value / METERS_TO_FEET
        }

        fun getInchesFromMillimeters(value: Double): Double {
            // For example, 254 mm / 25.4 gives 10.0 in.
            return (value / MILLIMETERS_PER_INCH)
        }

        fun getMillimetersFromInches(value: Double): Double {
            return (value * MILLIMETERS_PER_INCH)
        }

        // 1 cm = 1 / 2.54 in
        fun getInchesFromCentimeters(value: Int): Double {
            // Multiplies by 1 / 2.54, so 254 cm gives 100.0 in.
            return value * 0.39370078740157477
        }

        fun getFeetFromMeters(value: Double): Double {
            return value * METERS_TO_FEET
        }

        // temperature
        fun getFahrenheitFromCelsius(value: Int): Int {
            // toInt truncates toward zero: 37 gives 98.6, which becomes 98, and -3 gives 26.6,
            // which becomes 26.
            return (value * 9.0 / 5.0 + 32).toInt()
        }
    }
}
