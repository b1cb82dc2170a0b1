/*
 * One defect category with its name and the defect names under it, forming the top of a
 * three-level tree: QueXianInfo, then QueXian_StyleInfo, then QueXian_GradeInfo.
 */
package com.alratia.robot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 缺陷类型（DefectTypes.xml 的一类），含其下的缺陷名称。
 */
public class QueXianInfo {
    private String name;
    private List<QueXian_StyleInfo> styleList = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<QueXian_StyleInfo> getStyleList() { return styleList; }
    public void setStyleList(List<QueXian_StyleInfo> styleList) { this.styleList = styleList; }
}
