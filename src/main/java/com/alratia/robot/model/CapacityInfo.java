/*
 * Holds one storage location and its capacity as five plain strings, filled through setters and
 * read back through getters. No field is parsed or checked, so every value stays null until set.
 */
package com.alratia.robot.model;

/**
 * 存储位置及其容量。
 */
public class CapacityInfo {
    private String style;
    private String defaultPlace;
    private String basePath;
    /**
     * Both capacities are text, so any arithmetic on them needs the caller to parse them first.
     */
    private String allCapacity;
    private String leaveCapacity;

    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public String getDefaultPlace() { return defaultPlace; }
    public void setDefaultPlace(String defaultPlace) { this.defaultPlace = defaultPlace; }
    public String getBasePath() { return basePath; }
    public void setBasePath(String basePath) { this.basePath = basePath; }
    public String getAllCapacity() { return allCapacity; }
    public void setAllCapacity(String allCapacity) { this.allCapacity = allCapacity; }
    public String getLeaveCapacity() { return leaveCapacity; }
    public void setLeaveCapacity(String leaveCapacity) { this.leaveCapacity = leaveCapacity; }
}
