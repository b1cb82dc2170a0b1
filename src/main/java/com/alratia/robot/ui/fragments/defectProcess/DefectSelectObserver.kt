package com.alratia.robot.ui.fragments.defectProcess

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 缺陷选择观察者
 *
 * 实现 Observer 接口，用于订阅 LiveData 数据变化
 * 将观察到的数据转发到指定的回调函数进行处理
 *
 * @property function 处理数据变化的回调函数
 */
internal class DefectSelectObserver(private val function: Function1<Any?, Unit>) :
    Observer<Any?>, FunctionAdapter {
    /**
     * 函数代理对象
     *
     * 用于实现 FunctionAdapter 接口，提供回调函数的引用，用于实现函数比较和 hashCode
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * 处理数据变化事件
     *
     * 当 LiveData 中的数据发生变化时调用此方法，将新数据转发到回调函数
     *
     * @param value 发生变化的新数据
     */
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * 比较两个对象是否相等
     *
     * 通过比较函数代理对象来判断两个观察者是否相等
     *
     * @param other 要比较的对象
     * @return 如果 other 是 Observer 和 FunctionAdapter 且函数代理对象相等，则返回 true
     */
    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter can match, not only this class, so two
        // wrappers of one function are equal.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * 计算对象的哈希码
     *
     * 基于函数代理对象的哈希码计算
     *
     * @return 对象的哈希码值
     */
    override fun hashCode(): Int {
        // Hashes only the delegate, so wrappers that are equal also hash alike in hashed
        // collections.
        return (getFunctionDelegate()).hashCode()
    }
}
