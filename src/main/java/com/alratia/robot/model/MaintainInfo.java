package com.alratia.robot.model;

/**
 * 维护信息（Constants.maintainInfo 持有）。
 */
public class MaintainInfo {
}
