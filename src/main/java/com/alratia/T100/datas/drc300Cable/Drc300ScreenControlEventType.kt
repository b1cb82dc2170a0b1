/*
 * Lists the kinds of event a Drc300ScreenControlEvent can carry.
 */
package com.alratia.T100.datas.drc300Cable

enum class Drc300ScreenControlEventType {
    POWER_CLOSE_CHANGED,
    CRAWLER_POWER_REQUEST,
    POWER_DIALOG_CHANGED,
}
