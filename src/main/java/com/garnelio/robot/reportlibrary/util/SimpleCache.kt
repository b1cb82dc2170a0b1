package com.garnelio.robot.reportlibrary.util

import java.util.Collections

/**
 * 简单缓存类，用于存储和检索对象
 * 提供基本的键值对存储功能
 */
object SimpleCache {
    
    // 用于存储键值对的可变映射
    private val cache: MutableMap<String?, Any?> = Collections.synchronizedMap(HashMap())
    
    /**
     * 将对象存入缓存
     * 
     * @param key 键
     * @param value 要存储的值
     */
    fun put(key: String?, value: Any?) {
        // Storing under an existing key replaces the earlier value.
        cache[key] = value
    }
    
    /**
     * 从缓存中获取对象
     * 
     * @param key 键
     * @return 缓存的对象，如果不存在则返回null
     */
    operator fun get(key: String?): Any? {
        return cache[key]
    }
    
    /**
     * 获取字符串类型的值
     * 
     * @param key 键
     * @return 字符串值，如果不存在则返回null
     */
    fun getString(key: String?): String? {
        // Any stored object comes back as its toString form. A missing key gives null.
        return get(key)?.toString()
    }
    
    /**
     * 从缓存中删除指定键的对象
     * 
     * @param key 键
     */
    fun remove(key: String?) {
        cache.remove(key)
    }
    
    /**
     * 清空所有缓存
     */
    fun clear() {
        cache.clear()
    }
    
    /**
     * 检查键是否存在
     * 
     * @param key 键
     * @return 如果存在则返回true，否则返回false
     */
    fun containsKey(key: String?): Boolean {
        return cache.containsKey(key)
    }
}
