package com.alratia.robot.addpw;

/**
 * 爬行器密码信息（CrawlerInfo 持有）。
 */
public class CrawlerPwInfo {
}
