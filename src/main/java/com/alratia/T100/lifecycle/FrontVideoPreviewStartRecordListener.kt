/*
 * On confirm of a recording name dialog, builds the target path from the folder, name and suffix,
 * then starts recording on the front fragment from the lifecycle's thread pool.
 */
package com.alratia.T100.lifecycle

import android.text.TextUtils

import com.alratia.robot.base.impls.OnCancelSureListener

import java.io.File

internal class FrontVideoPreviewStartRecordListener(
    private val file: File,
    private val postFix: String,
    private val lifecycle: FrontVideoPreviewLifecycle
) : OnCancelSureListener {
    override fun sure(v: Any?) {
        val name = v as String
        if (!TextUtils.isEmpty(name)) {
            // A leading slash is added only if missing: folder /x/rec, name "a" or "/a", postFix
            // ".mp4" both give /x/rec/a.mp4.
            val filePath =
                File(file.path).path + (if (!name.startsWith("/")) "/$name" else name) + postFix
            lifecycle.runOnThreadPool {
                // The fragment is checked again on the pool thread, since it may be cleared
                // meanwhile.
                if (lifecycle.mFragmentFront != null) {
                    lifecycle.mFragmentFront?.recordAction(filePath, true)
                }
            }
        }
    }

    override fun cancel() {}
}
