/*
 * Holds one shared camera description as observable data. getInstance creates it lazily under a
 * lock. The setters change fields of the current CameraInfo object in place, then post that same
 * object. The getters derive a camera check and a pixel count from whatever value is current.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class CameraInfoLiveData private constructor() : MutableLiveData<CameraInfoLiveData.CameraInfo>(CameraInfoLiveData.CameraInfo()) {
    companion object {
        @Volatile
        private var instance: CameraInfoLiveData? = null

        // 单例访问器
        fun getInstance(): CameraInfoLiveData {
            // Fast path without locking; the @Volatile field makes a finished instance visible to
            // other threads.
            instance?.let { return it }
            synchronized(this) {
                // Checked again under the lock, so two threads that both missed the fast path
                // build only one instance.
                instance?.let { return it }
                val data = CameraInfoLiveData()
                instance = data
                // 初始化默认值
                try {
                    // setValue throws off the main thread; that is caught, keeping the value
                    // given at construction.
                    instance?.setValue(CameraInfo())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return data
            }
        }
    }

    // 数据类定义
    data class CameraInfo(
        var typeName: String = "",          // 类型名称
        var typeNum: Int = -1,              // 类型编号
        var width: Int = 0,                 // 视频宽度
        var height: Int = 0,                // 视频高度
        var loginPassword: String = "",     // 登录密码
        var camModel: String = "",          // 摄像头型号
        var backCameraTypeNum: Int = -1     // 背面摄像头模组
    )

    // 用于快速设置局部值（仅在单例已创建时生效）
    fun setPassword(pass: String) {
        /**
         * The shared object is changed directly, so readers of value see the change at once;
         * postValue only schedules the observer notification on the main thread.
         */
        val value = instance?.value
        value?.loginPassword = pass
        instance?.postValue(value)
    }

    fun setTypeName(name: String) {
        val value = instance?.value
        value?.typeName = name
        instance?.postValue(value)
    }

    fun setCamModel(name: String) {
        val value = instance?.value
        value?.camModel = name
        instance?.postValue(value)
    }

    fun setTypeNum(num: Int) {
        val value = instance?.value
        value?.typeNum = num
        instance?.postValue(value)
    }

    fun setBackCameraTypeNum(num: Int) {
        val value = instance?.value
        value?.backCameraTypeNum = num
        instance?.postValue(value)
    }

    /**
     * Both fields change before a single post, so observers get width and height together.
     */
    fun setVideoWH(width: Int, height: Int) {
        val value = instance?.value
        value?.width = width
        value?.height = height
        instance?.postValue(value)
    }

    // 类型编号 8 对应 Hxsx 摄像头
    fun getIsHxsxCameraOnline(): Boolean = getInstance().value?.typeNum == 8
    /**
     * For example, a 1920 by 1080 value gives 2073600, while a null value or a zero dimension
     * gives 0.
     */
    fun getCameraPixel(): Int = (getInstance().value?.width ?: 0) * (getInstance().value?.height ?: 0)
}
