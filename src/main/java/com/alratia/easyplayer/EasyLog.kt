/*
 * Wraps android.util.Log so messages go out under a shared default tag and a null message becomes
 * an empty string. The two-argument overloads fall back to that default tag when the tag passed in
 * is null.
 */
package com.alratia.easyplayer

import android.util.Log

internal object EasyLog {
    private const val TAG = "EasyPlayer"

    fun v(message: String?) {
        Log.v(TAG, message.orEmpty())
    }

    fun d(message: String?) {
        Log.d(TAG, message.orEmpty())
    }

    fun d(tag: String?, message: String?) {
        Log.d(tag ?: TAG, message.orEmpty())
    }

    fun i(message: String?) {
        Log.i(TAG, message.orEmpty())
    }

    fun i(tag: String?, message: String?) {
        Log.i(tag ?: TAG, message.orEmpty())
    }

    fun w(message: String?) {
        Log.w(TAG, message.orEmpty())
    }

    fun e(message: String?) {
        Log.e(TAG, message.orEmpty())
    }

    fun e(tag: String?, message: String?) {
        Log.e(tag ?: TAG, message.orEmpty())
    }
}
