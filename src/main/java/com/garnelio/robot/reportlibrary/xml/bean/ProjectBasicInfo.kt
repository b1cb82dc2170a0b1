/*
 * Empty open class: it declares no members and can be subclassed.
 */
package com.garnelio.robot.reportlibrary.xml.bean

open class ProjectBasicInfo
