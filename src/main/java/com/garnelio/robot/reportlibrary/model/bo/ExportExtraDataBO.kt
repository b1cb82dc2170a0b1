package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.xml.bean.Client
import com.garnelio.robot.reportlibrary.xml.bean.Contractor

/**
 * 导出XML额外传递的内容
 */
class ExportExtraDataBO {

    /**
     * 报告人ID
     */
    var exportOperatorId: String? = null

    /**
     * 报告人名称
     */
    var accountName: String? = null

    /**
     * 报告人邮箱
     */
    var accountEmail: String? = null

    /**
     * 报告人单位
     */
    var organizationUnit: String? = null

    /**
     * 业主信息
     */
    var client: Client? = null

    /**
     * 承包商信息
     */
    var contractor: Contractor? = null
}
