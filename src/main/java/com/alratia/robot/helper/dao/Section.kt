/*
 * Holds one inspected pipe section as a Room row that is also passed between Android components as
 * a Parcelable. Fields that drive data-bound UI (name, direction, selection and check state) are
 * observable wrappers marked @Ignore, so they are left out of the table but still travel through
 * the Parcel. Helper methods derive display text from the stored values: creation date strings, a
 * flow-direction label, unit labels, and trimmed video paths. writeToParcel and
 * CREATOR.createFromParcel form a hand-written pair that must read values in exactly the order
 * they were written.
 */
package com.alratia.robot.helper.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alratia.robot.model.DefectItem
import kotlinx.parcelize.parcelableCreator
import com.garnelio.robot.reportlibrary.form.Form
import java.text.SimpleDateFormat
import java.util.Locale

@Entity
data class Section(

    @PrimaryKey(autoGenerate = true)
    var sid: Long=0,
    /** 父任务Id */
    var pid: Long=0,
    @Ignore
    /** 管段名 */
    var sectionName: ObservableField<String> = ObservableField(""),
    /** 起始坐标 */


    var startDistance: Double = 0.0,
    /** 结束坐标 */
    var finishDistance: Double = 0.0,
    /** 起始井 */

    var startManhole: String = "",
    /** 终止井 */
    var finishManhole: String = "",
    /** 位置 */
    var location: String = "",
    /** 形状 */
    var shape: String = "",
    /** 长度 */
    var length: String = "",
    /** 高度 */
    var height: String = "",
    /** 宽度 */
    var width: String = "",
    /** 起始点深度 */
    var startNodeDepth: String = "0",
    /** 结束点深度 */
    var finishNodeDepth: String = "0",
    /** 起始高程 */
    var startAltitude: String = "",
    /** 结束高程 */
    var finishAltitude: String = "",
    /** 建造年限 */
    var year: Int = 0,
    /** 材质 */
    var material: String = "",
    /** 衬砌材料 */
    var liningMaterial: String = "",
    /** 下水道类型 */
    var typeOfSewer: String = "",
    /** 使用方式 */
    var useOfSewer: String = "",
    /** 检测程序 */
    var inspectionProcedure: String = "",
    /** 检测标准 */
    var usedStandard: String = "Simple Project",
    /** 检测方向(不需要存数据库) */
    @Ignore
    var direction: ObservableBoolean = ObservableBoolean(true),
    /** 清洁 */
    var cleaned: String = "",
    /** 温度 */
    var temperature: Int = 0,
    /** 天气 */
    var weather: String = "",
    /** 创建时间 */
    var createTime: Long = System.currentTimeMillis(),
    /** 最后修改时间 */
    var updateTime: Long? = null,
    /** 管段注释 */
    var comment: String = "",
    /** 单位*/
    var unitSelect: Int=0,
    /** 视频位置 */
    var videoPath: MutableList<String> = mutableListOf(),
    /** 缺陷列表 */
    @Ignore
    var defectList: MutableList<DefectItem> = mutableListOf(),
    /** 选中 */
    @Ignore
    var selected: ObservableBoolean = ObservableBoolean(true),
    /** 视频id */
    var videoId: Long=0L,
    /** 管类型 */
    var inspectionType: String = "pipeline",

    @Ignore
    val checked: ObservableBoolean = ObservableBoolean(false),
    /** 当前缺陷 */
    @Ignore
    var currDefect: DefectItem? = null,
) : Parcelable {
    // This is declared in the body, not the constructor, so the data class leaves it out of
    // equals, hashCode, toString and copy. writeToParcel does not write it either, so it is null
    // after a Parcel round trip.
    @Ignore
    var sectionFroms: List<Form>? = null
    // Each call builds a new SimpleDateFormat from createTime, in epoch milliseconds, using the
    // device's default locale and time zone.
    fun obtainCreateDate() = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(createTime)
    fun obtainCreateMinute() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(createTime)
    fun obtainCreateTime() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(createTime)

    /** 检测方向描述 */
    fun flowDirection() = if (direction.get()) "Against flow" else "In flow"

    /** 判断检测方向是否和高程矛盾 */
    fun altitudeConflictsWithDirection(): Boolean {
        // If either altitude cannot be parsed as a float, for example the empty default, the
        // result is false and no conflict is reported.
        val startAltitudeF = startAltitude.toFloatOrNull() ?: return false
        val finishAltitudeF = finishAltitude.toFloatOrNull() ?: return false
        val altitudeDiff = finishAltitudeF - startAltitudeF
        // Equal altitudes give no slope to compare against the direction.
        if (altitudeDiff == 0f) return  false
        // Comparison binds tighter than !=, so this compares direction with "finish is higher than
        // start". For start "10" and finish "12", the difference is 2 and the slope is true:
        // direction true returns false, and direction false returns true.
        return direction.get() != altitudeDiff > 0f
    }

    /** 单位：ismm 为 true 时返回小单位(mm/in)，否则返回长度单位(m/ft) */
    fun obtainUnit(ismm: Boolean = false): String =
        if (ismm)
        // Only unitSelect == 1 picks the imperial labels; 0 or any other value falls back to
        // metric.
        if(unitSelect==1) "in" else "mm"
        else
            if(unitSelect==1) "ft" else "m"

    /** 视频路径从 "NSP3CT" 开始截取 */
    fun transforPath(): List<String> = videoPath.map {
        "NSP3CT" + it.substringAfter("NSP3CT")
    }

    // Returning 0 declares no special objects, such as file descriptors, in the Parcel.
    override fun describeContents(): Int = 0
    // The write order here is the contract with createFromParcel. Adding, removing or reordering a
    // field must be mirrored at the same position there, or every later read is shifted.
    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(sid)
        p.writeLong(pid)
        // The whole ObservableField is written as a Java Serializable, so the reader gets a new
        // field object that holds the same name.
        p.writeSerializable(sectionName)
        p.writeDouble(startDistance)
        p.writeDouble(finishDistance)
        p.writeString(startManhole)
        p.writeString(finishManhole)
        p.writeString(location)
        p.writeString(shape)
        p.writeString(length)
        p.writeString(height)
        p.writeString(width)
        p.writeString(startNodeDepth)
        p.writeString(finishNodeDepth)
        p.writeString(startAltitude)
        p.writeString(finishAltitude)
        p.writeInt(year)
        p.writeString(material)
        p.writeString(liningMaterial)
        p.writeString(typeOfSewer)
        p.writeString(useOfSewer)
        p.writeString(inspectionProcedure)
        p.writeString(usedStandard)
        // The ObservableBoolean wrappers go in as Parcelables, which also writes their class name,
        // and are read back with this class's loader.
        p.writeParcelable(direction, flags)
        p.writeString(cleaned)
        p.writeInt(temperature)
        p.writeString(weather)
        p.writeLong(createTime)
        // A nullable value is preceded by an int flag, 0 for null and 1 for present, so the reader
        // knows whether a long follows.
        if (updateTime == null) {
            p.writeInt(0)
        } else {
            p.writeInt(1)
            p.writeLong(updateTime!!)
        }
        p.writeString(comment)
        p.writeInt(unitSelect)
        p.writeStringList(videoPath)
        // The count comes first so the reader knows how many items to rebuild. Each item is
        // written inline without a class header, so the reader must call DefectItem's creator
        // directly.
        p.writeInt(defectList.size)
        for (d in defectList) {
            d.writeToParcel(p, flags)
        }
        p.writeParcelable(selected, flags)
        p.writeLong(videoId)
        p.writeString(inspectionType)
        p.writeParcelable(checked, flags)
        // Uses the same 0/1 presence flag as updateTime.
        if (currDefect == null) {
            p.writeInt(0)
        } else {
            p.writeInt(1)
            currDefect!!.writeToParcel(p, flags)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Section> {
            // Reads each value in the same sequence writeToParcel wrote it.
            override fun createFromParcel(p: Parcel): Section {
                val sid = p.readLong()
                val pid = p.readLong()
                val sectionName=p.readSerializable() as ObservableField<String>
                val startDistance = p.readDouble()
                val finishDistance = p.readDouble()
                // The !! relies on the writer only ever writing these non-null String properties.
                val startManhole = p.readString()!!
                val finishManhole = p.readString()!!
                val location = p.readString()!!
                val shape = p.readString()!!
                val length = p.readString()!!
                val height = p.readString()!!
                val width = p.readString()!!
                val startNodeDepth = p.readString()!!
                val finishNodeDepth = p.readString()!!
                val startAltitude = p.readString()!!
                val finishAltitude = p.readString()!!
                val year = p.readInt()
                val material = p.readString()!!
                val liningMaterial = p.readString()!!
                val typeOfSewer = p.readString()!!
                val useOfSewer = p.readString()!!
                val inspectionProcedure = p.readString()!!
                val usedStandard = p.readString()!!
                val direction = p.readParcelable<ObservableBoolean>(Section::class.java.classLoader)!!
                val cleaned = p.readString()!!
                val temperature = p.readInt()
                val weather = p.readString()!!
                val createTime = p.readLong()
                val hasUpdateTime = p.readInt()
                // The long is read only when the flag is nonzero, which matches the writer
                // skipping it for null.
                val updateTime: Long? = if (hasUpdateTime == 0) null else p.readLong()
                val comment = p.readString()!!
                val unitSelect = p.readInt()
                // This yields an ArrayList, so the rebuilt videoPath is still mutable.
                val videoPath = p.createStringArrayList()!!
                val defectListCount = p.readInt()
                val defectList = mutableListOf<DefectItem>()
                for (i in 0 until defectListCount) {
                    // The creator is fetched explicitly because the items carry no class header,
                    // which matches the inline writes above.
                    defectList.add(parcelableCreator<DefectItem>().createFromParcel(p))
                }
                val selected = p.readParcelable<ObservableBoolean>(Section::class.java.classLoader)!!
                val videoId = p.readLong()
                val inspectionType = p.readString()!!
                val checked = p.readParcelable<ObservableBoolean>(Section::class.java.classLoader)!!
                val hasCurrDefect = p.readInt()
                // If the flag is 0, nothing more is consumed and currDefect stays null.
                val currDefect: DefectItem? = if (hasCurrDefect == 0) null else parcelableCreator<DefectItem>().createFromParcel(p)
                // The values are passed back through the constructor, so sectionFroms, which is
                // not parcelled, starts as null.
                return Section(
                    sid = sid,
                    pid = pid,
                    sectionName = sectionName,
                    startDistance = startDistance,
                    finishDistance = finishDistance,
                    startManhole = startManhole,
                    finishManhole = finishManhole,
                    location = location,
                    shape = shape,
                    length = length,
                    height = height,
                    width = width,
                    startNodeDepth = startNodeDepth,
                    finishNodeDepth = finishNodeDepth,
                    startAltitude = startAltitude,
                    finishAltitude = finishAltitude,
                    year = year,
                    material = material,
                    liningMaterial = liningMaterial,
                    typeOfSewer = typeOfSewer,
                    useOfSewer = useOfSewer,
                    inspectionProcedure = inspectionProcedure,
                    usedStandard = usedStandard,
                    direction = direction,
                    cleaned = cleaned,
                    temperature = temperature,
                    weather = weather,
                    createTime = createTime,
                    updateTime = updateTime,
                    comment = comment,
                    unitSelect = unitSelect,
                    videoPath = videoPath,
                    defectList = defectList,
                    selected = selected,
                    videoId = videoId,
                    inspectionType = inspectionType,
                    checked = checked,
                    currDefect = currDefect,
                )
            }

            // Parcelable.Creator needs this for typed arrays, and it returns an array of the
            // requested size filled with nulls.
            override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
        }
    }
}
