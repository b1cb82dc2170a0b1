/*
 * Direction with name, description and dictionary letter: UP gives B, DOWN gives A, NOT_KNOWN
 * gives C.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class InspectionDirectionEnum (val value:String,val desc: String,val dicVal: String) {

    UP("UP", "upstream","B"),
    DOWN("DOWN", "downstream","A"),
    NOT_KNOWN("NOT_KNOWN", "not known","C");

}
