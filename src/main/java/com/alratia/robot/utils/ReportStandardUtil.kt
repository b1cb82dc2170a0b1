/*
 * Holds fixed lookup tables that pair short codes with display labels for pipe inspection reports.
 * There are six header code lists (section shape, material, lining, pipe type, pipe use and
 * precipitation), given once in Chinese and once in English, plus a list of defect codes with
 * their sub-codes that is given in Chinese only. Nothing here computes anything: callers read the
 * companion-object properties and match a stored code against the list for the field at hand. A
 * code such as "A" appears in several lists, so it only resolves to a label once the list is
 * chosen.
 */
package com.alratia.robot.utils

import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.ReportStandardDefectDataInfo
import com.alratia.robot.model.ReportStandardDefectInfo
import com.alratia.robot.model.ReportStandardsHeadInfo

/**
 * The class has no members of its own, and every table is a companion-object property, read as
 * ReportStandardUtil.chineseStandard and so on. Each code appears once within a header list. Both
 * language sets pass their six lists to ReportStandardsHeadInfo in the same positional order and
 * with the same codes in the same order, so one index picks matching labels in either language.
 * Keep both calls aligned when editing. For example, material code "AG" sits at index 6 in both
 * material lists, giving "混凝土" in chineseStandard and "Concrete" in englishStandard. "Z" ends the
 * shape, material, lining and use lists.
 */
