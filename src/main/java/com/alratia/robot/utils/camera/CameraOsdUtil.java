/*
 * Builds on-screen display (OSD) text overlays and sends them to whichever camera or pan-tilt
 * helper matches an integer camera kind read from the application. setCameraKind picks text size,
 * row spacing and time position for that kind and creates the matching helper on first need.
 * showAllOsdHead and showNormalOsd re-read the kind before laying out rows, so the helper exists
 * before it is used. Header lines go into the shared osdTexts list, while normal OSD combines
 * title rows with one status line of distance, speed, location and slope. Kinds 0 and 10 produce
 * no output on either path.
 */
package com.alratia.robot.utils.camera;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.common.AppEngin;
import com.alratia.robot.common.Constants;
import com.alratia.robot.helpers.ptzHelper.AjHelper;
import com.alratia.robot.helpers.ptzHelper.CgiHelper;
import com.alratia.robot.helpers.ptzHelper.JyPtzHelper;
import com.alratia.robot.helpers.ptzHelper.ShHelper;
import com.alratia.robot.helpers.ptzHelper.WwaPtzHelper;
import com.alratia.robot.model.osdRoom.OsdHkInfo;
import com.alratia.robot.model.osdRoom.OsdText;
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelper;
import com.alratia.robot.utils.Debug;
import com.alratia.robot.utils.NumberUtil;
import com.alratia.robot.utils.SharePreferenceUtils;
import com.alratia.robot.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Layout fields and helper references live on the instance. A helper created for one kind stays
 * referenced after the kind changes, and it is reused if that kind comes back.
 */
public class CameraOsdUtil {

    private final String TAG = "BmwL2_" + getClass().getName();
    /**
     * Shared row list: showAllOsdHead and clearCameraOsd rebuild it and pass it to the helpers.
     * showNormalOsd builds its own list instead.
     */
    private List<OsdText> osdTexts;
    /**
     * The size, spacing and time-position fields are written only in setCameraKind. For kinds
     * outside its switch (such as 6, 7 or 8) they keep the previous kind's values, or zero after
     * first construction.
     */
    private int mHeadTextSize;
    private int mHeadSubTextSize;
    private int mHeadRowInterval;
    private int mTimeX;
    private int mTimeY;
    private int mCameraKind;

    /**
     * Calling setCameraKind here sets the layout values and creates the kind's helper before any
     * show or clear call.
     */
    public CameraOsdUtil() {
        setCameraKind(BaseApplication.context().isbIsCameraHk());
    }

    /**
     * All helpers are null until setCameraKind meets their kind. cgiHelper and shHelper are
     * constructed per instance, while wwaPtzHelper and jyPtzHelper come from getInstance.
     */
    private CgiHelper cgiHelper;
    private WwaPtzHelper wwaPtzHelper;
    private ShHelper shHelper;
    private JyPtzHelper jyPtzHelper;

    /**
     * Lays out one row per non-empty header string, sends the rows to the current kind's helper,
     * then notifies the listener so the header side knows the headers are up.
     */
    public void showAllOsdHead(Vector<String> mHeadStrs) {
        Log.e(TAG, "showAllOsdHead: start-----");

        setCameraKind(BaseApplication.context().isbIsCameraHk());
        // The earlier list is emptied and then replaced with a fresh empty one, so every call
        // starts from zero rows.
        if (osdTexts != null) {
            osdTexts.clear();
        }
        osdTexts = new ArrayList<>();

        // Nothing is sent and the listener is not called unless both engine flags are set. A null
        // header vector also returns here, before the listener.
        if (AppEngin.mIsAuthor && AppEngin.mIsOnresume) {
            if (mHeadStrs == null) {
                return;
            }

            //  海康处，先组装所有的osd头部信息
            if (mCameraKind != 0) {
                addHeadStrsToList(mHeadStrs);
            }

            // Built with second argument 0, the same value getNormalHHTimeInfo uses when time
            // display is turned off, and placed at the kind's time position.
            OsdText osdTimeText = new OsdText(null, 0, mTimeX, mTimeY, mHeadTextSize);
            switch (mCameraKind) {
                case 1:
                case 9:
                    if (cgiHelper != null) {
                        showHeadInfoInHH(osdTimeText);
                    }
                    break;
                case 0:
                    break;
                case 2:
                    if (wwaPtzHelper != null) {
                        showHeadInfoInWWA();
                    }
                    break;
                case 3:
                    //JY
                    if (jyPtzHelper != null) {
                        jyPtzHelper.setOsd(osdTexts, null, osdTimeText, "headOsd");
                    }
                    break;
                // Kind 5 sends no headers and only clears the AjHelper overlay.
                case 5:
                    AjHelper.getInstance().clearOsd();
                    break;
                case 10:
                    break;
                case 4:
                    if (shHelper != null) {
                        showHeadInfoInSH();
                    }
                    break;

                case 8:
                    showHxsxOsd(osdTexts, "");
                    break;
            }
            // 类型0和10不回调
            if (mCameraKind != 0 && mCameraKind != 10 && onCameraOsdShowListener != null) {
                onCameraOsdShowListener.onAllHeadShowNow();
            }

            Log.e(TAG, "showAllOsdHead: end-----");

        }

    }

