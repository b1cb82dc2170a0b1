/*
 * Shows a snackbar with the calendar's epoch milliseconds and suspends until it is dismissed.
 */
package com.alratia.robot.ui.compose

import androidx.compose.material3.SnackbarHostState

import java.util.Calendar

internal suspend fun showSelectedTimeSnackbar(
        snackState: SnackbarHostState,
        cal: Calendar
    ) {
        snackState.showSnackbar(
            "Selected time timestamp: ${cal.timeInMillis}"
        )
    }
