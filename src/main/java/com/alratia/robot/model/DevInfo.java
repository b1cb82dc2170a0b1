/*
 * Wraps a single device number string, which is null until setCno is called.
 */
package com.alratia.robot.model;

/**
 * 设备信息：设备编号。
 */
public class DevInfo {
    private String cno;

    public String getCno() { return cno; }
    public void setCno(String cno) { this.cno = cno; }
}
