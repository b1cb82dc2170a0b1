package com.alratia.robot.utils

import androidx.databinding.ObservableField
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.Project
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipFile

/**
 * USB export of an inspection package: packed by InspectionPackageExporter as the project screen does, then
 * written onto a folder standing for the USB drive by UsbFileCopier's file copy (its mount search only
 * accepts /storage/ volumes, which a test cannot make).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class InspectionUsbExportTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun inspectionPackageReachesTheUsbDrive() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        LibraryFactory.init(tmp.newFolder("workspace").absolutePath)
        val project = Project(projectName = ObservableField("Main Street"), standard = "Simple Project").apply {
            projectFrom = LibraryFactory.getAddProjectForm("Simple Project", "en") // as the project-add screen sets it
        }
        val report = tmp.newFile("report.pdf").apply { writeText("%PDF-1.4 report") }

        val archive = InspectionPackageExporter.export(
            context, project, HmiUipAppConstants.getDbHelper(), listOf(report), null, {}) { _, _ -> }
        val drive = tmp.newFolder("usb")
        val copied = File(drive, archive.name)
        UsbFileCopier(context).copyFileWithProgressAndTimeoutBody(archive, copied) {}
        InspectionPackageExporter.cleanup(context, archive)

        assertTrue(!archive.exists())
        ZipFile(copied).use { zip ->
            val names = zip.entries().toList().map { it.name.substringAfter('/') }
            assertTrue(names.toString(), names.containsAll(listOf("report.pdf", "inspection.json", "package.json")))
            val pdf = zip.entries().toList().first { it.name.endsWith("/report.pdf") }
            assertEquals("%PDF-1.4 report", zip.getInputStream(pdf).reader().readText())
        }
    }
}
