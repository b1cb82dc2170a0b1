/*
 * Holds a registration code: a uid, a year, month and day, and an error value, each -1 or empty
 * until set.
 */
package com.alratia.T100.datas

//注册码
data class RegisterInfo(
    var uid: String = "",
    var year: Int = -1,
    var month: Int = -1,
    var day: Int = -1,
    var error: Int = -1
) {
    override fun toString(): String {
        // The label is always Chinese, whatever the language.
        return "注册码(" +
                "uid='" + uid + '\''.toString() +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", error=" + error +
                ')'.toString()
    }
}
