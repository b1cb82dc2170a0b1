/*
 * Copies the SQLite database file into a new temporary directory beside it and checks the copy
 * before a migration goes ahead. create first requires an open transaction and a rollback-journal
 * mode, then copies the file with an external cat process into a ".partial" file. It then compares
 * sizes, flushes the copy, and opens it read-only to run an integrity check and read the stored
 * library version. Only after all of these succeed is the copy renamed to the source file name and
 * both directories flushed. Any failure after the temporary directory is created becomes an
 * IOException, and the directory is left in place.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import android.database.sqlite.SQLiteDatabase
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.LibraryVersionMapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * Creates a verified SQLite backup before a migration.
 *
 * The caller must hold a migration transaction. Only rollback-journal modes
 * (delete, truncate, persist) are supported, so the raw file copy is complete on its own.
 */
internal object DatabaseUpgradeBackup {
    private val log: Logger = LoggerFactory.getLogger(DatabaseUpgradeBackup::class.java)

    @Throws(IOException::class)
    fun create(db: SQLiteDatabase, sourceVersion: String?, targetVersion: String?) {
        check(db.inTransaction()) { "Report database backup requires an active migration transaction" }
        val mode = db.rawQuery("PRAGMA main.journal_mode", null).use { cursor ->
            check(cursor.moveToFirst()) { "Unable to inspect report database journal mode" }
            cursor.getString(0)
        }
        check(
            mode.equals("delete", ignoreCase = true) ||
                mode.equals("truncate", ignoreCase = true) ||
                mode.equals("persist", ignoreCase = true)
        ) { "Report database backup does not support journal mode: $mode" }
        val source = File(db.path).absoluteFile
        // The length is read once here and compared again after the copy, so a file that changes
        // size during the copy fails the check.
        val sourceLength = source.length()
        check(source.isFile && sourceLength > 0L) {
            "Report database file is missing or empty: $source"
        }
        // absoluteFile makes sure a parent exists for any file that sits inside a directory.
        val parent = source.parentFile!!
        // The directory is created next to the database so the later rename and the parent fsync
        // stay on the same filesystem; its name is the source name plus ".before-upgrade-" plus a
        // random suffix.
        val backupDir = Files.createTempDirectory(
            parent.toPath(),
            "${source.name}.before-upgrade-"
        ).toFile()
        // The copy keeps a ".partial" name until verification passes, so a file with the real name
        // only exists once it has been checked.
        val partial = File(backupDir, "${source.name}.partial")
        try {
            copyDatabase(source, partial)
            // Both sides are compared with the first reading: for a 4096-byte source, the copy and
            // the source must both still be 4096 bytes.
            check(partial.length() == sourceLength && source.length() == sourceLength) {
                "Report database backup size mismatch"
            }
            // Append mode opens the copy without truncating it, so fd.sync() flushes the bytes
            // already written to storage.
            FileOutputStream(partial, true).use { it.fd.sync() }
            // Open the copy read-only to verify it before publishing.
            SQLiteDatabase.openDatabase(
                partial.path,
                null,
                SQLiteDatabase.OPEN_READONLY,
                preserveDatabaseErrorHandler
            ).use { backupDb ->
                backupDb.rawQuery("PRAGMA main.integrity_check", null).use { cursor ->
                    check(cursor.moveToFirst() && cursor.getString(0) == "ok" && !cursor.moveToNext()) {
                        "Report database backup integrity check failed"
                    }
                }
                AndroidSqlSession(backupDb, true).use { session ->
                    val version = session.getMapper(LibraryVersionMapper::class.java).select()
                    // The backup must report the same version string the caller gave as
                    // sourceVersion; a missing version row fails the check.
                    check(version != null && version.version == sourceVersion) {
                        "Report database backup version mismatch"
                    }
                }
            }
            val published = File(backupDir, source.name)
            // The rename stays inside backupDir, and a false return is turned into an error.
            if (!partial.renameTo(published)) {
                error("Unable to publish report database backup: $published")
            }
            // Flushing the directory makes the rename durable, and flushing the parent makes the
            // new backup directory durable.
            syncDirectory(backupDir)
            syncDirectory(parent)
            log.info(
                "Report database backup completed: {} ({} -> {})",
                published.path,
                sourceVersion,
                targetVersion
            )
        } catch (e: Exception) {
            // Every exception is wrapped, including ErrnoException from syncDirectory and the
            // IllegalStateException raised by check, and the message keeps the directory path.
            throw IOException(
                "Report database backup failed; original preserved; backup files retained at: $backupDir",
                e
            )
        }
    }

    @Throws(IOException::class)
    private fun copyDatabase(source: File, partial: File) {
        // The "--" makes cat read a path that starts with a dash as a file name and not as an
        // option. Because stderr is merged into the redirected output, any error text from cat
        // ends up in the partial file.
        val process = ProcessBuilder("/system/bin/cat", "--", source.path)
            .redirectOutput(partial)
            .redirectErrorStream(true)
            .start()
        try {
            // With both output streams redirected, these streams carry no data; they are opened in
            // use blocks only so that each one is closed.
            process.inputStream.use { input ->
                process.errorStream.use { errors ->
                    process.outputStream.use { output ->
                        if (!process.waitFor(5, TimeUnit.MINUTES)) {
                            throw IOException("Report database backup copy timed out")
                        }
                        check(process.exitValue() == 0) {
                            "Report database backup copy failed: ${process.exitValue()}"
                        }
                    }
                }
            }
        } catch (e: InterruptedException) {
            // The interrupt flag is set again before the interruption is reported as an
            // IOException.
            Thread.currentThread().interrupt()
            throw IOException("Report database backup copy interrupted", e)
        } finally {
            // This runs on every path; it kills cat after a timeout or an interrupt.
            process.destroyForcibly()
        }
    }

    @Throws(ErrnoException::class)
    private fun syncDirectory(directory: File) {
        // The directory is opened read-only so its descriptor can be fsynced.
        val fd = Os.open(directory.path, OsConstants.O_RDONLY, 0)
        try {
            // fstat checks that the opened path really is a directory before it is synced.
            check(OsConstants.S_ISDIR(Os.fstat(fd).st_mode)) {
                "Backup path is not a directory: $directory"
            }
            Os.fsync(fd)
        } finally {
            // The descriptor is closed even when the check or the fsync throws.
            Os.close(fd)
        }
    }
}
