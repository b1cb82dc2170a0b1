package com.garnelio.robot.reportlibrary.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * A utility class that provides JSONArray functionality backed by a Jackson ArrayNode.
 */
class JSONArray {
    /**
     * Every read and write goes straight to this node. getArrayNode hands the same node out, so
     * changes made through it show up here too.
     */
    private val arrayNode: ArrayNode

    /**
     * Creates an empty JSONArray.
     */
    constructor() {
        this.arrayNode = mapper.createArrayNode()
    }

    /**
     * Creates a JSONArray from a JSON string.
     */
    constructor(jsonString: String?) {
        try {
            // Text that parses to an object or a scalar fails this cast. Like malformed text, that
            // failure is rethrown as a RuntimeException.
            this.arrayNode = mapper.readTree(jsonString) as ArrayNode
        } catch (e: Exception) {
            throw RuntimeException("Failed to create JSONArray from JSON string", e)
        }
    }

    /**
     * Creates a JSONArray from an ArrayNode.
     */
    constructor(arrayNode: ArrayNode) {
        this.arrayNode = arrayNode
    }

    /**
     * Adds a string value to the array.
     */
    fun add(value: String?): JSONArray {
        arrayNode.add(value)
        return this
    }

    /**
     * Adds an int value to the array.
     */
    fun add(value: Int): JSONArray {
        arrayNode.add(value)
        return this
    }

    /**
     * Adds a long value to the array.
     */
    fun add(value: Long): JSONArray {
        arrayNode.add(value)
        return this
    }

    /**
     * Adds a double value to the array.
     */
    fun add(value: Double): JSONArray {
        arrayNode.add(value)
        return this
    }

    /**
     * Adds a boolean value to the array.
     */
    fun add(value: Boolean): JSONArray {
        arrayNode.add(value)
        return this
    }

    /**
     * Adds a null value to the array.
     */
    fun addNull(): JSONArray {
        arrayNode.addNull()
        return this
    }

    /**
     * Adds a JSONObject to the array.
     */
    fun add(value: JSONObject): JSONArray {
        // The nested node is added itself, not copied, so later edits to value also change this
        // array.
        arrayNode.add(value.getObjectNode())
        return this
    }

    /**
     * Adds a JSONArray to the array.
     */
    fun add(value: JSONArray): JSONArray {
        arrayNode.add(value.getArrayNode())
        return this
    }

    /**
     * Adds a generic object to the array.
     */
    fun add(value: Any?): JSONArray {
        // The wrappers must be unwrapped here. Passed to valueToTree, they would be serialized as
        // beans rather than as the JSON they hold.
        when (value) {
            null -> {
                addNull()
                return this
            }
            is JSONObject -> {
                add(value as JSONObject)
                return this
            }
            is JSONArray -> {
                add(value as JSONArray)
                return this
            }
        }
        // Other values go through the shared mapper, so its date formats apply. A map becomes an
        // object node and a list becomes an array node.
        val node = mapper.valueToTree<JsonNode>(value)
        arrayNode.add(node)
        return this
    }

    /**
     * Gets a string value at the specified index.
     */
    fun getString(index: Int): String? {
        // An index past either end reads as null, the same as a stored JSON null, instead of
        // throwing.
        val node = arrayNode[index]
        return if (node == null || node.isNull) null else node.asText()
    }

    /**
     * Gets an int value at the specified index.
     */
    fun getInt(index: Int): Int {
        val node = arrayNode[index]
        // Only numeric nodes convert: the text "5" gives 0, and 2.9 is truncated to 2. A missing
        // index also gives 0, so a result of 0 cannot tell absence from zero.
        return if (node != null && node.isNumber) node.asInt() else 0
    }

    /**
     * Gets a long value at the specified index.
     */
    fun getLong(index: Int): Long {
        val node = arrayNode[index]
        return if (node != null && node.isNumber) node.asLong() else 0L
    }

    /**
     * Gets a double value at the specified index.
     */
    fun getDouble(index: Int): Double {
        val node = arrayNode[index]
        return if (node != null && node.isNumber) node.asDouble() else 0.0
    }

    /**
     * Gets a boolean value at the specified index.
     */
    fun getBoolean(index: Int): Boolean {
        val node = arrayNode[index]
        // Only a real boolean node counts, so the text "true" gives false.
        return if (node != null && node.isBoolean) node.asBoolean() else false
    }

    /**
     * Gets a JSONObject at the specified index.
     */
    fun getJSONObject(index: Int): JSONObject? {
        val node = arrayNode[index]
        return if (node != null && node.isObject) JSONObject(node as ObjectNode) else null
    }

    /**
     * Gets a JSONArray at the specified index.
     */
    fun getJSONArray(index: Int): JSONArray? {
        val node = arrayNode[index]
        return if (node != null && node.isArray) JSONArray(node as ArrayNode) else null
    }

    /**
     * Removes the value at the specified index.
     */
    fun remove(index: Int): JSONArray {
        // An out-of-range index leaves the array unchanged instead of throwing.
        arrayNode.remove(index)
        return this
    }

    /**
     * Sets the value at the specified index.
     */
    fun set(index: Int, value: Any?): JSONArray {
        when (value) {
            null -> {
                // Unlike add, set needs an existing index. It never grows the array and throws for
                // an index out of range.
                arrayNode.set(index, mapper.nullNode())
                return this
            }
            is JSONObject -> {
                arrayNode.set(index, value.getObjectNode())
                return this
            }
            is JSONArray -> {
                arrayNode.set(index, value.getArrayNode())
                return this
            }
            else -> {
                val node = mapper.valueToTree<JsonNode>(value)
                arrayNode.set(index, node)
                return this
            }
        }
    }

    /**
     * Gets the size of the array.
     */
    fun size(): Int {
        return arrayNode.size()
    }

    /**
     * Checks if the array is empty.
     */
    fun isEmpty(): Boolean {
        return arrayNode.isEmpty
    }

    /**
     * Converts the array to a JSON string.
     */
    override fun toString(): String {
        // This output is always compact, because it comes from the node, not the mapper. The
        // mapper's INDENT_OUTPUT applies only to toPrettyString.
        return arrayNode.toString()
    }

    /**
     * Converts the array to a pretty JSON string.
     */
    fun toPrettyString(): String? {
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(arrayNode)
        } catch (e: Exception) {
            throw RuntimeException("Failed to convert to pretty JSON string", e)
        }
    }

    /**
     * Converts the array to a list of the specified type.
     */
    fun <T> toList(clazz: Class<T>?): List<T>? {
        try {
            // Each element is bound to clazz. JSON fields with no matching property are ignored
            // because of the mapper's setting.
            return mapper.treeToValue(
                arrayNode,
                mapper.typeFactory.constructParametricType(MutableList::class.java, clazz)
            )
        } catch (e: Exception) {
            throw RuntimeException("Failed to convert JSONArray to list", e)
        }
    }

    /**
     * Gets the underlying ArrayNode.
     */
    fun getArrayNode(): ArrayNode {
        return arrayNode
    }

    companion object {
        private val mapper = JsonUtil.objectMapper
    }
}
