package com.garnelio.robot.reportlibrary.model.bo

import org.apache.poi.xwpf.usermodel.XWPFTableRow

/**
 * 管道图类-信息
 */
class PipeDiagramBO {

    /**
     * 表头单元格 [里程] 的宽度
     */
    var locationWidth = 0

    /**
     * 表头单元格 [说明] 的宽度
     */
    var contWidth = 0

    /**
     * 表头单元格 [代码] 的宽度
     */
    var codeWidth = 0

    /**
     * 表头单元格 [观察] 的宽度
     */
    var observationWidth = 0

    /**
     * 表头单元格 [照片号] 的宽度
     */
    var photoNoWidth = 0

    /**
     * 表头单元格 [视频时间] 的宽度
     */
    var videoTimeWidth = 0

    /**
     * 总宽度
     */
    @JvmField
    var totalWidth = 0

    /**
     * 总高度
     */
    @JvmField
    var totalHeight = 0

    /**
     * Widths are read only when the row has at least six cells. With a null or shorter row, every
     * width stays zero. Cells are taken by position, so the header must keep the order 里程, 说明, 代码,
     * 观察, 照片号, 视频时间. Neither constructor sets totalWidth or totalHeight.
     */
    constructor(row: XWPFTableRow?) {
        if (row != null && row.tableCells.size > 5) {
            // 表头单元格 [里程] 的宽度
            locationWidth = row.tableCells[0].width
            // 表头单元格 [说明] 的宽度
            contWidth = row.tableCells[1].width
            // 表头单元格 [代码] 的宽度
            codeWidth = row.tableCells[2].width
            // 表头单元格 [观察] 的宽度
            observationWidth = row.tableCells[3].width
            // 表头单元格 [照片号] 的宽度
            photoNoWidth = row.tableCells[4].width
            // 表头单元格 [视频时间] 的宽度
            videoTimeWidth = row.tableCells[5].width
        }
    }

    /**
     * Every width stays zero here, the same as with a null or short row.
     */
    constructor() {}

    override fun toString(): String {
        return "PipeDiagramBO{" +
                "locationWidth=" + locationWidth +
                ", contWidth=" + contWidth +
                ", codeWidth=" + codeWidth +
                ", observationWidth=" + observationWidth +
                ", photoNoWidth=" + photoNoWidth +
                ", videoTimeWidth=" + videoTimeWidth +
                ", totalWidth=" + totalWidth +
                ", totalHeight=" + totalHeight +
                '}'
    }
}
