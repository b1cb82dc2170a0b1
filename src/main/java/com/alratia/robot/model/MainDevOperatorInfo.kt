package com.alratia.robot.model

/***
 * 与主控设备间的动作事件信息
 */
data class MainDevOperatorInfo(
    var crawlerAutoMove: Boolean = false, //爬行器自动行走
    var crawlerAutoMoveSeq: Long = 0, //爬行器自动行走事件序号
    var cameraAutoFocus: Boolean = false, //相机自动对焦
    var recordStartOperator: Boolean = false, //开始视频录制
    var recordPauseOperator: Boolean = false, //视频录制暂停
    var recordResumeOperator: Boolean = false, //视频录制继续
    var closeProjectFragment: Boolean = false, //关闭工程界面
    val showProjectFragment: Boolean = false, //显示工程界面
    val closeQuickMenuFragment: Boolean = false,//收起快捷工具
    var addDefectAction: Boolean = false,//增加缺陷
    var takePicture: Boolean = false,//截取当前画面截图
    var takePictureRequestId: Long = 0,//截取当前画面截图的请求序号
    var takePictureForStandardDefect: Boolean = false,//标准缺陷的截图
    var capturePreviewBitmap: Boolean = false,//预览界面是否需要捕捉一张截图
    var isDefectAdding: Boolean = false,//是否正在添加缺陷
    var devHasAuthor: Boolean = false //当前设备是否已授权
)
