/*
 * Summarises the inspected sections with a count, total and inspected lengths as BigDecimal, and
 * the InspectedSectionBO list.
 */
package com.garnelio.robot.reportlibrary.model.bo

import java.math.BigDecimal

class SectionInfoBO {
    /**
     * Only this property lacks JvmField, so Java reaches it through getTotal and setTotal.
     */
    var total: Int? = null
    @JvmField
    var totalLength: BigDecimal? = null
    @JvmField
    var totalInspectedLength: BigDecimal? = null
    @JvmField
    var sectionList: List<InspectedSectionBO>? = null
}
