/*
 * Holds two fixed lookup tables of defect codes and labels for reports. One table is keyed by
 * three-letter codes with lettered sub-codes, and the other is keyed by numeric strings with
 * numbered sub-codes. Each table is a ReportStandardDefectInfo that wraps an array of
 * ReportStandardDefectDataInfo entries. Each entry pairs a ReportStandardCodeInfo code and label
 * with zero, one or two arrays of further code/label pairs. Nothing in this file looks up, filters
 * or changes the tables; callers read them straight from the companion object.
 */
package com.alratia.robot.utils

import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.ReportStandardDefectDataInfo
import com.alratia.robot.model.ReportStandardDefectInfo

/**
 * The class declares no members of its own, so both tables are reached through the class name
 * without creating an instance.
 */
class ReportStandardDefectUtil {
    /**
     * Both vals are built once, in declaration order, when the companion is first touched, and
     * every caller then shares the same objects. Arrays made with arrayOf stay mutable, so
     * assigning into one of them changes what every later reader sees.
     */
    companion object {
        /**
         * Lettered table with sixteen entries, BAA through BAP, in that order. Sub-codes restart
         * at "A" in every entry, so a sub-code means something only together with its parent: "A"
         * is "vertical" under BAA but "surface crack" in BAB's first array. Several lists end in
         * "Z" after a gap in the letters, for example BAF runs from A to K and then Z. BAE, BAG,
         * BAN, BAO and BAP pass only a code. BAB is the only entry that passes two arrays: three
         * codes A–C, then five codes A–E. Reading entries by position instead of by code would
         * shift if an entry were inserted.
         */
        val englishStandardDefectInfo = ReportStandardDefectInfo(
            arrayOf(
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAA", "Deformation"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "vertical"),
                        ReportStandardCodeInfo("B", "horizontal")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAB", "Fissure"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "surface crack"),
                        ReportStandardCodeInfo("B", "crack"),
                        ReportStandardCodeInfo("C", "fracture")
                    ),
                    arrayOf(
                        ReportStandardCodeInfo("A", "longitudinal"),
                        ReportStandardCodeInfo("B", "circumferential"),
                        ReportStandardCodeInfo("C", "complex"),
                        ReportStandardCodeInfo("D", "helical"),
                        ReportStandardCodeInfo("E", "radiating from a point (star fissure)")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAC", "Break/Collapse"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "break"),
                        ReportStandardCodeInfo("B", "missing"),
                        ReportStandardCodeInfo("C", "collapse")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAD", "Defective brickwork or masonry"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "displaced"),
                        ReportStandardCodeInfo("B", "missing"),
                        ReportStandardCodeInfo("C", "dropped invert"),
                        ReportStandardCodeInfo("D", "collapse")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAE", "Missing mortar")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAF", "Surface damage"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "increased roughness"),
                        ReportStandardCodeInfo("B", "spalling"),
                        ReportStandardCodeInfo("C", "visible aggregate"),
                        ReportStandardCodeInfo("D", "aggregate projecting from surface"),
                        ReportStandardCodeInfo("E", "missing aggregate"),
                        ReportStandardCodeInfo("F", "visible reinforcement"),
                        ReportStandardCodeInfo("G", "reinforcement projecting from surface"),
                        ReportStandardCodeInfo("H", "corroded reinforcement"),
                        ReportStandardCodeInfo("I", "missing wall"),
                        ReportStandardCodeInfo("J", "corrosion products on surface"),
                        ReportStandardCodeInfo("K", "blistering"),
                        ReportStandardCodeInfo("Z", "other surface damage")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAG", "Intruding connection")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAH", "Damaged connection"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "incorrect position"),
                        ReportStandardCodeInfo("B", "gap"),
                        ReportStandardCodeInfo("C", "partial gap"),
                        ReportStandardCodeInfo("D", "damaged"),
                        ReportStandardCodeInfo("E", "blocked"),
                        ReportStandardCodeInfo("Z", "other")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAI", "Intruding sealing material"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "sealing ring"),
                        ReportStandardCodeInfo("Z", "other sealant")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAJ", "Displaced joint"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "longitudinal"),
                        ReportStandardCodeInfo("B", "radial"),
                        ReportStandardCodeInfo("C", "angular")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAK", "Lining observations"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "detached"),
                        ReportStandardCodeInfo("B", "discolouration"),
                        ReportStandardCodeInfo("C", "defective end"),
                        ReportStandardCodeInfo("D", "wrinkled"),
                        ReportStandardCodeInfo("E", "blistered/internal bulge"),
                        ReportStandardCodeInfo("F", "external bulge"),
                        ReportStandardCodeInfo("G", "separation of internal film/coating"),
                        ReportStandardCodeInfo("H", "separation of seam covering"),
                        ReportStandardCodeInfo("I", "crack/split (including weld failure)"),
                        ReportStandardCodeInfo("J", "hole in lining"),
                        ReportStandardCodeInfo("K", "lining connection defect"),
                        ReportStandardCodeInfo("L", "lining material seems soft"),
                        ReportStandardCodeInfo("M", "resin missing from laminate"),
                        ReportStandardCodeInfo("N", "end of lining not sealed"),
                        ReportStandardCodeInfo("Z", "other lining defect")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAL", "Defective repair"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "part of the wall is missing"),
                        ReportStandardCodeInfo("B", "patch defect"),
                        ReportStandardCodeInfo("C", "separation"),
                        ReportStandardCodeInfo("D", "Missing repair material on contact surface"),
                        ReportStandardCodeInfo("E", "excess repair material"),
                        ReportStandardCodeInfo("F", "hole in repair material"),
                        ReportStandardCodeInfo("G", "crack in repair material"),
                        ReportStandardCodeInfo("Z", "other")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAM", "Weld failure"),
                    arrayOf(
                        ReportStandardCodeInfo("A", "longitudinal"),
                        ReportStandardCodeInfo("B", "circumferential"),
                        ReportStandardCodeInfo("C", "helical")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAN", "Porous pipe")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAO", "Soil visible through defect")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("BAP", "Void visible through defect")
                )
            )
        )

        /**
         * Numbered table with six entries, "1" to "6". Entries "1" (Start) and "2" (End) carry no
         * sub-codes. Entries "3" to "6" use the same labels as BAA to BAD. Sub-codes are numeric
         * strings that restart at "1" in each entry. No entry here passes more than one array, so
         * "4" (Fissure) lists only the three codes that match BAB's first array. Codes are
         * strings, so callers holding an Int must convert it before comparing.
         */
        val englishStandardDefectInfoNumber = ReportStandardDefectInfo(
            arrayOf(
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("1", "Start")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("2", "End")
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("3", "Deformation"),
                    arrayOf(
                        ReportStandardCodeInfo("1", "vertical"),
                        ReportStandardCodeInfo("2", "horizontal")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("4", "Fissure"),
                    arrayOf(
                        ReportStandardCodeInfo("1", "surface crack"),
                        ReportStandardCodeInfo("2", "crack"),
                        ReportStandardCodeInfo("3", "fracture")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("5", "Break/Collapse"),
                    arrayOf(
                        ReportStandardCodeInfo("1", "break"),
                        ReportStandardCodeInfo("2", "missing"),
                        ReportStandardCodeInfo("3", "collapse")
                    )
                ),
                ReportStandardDefectDataInfo(
                    ReportStandardCodeInfo("6", "Defective brickwork or masonry"),
                    arrayOf(
                        ReportStandardCodeInfo("1", "displaced"),
                        ReportStandardCodeInfo("2", "missing"),
                        ReportStandardCodeInfo("3", "dropped invert"),
                        ReportStandardCodeInfo("4", "collapse")
                    )
                )
            )
        )
    }
}
