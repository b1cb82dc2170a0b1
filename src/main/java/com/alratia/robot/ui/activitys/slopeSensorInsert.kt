/*
 * Inserts one timeline sample into the database and logs both the sample and the value the insert
 * returns.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.SensorData
import com.licheedev.myutils.LogPlus

/**
 * 持久化单条采集到的坡度传感器采样。
 */
suspend fun insertSlopeSensorData(sensorData: SensorData) {
    LogPlus.e("数据===>${sensorData}")
    // The insert runs inside this log message, so deleting the log line would also stop the sample
    // from being stored.
    LogPlus.e("我插入===>${HmiUipAppConstants.dbHelper.insertSensorData(sensorData)}")
}
