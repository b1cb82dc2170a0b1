/*
 * Builds a fixed list of fifteen defect types, pairing codes 1 to 15 with names, and lets single
 * entries default to code 1 named unassigned.
 */
package com.alratia.robot.model

data class DefectType(var typeCode: Int = 1, var typeName: String? = "unassigned") {
    companion object {
        fun initData(): MutableList<DefectType> {
            val list: MutableList<DefectType> = ArrayList()
            for (i in 0..2) {
                for (j in 0..4) {
                    // Codes fill a three-column grid column by column, so the list runs
                    // 1,4,7,10,13, then 2,5,8,11,14, then 3,6,9,12,15, not in code order.
                    val index: Int = j * 3 + i + 1
                    if (index <= 15) {
                        // Only codes 1 to 3 get real names; every other code is named unassigned.
                        val name = when (index) {
                            1 -> "Stone"
                            2 -> "Brick"
                            3 -> "Root"
                            4, 6, 8, 9, 11, 13, 14 -> "unassigned"
                            10 -> "unassigned"
                            7 -> "unassigned"
                            5 -> "unassigned"
                            12 -> "unassigned"
                            15 -> "unassigned"
                            else -> "unassigned"
                        }
                        list.add(DefectType(index, name))
                    }
                }
            }
            return list
        }
    }
}
