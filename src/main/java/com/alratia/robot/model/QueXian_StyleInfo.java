/*
 * Middle level of the defect tree: a defect name and its grades, held in a list that starts empty
 * and can be replaced wholesale by setGradeList.
 */
package com.alratia.robot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 缺陷名称，含其各等级。
 */
public class QueXian_StyleInfo {
    private String name;
    private List<QueXian_GradeInfo> gradeList = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<QueXian_GradeInfo> getGradeList() { return gradeList; }
    public void setGradeList(List<QueXian_GradeInfo> gradeList) { this.gradeList = gradeList; }
}
