/*
 * Declares a site type with no members beyond those it inherits.
 */
package com.garnelio.robot.reportlibrary.xml.bean

class Site : ProjectBasicInfo() {
}
