/*
 * Holds the rows of a pipe defect rating table. Each RowInfo extends BasicPipeInfo with structural
 * and functional defect densities, counts, scores, levels and per-level presence flags.
 * addRowInfoList creates the list on first use and skips null rows, while setRowInfoList replaces
 * the whole list. The four float setters store the result of NumberUtil.getDecimalDit(value, 10)
 * rather than the raw argument. The int setters store their argument unchanged.
 */
package com.alratia.robot.model.doc_bean;

import com.alratia.robot.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管道缺陷评级计算
 */
public class DefectStatisticsInfo {

    /**
     * 评级计算行集合
     */
    private List<RowInfo> rowInfoList;

    /**
     * Returns null until a row has been added or a list has been set, so callers must check before
     * iterating.
     */
    public List<RowInfo> getRowInfoList() {
        return rowInfoList;
    }

    /**
     * Keeps the given list reference, so later addRowInfoList calls append into the caller's list.
     * Passing null lets the next add start a fresh ArrayList.
     */
    public void setRowInfoList(List<RowInfo> rowInfoList) {
        this.rowInfoList = rowInfoList;
    }

    public void addRowInfoList(RowInfo rowInfo) {
        // Null rows are dropped silently, so the list size counts only rows that were actually
        // added.
        if (rowInfo == null) {
            return;
        }
        // The list is created on the first accepted row, so an object that only ever received null
        // rows still returns null.
        if (this.rowInfoList == null) {
            this.rowInfoList = new ArrayList<>();
        }
        this.rowInfoList.add(rowInfo);
    }

    /**
     * 评级计算表中的一行
     */
    public static class RowInfo extends BasicPipeInfo {

        /**
         * 结构性缺陷密度
         */
        private float struct_ri;

        /**
         * 结构性缺陷个数
         */
        private int struct_rl;

        /**
         * 功能性管道缺陷密度
         */
        private float func_ri;

        /**
         * 功能性缺陷个数
         */
        private int func_rl;

        /**
         * 结构性评分
         */
        private float F;

        /**
         * 结构性评级
         */
        private int struct_level;

        /**
         * 功能性评分
         */
        private float G;

        /**
         * 功能性评级
         */
        private int func_level;

        /**
         * 是否存在功能性缺陷1级
         */
        private int fdl1 = 0;
        /**
         * 是否存在功能性缺陷2级
         */
        private int fdl2 = 0;
        /**
         * 是否存在功能性缺陷3级
         */
        private int fdl3 = 0;
        /**
         * 是否存在功能性缺陷4级
         */
        private int fdl4 = 0;
        /**
         * 是否存在结构性缺陷1级
         */
        private int sdl1 = 0;
        /**
         * 是否存在结构性缺陷2级
         */
        private int sdl2 = 0;
        /**
         * 是否存在结构性缺陷3级
         */
        private int sdl3 = 0;
        /**
         * 是否存在结构性缺陷4级
         */
        private int sdl4 = 0;

        /**
         * All scores, counts and levels start at zero, and the eight presence flags are explicitly
         * initialised to 0.
         */
        public RowInfo() {
        }


        public float getStruct_ri() {
            return struct_ri;
        }

        public void setStruct_ri(float struct_ri) {
            // The stored density is whatever getDecimalDit returns for the argument with 10. The
            // same holds for setFunc_ri, setF and setG.
            this.struct_ri = NumberUtil.getDecimalDit(struct_ri, 10);
        }

        public int getStruct_rl() {
            return struct_rl;
        }

        public void setStruct_rl(int struct_rl) {
            this.struct_rl = struct_rl;
        }

        public float getFunc_ri() {
            return func_ri;
        }

        public void setFunc_ri(float func_ri) {
            this.func_ri = NumberUtil.getDecimalDit(func_ri, 10);
        }

        public int getFunc_rl() {
            return func_rl;
        }

        public void setFunc_rl(int func_rl) {
            this.func_rl = func_rl;
        }

        public float getF() {
            return F;
        }

        public void setF(float f) {
            F = NumberUtil.getDecimalDit(f, 10);
        }

        public int getStruct_level() {
            return struct_level;
        }

        public void setStruct_level(int struct_level) {
            this.struct_level = struct_level;
        }

        public float getG() {
            return G;
        }

        public void setG(float g) {
            G = NumberUtil.getDecimalDit(g, 10);
        }

        public int getFunc_level() {
            return func_level;
        }

        public void setFunc_level(int func_level) {
            this.func_level = func_level;
        }

        public int getFdl1() {
            return fdl1;
        }

        /**
         * Any int is accepted here and for the other seven flags. Nothing restricts them to 0 or
         * 1.
         */
        public void setFdl1(int fdl1) {
            this.fdl1 = fdl1;
        }

        public int getFdl2() {
            return fdl2;
        }

        public void setFdl2(int fdl2) {
            this.fdl2 = fdl2;
        }

        public int getFdl3() {
            return fdl3;
        }

        public void setFdl3(int fdl3) {
            this.fdl3 = fdl3;
        }

        public int getFdl4() {
            return fdl4;
        }

        public void setFdl4(int fdl4) {
            this.fdl4 = fdl4;
        }

        public int getSdl1() {
            return sdl1;
        }

        public void setSdl1(int sdl1) {
            this.sdl1 = sdl1;
        }

        public int getSdl2() {
            return sdl2;
        }

        public void setSdl2(int sdl2) {
            this.sdl2 = sdl2;
        }

        public int getSdl3() {
            return sdl3;
        }

        public void setSdl3(int sdl3) {
            this.sdl3 = sdl3;
        }

        public int getSdl4() {
            return sdl4;
        }

        public void setSdl4(int sdl4) {
            this.sdl4 = sdl4;
        }
    }
}
