/*
 * Builds a localized defect-code tree for one standard and inspection type from a flat list of
 * rows. getDefectCode loads every matching row once through the mapper and splits the rows by
 * level and type. It then nests child rows under parents by matching each child's pid to the
 * parent's id, with getName supplying the label at each level.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.db.SqlSessionBaseService
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.library.biz.IService
import com.garnelio.robot.reportlibrary.mapper.DefectCodeMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DefectCodeTree
import com.garnelio.robot.reportlibrary.model.vo.DefectCodeTreeVO
import com.garnelio.robot.reportlibrary.model.vo.MainCodeVO
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils

import java.util.stream.Collectors

import org.apache.commons.compress.utils.Lists

/**
 * Only getDefectCode and getName are implemented here, so a concrete subclass must implement the
 * remaining IService members for its own T.
 */
abstract class AbstractServiceStrategy<T>  : SqlSessionBaseService(), IService<T> {

    override fun getDefectCode(standard: String?, lang: String?, inspectionType: String?): List<MainCodeVO?>? {
        // The query runs inside execute, which hands this lambda a session; standard and
        // inspectionType are passed to selectList as given.
        val allCodeList: List<DefectCode?>? = execute { sqlSession ->
            val mapper: DefectCodeMapper = sqlSession!!.getMapper(DefectCodeMapper::class.java)!!
            mapper.selectList(standard, inspectionType)
        }

        // When CollectionUtils.isNotEmpty does not accept the result, the else branch returns a
        // new empty list, so this path yields no null.
        if (CollectionUtils.isNotEmpty(allCodeList)) {
            // level 0: 主代码, level 1: 子代码, level 2 + type 1/2: 特征一/特征二
            val mainCode: List<DefectCode> = allCodeList!!.stream()
                .filter { defectCode -> defectCode!!.level == 0 }
                .collect(Collectors.toList<DefectCode?>()) as List<DefectCode>

            // Each filtered list keeps the mapper's row order, which sets the order of codes at
            // every level. Rows of any other level, or level-2 rows whose type is not 1 or 2, fall
            // into none of the four lists and are dropped.
            val subCode: List<DefectCode> = allCodeList!!.stream()
                .filter { defectCode -> defectCode!!.level == 1 }
                .collect(Collectors.toList<DefectCode?>()) as List<DefectCode>

            val characterisationOne: List<DefectCode> = allCodeList!!.stream()
                .filter { defectCode -> defectCode!!.level == 2 && defectCode.type == 1 }
                .collect(Collectors.toList<DefectCode?>()) as List<DefectCode>

            val characterisationTwo: List<DefectCode> = allCodeList.stream()
                .filter { defectCode -> defectCode!!.level == 2 && defectCode.type == 2 }
                .collect(Collectors.toList<DefectCode?>()) as List<DefectCode>

            val list: MutableList<MainCodeVO?> =
                java.util.ArrayList<MainCodeVO?>()
            // Nesting goes by id. For a main code with id 10, a level-1 row with pid 10 becomes
            // its child, and a level-2 type-1 row whose pid equals that child's id lands in the
            // child's characterisationOne. Rows whose pid matches no parent never appear.
            for (defectCode in mainCode) {
                val mainCodeVO = MainCodeVO()
                mainCodeVO.code = defectCode.code
                mainCodeVO.id = defectCode.id
                mainCodeVO.name =
                    this.getName(
                        defectCode.enName,
                        defectCode.deName,
                        defectCode.name, lang
                    )

                // params stays unset when the stored text is blank; otherwise JsonUtil parses it
                // into a JSON array, and the same rule holds at the lower levels.
                if (BStringUtils.isNotBlank(defectCode.params)) {
                    mainCodeVO.params = JsonUtil.toJSONArray(defectCode.params)
                }

                // A main code without matching sub codes still gets an empty children list rather
                // than null.
                val children: MutableList<DefectCodeTreeVO> = java.util.ArrayList()
                for (c in subCode) {
                    if (c.pid == defectCode.id) {
                        val defectCodeTreeVO = DefectCodeTreeVO()
                        defectCodeTreeVO.code = c.code
                        defectCodeTreeVO.id = c.id
                        defectCodeTreeVO.name =
                            this.getName(
                                c.enName,
                                c.deName,
                                c.name, lang
                            )

                        if (BStringUtils.isNotBlank(c.params)) {
                            defectCodeTreeVO.params = JsonUtil.toJSONArray(c.params)
                        }

                        // one and two are rebuilt for each sub code, so a sub code without
                        // characterisation rows gets two empty lists.
                        val one: MutableList<DefectCodeTree> = java.util.ArrayList()
                        for (c1 in characterisationOne) {
                            if (c1.pid == c.id) {
                                val tree = DefectCodeTree()
                                tree.code = c1.code
                                tree.id = c1.id
                                tree.name =
                                    this.getName(
                                        c1.enName,
                                        c1.deName,
                                        c1.name, lang
                                    )

                                if (BStringUtils.isNotBlank(c1.params)) {
                                    tree.params = JsonUtil.toJSONArray(c1.params)
                                }
                                one.add(tree)
                            }
                        }

                        val two: MutableList<DefectCodeTree> = java.util.ArrayList()
                        for (c1 in characterisationTwo) {
                            if (c1.pid == c.id) {
                                val tree = DefectCodeTree()
                                tree.code = c1.code
                                tree.id = c1.id
                                tree.name =
                                    this.getName(
                                        c1.enName,
                                        c1.deName,
                                        c1.name, lang
                                    )

                                if (BStringUtils.isNotBlank(c1.params)) {
                                    tree.params = JsonUtil.toJSONArray(c1.params)
                                }
                                two.add(tree)
                            }
                        }

                        defectCodeTreeVO.characterisationOne = one
                        defectCodeTreeVO.characterisationTwo = two
                        children.add(defectCodeTreeVO)
                    }
                }

                mainCodeVO.children = children
                list.add(mainCodeVO)
            }

            return list
        } else {
            return Lists.newArrayList<MainCodeVO?>()
        }
    }

    /**
     * Replaces a null lang with en before delegating, so getDefectCode callers that pass no
     * language get the en label; any non-null lang is passed through unchanged.
     */
    fun getName(enName: String?, deName: String?, name: String?, lang: String?): String? {
        // Copied into a local var because Kotlin parameters cannot be reassigned.
        var lang = lang
        if (lang == null) {
            lang = "en"
        }
        return BStringUtils.getName(enName, deName, name, lang)
    }
}
