package com.alratia.robot.ui.compose

/**
 * Only two directions exist, so an exhaustive when needs both branches.
 */
enum class DirectionType { UPHILL, DOWNHILL }
