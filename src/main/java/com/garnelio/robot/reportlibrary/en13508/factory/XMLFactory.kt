/*
 * Writes report data to XML files with one shared Jackson XmlMapper. exportXMLFile serialises
 * project, videos and lang as a map under a DATA root, using Jackson's own bean mapping.
 * exportEnXml instead drives the mapper's StAX writer by hand. It takes the root name and
 * namespace from JacksonXmlRootElement when present, and writeBean then writes annotated
 * attributes before child elements. It recurses into any value whose class has annotated fields.
 * Both methods create missing parent folders and return the file's absolute path.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty
import java.io.File
import java.lang.reflect.Field
import java.math.BigDecimal
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import javax.xml.stream.XMLStreamWriter

/**
 * Writes the XML beans through Jackson XML's StAX writer. Element names, attributes and their order
 * come from the BmwXmlProperty annotations; several properties may share one element name, so the
 * fields are written in annotation order rather than as Jackson bean properties.
 */
object XMLFactory {

    /**
     * JavaTimeModule with timestamps turned off writes java.time values as text in exportXMLFile;
     * indenting applies only to mapper writes, not to the hand-driven writer in exportEnXml.
     */
    private val mapper: XmlMapper = XmlMapper().apply {
        registerModule(JavaTimeModule())
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        enable(SerializationFeature.INDENT_OUTPUT)
    }

    fun exportXMLFile(targetFile: String, project: Project, videos: List<Video>, lang: String): String {
        val file = target(targetFile)
        // linkedMapOf keeps insertion order, so the elements appear as project, videos, lang.
        mapper.writer().withRootName("DATA").writeValue(file, linkedMapOf("project" to project, "videos" to videos, "lang" to lang))
        return file.absolutePath
    }

    fun exportEnXml(targetFile: String, rootBO: Any, lang: String?): String {
        val file = target(targetFile)
        // Without this annotation, the root element takes the class's simple name and no
        // namespace.
        val root = rootBO.javaClass.getAnnotation(JacksonXmlRootElement::class.java)
        file.outputStream().use { out ->
            val writer = mapper.factory.xmlOutputFactory.createXMLStreamWriter(out, "UTF-8")
            writer.writeStartDocument("UTF-8", "1.0")
            writer.writeStartElement(root?.localName ?: rootBO.javaClass.simpleName)
            // The default namespace is declared after the root start element, so it covers the
            // root and every unprefixed descendant.
            if (!root?.namespace.isNullOrEmpty()) writer.writeDefaultNamespace(root!!.namespace)
            writeBean(writer, rootBO)
            writer.writeEndElement()
            writer.writeEndDocument()
            // Closing the StAX writer does not close the stream; use closes it.
            writer.close()
        }
        return file.absolutePath
    }

    private fun target(targetFile: String) = File(targetFile).also { it.parentFile?.mkdirs() }

    /**
     * Collects annotated fields from the class and all of its superclasses. sortedBy is stable, so
     * fields with equal order keep subclass-first declaration order.
     */
    private fun annotated(type: Class<*>): List<Pair<Field, BmwXmlProperty>> =
        generateSequence(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .mapNotNull { f -> f.getAnnotation(BmwXmlProperty::class.java)?.let { f to it } }
            .sortedBy { it.second.order }.toList()

    private fun writeBean(writer: XMLStreamWriter, bean: Any) {
        val fields = annotated(bean.javaClass).onEach { it.first.isAccessible = true }
        // Attributes must follow the start element before any child content, so they are written
        // in a separate first pass.
        for ((field, prop) in fields.filter { it.second.isAttribute }) {
            field.get(bean)?.let { writer.writeAttribute(prop.localName, text(field, it)) }
        }
        for ((field, prop) in fields.filterNot { it.second.isAttribute }) {
            val value = field.get(bean) ?: continue
            // A collection repeats the same element name once per non-null item; a single value
            // gives one element.
            val items = if (value is Collection<*>) value.filterNotNull() else listOf(value)
            for (item in items) {
                writer.writeStartElement(prop.localName)
                // An item whose class has annotated fields becomes nested elements; otherwise it
                // is written as text.
                if (annotated(item.javaClass).isNotEmpty()) writeBean(writer, item) else writer.writeCharacters(text(field, item))
                writer.writeEndElement()
            }
        }
    }

    private fun text(field: Field, value: Any): String {
        // The JsonFormat pattern is read from the field directly, because Jackson does not handle
        // these hand-made writes.
        val pattern = field.getAnnotation(JsonFormat::class.java)?.pattern
        return when {
            value is TemporalAccessor && !pattern.isNullOrEmpty() -> DateTimeFormatter.ofPattern(pattern).format(value)
            // toPlainString avoids exponent notation; for example, 1E+3 is written as "1000".
            value is BigDecimal -> value.toPlainString()
            else -> value.toString()
        }
    }
}
