/*
 * Binds custom XML attributes to views for data binding: input rows with two-way text and
 * position, clock selection ranges, image sources, icons, enabled state, styled text and battery
 * level. Text and position flow both ways: a setter writes the bound value into the view, the
 * view's listener calls InverseBindingListener.onChange, and the matching getter reads the value
 * back. Video thumbnails go through three stages. First a cached JPEG is tried, then a Glide frame
 * decode, then a MediaMetadataRetriever fallback that writes the cache. The ImageView tag holds
 * the path last requested, so late results for an earlier path are dropped.
 */
package com.alratia.robot.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.ui.views.ClockView
import com.alratia.robot.ui.views.DotSeparatorView
import com.alratia.robot.ui.views.ItemDataInputView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * 和数据绑定有关的工具类和方法
 */

/**
 * 测量单位
 */
@BindingAdapter("unit")
fun setUnit(view: ItemDataInputView, info: String?){
    // A null unit leaves the current text and visibility untouched, and an identical one is not
    // rewritten, so the label only becomes visible once a non-null unit differs from what is
    // shown.
    if (!(info == null || view.binding.unitTv.text.toString() == info)) {
        view.binding.unitTv.text = info
        view.binding.unitTv.visibility = View.VISIBLE
    }
}

/**
 * 数据双向绑定
 */
@BindingAdapter("setData")
fun setData(view: ItemDataInputView, info: String?) {
    // Skipping a value equal to the current text avoids rewriting the text on every binding pass;
    // a null value shows as an empty field.
    if (view.binding.autoTv.text.toString() != info) {
        view.binding.autoTv.text = Editable.Factory.getInstance().newEditable(info ?: "")
    }
}

/**
 * Data binding calls this after the dataAttrChanged listener fires, so the bound variable receives
 * the field's current text.
 */
@InverseBindingAdapter(attribute = "setData", event = "dataAttrChanged")
fun getData(view: ItemDataInputView):String{
    return view.binding.autoTv.text.toString()
}

@BindingAdapter("dataAttrChanged")
fun setChangeListener(view: ItemDataInputView, listener: InverseBindingListener) {
    // Every text change reported by the view is turned into onChange, which makes data binding
    // call getData.
    view.setEtInfoChangedListener { listener.onChange() }
}


/**
 * 位置双向绑定
 */
@BindingAdapter("setPosition")
fun setPosition(view: ItemDataInputView, position: Int){
    view.position = position
}
@InverseBindingAdapter(attribute = "setPosition",event = "positionAttrChanged")
fun getPosition(view: ItemDataInputView):Int{
    return view.position
}

@BindingAdapter("positionAttrChanged")
fun setPositionChangeListener(view: ItemDataInputView, listener: InverseBindingListener) {
    // Position flows back only on item clicks: each click calls onChange, and getPosition then
    // reads view.position.
    view.setItemClickListener { listener.onChange() }
}

/**
 * 标题
 */
@BindingAdapter("title")
fun setTitle(view: ItemDataInputView, title: String){
    view.titleInfo(title)
}

/**
 * 选中状态
 */
@BindingAdapter("android:selection")
fun selection(view: View, select: Boolean){
    view.isSelected = select
}

/**
 * 选中范围
 */
@BindingAdapter("selectRange")
fun selectRange(view: ClockView, range: String?){
    // Null and "" both clear the selection instead of being parsed.
    if (!range.isNullOrEmpty()){
        view.parseSetSelection(range)
    } else {
        view.clearSelection()
    }
}

/**
 * 源相对路径
 */
@BindingAdapter("srcPath")
fun srcPath(img: ImageView, path: String?){
    Glide.with(img.context)
        .setDefaultRequestOptions(RequestOptions().fitCenter().error(R.mipmap.background))
        .load(path)
        .into(img)
}

/**
 * 缩略图相对路径
 */
