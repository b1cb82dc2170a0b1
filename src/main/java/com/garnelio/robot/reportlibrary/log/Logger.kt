/*
 * Wraps android.util.Log with a short tag and "{}" placeholders that are filled in order from the
 * arguments. Each level call formats the message through the companion helpers; warn and error
 * also pass a trailing Throwable argument to Log so its stack trace is logged.
 */
package com.garnelio.robot.reportlibrary.log

import android.util.Log

/**
 * Logger class
 *
 * @param name log name
 */
class Logger(name: String) {
    private val tag: String

    init {
        // Keeps the text after the last dot, so "a.b.Foo" gives "Foo"; a name without a dot stays
        // whole because lastIndexOf returns -1.
        var tag = name.substring(name.lastIndexOf('.') + 1)
        // Tags longer than 23 characters are cut to that length, which Log.isLoggable accepts on
        // older Android releases.
        if (tag.length > MAX_TAG_LENGTH) {
            tag = tag.substring(0, MAX_TAG_LENGTH)
        }
        this.tag = tag
    }

    fun info(message: String?, vararg args: Any?) {
        Log.i(tag, format(message, args))
    }

    fun debug(message: String?, vararg args: Any?) {
        Log.d(tag, format(message, args))
    }

    fun warn(message: String?, vararg args: Any?) {
        Log.w(tag, format(message, args), throwableOf(args))
    }

    fun error(message: String?, vararg args: Any?) {
        Log.e(tag, format(message, args), throwableOf(args))
    }

    fun isDebugEnabled(): Boolean {
        return Log.isLoggable(tag, Log.DEBUG)
    }

    companion object {
        private const val MAX_TAG_LENGTH = 23

        private fun format(message: String?, args: Array<out Any?>?): String {
            if (message == null) {
                return "null"
            }
            if (args == null || args.size == 0) {
                return message
            }

            var index = 0
            var searchFrom = 0
            val sb = StringBuilder(message.length + 32)

            while (searchFrom < message.length) {
                val nextPlaceholder = message.indexOf("{}", searchFrom)
                // Stops when placeholders or arguments run out: "a {} b {}" with the single
                // argument 1 gives "a 1 b {}", and surplus arguments never appear in the text.
                if (nextPlaceholder < 0 || index >= args.size) {
                    sb.append(message, searchFrom, message.length)
                    break
                }

                sb.append(message, searchFrom, nextPlaceholder)
                sb.append(stringify(args[index]))
                searchFrom = nextPlaceholder + 2
                index++
            }

            return sb.toString()
        }

        private fun stringify(value: Any?): String {
            if (value == null) {
                return "null"
            }
            // A Throwable is rendered as its message only, and a null message shows as "null".
            if (value is Throwable) {
                return value.message.toString()
            }
            return value.toString()
        }

        private fun throwableOf(args: Array<out Any?>?): Throwable? {
            if (args == null || args.size == 0) {
                return null
            }
            // Only the last argument counts; a Throwable in any other position is just formatted
            // into the text.
            val lastArg = args[args.size - 1]
            return if (lastArg is Throwable) lastArg else null
        }
    }
}
