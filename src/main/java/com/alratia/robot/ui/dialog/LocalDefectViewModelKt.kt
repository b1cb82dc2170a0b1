/*
 * Declares a private flag that turns verbose defect-form logging off.
 */
package com.alratia.robot.ui.dialog

private const val VERBOSE_DEFECT_FORM_LOGS = false
