/*
 * Drives the OSD refresh thread for this device. On construction it sets the loop sleep,
 * normalizes the stored text-overlay settings, and publishes them to TextOverlayItem and
 * OsdStatusStore. Each normal OSD pass then builds separate head text for the recording and
 * live-view render modes and hands both to LayerBitmapHelper.
 */
package com.alratia.robot.helper

import com.alratia.robot.helpers.ptzHelper.OsdShowThread
import com.alratia.robot.model.OsdStatusStore
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.alratia.robot.utils.HmxEmun
import com.alratia.robot.utils.watermark.LayerBitmapHelper

class HmxOsdShowThread : OsdShowThread() {

    init {
        //初始化时直接对当前数据进行处理
        mSleepTime = 200;
        val textOverlaySettings =
            HmxDnOverLayoutUtil.normalizeTextOverlaySettings(HmxDnOverLayoutUtil.getTextOverlaySettings());
        TextOverlayItem.setTextOverlaySettings(textOverlaySettings);
        // find yields null when no setting carries that id, so OsdStatusStore may receive null for
        // either flag.
        OsdStatusStore.setStatuses(
            textOverlaySettings.find { it.id == HmxEmun.KEY_OSD_CAMERPOSITION_ID }?.isLiveViewEnabled(),
            textOverlaySettings.find { it.id == HmxEmun.KEY_OSD_SLOPEINCLINATION_ID }?.isLiveViewEnabled());
    }

    override fun showNormalOsd() {

        var recordingOsdStr = HmxDnOverLayoutUtil.getHeadText(LayerBitmapHelper.OverlayRenderMode.RECORDING)
        var liveViewOsdStr = HmxDnOverLayoutUtil.getHeadText(LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW);
        // Passing both texts together lets the recorded frames and the live preview show different
        // overlay content.
        LayerBitmapHelper.getInstance().addOsdTest(recordingOsdStr, liveViewOsdStr)

    }

    override fun initBeforeThread() {
    }

    override fun showHeadOsd(): Boolean {

        return true;

    }
}
