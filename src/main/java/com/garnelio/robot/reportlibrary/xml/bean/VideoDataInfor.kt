/*
 * Empty final class: it declares no members and cannot be subclassed.
 */
package com.garnelio.robot.reportlibrary.xml.bean

class VideoDataInfor
