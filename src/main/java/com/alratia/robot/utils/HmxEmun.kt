/*
 * Integer constants for camera selection (front 0, back 1), play mode (full screen 0, cam-in-cam
 * 1) and OSD item ids.
 */
package com.alratia.robot.utils

class HmxEmun
{

    companion object {
        val KEY_CAMERA_CHOOSE_FRONT = 0
        val KEY_CAMERA_CHOOSE_BACK = 1
        val KEY_CAMERA_PLAYMODEL_FULLSCREEN = 0
        val KEY_CAMERA_PLAYMODEL_CAM_IN_CAM = 1

        /**
         * The OSD ids run from 1 to 17 with no gaps; camera and play-mode values overlap and only
         * have meaning within their own group.
         */
        val KEY_OSD_COMPANYNAME_ID = 1
        val KEY_OSD_DATA_ID = 2
        val KEY_OSD_TIME_ID = 3
        val KEY_OSD_VIDEOTIME_ID = 4
        val KEY_OSD_METERCOUNTER_ID = 5
        val KEY_OSD_SPEED_ID = 6
        val KEY_OSD_CAMERPOSITION_ID = 7
        val KEY_OSD_SLOPEINCLINATION_ID = 8
        val KEY_OSD_CODINGTEXT_ID = 9
        val KEY_OSD_FREETEXT_ID = 10
        val KEY_OSD_INCLINATIONTEXT_ID = 11
        val KEY_OSD_CUSTOMER_NAME_ID = 12
        val KEY_OSD_COMMUNITY_ID = 13
        val KEY_OSD_LOCATION_DETAILS_ID = 14
        val KEY_OSD_NODE_NAME_ID = 15
        val KEY_OSD_MATERIAL_ID = 16
        val KEY_OSD_DIAMETER_ID = 17
    }
}
