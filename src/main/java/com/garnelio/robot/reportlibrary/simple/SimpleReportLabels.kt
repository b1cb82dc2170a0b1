/*
 * Maps a label key and an optional language tag to display text for the simple report. resolve
 * first asks TranslationStore with the tag as given. It then tries a partial override table chosen
 * by the tag's base language code, then the English table, and finally returns the key itself.
 * Both tables are fixed read-only maps held by one object, so lookups share no mutable state and
 * need no setup or call order.
 */
package com.garnelio.robot.reportlibrary.simple

import com.garnelio.robot.reportlibrary.i18n.TranslationStore

/**
 * As an object, its tables are built once, on first use, and shared by all callers in the module;
 * internal keeps resolve out of reach of code outside the module.
 */
internal object SimpleReportLabels {
    /**
     * English is the last table consulted before the raw key, so a key missing here and in the
     * chosen override map comes back as its own key string. A misspelled key therefore shows up
     * verbatim in the report. Two keys may share a text, as the environment and direction section
     * headings do. Each key must appear only once, since a repeated key in mapOf silently keeps
     * only the later pair.
     */
    private val english = mapOf(
        "simple.standard.name" to "Simple Project",
        "simple.project.form" to "Project Configuration",
        "simple.project.standard" to "Report standard",
        "simple.project.language" to "Language",
        "simple.project.unit.system" to "Unit system",
        "simple.project.name" to "Project Name",
        "simple.project.date" to "Date",
        "simple.project.reference" to "Reference",
        "simple.project.manager" to "Project manager",
        "simple.project.customer" to "Customer Name",
        "simple.project.company" to "Inspection company",
        "simple.project.inspector" to "Inspector",
        "simple.project.address" to "Address",
        "simple.project.address.detail" to "Address details",
        "simple.project.address.one" to "Customer Address",
        "simple.project.address.two" to "Customer Address 2",
        "simple.project.postal.code" to "Customer ZIP code",
        "simple.project.city" to "Customer city",
        "simple.project.note" to "Comment",
        "simple.unit.metric" to "Metric",
        "simple.unit.imperial" to "Imperial",
        "simple.section.general" to "Identification",
        "simple.section.geometry" to "Geometry",
        "simple.section.environment" to "Flow / Topology",
        "simple.section.name" to "Section Name",
        "simple.section.date" to "Date",
        "simple.section.time" to "Time",
        "simple.section.start.distance" to "Start distance",
        "simple.section.finish.distance" to "Finish distance",
        "simple.section.start.manhole" to "Start manhole",
        "simple.section.finish.manhole" to "Finish manhole",
        "simple.section.location" to "Location",
        "simple.section.direction" to "Flow / Topology",
        "simple.direction.against" to "Against flow",
        "simple.direction.in" to "In flow direction",
        "simple.direction.upstream" to "Upstream",
        "simple.direction.downstream" to "Downstream",
        "simple.section.shape" to "Shape",
        "simple.section.length" to "Length",
        "simple.section.height" to "Height",
        "simple.section.width" to "Width",
        "simple.section.start.depth" to "Start depth",
        "simple.section.finish.depth" to "Finish depth",
        "simple.section.start.altitude" to "Start altitude",
        "simple.section.finish.altitude" to "Finish altitude",
        "simple.section.year" to "Year of construction",
        "simple.section.material" to "Material",
        "simple.section.lining.material" to "Lining material",
        "simple.section.sewer.type" to "Sewer type",
        "simple.section.sewer.use" to "Sewer use",
        "simple.section.procedure" to "Inspection procedure",
        "simple.section.cleaned" to "Cleaning",
        "simple.section.temperature" to "Temperature",
        "simple.section.weather" to "Weather / precipitation",
        "simple.section.comment" to "Comment",
        "simple.defect.form" to "Defect",
        "simple.defect.code" to "Defect code",
        "simple.defect.free.text" to "Description",
        "simple.defect.position.comment" to "Position comment",
        "simple.defect.distance" to "Distance",
        "simple.defect.comment" to "Comment",
        "simple.defect.photo" to "Photo",
        "simple.defect.video.time" to "Video time",
        "simple.report.project.overview" to "Project overview",
        "simple.report.sections" to "Sections",
        "simple.report.section" to "Section",
        "simple.report.slope" to "Slope profile",
        "simple.report.defects" to "Defects",
        "simple.report.no.defects" to "No defects recorded.",
        "simple.report.title" to "Inspection report",
        "simple.report.directory" to "Contents",
        "simple.report.project.information" to "Project information",
        "simple.report.summary" to "Overview",
        "simple.report.pictures.details" to "Pictures and details",
        "simple.report.observation" to "Observation",
        "simple.report.position" to "Position [m]",
        "simple.report.photo.unavailable" to "Photo unavailable",
        "simple.section.video.file" to "Video file"
    )

