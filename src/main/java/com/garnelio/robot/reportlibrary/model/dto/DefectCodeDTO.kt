/*
 * Open class with no members, so subclasses supply all of its content.
 */
package com.garnelio.robot.reportlibrary.model.dto

open class DefectCodeDTO
