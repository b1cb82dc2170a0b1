/*
 * Reads and writes simple-report section and defect records through SimpleReportMapper, with each
 * method getting its session from the inherited execute for reads or saveOrUpdate for writes.
 * Saves are upserts keyed on the record id, and section deletes remove defects before their
 * sections.
 */
package com.garnelio.robot.reportlibrary.simple

import com.garnelio.robot.reportlibrary.db.SqlSessionBaseService
import com.garnelio.robot.reportlibrary.mapper.SimpleReportMapper

/** Persists the sections and defects of the simple report. */
class SimpleReportRepository : SqlSessionBaseService() {
    /**
     * Looks the id up first: a new id is inserted and an existing one is overwritten, so callers
     * need not know whether the row exists.
     */
    fun saveSection(record: SimpleReportSectionRecord) = saveOrUpdate { session ->
        val mapper = session!!.getMapper(SimpleReportMapper::class.java)
        if (mapper.selectSection(record.id) == null) mapper.insertSection(record) else mapper.updateSection(record)
    }

    fun section(id: String?): SimpleReportSectionRecord? =
        execute { it!!.getMapper(SimpleReportMapper::class.java).selectSection(id) }

    /**
     * A null result from execute becomes an empty list, so callers can iterate without a null
     * check.
     */
    fun sections(projectId: String?): List<SimpleReportSectionRecord> =
        execute { it!!.getMapper(SimpleReportMapper::class.java).selectSections(projectId) } ?: ArrayList()

    fun deleteSection(id: String?) = saveOrUpdate { session ->
        val mapper = session!!.getMapper(SimpleReportMapper::class.java)
        // Defects are removed by the section id before the section row, inside the same block, so
        // no defect is left pointing at a removed section.
        mapper.deleteDefects(id)
        mapper.deleteSection(id)
    }

    fun deleteSections(projectId: String?) = saveOrUpdate { session ->
        val mapper = session!!.getMapper(SimpleReportMapper::class.java)
        // Section ids are read before deleteSections runs, since afterwards they could no longer
        // be found; a project with no sections issues no defect deletes.
        mapper.selectSections(projectId).forEach { mapper.deleteDefects(it.id) }
        mapper.deleteSections(projectId)
    }

    fun saveDefect(record: SimpleReportDefectRecord) = saveOrUpdate { session ->
        val mapper = session!!.getMapper(SimpleReportMapper::class.java)
        if (mapper.selectDefect(record.id) == null) mapper.insertDefect(record) else mapper.updateDefect(record)
    }

    fun defect(id: String?): SimpleReportDefectRecord? =
        execute { it!!.getMapper(SimpleReportMapper::class.java).selectDefect(id) }

    fun defects(videoId: String?): List<SimpleReportDefectRecord> =
        execute { it!!.getMapper(SimpleReportMapper::class.java).selectDefects(videoId) } ?: ArrayList()

    fun deleteDefect(id: String?) = saveOrUpdate { session ->
        session!!.getMapper(SimpleReportMapper::class.java).deleteDefect(id)
    }
}
