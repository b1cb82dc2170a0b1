/*
 * Adds no members to DefectCodeDTO and only gives that type a separate name.
 */
package com.garnelio.robot.reportlibrary.model.dto

class DefectCodeEN135082DTO: DefectCodeDTO() {
}
