/*
 * Holds one Jackson XmlMapper, configured once at construction, and passes every write and read to
 * it, so the settings in configureMapper apply to each call; Jackson and I/O exceptions reach the
 * caller unchanged.
 */
package com.garnelio.robot.reportlibrary.xml

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import javax.xml.stream.XMLStreamWriter

/**
 * Serialize data objects to XML and parse XML into data objects
 */
class XmlProcessor {

    private val xmlMapper = XmlMapper()

    /**
     * Must stay below the xmlMapper property: Kotlin runs initializers in declaration order, so
     * moving this block up would configure a mapper that does not exist yet.
     */
    init {
        configureMapper()
    }

    private fun configureMapper() {
        xmlMapper.enable(SerializationFeature.INDENT_OUTPUT)
        xmlMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        // With this off, an object with no serializable properties writes an empty element instead
        // of throwing.
        xmlMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        xmlMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false)
    }

    fun serialize(obj: Any): String = xmlMapper.writeValueAsString(obj)

    fun writeToFile(obj: Any, writer: XMLStreamWriter) = xmlMapper.writeValue(writer, obj)

    fun writeToFile(obj: Any, file: File) = xmlMapper.writeValue(file, obj)

    fun writeToStream(obj: Any, outputStream: OutputStream) = xmlMapper.writeValue(outputStream, obj)

    fun <T> deserialize(xml: String, type: Class<T>): T = xmlMapper.readValue(xml, type)

    fun <T> deserializeFromFile(file: File, type: Class<T>): T = xmlMapper.readValue(file, type)

    fun <T> deserializeFromStream(inputStream: InputStream, type: Class<T>): T = xmlMapper.readValue(inputStream, type)

    fun <T> deserializeWithTypeReference(xml: String, typeReference: TypeReference<T>): T = xmlMapper.readValue(xml, typeReference)
}