    /**
     * 清除OSD信息
     */
    public void clearCameraOsd() {
        // Does not re-read the camera kind, so it clears for whichever kind was last set. The
        // now-empty list is posted to the helper, and for kinds 0 and 10 emptying the list is the
        // only effect.
        if (osdTexts == null) {
            osdTexts = new ArrayList<>();
        }
        osdTexts.clear();

        if (mCameraKind == 1 || mCameraKind == 9) {
            if (cgiHelper != null) {
                try {
                    OsdText subPtzTextInfo = null;
                    // With PTZ zoom display enabled, a zoom sub-item at x 47, y 80, size 1 is
                    // still sent alongside the empty list, so that item is kept after clearing.
                    if (Constants.mIsShowPtzZoom) {
                        subPtzTextInfo = new OsdText();
                        subPtzTextInfo.setOsdX(47);
                        subPtzTextInfo.setOsdY(80);
                        subPtzTextInfo.setShowState(1);
                        subPtzTextInfo.setTextSize(1);
                    }
                    cgiHelper.sendOsdShowByPost(osdTexts, subPtzTextInfo, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (mCameraKind == 2) {
            if (wwaPtzHelper != null) {
                if (osdTexts == null) {
                    osdTexts = new ArrayList<>();
                }
                wwaPtzHelper.sendOsdShowByPost(osdTexts, null);
            }
        } else if (mCameraKind == 3) {
            if (jyPtzHelper != null) {
                // JY receives a time item with show state 0 under the "normalOsd" tag, the same
                // tag showNormalInHH uses for JY.
                OsdText osdTimeText = new OsdText(null, 0, mTimeX, mTimeY, mHeadTextSize);
                jyPtzHelper.setOsd(osdTexts, null, osdTimeText, "normalOsd");
            }
        } else if (mCameraKind == 4) {
            if (shHelper != null) {
                try {
                    shHelper.sendOsdShowByPost(osdTexts, null, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (mCameraKind == 5) {
            // Kind 5 clears both the AjHelper overlay and the Ptz3zConnHelper positions; kind 8
            // clears only the positions.
            AjHelper.getInstance().clearOsd();
            Ptz3zConnHelper.Companion.getInstance().clearAllOsdPos();
        } else if (mCameraKind == 8) {
            Ptz3zConnHelper.Companion.getInstance().clearAllOsdPos();
        }

    }

    /**
     * Appends one row per header at x 3, skipping null or empty strings. Because row counts only
     * added rows, gaps leave no blank lines. Example with kind 1 (interval 5): ["A", "", "B"]
     * gives A at y 5 and B at y 10.
     */
    private void addHeadStrsToList(Vector<String> mHeadStrs) {
        int i;

        int headSizeCount = mHeadStrs.size();
        int row = 0;
        int headSize;
        headSize = mHeadTextSize;

        String tempStr;
        for (i = 0; i < headSizeCount; i++) {

            tempStr = mHeadStrs.get(i);
            if (tempStr == null || StringUtils.isStringEmpty(tempStr)) {
                continue;
            }

            // 每行一个数据，按行依次添加
            OsdText osdHead = new OsdText();
            osdHead.setOsdX(3);
            // Row n (counting from 0) sits at (n + 1) times the kind's row interval, so the first
            // row is one interval below the top.
            osdHead.setOsdY((row + 1) * mHeadRowInterval);
            osdHead.setShowState(1);
            osdHead.setTextContent(tempStr);
            osdHead.setTextSize(headSize);
            row++;
            osdTexts.add(osdHead);

        }

    }

    /**
     * 添加、显示完头部信息之后，回调，告诉header调用。
     */
    public interface OnCameraOsdShowListener {
        void onAllHeadShowNow();
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null disables the
     * callbacks.
     */
    private OnCameraOsdShowListener onCameraOsdShowListener;

    public void setOnCameraOsdShowListener(OnCameraOsdShowListener listener) {
        onCameraOsdShowListener = listener;
    }

    public void setShowHkHead() {
    }

    /**
     * OSD_TIMEX and OSD_TIMEY are the time position for kinds 0 and 10. OSD_INITX is the x
     * position of the distance row for JY and SH.
     */
    private final static int OSD_INITX = 2;
    private final static int OSD_TIMEX = 512;
    private final static int OSD_TIMEY = 544;

    // 单项间隔
    private final static int OSD_ROW_INTERVAL = 32;
    /**
     * TEXT_SIZE_BIG is doubled to 6 by the left shift in setCameraKind when the 500w flag is on.
     */
    private final static int TEXT_SIZE_BIG = 3;
    private final static int TEXT_SIZE_SMALL = 1;


    private void showHeadInfoInWWA() {
        wwaPtzHelper.sendOsdShowByPost(osdTexts, null);
    }

    /**
     * Swallows the encoding exception, so showAllOsdHead still notifies the listener when the send
     * fails.
     */
    private void showHeadInfoInSH() {
        try {
            shHelper.sendOsdShowByPost(osdTexts, null, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showHeadInfoInHH(OsdText osdTimeText) {
        try {
            cgiHelper.sendOsdShowByPost(osdTexts, null, osdTimeText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases only the two per-instance helpers. The wwa and JY helpers come from getInstance and
     * are left untouched.
     */
    public void release() {
        if (cgiHelper != null) {
            cgiHelper.release();
        }
        if (shHelper != null) {
            shHelper.release();
        }
    }

    //文本左侧区域
    public static final int LEFT_AREA = 3;
    //每个文本的间隔
    public static final int LINE_AREA = 5;

    /**
     * 兼容海康的，所有的头部osd信息，为了适配海康的SDK接口
     *
     * @param mHeadStrs 头部文字
     */
    private void showAllHeadInHK(Vector<String> mHeadStrs) {
        // Same row rule as addHeadStrsToList, except x equals the row interval. With interval 32
        // the rows fall at (32, 32), (32, 64) and so on.
        List<OsdHkInfo> allOsdHeadInfos = new ArrayList<>();
        int row = 0;
        for (int i = 0; i < mHeadStrs.size(); i++) {
            if (mHeadStrs.get(i) == null || StringUtils.isStringEmpty(mHeadStrs.get(i))) {
                continue;
            }
            OsdHkInfo tempOsd = new OsdHkInfo();
            tempOsd.setsString(mHeadStrs.get(i));
            tempOsd.setOsdX(mHeadRowInterval);
            tempOsd.setOsdY((row + 1) * mHeadRowInterval);
            tempOsd.setShowStr(1);
            allOsdHeadInfos.add(tempOsd);
            row++;
        }

        // The listener is invoked from this new thread, not from the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OsdHkInfo tempOsd = new OsdHkInfo();
                tempOsd.setStrSize(mHeadTextSize);
                tempOsd.setsString("");
                tempOsd.setShowStr(0);
                tempOsd.setOsdX(OSD_TIMEX);
                tempOsd.setOsdY(OSD_TIMEY);

                if (onCameraOsdShowListener != null) {
                    onCameraOsdShowListener.onAllHeadShowNow();
                }
            }
        }).start();

    }


    /**
     * 在视频界面，显示OSD上出现的距离 等文字内容
     * 适配 其他的云台类型
     *
     * @param distance
     * @param speed
     * @param pitch
     */
    public void showNormalOsd(Context mContext, boolean isdo,
                              String title1, String title2, String title3, String title4,
                              String distance, float speed,
                              float pitch, double mLatitude, double mLontitude) {
        // Re-reads the kind so the helper and layout match the current camera; kinds 0 and 10 send
        // nothing.
        setCameraKind(BaseApplication.context().isbIsCameraHk());
        if (mCameraKind != 0 && mCameraKind != 10) {
        showNormalInHH(mContext,
                title1, title2, title3, title4,
                distance,
                speed, pitch, mLatitude, mLontitude);
        }
    }

    /**
     * 展示录制的视频上的title文字
     */
    private void showNormalInHH(Context mContext,
                                String title1, String title2, String title3, String title4,
                                String distance,
                                float speed, float pitch, double mLatitude, double mLontitude) {
        // Builds the title rows and a status text, then sends them through the kind's helper with
        // the time item.
        int textSize = mHeadTextSize;

        // The time item is visible only when the video-time preference is on. Passing false
        // selects the main text size and the unshifted x position.
        OsdText osdTimeText = getNormalHHTimeInfo(false);
        //默认显示的内容
        List<OsdText> vTempOsd = getNormalOsdListHH(textSize, title1, title2, title3, title4);
        StringBuilder tempTopStr = new StringBuilder();
        StringBuilder statusStr = new StringBuilder();
        //距离
        StringBuilder distanceStr = new StringBuilder();

        //未注册时
        if (!AppEngin.DEV_IS_REGISTER) {
            statusStr.append(BaseApplication.context().getString(R.string.main_inactive));
            distanceStr.append(BaseApplication.context().getString(R.string.main_inactive));
        }

        //距离
        if (!TextUtils.isEmpty(distance) && !distance.equals("") && mContext != null) {
            distanceStr.append(mContext.getString(R.string.distance_e)).append(distance).append("M");
            tempTopStr.append(mContext.getString(R.string.distance_e)).append(distance).append("M");
        }

        //爬虫的速度
        if (SharePreferenceUtils.getIsShowCrawlerSpeed() && mContext != null) {
            // Speed is appended only when its preference is on, after being passed through
            // NumberUtil.getDecimalDit with 100.
            distanceStr.append(" ").append(mContext.getString(R.string.crawlerSpeed)).append(NumberUtil.getDecimalDit(speed, 100)).append("M/S");
            tempTopStr.append(" ").append(mContext.getString(R.string.crawlerSpeed)).append(NumberUtil.getDecimalDit(speed, 100)).append("M/S");
        }

        //位置
        if (mLatitude > 0 && mLontitude > 0 && mContext != null) {
            distanceStr.append(" ").append(mContext.getString(R.string.location_e)).append(mLontitude).append(",").append(mLatitude);
            statusStr.append(" ").append(mContext.getString(R.string.location_e)).append(mLontitude).append(",").append(mLatitude);
        }

        //垂直方向的俯仰角
        if (pitch != -100000.0F && SharePreferenceUtils.getIsShowPicthAngle() && mContext != null) {
            double mPitchPer = Math.tan(Math.toRadians(pitch));
            mPitchPer = NumberUtil.getDecimalDit(mPitchPer, 100000);
            distanceStr.append(" ").append(mContext.getString(R.string.slope)).append(mPitchPer);
            statusStr.append(" ").append(mContext.getString(R.string.slope)).append(mPitchPer);
        }

        switch (mCameraKind) {
            case 1:
            case 9:
                String distanceHH = distanceStr.toString();
                if (!TextUtils.isEmpty(distanceHH) && !distanceHH.equals("")) {
                    // HH puts the status line at x 1, y 95 with show state 1. JY and SH below use
                    // x OSD_INITX (2) at the same height.
                    vTempOsd.add(new OsdText(distanceHH, 1, 1, 95, textSize));
                }
                if (cgiHelper != null) {
                    try {
                        cgiHelper.sendOsdShowByPost(vTempOsd, null, osdTimeText);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
                break;
            case 2:
                if (wwaPtzHelper != null) {
                    // WWA gets the status parts as two separate titles instead of an extra row:
                    // distance and speed go to one, location and slope to the other.
                    wwaPtzHelper.setTitleDistance(tempTopStr.toString());
                    wwaPtzHelper.setTitleLocate(statusStr.toString());

                    if (vTempOsd == null) {
                        vTempOsd = new ArrayList<>();
                    }
                    wwaPtzHelper.sendOsdShowByPost(vTempOsd, osdTimeText);
                }
                break;
            case 3:
                String distanceJY = distanceStr.toString();
                if (!TextUtils.isEmpty(distanceJY) && !distanceJY.equals("")) {
                    vTempOsd.add(new OsdText(distanceJY, 1, OSD_INITX, 95, textSize));
                }
                if (jyPtzHelper != null) {
                    jyPtzHelper.setOsd(vTempOsd, null, osdTimeText, "normalOsd");
                }
                break;
            case 4:
                String distance4 = distanceStr.toString();
                if (!TextUtils.isEmpty(distance4) && !distance4.equals("")) {
                    vTempOsd.add(new OsdText(distance4, 1, OSD_INITX, 95, textSize));
                }
                if (shHelper != null) {
                    try {
                        shHelper.sendOsdShowByPost(vTempOsd, null, osdTimeText);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                AjHelper.getInstance().clearOsd();
                break;
            case 8:
                showHxsxOsd(vTempOsd, null);
                break;

        }
    }

    /**
     * 获取视频上普通OSD要显示的文字内容
     */
    private List<OsdText> getNormalOsdListHH(int textSize,
                                             String title1, String title2, String title3, String title4
    ) {
        // Non-empty titles fill consecutive rows, so a missing title leaves no gap. For example,
        // with only title2 "B" and title3 "C", B is at y 5 and C at y 10.
        List<OsdText> infoList = new ArrayList<>();

        int itemCount = 0;
        // The inactive label comes first and reads the kind straight from the application rather
        // than mCameraKind. Font is times 4 for kind 1 (not kind 9) and times 2 for kind 3.
        // Position is (3, 5) for kind 2 and (25, 50) otherwise.
        if (!AppEngin.DEV_IS_REGISTER) {
            int fontSize = textSize;
            if (BaseApplication.context().isbIsCameraHk() == 1) {
                fontSize = textSize * 4;
            }
            if (BaseApplication.context().isbIsCameraHk() == 3) {
                fontSize = textSize * 2;
            }
            int tempX = 3;
            int tempY = 5;
            if (BaseApplication.context().isbIsCameraHk() != 2) {
                tempX = 25;
                tempY = 50;
            }
            OsdText unregisterOsd = new OsdText(BaseApplication.context().getString(R.string.main_inactive), 1, tempX, tempY, fontSize);
            infoList.add(unregisterOsd);
        }
        if ((!TextUtils.isEmpty(title1)) && !title1.equals("")) {
            OsdText osdText = new OsdText(title1, 1, LEFT_AREA, LINE_AREA * (itemCount + 1), textSize);
            infoList.add(osdText);
            itemCount++;
        }

        if (!TextUtils.isEmpty(title2) && !title2.equals("")) {
            OsdText osdText = new OsdText(title2, 1, LEFT_AREA, LINE_AREA * (itemCount + 1), textSize);
            infoList.add(osdText);
            itemCount++;
        }
        if (!TextUtils.isEmpty(title3) && !title3.equals("")) {
            OsdText osdText = new OsdText(title3, 1, LEFT_AREA, LINE_AREA * (itemCount + 1), textSize);
            infoList.add(osdText);
            itemCount++;
        }

        if (!TextUtils.isEmpty(title4) && !title4.equals("")) {
            OsdText osdText = new OsdText(title4, 1, LEFT_AREA, LINE_AREA * (itemCount + 1), textSize);
            infoList.add(osdText);
        }
        // Unregistered with all four titles gives five entries. The last title is then dropped, so
        // at most four rows go out.
        if (!AppEngin.DEV_IS_REGISTER) {
            if (infoList.size() >= 5) {
                infoList.remove(infoList.size() - 1);
            }
        }
        return infoList;
    }

    /**
     * 获取视频播放中，显示的时间信息
     */
    private OsdText getNormalHHTimeInfo(boolean isVideoMinor) {
        if (SharePreferenceUtils.getIsVideoShowTime()) {
            if (isVideoMinor) {
                return new OsdText(null, 1, mTimeX - 7, mTimeY, mHeadSubTextSize);
            } else {
                return new OsdText(null, 1, mTimeX, mTimeY, mHeadTextSize);
            }
        } else {
            return new OsdText(null, 0, mTimeX, mTimeY, mHeadTextSize);
        }
    }

    /**
     * Titles go at x 32, y equal to the row interval times (n + 1), with size 0, followed by one
     * default-constructed entry.
     */
    private void showNormalInHK(final boolean isdo,
                                String title1, String title2, String title3, String title4,
                                String distance,
                                double mLatitude, double mLontitude) {
        List<OsdHkInfo> allNormalOSDinfos = new ArrayList<>();
        int itemCount = 0;
        if (!TextUtils.isEmpty(title1) && !title1.equals("")) {
            OsdHkInfo hkInfo = new OsdHkInfo(title1, 1, 32, mHeadRowInterval * (itemCount + 1), 0);
            allNormalOSDinfos.add(hkInfo);
            itemCount++;
        }

        if (!TextUtils.isEmpty(title2) && !title2.equals("")) {
            OsdHkInfo hkInfo = new OsdHkInfo(title2, 1, 32, mHeadRowInterval * (itemCount + 1), 0);
            allNormalOSDinfos.add(hkInfo);
            itemCount++;
        }
        if (!TextUtils.isEmpty(title3) && !title3.equals("")) {
            OsdHkInfo hkInfo = new OsdHkInfo(title3, 1, 32, mHeadRowInterval * (itemCount + 1), 0);
            allNormalOSDinfos.add(hkInfo);
            itemCount++;
        }
        if (!TextUtils.isEmpty(title4) && !title4.equals("")) {
            OsdHkInfo hkInfo = new OsdHkInfo(title4, 1, 32, mHeadRowInterval * (itemCount + 1), 0);
            allNormalOSDinfos.add(hkInfo);
        }

        allNormalOSDinfos.add(new OsdHkInfo());

        if (isdo) {
            Debug.e("海康，设置osd 时间，字体");

            OsdHkInfo osdHeadInfo = new OsdHkInfo();
            osdHeadInfo.setStrSize(mHeadTextSize);
            osdHeadInfo.setsString("");
            osdHeadInfo.setShowStr(1);
            osdHeadInfo.setOsdX(mTimeX);
            osdHeadInfo.setOsdY(mTimeY);
        }
        if (mLatitude > 0) {
            String.valueOf(mLatitude);
        }
        if (mLontitude > 0) {
            String.valueOf(mLontitude);
        }
    }

    private void showHxsxOsd(List<OsdText> vTempOsd, String title) {
    }

    /**
     * Stores the kind, then sets text size, sub size, row interval and time position, creating the
     * kind's helper if it is missing. Kinds without a case change only mCameraKind.
     */
    public void setCameraKind(int cameraKind) {
        mCameraKind = cameraKind;
        switch (mCameraKind) {
            case 0:
                //海康
                mHeadTextSize = TEXT_SIZE_BIG;
                mHeadSubTextSize = TEXT_SIZE_SMALL;
                mHeadRowInterval = OSD_ROW_INTERVAL;
                mTimeX = OSD_TIMEX;
                mTimeY = OSD_TIMEY;
                break;
            case 1:
            case 9:
                mHeadTextSize = TEXT_SIZE_BIG;
                // The 500w flag doubles the big size: 3 << 1 = 6.
                if (AppEngin.HH_IS_500w) {
                    mHeadTextSize = TEXT_SIZE_BIG << 1;
                }
                mHeadSubTextSize = TEXT_SIZE_SMALL;
                mHeadRowInterval = 5;
                mTimeX = 77;
                mTimeY = 95;

                // Created once and kept. Switching away and back reuses the same CgiHelper until
                // release.
                if (cgiHelper == null) {
                    cgiHelper = new CgiHelper(true,false);
                }

                break;
            case 2:
                // Kind 2 zeroes everything, so addHeadStrsToList gives WWA header rows size 0 at y
                // 0.
                mHeadTextSize = 0;
                mHeadSubTextSize = 0;
                mHeadRowInterval = 0;
                mTimeX = 0;
                mTimeY = 0;
                if (wwaPtzHelper == null) {
                    wwaPtzHelper = WwaPtzHelper.getInstance();
                }
                break;
            case 4:
                //sh
                mHeadTextSize = TEXT_SIZE_BIG;
                mHeadSubTextSize = TEXT_SIZE_SMALL;
                mHeadRowInterval = 5;
                mTimeX = 77;
                mTimeY = 95;
                if (shHelper == null) {
                    shHelper = new ShHelper(true,false);
                }
                break;
            case 3:
                //jy
                mHeadTextSize = 32;
                mHeadSubTextSize = 16;
                mHeadRowInterval = 5;
                mTimeX = 93;
                mTimeY = 95;
                if (jyPtzHelper == null) {
                    jyPtzHelper = JyPtzHelper.getInstance();
                }
                break;
            case 5:
                mHeadTextSize = TEXT_SIZE_BIG;
                mHeadSubTextSize = TEXT_SIZE_SMALL;
                mHeadRowInterval = 5;
                mTimeX = 77;
                mTimeY = 95;
                break;
            case 10:
                //10-MINE
                mHeadTextSize = TEXT_SIZE_BIG;
                mHeadSubTextSize = TEXT_SIZE_SMALL;
                mHeadRowInterval = OSD_ROW_INTERVAL;
                mTimeX = OSD_TIMEX;
                mTimeY = OSD_TIMEY;
                break;
        }
    }
}
