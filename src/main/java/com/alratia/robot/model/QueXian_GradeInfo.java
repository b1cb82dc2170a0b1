/*
 * Leaf of the defect tree: an int level paired with its text, where the level is 0 until set.
 */
package com.alratia.robot.model;

/**
 * 缺陷等级及其说明。
 */
public class QueXian_GradeInfo {
    private int level;
    private String content;

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
