/*
 * Holds one defect code record: names in several languages, codes, a numeric level, pid and type,
 * and a params string, with a text form that lists every field.
 */
package com.garnelio.robot.reportlibrary.model

open class DefectCode : Code() {
    var inspectionType: String? = null

    @JvmField
    var name: String? = null

    @JvmField
    var enName: String? = null

    @JvmField
    var deName: String? = null

    @JvmField
    var zhName: String? = null

    @JvmField
    var code: String? = null

    var fullCode: String? = null

    @JvmField
    var uniqueCode: String? = null

    var level: Int? = null

    var description: String? = null

    var pid: Int? = null

    var type: Int? = null

    /**
     * 属性
     */
    var params: String? = null


    /**
     * Null fields print as the text null, inside quotes for strings, for example name='null'.
     */
    override fun toString(): String {
        return "DefectCode{" +
                "inspectionType='" + inspectionType + '\'' +
                ", name='" + name + '\'' +
                ", enName='" + enName + '\'' +
                ", deName='" + deName + '\'' +
                ", zhName='" + zhName + '\'' +
                ", code='" + code + '\'' +
                ", fullCode='" + fullCode + '\'' +
                ", uniqueCode='" + uniqueCode + '\'' +
                ", level=" + level +
                ", description='" + description + '\'' +
                ", pid=" + pid +
                ", type=" + type +
                ", params='" + params + '\'' +
                '}'
    }
}
