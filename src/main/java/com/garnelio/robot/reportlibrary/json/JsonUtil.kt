package com.garnelio.robot.reportlibrary.json

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder

/**
 * A utility class that provides JSON serialization and deserialization methods
 * based on Jackson.
 */
object JsonUtil {
    /**
     * Gets the ObjectMapper instance.
     */
    val objectMapper = ObjectMapper()

    /**
     * Every JSONObject and JSONArray shares this mapper, so each setting here applies to them as
     * well.
     */
    init {
        // Configure the ObjectMapper
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT)
        // An object with no serializable properties is written as {} instead of failing.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        // JSON fields that have no matching property are skipped instead of raising an error.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

        // Date format used for java.util.Date values
        objectMapper.dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Register JavaTimeModule with custom formats for the java.time types
        val javaTimeModule = JavaTimeModule()
        // The date and time must be separated by a space; ISO text with 'T' is rejected on input.
        // Fractional seconds are dropped on output, so a time of 10:15:30.5 is written as
        // 10:15:30.
        javaTimeModule.addSerializer(LocalDateTime::class.java, LocalDateTimeSerializer(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        javaTimeModule.addDeserializer(LocalDateTime::class.java, LocalDateTimeDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        javaTimeModule.addSerializer(LocalDate::class.java, LocalDateSerializer(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
        javaTimeModule.addDeserializer(LocalDate::class.java, LocalDateDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
        // For LocalTime, allow both 'HH:mm' and 'HH:mm:ss'
        val localTimeFormatter = DateTimeFormatterBuilder()
            .appendPattern("HH:mm")
            .optionalStart()
            .appendPattern(":ss")
            .optionalEnd()
            .toFormatter()
        // Parsing accepts both 09:30 and 09:30:15. Output always includes seconds, so 09:30 is
        // written as 09:30:00, and any fraction is dropped.
        javaTimeModule.addSerializer(LocalTime::class.java, LocalTimeSerializer(localTimeFormatter))
        javaTimeModule.addDeserializer(LocalTime::class.java, LocalTimeDeserializer(localTimeFormatter))
        // Custom serializers are read when the module is registered, so they must all be added
        // before this call.
        objectMapper.registerModule(javaTimeModule)
    }

    /**
     * Converts an object to a JSON string.
     */
    fun toJsonString(obj: Any?): String? {
        try {
            // Because INDENT_OUTPUT is enabled, this output is indented too, just like
            // toPrettyJsonString. A null obj is written as null.
            return objectMapper.writeValueAsString(obj)
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert object to JSON string", e)
        }
    }

    /**
     * Converts an object to a pretty-printed JSON string.
     */
    fun toPrettyJsonString(obj: Any?): String? {
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj)
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert object to pretty JSON string", e)
        }
    }

    /**
     * Converts a JSON string to an object of the specified type.
     */
    fun <T> toObject(jsonString: String?, clazz: Class<out T?>): T? {
        try {
            // Only JsonProcessingException is wrapped here; any other exception propagates
            // unchanged.
            return objectMapper.readValue(jsonString, clazz)
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert JSON string to object", e)
        }
    }

    /**
     * Converts a JSON string to a JSONArray object.
     */
    @JvmStatic
    fun toJSONArray(jsonString: String?): JSONArray {
        // @JvmStatic lets Java callers write JsonUtil.toJSONArray without INSTANCE. The other
        // helpers here lack it.
        return JSONArray(jsonString)
    }

    /**
     * Converts a JSON string to a list of objects of the specified type.
     */
    fun <T> toList(jsonString: String?, clazz: Class<T>?): List<T>? {
        try {
            return objectMapper.readValue<MutableList<T>>(
                jsonString,
                objectMapper.typeFactory.constructParametricType(MutableList::class.java, clazz)
            )
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert JSON string to list", e)
        }
    }

    /**
     * Converts a JSON string to a map with the specified key and value types.
     */
    fun <K, V> toMap(jsonString: String?, keyClass: Class<K>?, valueClass: Class<V>?): Map<K, V>? {
        try {
            val typeFactory = objectMapper.typeFactory
            // JSON keys are always strings, so each key is converted with the key deserializer for
            // keyClass. For example, keyClass Integer turns "1" into 1.
            val mapType = typeFactory.constructParametricType(MutableMap::class.java, keyClass, valueClass)
            return objectMapper.readValue<MutableMap<K, V>>(jsonString, mapType)
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert JSON string to map", e)
        }
    }

    /**
     * Converts a JSON string to a complex type using a JavaType.
     */
    fun <T> toComplexType(jsonString: String?, javaType: JavaType?): T? {
        try {
            return objectMapper.readValue<T?>(jsonString, javaType)
        } catch (e: JsonProcessingException) {
            throw RuntimeException("Failed to convert JSON string to complex type", e)
        }
    }
}
