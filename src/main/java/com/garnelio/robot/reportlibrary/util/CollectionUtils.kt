/*
 * Null-tolerant emptiness checks where a null collection or array counts as empty; isArray is true
 * only for a non-null value whose runtime class is an array.
 */
package com.garnelio.robot.reportlibrary.util

object CollectionUtils {
    fun isNotEmpty(collection: Collection<*>?): Boolean {
        return !isEmpty(collection)
    }
    
    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }
    
    fun <T> isEmpty(array: Array<T>?): Boolean {
        return array == null || array.size == 0
    }
    
    fun isArray(obj: Any?): Boolean {
        return obj != null && obj.javaClass.isArray
    }
}
