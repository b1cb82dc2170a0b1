package com.alratia.robot.ui.adapter

//列表的尺寸信息
data class MacroListLayout(val itemSizePx: Int, val itemSpacingPx: Int)