    /**
     * Overrides are partial and are merged per key, not per language: a key that a language lacks
     * falls through to English on its own. For example, Chinese has no entry for
     * simple.defect.code, so a Chinese report shows Defect code next to Chinese headings. German
     * has its own text for simple.report.section but gets English for simple.report.slope. Outer
     * keys must be lowercase base codes with no region, because resolve looks them up only with
     * the reduced code.
     */
    private val overrides = mapOf(
        "zh" to mapOf("simple.standard.name" to "简易项目", "simple.project.form" to "项目配置", "simple.project.standard" to "报告标准", "simple.project.language" to "语言", "simple.project.unit.system" to "单位制", "simple.unit.metric" to "公制", "simple.unit.imperial" to "英制", "simple.project.name" to "项目名称", "simple.project.date" to "日期", "simple.project.reference" to "编号", "simple.project.manager" to "项目负责人", "simple.project.customer" to "客户名称", "simple.project.company" to "检测单位", "simple.project.inspector" to "检测员", "simple.project.address" to "客户地址", "simple.project.address.one" to "客户地址 1", "simple.project.address.two" to "客户地址 2", "simple.project.postal.code" to "邮编", "simple.project.city" to "城市", "simple.project.note" to "备注", "simple.section.general" to "标识信息", "simple.section.geometry" to "几何参数", "simple.section.environment" to "流向 / 拓扑", "simple.section.name" to "管段名称", "simple.section.date" to "日期", "simple.section.time" to "时间", "simple.section.location" to "位置", "simple.section.direction" to "流向 / 拓扑", "simple.direction.upstream" to "上游", "simple.direction.downstream" to "下游", "simple.section.material" to "材质", "simple.section.length" to "长度", "simple.section.shape" to "形状", "simple.section.height" to "高度", "simple.section.width" to "宽度", "simple.section.comment" to "备注", "simple.section.video.file" to "视频文件名", "simple.defect.distance" to "位置", "simple.defect.comment" to "备注", "simple.defect.photo" to "照片", "simple.defect.video.time" to "视频时间", "simple.report.no.defects" to "未记录观察项。", "simple.report.title" to "检测报告", "simple.report.directory" to "目录", "simple.report.project.information" to "项目信息", "simple.report.summary" to "概要", "simple.report.pictures.details" to "图片与详情", "simple.report.observation" to "观察", "simple.report.position" to "位置 [m]", "simple.report.photo.unavailable" to "无可用照片"),
        "de" to mapOf("simple.standard.name" to "Einfaches Projekt", "simple.project.form" to "Projekt für einfachen Bericht", "simple.project.name" to "Projekt", "simple.project.date" to "Projektdatum", "simple.project.reference" to "Referenz", "simple.project.manager" to "Projektleiter", "simple.project.customer" to "Auftraggeber", "simple.project.company" to "Inspektionsfirma", "simple.project.inspector" to "Inspektor", "simple.section.general" to "Haltungsübersicht", "simple.section.geometry" to "Rohrgeometrie", "simple.section.environment" to "Inspektionsbedingungen", "simple.section.name" to "Haltungsreferenz", "simple.section.start.manhole" to "Startschacht", "simple.section.finish.manhole" to "Endschacht", "simple.defect.form" to "Schaden", "simple.defect.free.text" to "Beschreibung", "simple.report.project.overview" to "Projektübersicht", "simple.report.section" to "Haltung", "simple.report.defects" to "Schäden", "simple.report.no.defects" to "Keine Schäden erfasst."),
        "fr" to mapOf("simple.standard.name" to "Projet simple", "simple.project.form" to "Projet de rapport simplifié", "simple.project.name" to "Projet", "simple.project.date" to "Date du projet", "simple.project.reference" to "Référence", "simple.project.manager" to "Chef de projet", "simple.project.customer" to "Client", "simple.project.company" to "Société d’inspection", "simple.project.inspector" to "Inspecteur", "simple.section.general" to "Vue d’ensemble du tronçon", "simple.section.geometry" to "Géométrie de la conduite", "simple.section.environment" to "Conditions d’inspection", "simple.section.name" to "Référence du tronçon", "simple.section.start.manhole" to "Regard de départ", "simple.section.finish.manhole" to "Regard d’arrivée", "simple.defect.form" to "Défaut", "simple.defect.free.text" to "Description", "simple.report.project.overview" to "Vue d’ensemble du projet", "simple.report.section" to "Tronçon", "simple.report.defects" to "Défauts", "simple.report.no.defects" to "Aucun défaut enregistré."),
        "pl" to mapOf("simple.standard.name" to "Prosty projekt", "simple.project.form" to "Projekt raportu uproszczonego", "simple.project.name" to "Projekt", "simple.project.date" to "Data projektu", "simple.project.reference" to "Numer referencyjny", "simple.project.manager" to "Kierownik projektu", "simple.project.customer" to "Klient", "simple.project.company" to "Firma inspekcyjna", "simple.project.inspector" to "Inspektor", "simple.section.general" to "Przegląd odcinka", "simple.section.geometry" to "Geometria przewodu", "simple.section.environment" to "Warunki inspekcji", "simple.section.name" to "Oznaczenie odcinka", "simple.section.start.manhole" to "Studnia początkowa", "simple.section.finish.manhole" to "Studnia końcowa", "simple.defect.form" to "Uszkodzenie", "simple.defect.free.text" to "Opis", "simple.report.project.overview" to "Przegląd projektu", "simple.report.section" to "Odcinek", "simple.report.defects" to "Uszkodzenia", "simple.report.no.defects" to "Nie zarejestrowano uszkodzeń.")
    )

    /**
     * A key found nowhere yields the key itself rather than null.
     */
    fun resolve(key: String, lang: String?): String {
        // Reduces the tag to its base language for the override lookup: "zh-CN" becomes "zh-cn"
        // then "zh", and "de_AT" becomes "de". Both separators are cut so either tag style reaches
        // the same map. A null tag gives a code that matches none of the four override entries, so
        // the lookup goes straight to English.
        val code = lang?.lowercase()?.substringBefore('-')?.substringBefore('_').orEmpty()
        // TranslationStore gets the tag exactly as passed, not the reduced code, and is skipped
        // when the tag is null. Any non-null text it returns ends the lookup at once, so it
        // outranks both built-in tables for the same key.
        lang?.let { TranslationStore.targetMessage(it, key) }?.let { return it }
        // Trace for key simple.section.start.manhole: with "fr-FR" the code is "fr" and the French
        // map gives Regard de départ. With "it" there is no Italian map, so the English Start
        // manhole is used. An unknown key such as simple.foo returns simple.foo.
        return overrides[code]?.get(key) ?: english[key] ?: key
    }
}
