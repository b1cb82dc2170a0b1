package com.garnelio.robot.reportlibrary.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * A utility class that provides JSONObject functionality backed by a Jackson ObjectNode.
 */
class JSONObject {
    /**
     * This node is shared, never copied, with callers of getObjectNode and with any JSONObject or
     * JSONArray it is put into.
     */
    private val objectNode: ObjectNode

    /** Creates an empty JSONObject.  */
    constructor() {
        this.objectNode = mapper.createObjectNode()
    }

    /** Creates a JSONObject from a JSON string.  */
    constructor(jsonString: String?) {
        try {
            // Text that parses to an array or a scalar fails this cast. Like malformed text, that
            // failure is rethrown as a RuntimeException.
            this.objectNode = mapper.readTree(jsonString) as ObjectNode
        } catch (e: Exception) {
            throw RuntimeException("Failed to create JSONObject from JSON string", e)
        }
    }

    /** Creates a JSONObject from a Map.  */
    constructor(map: Map<String, *>?) {
        // Map values go through the shared mapper. Nested maps and lists become nested nodes, and
        // dates use its formats.
        this.objectNode = mapper.valueToTree<ObjectNode>(map)
    }

    /** Creates a JSONObject from an ObjectNode.  */
    constructor(objectNode: ObjectNode) {
        this.objectNode = objectNode
    }

    /** Adds a string value to the object.  */
    fun put(key: String?, value: String?): JSONObject {
        // An existing key is replaced in place and keeps its position. A null value is stored as a
        // JSON null, not dropped.
        objectNode.put(key, value)
        return this
    }

    /** Adds an int value to the object.  */
    fun put(key: String?, value: Int): JSONObject {
        objectNode.put(key, value)
        return this
    }

    /** Adds a long value to the object.  */
    fun put(key: String?, value: Long): JSONObject {
        objectNode.put(key, value)
        return this
    }

    /** Adds a double value to the object.  */
    fun put(key: String?, value: Double): JSONObject {
        objectNode.put(key, value)
        return this
    }

    /** Adds a boolean value to the object.  */
    fun put(key: String?, value: Boolean): JSONObject {
        objectNode.put(key, value)
        return this
    }

    /** Adds a null value to the object.  */
    fun putNull(key: String?): JSONObject {
        objectNode.putNull(key)
        return this
    }

    /** Adds a JSONObject to the object.  */
    fun put(key: String?, value: JSONObject): JSONObject {
        // The node of value is linked in, not copied, so later edits to value show up here.
        objectNode.set<JsonNode>(key, value.objectNode)
        return this
    }

    /** Adds a JSONArray to the object.  */
    fun put(key: String?, value: JSONArray): JSONObject {
        objectNode.set<JsonNode>(key, value.getArrayNode())
        return this
    }

    /** Adds a generic object to the object.  */
    fun put(key: String?, value: Any?): JSONObject {
        // The wrappers must go to their own overloads. valueToTree would treat them as beans
        // instead of as the JSON they hold.
        when (value) {
            null -> {
                putNull(key)
                return this
            }
            is JSONObject -> {
                put(key, value as JSONObject)
                return this
            }
            is JSONArray -> {
                put(key, value as JSONArray)
                return this
            }
        }
        val node = mapper.valueToTree<JsonNode>(value)
        objectNode.set<JsonNode>(key, node)
        return this
    }

    /** Gets a string value from the object.  */
    fun getString(key: String?): String? {
        val node = objectNode[key]
        // A missing key and an explicit null both read as null; containsKey tells them apart.
        // Numbers and booleans come back as their text, such as "5" or "true".
        return if (node == null || node.isNull) null else node.asText()
    }

    /** Gets an int value from the object.  */
    fun getInt(key: String?): Int {
        val node = objectNode[key]
        // Only numeric nodes convert: the text "5" reads as 0, and 2.9 reads as 2. A missing key
        // also gives 0.
        return if (node != null && node.isNumber) node.asInt() else 0
    }

    /** Gets a long value from the object.  */
    fun getLong(key: String?): Long {
        val node = objectNode[key]
        return if (node != null && node.isNumber) node.asLong() else 0L
    }

    /** Gets a double value from the object.  */
    fun getDouble(key: String?): Double {
        val node = objectNode[key]
        return if (node != null && node.isNumber) node.asDouble() else 0.0
    }

    /** Gets a boolean value from the object.  */
    fun getBoolean(key: String?): Boolean {
        val node = objectNode[key]
        // Only a boolean node counts, so the text "true" reads as false.
        return if (node != null && node.isBoolean) node.asBoolean() else false
    }

    /** Gets a JSONObject from the object.  */
    fun getJSONObject(key: String?): JSONObject? {
        val node = objectNode[key]
        return if (node != null && node.isObject) JSONObject(node as ObjectNode) else null
    }

    /** Gets a JSONArray from the object.  */
    fun getJSONArray(key: String?): JSONArray? {
        val node = objectNode[key]
        return if (node != null && node.isArray) JSONArray(node as ArrayNode) else null
    }

    /** Checks if the object contains the specified key.  */
    fun containsKey(key: String?): Boolean {
        // This is true for a key that holds an explicit null.
        return objectNode.has(key)
    }

    /** Removes a key-value pair from the object.  */
    fun remove(key: String?): JSONObject {
        objectNode.remove(key)
        return this
    }

    /** Gets an iterator over the keys in the object.  */
    fun keys(): MutableIterator<String?>? {
        // Keys come back in insertion order, and a replaced key keeps its first position.
        return objectNode.fieldNames()
    }

    /** Gets the size of the object.  */
    fun size(): Int {
        return objectNode.size()
    }

    /** Checks if the object is empty.  */
    fun isEmpty(): Boolean {
        return objectNode.isEmpty
    }

    /** Converts the object to a JSON string.  */
    override fun toString(): String {
        // This output is always compact. The mapper's INDENT_OUTPUT affects only toPrettyString.
        return objectNode.toString()
    }

    /** Converts the object to a pretty JSON string.  */
    fun toPrettyString(): String? {
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectNode)
        } catch (e: Exception) {
            throw RuntimeException("Failed to convert to pretty JSON string", e)
        }
    }

    /** Converts the object to a specified type.  */
    fun <T> toObject(clazz: Class<T?>?): T? {
        try {
            // JSON fields with no matching property on the target class are ignored, not treated
            // as errors.
            return mapper.treeToValue<T?>(objectNode, clazz)
        } catch (e: Exception) {
            throw RuntimeException("Failed to convert JSONObject to object", e)
        }
    }

    /** Gets the underlying ObjectNode.  */
    fun getObjectNode(): ObjectNode {
        return objectNode
    }

    companion object {
        private val mapper = JsonUtil.objectMapper
    }
}
