/*
 * Names the two kinds of APK candidate: HMX and input method.
 */
package com.alratia.robot.utils

enum class SoftwareApkType { HMX, INPUT_METHOD }