@BindingAdapter("srcThum")
fun srcThum(img: ImageView, path: String?) {
    // The tag is set before any early return, so pending fallback work for an earlier path sees a
    // mismatch and leaves the view alone, even when the new path is null.
    img.tag = path
    if (path == null) {
        return
    }

    // Only .mp4 and .avi, in any letter case, take the video branch; every other path loads as a
    // still image.
    val isVideo = path.endsWith(".mp4", ignoreCase = true) || path.endsWith(".avi", ignoreCase = true)
    if (!isVideo) {
        Glide.with(img.context).load(path).apply(
            RequestOptions().centerCrop().error(R.mipmap.background)
        ).into(img)
        return
    }

    // The frame is taken at 2,000,000 microseconds, which is two seconds into the video, and the
    // same value is part of the cache key.
    val frameUs = 2_000_000L
    val cacheFile = getVideoThumbCacheFile(img.context.cacheDir, path, frameUs)
    // An empty cache file is treated as absent, so a zero-length leftover never gets shown.
    if (cacheFile.exists() && cacheFile.length() > 0) {
        Glide.with(img).load(cacheFile).centerCrop().into(img)
        return
    }

    Glide.with(img.context)
        .asBitmap()
        .apply(
            RequestOptions()
                .frame(frameUs)
                .centerCrop()
                .error(R.mipmap.background)
        )
        .load(path)
        .listener(object : RequestListener<Bitmap> {
            // Returning true marks the failure as handled, so Glide does not show its error
            // drawable; the fallback decides between a thumbnail and the placeholder.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // Fall back to MediaMetadataRetriever when Glide cannot decode the frame.
                loadVideoThumbnailWithFmmr(img, path, frameUs)
                return true
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide place the decoded frame into the view as usual.
                return false
            }
        })
        .into(img)
}

private fun loadVideoThumbnailWithFmmr(imageView: ImageView, path: String, frameUs: Long) {
    imageView.tag = path
    // Decoding and file writing run on BaseApplication.MAIN_EXECUTOR, and every view update is
    // posted through BaseApplication.mHandle. Each update first checks that the tag still equals
    // this path.
    BaseApplication.MAIN_EXECUTOR.execute {
        val cacheFile = getVideoThumbCacheFile(imageView.context.cacheDir, path, frameUs)
        // The cache is checked again here because another request for the same video may have
        // written it in the meantime.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            BaseApplication.mHandle.post {
                if (imageView.tag == path) {
                    Glide.with(imageView).load(cacheFile).centerCrop().into(imageView)
                }
            }
            return@execute
        }

        val mmr = MediaMetadataRetriever()
        // Any failure in opening the source or grabbing the frame gives a null bitmap, and the
        // retriever is released on every path.
        val bitmap = try {
            mmr.setDataSource(path)
            mmr.getFrameAtTime(frameUs, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (_: Throwable) {
            null
        } finally {
            try {
                mmr.release()
            } catch (_: Throwable) {
            }
        }
        if (bitmap == null) {
            BaseApplication.mHandle.post {
                if (imageView.tag == path) {
                    imageView.setImageResource(R.mipmap.background)
                }
            }
            return@execute
        }

        try {
            val parent = cacheFile.parentFile
            parent?.mkdirs()
            // Writing to a .tmp sibling and renaming it means the final cache name only ever
            // appears with complete JPEG data, quality 85.
            val tmp = File(cacheFile.parentFile, cacheFile.name + ".tmp")
            FileOutputStream(tmp).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
                out.flush()
            }
            // A zero-length temp file is deleted rather than renamed, so it can never become a
            // cache hit.
            if (tmp.length() > 0) {
                tmp.renameTo(cacheFile)
            } else {
                tmp.delete()
            }
        } catch (_: Throwable) {
            // drop any partial temp file when the cache write fails
            File(cacheFile.parentFile, cacheFile.name + ".tmp").delete()
        } finally {
            // The bitmap is never shown directly. If the cache write fails, the final check below
            // shows the placeholder instead.
            bitmap.recycle()
        }

        BaseApplication.mHandle.post {
            if (imageView.tag == path) {
                // The outcome is decided by the cache file alone: if it exists and is non-empty
                // Glide loads it, and otherwise the placeholder is shown.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    Glide.with(imageView).load(cacheFile).centerCrop().into(imageView)
                } else {
                    imageView.setImageResource(R.mipmap.background)
                }
            }
        }
    }
}

