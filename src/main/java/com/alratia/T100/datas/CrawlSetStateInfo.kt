/*
 * Holds one snapshot of crawler, ptz, lift crane and light settings as mutable properties, plus
 * roll and pitch angle offsets whose updates are counted. Offsets are changed as a pair through
 * updateCrawlerAngleOffsets, which stores both values and then advances the report counter.
 * toString renders the whole state in Chinese or English, depending on the locale check.
 */
package com.alratia.T100.datas

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

/**
 * Only the constructor properties take part in the generated equals, hashCode and copy.
 * crawlActionX and crawlActionY default to 128, while every other integer defaults to 0.
 */
data class CrawlSetStateInfo(
    var crawlActionX:Int=128, var crawlActionY:Int=128, var crawlCluthState:Int=0,
    var ptzAction:Int=0, var ptzSpeed:Int=0, var ptzPeState:Int=0, var ptzLaser:Int=0, var ptzLight:Int=0,
    var liftCraneAction:Int=0, var liftCraneSpeed:Int=0,
    var lightFrontNum:Int=0, var lightBackNum:Int=0, var lightPlusNum:Int=0,
    var lightPtzPowerMax:Int=0, var lightFrontPowerMax:Int=0, var lightBackPowerMax:Int=0, var lightPlusPowerMax:Int=0,
    var lightPtzPowerMin:Int=0, var lightFrontPowerMin:Int=0, var lightBackPowerMin:Int=0, var lightPlusPowerMin:Int=0,
    var lightPtzPowerCur:Int=0, var lightFrontPowerCur:Int=0, var lightBackPowerCur:Int=0, var lightPlusPowerCur:Int=0,
    var lightPtzNearElectric:Int=0, var lightPtzFarElectric:Int=0, var lightPlusElectric:Int=0, var lightBackElectric:Int=0,
    var crawlerRollAngleOffset: Float = 0f,
    var crawlerPitchAngleOffset: Float = 0f
) {
    // Bumped each time new angle offsets are applied, so readers can tell a fresh report apart
    @Volatile
    var crawlerAngleOffsetReportSeq: Long = 0L
        /**
         * Because this is declared in the class body rather than the constructor, copy() yields an
         * instance whose count starts at 0, and equality ignores it. Only
         * updateCrawlerAngleOffsets can change it.
         */
        private set

    /**
     * Assigning the offset properties directly leaves the counter untouched, so callers that want
     * readers to notice a change must come through here.
     */
    fun updateCrawlerAngleOffsets(rollAngleOffset: Float, pitchAngleOffset: Float) {
        crawlerRollAngleOffset = rollAngleOffset
        crawlerPitchAngleOffset = pitchAngleOffset
        // The counter is incremented after both offsets are stored, so a thread that reads the
        // volatile counter first and sees the new value also sees both new offsets.
        crawlerAngleOffsetReportSeq += 1
    }

    override fun toString(): String {
        // When LanguageUtil.isZhRcn returns true for the application context, the Chinese labels
        // are used; otherwise the English branch below is used.
        if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)) {
            return  "设置参数状态(爬行器=摇杆X:" + crawlActionX + "  摇杆Y:" + crawlActionY + "  离合:" + crawlCluthState +
                    " 横滚补偿=" + crawlerRollAngleOffset + " 俯仰补偿=" + crawlerPitchAngleOffset +
                    ",云台=动作:" + ptzAction + "  速度:" + ptzSpeed + "  加热膜状态:" + ptzPeState + "  激光:" + ptzLaser + "  灯光:" + ptzLight +
                    ", 升降架=动作:" + liftCraneAction + "  速度:" + liftCraneSpeed +
                    ", 当前灯光等级=远灯:" + lightFrontNum + "  后灯:" + lightBackNum + "  加强灯:" + lightPlusNum +
                    ", 灯光最高占空比=云台灯 :" + lightPtzPowerMax + "  远灯:" + lightFrontPowerMax + "  后灯:" + lightBackPowerMax + "  加强灯:" + lightPlusPowerMax +
                    ",灯光最低占空比=云台灯:" + lightPtzPowerMin + "  远灯:" + lightFrontPowerMin + "  后灯:" + lightBackPowerMin + "  加强灯:" + lightPlusPowerMin +
                    ",当前灯光占空比=云台灯:" + lightPtzPowerCur + "  远灯:" + lightFrontPowerCur + "  后灯:" + lightBackPowerCur + "  加强灯:" + lightPlusPowerCur + ")"

        } else {
            // Both branches list the same fields in the same order, and the four Electric
            // properties appear in neither.
            return  "CrawlSetStateInfo(crawler=crawlActionX:" + crawlActionX + "  crawlActionY:" + crawlActionY + "  crawlCluthState:" + crawlCluthState +
                    " rollOffset=" + crawlerRollAngleOffset + " pitchOffset=" + crawlerPitchAngleOffset +
                    ",ptz=ptzAction:" + ptzAction + "  ptzSpeed:" + ptzSpeed + "  ptzPeState:" + ptzPeState + "  ptzLaser:" + ptzLaser + "  ptzLight:" + ptzLight +
                    ", lift=liftCraneAction:" + liftCraneAction + "  liftCraneSpeed:" + liftCraneSpeed +
                    ", lightNum=lightFrontNum:" + lightFrontNum + "  lightBackNum:" + lightBackNum + "  lightPlusNum:" + lightPlusNum +
                    ", lightPowerMax=lightPtz :" + lightPtzPowerMax + "  lightFront:" + lightFrontPowerMax + "  lightBack:" + lightBackPowerMax + "  lightPlus:" + lightPlusPowerMax +
                    ",lightPowerMin=lightPtz:" + lightPtzPowerMin + "  lightFront:" + lightFrontPowerMin + "  lightBack:" + lightBackPowerMin + "  lightPlus:" + lightPlusPowerMin +
                    ",lightPowerCur=lightPtz:" + lightPtzPowerCur + "  lightFront:" + lightFrontPowerCur + "  lightBack:" + lightBackPowerCur + "  lightPlus:" + lightPlusPowerCur + ")"

        }
    }
}
