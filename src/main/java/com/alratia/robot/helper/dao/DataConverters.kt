/*
 * Room type converters that map each field type to a stored form and back. Observable wrappers
 * unwrap to a plain Boolean or String and are rebuilt from one, while lists of DefectItem or of
 * strings are written as JSON text through the shared Gson in BaseApplication. Reading a list back
 * never throws: null text, a null parse result or a parse failure each give a new empty mutable
 * list.
 */
package com.alratia.robot.helper.dao

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.room.TypeConverter
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.DefectItem
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DataConverters {

    @TypeConverter
    fun booleanToObservable(value: Boolean): ObservableBoolean {
        return ObservableBoolean(value)
    }

    @TypeConverter
    fun observableToBoolean(value: ObservableBoolean): Boolean {
        return value.get()
    }

    @TypeConverter
    fun StringToObservable(value: String): ObservableField<String> {
        return ObservableField(value)
    }

    @TypeConverter
    fun observableToString(value: ObservableField<String>): String? {
        // The wrapped value can be null, so the column can receive null.
        return value.get()
    }

    @TypeConverter
    fun defectListToString(value: List<DefectItem>): String {
        return BaseApplication.mGson.toJson(value)
    }

    @TypeConverter
    fun stringTodefectList(value: String?): MutableList<DefectItem> {
        // The TypeToken keeps the generic element type so Gson builds DefectItem objects rather
        // than generic maps.
        val type: Type = object : TypeToken<List<DefectItem>>() {}.type
        return try {
            if (value != null) {
                // Gson can return null, for example for the JSON text null, so the empty-list
                // fallback covers that too.
                BaseApplication.mGson.fromJson(value, type) ?: arrayListOf()
            } else {
                arrayListOf()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    @TypeConverter
    fun videoListToString(value: List<String>): String {
        return BaseApplication.mGson.toJson(value)
    }

    @TypeConverter
    fun stringToVideoList(value: String?): MutableList<String> {
        val type: Type = object : TypeToken<List<String>>() {}.type
        return try {
            if (value != null) {
                BaseApplication.mGson.fromJson(value, type) ?: arrayListOf()
            } else {
                arrayListOf()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }
}