private fun getVideoThumbCacheFile(cacheDir: File, videoPath: String, frameUs: Long): File {
    val source = File(videoPath)
    // The key combines path, last-modified time, file size and frame time, so replacing the video
    // changes the key. For example "/a.mp4|1700|5000|2000000" hashes to a different name than the
    // same path with another size.
    val sig = buildString {
        append(videoPath)
        append('|')
        append(source.lastModified())
        append('|')
        append(source.length())
        append('|')
        append(frameUs)
    }
    // The MD5 hex digest gives a fixed 32-character name whatever characters the path contains.
    val hash = md5Hex(sig)
    val dir = File(cacheDir, "video_thumb")
    return File(dir, "$hash.jpg")
}

private fun md5Hex(input: String): String {
    val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
    return buildString(bytes.size * 2) {
        for (b in bytes) {
            // Masking with 0xFF makes negative bytes unsigned: byte -1 becomes 255, which is "ff".
            // A byte of 10 becomes "a" and is padded to "0a", so each byte yields exactly two
            // characters.
            val hex = (b.toInt() and 0xFF).toString(16)
            if (hex.length == 1) {
                append('0')
            }
            append(hex)
        }
    }
}

/**
 * 源图标
 */
@BindingAdapter("srcIcon")
fun srcIcon(img: ImageView, resId: Int){
    img.setImageResource(resId)
}

/**
 * 点分隔符 左右
 */
@BindingAdapter("leftText")
fun leftText(view: DotSeparatorView, text: String){
    view.leftText = text
}
@BindingAdapter("rightText")
fun rightText(view: DotSeparatorView, text: String){
    view.rightText = text
}

/**
 * 禁用
 */
@BindingAdapter("notClick")
fun notClick(v: View, b: Boolean){
    // True disables the view and fades it to 20% opacity, and false restores it fully.
    v.isEnabled = !b
    v.isClickable = !b
    v.alpha = if (b) 0.2f else 1f
}

/**
 * 左侧图标
 */
@BindingAdapter("drawableIco")
fun drawableIco(tv: TextView, res: Int){
    val drawable: Drawable = tv.resources.getDrawable(res)
    val margin = tv.resources.getDimensionPixelOffset(com.nsp3ct.CctvRobot.R.dimen.left_icon_width)
    /** 四个顶点位置,第一个,第二个是左顶点坐标,第三个、第四个是右下顶点坐标  */
    drawable.setBounds(15, 0, margin + 15, margin)
    tv.setCompoundDrawables(drawable, null, null, null)
}

/**
 * 富文本
 * 从最后一个路径分隔符起的文字放大并改为黄色
 */
@BindingAdapter("spanText")
fun spanText(tv: TextView, text: String?){
    text?.let {
        // Take "a/b/c.txt" with "/" as separator: start is "a/b" with length 3, so both spans
        // cover indices 3 to 9, "/c.txt". With no separator, start is the whole string and the
        // spans are empty. Null text leaves the TextView unchanged.
        val start = it.substringBeforeLast(File.separator)
        val span = SpannableStringBuilder(it).apply {
            setSpan(
                RelativeSizeSpan(1.2f), start.length, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(ForegroundColorSpan(Color.YELLOW), start.length, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.text = span
    }
}

/**
 * 电池电量图标
 */
@BindingAdapter("srcBattery")
fun srcBattery(img: ImageView, batteryNum: Int){
    Log.d("sdfsdfsdfsdfs", "srcBattery: $batteryNum")
    val res: Int
    // Each band is 10 points wide, checked from the top, and the lowest band is split at 5. For
    // example 55 gives ic_battery_6, 7 gives ic_battery_1, and anything under 5, negatives
    // included, gives ic_battery_0.
    when {
        batteryNum >= 90 -> res = R.drawable.ic_battery_10
        batteryNum >= 80 -> res = R.drawable.ic_battery_9
        batteryNum >= 70 -> res = R.drawable.ic_battery_8
        batteryNum >= 60 -> res = R.drawable.ic_battery_7
        batteryNum >= 50 -> res = R.drawable.ic_battery_6
        batteryNum >= 40 -> res = R.drawable.ic_battery_5
        batteryNum >= 30 -> res = R.drawable.ic_battery_4
        batteryNum >= 20 -> res = R.drawable.ic_battery_3
        batteryNum >= 10 -> res = R.drawable.ic_battery_2
        batteryNum >= 5 -> res = R.drawable.ic_battery_1
        else -> res = R.drawable.ic_battery_0
    }
    img.setImageResource(res)
}
