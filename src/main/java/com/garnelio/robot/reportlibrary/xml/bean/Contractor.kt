/*
 * Adds nothing to ProjectBasicInfo, so it reads and writes exactly the inherited properties.
 */
package com.garnelio.robot.reportlibrary.xml.bean

class Contractor : ProjectBasicInfo() {
}
