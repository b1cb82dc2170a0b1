/*
 * Declares one private compile-time Boolean constant, set to false.
 */
package com.alratia.robot.ui.fragments.defect

private const val VERBOSE_DEFECT_FORM_LOGS: Boolean = false
