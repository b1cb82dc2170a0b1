/*
 * Tests the report library's own SQL binding and its database upgrade. ParamMap resolves names
 * against the arguments of a reflected method: @Param names, positional paramN and bean
 * properties. SqlSource uses those names to turn #{…} into "?" and ${…} into literal text. Further
 * tests run real mappers on an initialised workspace and check which version moves
 * UpdateSqlExecutor refuses.
 */
package com.garnelio.robot.reportlibrary.db

import android.app.Application
import com.garnelio.robot.reportlibrary.db.mybatis.ParamMap
import com.garnelio.robot.reportlibrary.db.mybatis.SqlSource
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.mapper.CountryMapper
import com.garnelio.robot.reportlibrary.mapper.LanguageMapper
import com.garnelio.robot.reportlibrary.mapper.LibraryVersionMapper
import com.garnelio.robot.reportlibrary.mapper.ReportTemplateMapper
import com.garnelio.robot.reportlibrary.mapper.SqlMapper
import com.garnelio.robot.reportlibrary.mapper.StandardMapper
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.Standard
import org.apache.ibatis.annotations.Param
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SqlBindingAndUpgradeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Suppress("unused")
    interface Probe {
        fun bean(standard: Standard)
        fun simple(id: String)
        fun named(@Param("name") name: String?, @Param("pid") pid: Int, extra: String)
    }

    /**
     * Looks up the Probe method by name and binds the given arguments to its parameters, in order.
     */
    private fun params(name: String, vararg args: Any?) =
        ParamMap.of(Probe::class.java.methods.first { it.name == name }, arrayOf(*args))

    @Test
    fun sqlSourceBindsHashPlaceholdersAndInsertsDollarLiterals() {
        val p = params("named", "x", 7, "t_standard")
        // ${param3} is replaced by the third argument as text. Each #{…} becomes "?", and its name
        // is recorded without the jdbcType part, with repeats kept. The unclosed "#{" at the end
        // stays as it is.
        val s = SqlSource.parse("select * from \${param3} where a = #{name} and b = #{pid, jdbcType=INTEGER} or c = #{name} and d = #{", p)
        assertEquals("select * from t_standard where a = ? and b = ? or c = ? and d = #{", s.sql())
        assertEquals(listOf("name", "pid", "name"), s.parameterNames())
    }

    @Test
    fun paramMapResolvesRootBeanSimpleRootNamesAndPositions() {
        val standard = Standard().apply { msgKey = "k"; pid = 3 }
        // With a single bean argument, the snake_case name msg_key reaches the msgKey property.
        assertEquals("k", params("bean", standard).get("msg_key"))
        assertEquals(3, params("bean", standard).get("pid"))
        // With a single simple argument, any name resolves to that argument.
        assertEquals("42", params("simple", "42").get("anything"))
        val named = params("named", null, 5, "e")
        // A @Param argument passed as null reads back as null rather than failing.
        assertNull(named.get("name"))
        assertEquals(5, named.get("pid"))
        // The unannotated third argument is reached by position as param3, and the test expects it
        // to be the root of this call.
        assertEquals("e", named.get("param3"))
        assertEquals("e", named.root())
    }

    /**
     * Reads the version row; it is null if the mapper returns no row.
     */
    private fun version(): String? = SqlSessionQuery().query { it.getMapper(LibraryVersionMapper::class.java).select() }?.version

    @Test
    fun mapperInsertKeysAndUpgradeRules() {
        LibraryFactory.init(tmp.newFolder().absolutePath)
        val standard = Standard().apply { msgKey = "m"; name = "Test"; pid = 0; level = 1; deleted = 0 }
        // After create, the generated key has been written back into the object.
        SqlSessionChange().doInTransaction { it.getMapper(StandardMapper::class.java).create(standard) }
        assertNotNull(standard.id)
        assertEquals("Test", SqlSessionQuery().query { it.getMapper(StandardMapper::class.java).selectByName("Test") }!!.name)

        assertEquals("1.0.0", version())
        val dir = "com/garnelio/robot/reportlibrary/db/upgrade/"
        val columns = { SqlSessionQuery().query { it.getMapper(SqlMapper::class.java).query("PRAGMA table_info(project)") }!!.map { it.name } }
        // Going back, or from a version the history does not know, is refused.
        assertThrows(RuntimeException::class.java) { UpdateSqlExecutor.execute(dir, "0.9.0", "down", listOf("0.9.0", "1.0.0")) }
        assertThrows(RuntimeException::class.java) { UpdateSqlExecutor.execute(dir, "1.2.0", "x", listOf("1.2.0")) }
        // A forward move backs the file up first. The backup refuses Robolectric's in-memory journal
        // (and copies with /system/bin/cat, absent on the JVM), so the upgrade rolls back unchanged.
        assertThrows(RuntimeException::class.java) { UpdateSqlExecutor.execute(dir, "1.1.0", "up", listOf("1.0.0", "1.1.0")) }
        // The refused upgrade leaves both the version and the table as they were.
        assertEquals("1.0.0", version())
        assertTrue("upgrade_note" !in columns())
        // The script itself: a new column is added, an existing one is skipped, a quoted ';' stays.
        SqlSessionChange().doInTransaction { SqlExecutor.execute(it, "/" + dir + "1.1.0.sql"); 1 }
        assertTrue("upgrade_note" in columns())
        val attach = SqlSessionQuery().query { it.getMapper(com.garnelio.robot.reportlibrary.mapper.DictDataMapper::class.java).selectByTypeCode("standard") }!!
        // Every standard dictionary row must keep "a;b" whole, so the ';' inside quotes did not
        // split the statement.
        assertTrue(attach.all { it.attachOne == "a;b" })
    }

    @Test
    fun mapperWritesTheNameAndStandardItIsGiven() {
        LibraryFactory.init(tmp.newFolder().absolutePath)
        // A template added through the mapper must show up in the library's list for the standard
        // it was given.
        val template = ReportTemplate().apply { name = "Own"; filePath = "own.docx"; status = 1; sort = 9; standard = "EN13508-2"; deleted = 0 }
        SqlSessionChange().doInTransaction { it.getMapper(ReportTemplateMapper::class.java).add(template) }
        assertTrue(LibraryFactory.getReportTemplates("EN13508-2", "en")!!.any { it.name == "Own" })
        // The GB country and de language rows come from the initial database. They are renamed and
        // must be listed under their new names.
        val country = SqlSessionQuery().query { it.getMapper(CountryMapper::class.java).selectAll() }!!.first { it.name == "GB" }
        val language = SqlSessionQuery().query { it.getMapper(LanguageMapper::class.java).selectAll() }!!.first { it.name == "de" }
        country.name = "UK"
        language.name = "de-DE"
        SqlSessionChange().doInTransaction { it.getMapper(CountryMapper::class.java).update(country); it.getMapper(LanguageMapper::class.java).update(language) }
        assertTrue(LibraryFactory.getCountryList(null, "en")!!.any { it.dictValue == "UK" })
        assertTrue(LibraryFactory.getLanguageList(null, "en")!!.any { it.dictValue == "de-DE" })
    }

}