class ReportStandardUtil {
    /**
     * All three properties are declared var on the companion object, so any code may reassign a
     * whole table, and every later reader then sees the new value for as long as the class stays
     * loaded. chineseStandardDefectInfo lists sixteen defect codes, BAA through BAP in order. Each
     * entry is built from its code and label plus zero, one or two sub-code arrays: BAE, BAG, BAN,
     * BAO and BAP have none, BAB has two, and the rest have one. Sub-codes restart at "A" in every
     * array, so in BAB the code "C" means "裂缝(C)" in the first array but "复杂(C)" in the second.
     */
    companion object {
        //中文
        var chineseStandard = ReportStandardsHeadInfo(
            //断面形状
            arrayOf(
                ReportStandardCodeInfo("A", "圆形"),
                ReportStandardCodeInfo("B", "矩形"),
                ReportStandardCodeInfo("C", "蛋形"),
                ReportStandardCodeInfo("D", "U型"),
                ReportStandardCodeInfo("E", "拱形"),
                ReportStandardCodeInfo("F", "椭圆形"),
                ReportStandardCodeInfo("Z", "其他")
            ),
//材料
            arrayOf(
                ReportStandardCodeInfo("AA", "石棉水泥"),
                ReportStandardCodeInfo("AB", "沥青"),
                ReportStandardCodeInfo("AC", "沥青纤维"),
                ReportStandardCodeInfo("AD", "砌砖"),
                ReportStandardCodeInfo("AE", "黏土"),
                ReportStandardCodeInfo("AF", "水泥砂浆"),
                ReportStandardCodeInfo("AG", "混凝土"),
                ReportStandardCodeInfo("AH", "钢筋混凝土"),
                ReportStandardCodeInfo("AI", "喷射混凝土"),
                ReportStandardCodeInfo("AJ", "混凝土构件"),
                ReportStandardCodeInfo("AK", "纤维水泥"),
                ReportStandardCodeInfo("AL", "纤维增强塑料"),
                ReportStandardCodeInfo("AM", "铸铁"),
                ReportStandardCodeInfo("AN", "灰口铸铁"),
                ReportStandardCodeInfo("AO", "球墨铸铁"),
                ReportStandardCodeInfo("AP", "钢"),
                ReportStandardCodeInfo("AQ", "未确定的铁或钢类型"),
                ReportStandardCodeInfo("AR", "砌体层"),
                ReportStandardCodeInfo("AS", "砖石砌体（乱砌）"),
                ReportStandardCodeInfo("AT", "环氧树脂"),
                ReportStandardCodeInfo("AU", "聚酯"),
                ReportStandardCodeInfo("AV", "聚乙烯"),
                ReportStandardCodeInfo("AW", "聚丙烯"),
                ReportStandardCodeInfo("AX", "聚氯乙烯"),
                ReportStandardCodeInfo("AY", "未确定的塑料类型"),
                ReportStandardCodeInfo("AZ", "未识别材料"),
                ReportStandardCodeInfo("Z", "其他")
            ),
//内衬类型
            arrayOf(
                ReportStandardCodeInfo("A", "无内衬"),
                ReportStandardCodeInfo("B", "水泥砂浆内衬"),
                ReportStandardCodeInfo("C", "沥青内衬"),
                ReportStandardCodeInfo("D", "塑料内衬"),
                ReportStandardCodeInfo("E", "环氧树脂内衬"),
                ReportStandardCodeInfo("Z", "其他类型内衬")
            ),
//管道类型
            arrayOf(
                ReportStandardCodeInfo("A", "重力排水或污水管道"),
                ReportStandardCodeInfo("B", "泵压力管道"),
                ReportStandardCodeInfo("C", "真空管道")
            ),
//管道用途
            arrayOf(
                ReportStandardCodeInfo("A", "排水或污水道设计用于仅输送废水"),
                ReportStandardCodeInfo("B", "排水或污水道设计用于仅输送地表水"),
                ReportStandardCodeInfo("C", "合流式排水或污水道"),
                ReportStandardCodeInfo("D", "工业废水排水或污水道"),
                ReportStandardCodeInfo("E", "涵洞河道"),
                ReportStandardCodeInfo("F", "地下或田间排水"),
                ReportStandardCodeInfo("Z", "其他")
            ),
//降水条件
            arrayOf(
                ReportStandardCodeInfo("A", "无降水"),
                ReportStandardCodeInfo("B", "降雨"),
                ReportStandardCodeInfo("C", "冰雪融化")
            )
        )
//英文
        var englishStandard = ReportStandardsHeadInfo(
            arrayOf(
                ReportStandardCodeInfo("A", "circular"),
                ReportStandardCodeInfo("B", "rectangular"),
                ReportStandardCodeInfo("C", "egg shaped"),
                ReportStandardCodeInfo("D", "U-shape"),
                ReportStandardCodeInfo("E", "arch shaped"),
                ReportStandardCodeInfo("F", "oval"),
                ReportStandardCodeInfo("Z", "Other")
            ),
            arrayOf(
                ReportStandardCodeInfo("AA", "Asbestos cement"),
                ReportStandardCodeInfo("AB", "Bitumen"),
                ReportStandardCodeInfo("AC", "Pitch fibre"),
                ReportStandardCodeInfo("AD", "Brickwork"),
                ReportStandardCodeInfo("AE", "Clay"),
                ReportStandardCodeInfo("AF", "Cement mortar"),
                ReportStandardCodeInfo("AG", "Concrete"),
                ReportStandardCodeInfo("AH", "Reinforced concrete"),
                ReportStandardCodeInfo("AI", "Sprayed concrete"),
                ReportStandardCodeInfo("AJ", "Concrete segments"),
                ReportStandardCodeInfo("AK", "Fibre cement"),
                ReportStandardCodeInfo("AL", "Fibre reinforced plastics"),
                ReportStandardCodeInfo("AM", "Cast iron"),
                ReportStandardCodeInfo("AN", "Grey cast iron"),
                ReportStandardCodeInfo("AO", "Ductile cast iron"),
                ReportStandardCodeInfo("AP", "Steel"),
                ReportStandardCodeInfo("AQ", "Unidentified type of Iron or steel"),
                ReportStandardCodeInfo("AR", "Masonry (coursed)"),
                ReportStandardCodeInfo("AS", "Masonry (uncoursed)"),
                ReportStandardCodeInfo("AT", "Epoxy"),
                ReportStandardCodeInfo("AU", "Polyester"),
                ReportStandardCodeInfo("AV", "Polyethylene"),
                ReportStandardCodeInfo("AW", "Polypropylene"),
                ReportStandardCodeInfo("AX", "PVC-U."),
                ReportStandardCodeInfo("AY", "Unidentified type of plastics."),
                ReportStandardCodeInfo("AZ", "Unidentified material"),
                ReportStandardCodeInfo("Z", "Other")
            ),
            arrayOf(
                ReportStandardCodeInfo("A", "No lining"),
                ReportStandardCodeInfo("B", "Cement mortar lining"),
                ReportStandardCodeInfo("C", "Bituminous lining"),
                ReportStandardCodeInfo("D", "Plastic lining"),
                ReportStandardCodeInfo("E", "Epoxy resin lining"),
                ReportStandardCodeInfo("Z", "Other lining")
            ),
            arrayOf(
                ReportStandardCodeInfo("A", "gravity drain or sewer"),
                ReportStandardCodeInfo("B", "rising main"),
                ReportStandardCodeInfo("C", "vacuum pipeline")
            ),
            arrayOf(
                ReportStandardCodeInfo("A", "drain or sewer is designed to carry only wastewater"),
                ReportStandardCodeInfo("B", "drain or sewer is designed to carry only surface water"),
                ReportStandardCodeInfo("C", "combined drain or sewer"),
                ReportStandardCodeInfo("D", "trade effluent drain or sewer"),
                ReportStandardCodeInfo("E", "culverted watercourse"),
                ReportStandardCodeInfo("F", "subsoil or field drainage"),
                ReportStandardCodeInfo("Z", "Other")
            ),
            arrayOf(
                ReportStandardCodeInfo("A", "no precipitation"),
                ReportStandardCodeInfo("B", "rain"),
                ReportStandardCodeInfo("C", "melting snow or ice")
            )
        )

        //缺陷代码
        var chineseStandardDefectInfo = ReportStandardDefectInfo(
            arrayOf(
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAA", "变形"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "（垂直）"),
                        ReportStandardCodeInfo("B", "（水平）")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAB", "破裂"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "表面裂纹(A)"),
                        ReportStandardCodeInfo("B", "裂纹(B)"),
                        ReportStandardCodeInfo("C", "裂缝(C)")
                    ),
                    arrayOf(
                        ReportStandardCodeInfo("A", "纵向(A)"),
                        ReportStandardCodeInfo("B", "周向(B)"),
                        ReportStandardCodeInfo("C", "复杂(C)"),
                        ReportStandardCodeInfo("D", "螺旋形(D)"),
                        ReportStandardCodeInfo("E", "从一点辐射（星裂隙）(E)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAC", "断裂/坍塌"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "断裂(A)"),
                        ReportStandardCodeInfo("B", "裂纹(B)"),
                        ReportStandardCodeInfo("C", "坍塌(C)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAD", "砌体工程缺陷"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "移位(A)"),
                        ReportStandardCodeInfo("B", "缺失(B)"),
                        ReportStandardCodeInfo("C", "下沉部分(C)"),
                        ReportStandardCodeInfo("D", "坍塌(D)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAE", "砂浆缺失")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAF", "表面缺陷"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "粗糙度增加"),
                        ReportStandardCodeInfo("B", "剥落"),
                        ReportStandardCodeInfo("C", "可见骨料"),
                        ReportStandardCodeInfo("D", "骨料突出"),
                        ReportStandardCodeInfo("E", "缺少骨料"),
                        ReportStandardCodeInfo("F", "可见钢筋"),
                        ReportStandardCodeInfo("G", "钢筋突出"),
                        ReportStandardCodeInfo("H", "钢筋腐蚀"),
                        ReportStandardCodeInfo("I", "缺失的管壁"),
                        ReportStandardCodeInfo("J", "表面腐蚀现象"),
                        ReportStandardCodeInfo("K", "起泡（内部凸起）"),
                        ReportStandardCodeInfo("Z", "其他表面损伤(Z)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAG", "侵入式连接")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAH", "损坏的连接"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "管道周围的连接位置不正确"),
                        ReportStandardCodeInfo("B", "连接管末端与主管道之间存在间隙"),
                        ReportStandardCodeInfo("C", "连接件周边部分存在间隙（连接件未完全连接）"),
                        ReportStandardCodeInfo("D", "连接管损坏"),
                        ReportStandardCodeInfo("E", "连接管堵塞"),
                        ReportStandardCodeInfo("Z", "其他(Z)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAI", "密封材料侵入"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "密封圈"),
                        ReportStandardCodeInfo("Z", "其他密封材料(Z)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAJ", "接口移位"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "纵向(A)"),
                        ReportStandardCodeInfo("B", "径向(B)"),
                        ReportStandardCodeInfo("C", "角度(C)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAK", "内衬缺陷"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "内衬脱落"),
                        ReportStandardCodeInfo("B", "内衬变色"),
                        ReportStandardCodeInfo("C", "内衬末端有缺陷"),
                        ReportStandardCodeInfo("D", "内衬中的褶皱"),
                        ReportStandardCodeInfo("E", "内衬中的气泡或凸起"),
                        ReportStandardCodeInfo("F", "外部凸起"),
                        ReportStandardCodeInfo("G", "内部薄膜/涂层的分离"),
                        ReportStandardCodeInfo("H", "接缝覆盖物的分离"),
                        ReportStandardCodeInfo("I", "裂纹或间隙（包括焊缝缺陷）"),
                        ReportStandardCodeInfo("J", "内衬中的孔洞"),
                        ReportStandardCodeInfo("K", "内衬连接有缺陷"),
                        ReportStandardCodeInfo("L", "内衬材料太软"),
                        ReportStandardCodeInfo("M", "层压板中缺少树脂"),
                        ReportStandardCodeInfo("N", "内衬末端未密封以容纳管道或入孔"),
                        ReportStandardCodeInfo("Z", "其他内衬损坏(Z)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAL", "缺陷修复"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "墙体部分缺失"),
                        ReportStandardCodeInfo("B", "修补过的密封孔仍有缺陷"),
                        ReportStandardCodeInfo("C", "修复材料与管道的分离"),
                        ReportStandardCodeInfo("D", "接触面上缺少修复材料"),
                        ReportStandardCodeInfo("E", "构成障碍的多余修复材料"),
                        ReportStandardCodeInfo("F", "修复材料上的孔洞"),
                        ReportStandardCodeInfo("G", "修复材料开裂"),
                        ReportStandardCodeInfo("Z", "其他(Z)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAM", "焊接失效"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "纵向(A)"),
                        ReportStandardCodeInfo("B", "周向(B)"),
                        ReportStandardCodeInfo("C", "螺旋形失效")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAN", "多孔管")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAO", "缺陷处可见的土壤")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAP", "可见空隙")
                )
            )
        )
    }
}
