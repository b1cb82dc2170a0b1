/*
 * Pairs a page number and name with four page numbers, defaulting 5–8.
 */
package com.alratia.robot.model

data class ContentsData(
    val num:Int,//页面编号
    val name:String,//页面名称
    val page1:Int = 5,
    val page2:Int = 6,
    val page3:Int = 7,
    val page4:Int = 8
)
