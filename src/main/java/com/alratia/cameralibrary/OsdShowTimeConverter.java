/*
 * Lets Room store a List<OsdShowTime> in one TEXT column by converting it to and from a JSON
 * string with Gson.
 */
package com.alratia.cameralibrary;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class OsdShowTimeConverter {
    Gson gson = new Gson();

    @TypeConverter
    public List<OsdShowTime> stringToSomeObjectList(String data) {
        // A SQL NULL becomes an immutable empty list instead of null, so callers can iterate
        // without a null check.
        if (data == null) {
            return Collections.emptyList();
        }

        // The TypeToken keeps the generic element type, so Gson builds OsdShowTime objects instead
        // of generic maps.
        Type listType = new TypeToken<List<OsdShowTime>>() {}.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public String someObjectListToString(List<OsdShowTime> someObjects) {
        return gson.toJson(someObjects);
    }

}
