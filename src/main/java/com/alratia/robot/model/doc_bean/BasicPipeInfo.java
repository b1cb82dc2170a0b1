package com.alratia.robot.model.doc_bean;

/**
 * 管段基本信息（评级计算表各行的基类）。
 */
public class BasicPipeInfo {
}
