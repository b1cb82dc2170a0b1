/*
 * Exercises the OSD Room database through its helper. One test stores an OSD text and reads it
 * back by display place and by uid; the other measures a pipe diameter with the native measurer
 * and stores the result. The database is opened before each test, and queries run on a
 * single-thread executor so they stay off the main thread.
 */
package com.alratia.cameralibrary

import android.app.Application
import com.alratia.pipemeasurelibrary.main.PipeMeasureUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.Vector
import java.util.concurrent.Executors

/** The OSD Room database (shipped _Impl classes): OSD text, and pipe measurements from the native measurer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OsdDbTest {
    // Room refuses queries on the main thread, as the app runs them on IO.
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().run { submit(block).get().also { shutdown() } }

    @Before
    fun init() = MyOsdDbHelper.init(RuntimeEnvironment.getApplication(), "osd test")

    @Test
    fun osdTextIsStoredAndReadBack() {
        val dao = MyOsdDbHelper.getInstance().osdDao
        val text = OsdTextInfo().apply {
            uid = 7; textTitle = "Job"; textContent = "Main Street 12"; showState = 1
            showPlace = OsdShowTime.RecordBefore10S
        }
        // The insert and the query share one worker call, and the query by place must return only
        // the text just stored.
        val shown = io { dao.insert(text); dao.getDataByType(OsdShowTime.RecordBefore10S) }

        assertEquals(listOf("Main Street 12"), shown.map { it.textContent })
        // queryLogInfo finds the row by its uid, 7.
        assertEquals(OsdShowTime.RecordBefore10S, io { dao.queryLogInfo(7L) }.showPlace)
    }

    @Test
    fun pipeDiameterIsMeasuredAndStored() {
        val measure = PipeMeasureUtil.iniPipeMeasure()
        val dir = RuntimeEnvironment.getApplication().filesDir
        // initMeasure gets the path of a one-line YAML file written into the app's files
        // directory.
        measure.initMeasure(File(dir, "camera.yaml").apply { writeText("scale: 1\n") }.absolutePath)
        val pictures = Vector(listOf("v.jpg", "h.jpg", "p.jpg").map { File(dir, it).absolutePath })
        val diameter = measure.measurePipeDiameter(pictures, 150.0)
        assertTrue(diameter > 0)

        val dao = MyOsdDbHelper.getInstance().pipeMeasureInfoDao
        val stored = io {
            dao.insert(PipeMeasureInfo(1000L, 2.5f, 1, "diameter", diameter.toFloat(), "mm", "m.jpg"))
            dao.getAll()
        }
        // The measured diameter, as a float, is stored in results and read back unchanged.
        assertEquals(listOf(diameter.toFloat()), stored.map { it.results })
        assertEquals(1000L, stored.single().time)
    }
}
