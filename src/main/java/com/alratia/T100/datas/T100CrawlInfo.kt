package com.alratia.T100.datas

import com.alratia.T100.datas.garnelio.GarnelioBaseInfo
import com.alratia.T100.datas.garnelio.GarnelioControlHeadInfo

//爬行器状态
data class T100CrawlInfo(
    var garnelioBaseInfo: GarnelioBaseInfo = GarnelioBaseInfo(),//基础信息
    var garnelioControlHeadInfo: GarnelioControlHeadInfo =GarnelioControlHeadInfo(),//控制头信息
    var basePlateInfo: BasePlateInfo =BasePlateInfo(),//底盘信息
    var liftInfo: LiftCraneInfo =LiftCraneInfo(),//升降吊臂信息
    var ptzInfo: PtzBaseInfo =PtzBaseInfo(),//云台信息
    var crawlInfo: CrawlBaseInfo =CrawlBaseInfo(),//爬行器信息
    var crawlSetStateInfo: CrawlSetStateInfo =CrawlSetStateInfo(),//爬行器配置的信息

    var crawlStateOnline :Boolean = false,//爬行器是否在线
    var crawlPoseOverState: Boolean = false,//记录爬行器角度过大
    var sendCommand: String? = "", //最近一次指令
    var resultCommand: String? = "", //最近一次指令结果

    var protocolType: Int = -1,//协议类型
    var crawlerMoveAction: Int = 0, //爬行器移动动作
    var batteryInfo: BatteryInfo = BatteryInfo()//电池相关信息
)
