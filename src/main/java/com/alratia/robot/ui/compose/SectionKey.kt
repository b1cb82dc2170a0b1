/*
 * Keys a section by its sid when positive, e.g. section-7, and otherwise by object identity.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.helper.dao.Section

internal object SectionKey : (Section) -> Any {
    override fun invoke(section: Section): Any = section.run {
        if (sid > 0) "section-$sid" else "draft-${System.identityHashCode(this)}"
    }
}
