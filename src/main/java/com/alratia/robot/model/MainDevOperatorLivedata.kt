/*
 * Holds one process-wide LiveData whose MainDevOperatorInfo carries the commands the app sends to
 * the main device. Each setter changes fields on the current value object in place and then posts
 * that same object. Observers therefore see every flag as last set, delivered on the main thread
 * whatever thread called. Some setters create the holder through getInstance, while others use
 * instance directly.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

/**
 * app向主设备发送的命令消息
 */
class MainDevOperatorLivedata private constructor() : MutableLiveData<MainDevOperatorInfo>(MainDevOperatorInfo()) {
    companion object{
        @Volatile
        private var instance: MainDevOperatorLivedata? = null

        /**
         * The value is given at construction, so a caller that sees the instance also sees a
         * non-null value, and the first call may come from any thread.
         */
        fun getInstance(): MainDevOperatorLivedata = instance ?: synchronized(this) {
            instance ?: MainDevOperatorLivedata().also {
                instance = it
            }
        }

        /**
         * 设置mt760爬壁机是否正在自动运动
         */
        fun setCrawlerAutoMove(moving: Boolean) {
            val livedata = getInstance()
            val value = livedata.value ?: MainDevOperatorInfo()
            value.crawlerAutoMove = moving
            // The counter rises by one on every call, from n to n+1. Two calls with the same
            // moving flag therefore still post values that differ in this field.
            value.crawlerAutoMoveSeq += 1
            livedata.postValue(value)
        }

        //设置mt760红外dfov是否正在自动聚焦
        fun setCameraAutoFocus(moving: Boolean) {
            // This uses instance, not getInstance. Until the holder exists it stores and posts
            // nothing, and the same holds for the next few setters.
            instance?.value?.cameraAutoFocus = moving
            instance?.postValue(instance?.value)
        }

        /**
         * 开始录像操作中
         */
        fun setStartRecordOperate(operatorIng: Boolean) {
            instance?.value?.recordStartOperator = operatorIng
            instance?.postValue(instance?.value)
        }


        fun setCloseProjectFragment(close: Boolean) {
            instance?.value?.closeProjectFragment = close
            instance?.postValue(instance?.value)
        }

        /**
         * 发送添加缺陷命令
         */
        fun addDefectOperate(close: Boolean) {
            instance?.value?.addDefectAction = close
            instance?.postValue(instance?.value)
        }

        /**
         * 发送拍照命令
         */
        fun takePictureOperate(takePicture: Boolean) {
            val livedata = getInstance()
            val value = livedata.value ?: MainDevOperatorInfo()
            value.takePicture = takePicture
            // Clearing the request id and the standard-defect flag keeps a plain photo request
            // from carrying state left over from takeStandardDefectPictureOperate.
            value.takePictureRequestId = 0L
            value.takePictureForStandardDefect = false
            livedata.postValue(value)
        }

        /**
         * 标品缺陷管理中心拍照
         */
        fun takeStandardDefectPictureOperate(requestId: Long) {
            val livedata = getInstance()
            val value = livedata.value ?: MainDevOperatorInfo()
            value.takePicture = true
            // Unlike takePictureOperate, this keeps the caller's id and sets the standard-defect
            // flag, so observers can tell the two kinds of photo request apart.
            value.takePictureRequestId = requestId
            value.takePictureForStandardDefect = true
            livedata.postValue(value)
        }

        /**
         * 截取预览画面的缩略图
         */
        fun capturePreviewBitmapOperate(takePicture: Boolean) {
            instance?.value?.capturePreviewBitmap = takePicture
            instance?.postValue(instance?.value)
        }

        /**
         * 设置主设备权限(是否有操控权)
         */
        fun setDevHasAuthor(hasAuthor: Boolean) {
            val livedata = getInstance()
            // getInstance makes sure the holder exists, but the field is written only when a value
            // is present. The value is set at construction, so that is the usual case.
            livedata.value?.devHasAuthor = hasAuthor
            livedata.postValue(livedata.value)
        }

    }
}
