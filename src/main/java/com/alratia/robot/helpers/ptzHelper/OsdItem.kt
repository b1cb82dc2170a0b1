package com.alratia.robot.helpers.ptzHelper

/**
 * One OSD entry of the nested lists OsdShowThread reads with Gson.
 */
class OsdItem
