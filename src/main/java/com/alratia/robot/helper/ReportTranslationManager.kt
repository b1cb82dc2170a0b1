/*
 * Manages report translation workbooks, which come in two kinds: built-in languages known to
 * TranslationStore, and external report_<code>.xlsx files in a Translation folder under the public
 * Documents directory. A file name is first reduced to a validated language code, and that code
 * drives lookup, import, delete and export. An import is copied to a hidden temporary file,
 * checked as an XLSX workbook with at least one sheet, and then moved over the target. After an
 * import or delete, LibraryFactory is given the translations directory path again. Export hands
 * back the external file if there is one, and otherwise copies a bundled resource into the app
 * cache.
 */
package com.alratia.robot.helper

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.IllformedLocaleException
import java.util.Locale
import org.apache.poi.openxml4j.exceptions.InvalidFormatException
import org.apache.poi.xssf.usermodel.XSSFWorkbook

object ReportTranslationManager {
    enum class ImportError {
        INVALID_EXTENSION,
        INVALID_FILE_NAME,
        INVALID_LANGUAGE_CODE,
        UNSUPPORTED_LANGUAGE_CODE,
        LANGUAGE_ALREADY_EXISTS,
        FILE_UNREADABLE,
        INVALID_WORKBOOK,
        COPY_FAILED
    }

    data class LanguageFile(
        val code: String,
        val displayName: String,
        val isBuiltIn: Boolean
    ) {
        /**
         * Derived from the code, so code "pt-br" gives "report_pt-br.xlsx".
         */
        val fileName: String = "${FILE_PREFIX}${code}$XLSX_EXTENSION"
    }

    /**
     * Carries which import check failed; callers map the ImportError, and the optional cause keeps
     * the underlying exception.
     */
    class ImportException(val error: ImportError, cause: Throwable? = null) : Exception(cause)

    private const val TRANSLATION_DIRECTORY_NAME = "Translation"
    private const val EXPORT_CACHE_DIRECTORY_NAME = "report_translation_export"
    private const val FILE_PREFIX = "report_"
    private const val XLSX_EXTENSION = ".xlsx"
    private const val UNDEFINED_LANGUAGE_CODE = "und"
    private const val DEFAULT_LANGUAGE_CODE = "en"
    /**
     * Lowercase-only and applied only after validation. EXTERNAL_FILE_REGEX ignores case, so a
     * file on disk named REPORT_FR.XLSX is still listed, and its code is lowercased.
     */
    private val fileNameRegex = Regex("""report_([a-z0-9]+(?:-[a-z0-9]+)*)\.xlsx""")
    private val LANGUAGE_CODE_REGEX = Regex("[a-z0-9]+(?:-[a-z0-9]+)*")
    private val EXTERNAL_FILE_REGEX = Regex("""report_([a-z0-9]+(?:-[a-z0-9]+)*)\.xlsx""", RegexOption.IGNORE_CASE)

    fun translationsDirectory(): File =
        File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
            TRANSLATION_DIRECTORY_NAME
        )

    /**
     * The linked set keeps built-in codes first, in TranslationStore order, followed by external
     * codes. An external file whose code is already built-in adds no duplicate entry and stays
     * flagged as built-in.
     */
    fun languageFiles(): List<LanguageFile> {
        val codes = linkedSetOf<String>()
        TranslationStore.availableLanguages()
            .filter { TranslationStore.isBuiltInLanguage(it) }
            .forEach(codes::add)
        externalLanguageCodes().forEach(codes::add)
        return codes.map { code ->
            LanguageFile(
                code = code,
                displayName = TranslationStore.languageDisplayNameOrDefault(code),
                isBuiltIn = TranslationStore.isBuiltInLanguage(code)
            )
        }
    }

    /**
     * An invalid name throws ImportException rather than returning null. Null means the name is
     * valid but the language is neither built-in nor present on disk.
     */
    fun existingLanguage(fileName: String): LanguageFile? {
        val code = validateFileName(fileName)
        val isBuiltIn = TranslationStore.isBuiltInLanguage(code)
        return if (isBuiltIn || findExternalFile(code) != null) {
            LanguageFile(code, TranslationStore.languageDisplayNameOrDefault(code), isBuiltIn)
        } else {
            null
        }
    }

    /**
     * Checks run in a fixed order: extension, prefix with a non-empty middle, code pattern, then
     * locale support. For example, "report_.xlsx" is 12 characters, which is not more than 7 + 5,
     * so it fails as INVALID_FILE_NAME. "Report_fr.xlsx" fails the case-sensitive prefix check,
     * and "report_FR.xlsx" fails as INVALID_LANGUAGE_CODE.
     */
    fun validateFileName(fileName: String): String {
        if (!fileName.endsWith(XLSX_EXTENSION)) {
            throw ImportException(ImportError.INVALID_EXTENSION)
        }
        if (!fileName.startsWith(FILE_PREFIX) || fileName.length <= FILE_PREFIX.length + XLSX_EXTENSION.length) {
            throw ImportException(ImportError.INVALID_FILE_NAME)
        }
        val languageCode = fileName
            .removePrefix(FILE_PREFIX)
            .dropLast(XLSX_EXTENSION.length)
        if (!LANGUAGE_CODE_REGEX.matches(languageCode)) {
            throw ImportException(ImportError.INVALID_LANGUAGE_CODE)
        }
        if (!isAndroidSupportedLanguageTag(languageCode)) {
            throw ImportException(ImportError.UNSUPPORTED_LANGUAGE_CODE)
        }
        // By this point the code has already passed the same pattern, so this yields the code
        // checked above.
        return fileNameRegex.matchEntire(fileName)?.groupValues?.get(1)
            ?: throw ImportException(ImportError.INVALID_FILE_NAME)
    }

    fun importFile(
        context: Context,
        uri: Uri,
        fileName: String,
        overwriteExisting: Boolean = false
    ): LanguageFile {
        val code = validateFileName(fileName)
        // Lookup ignores case, so an existing REPORT_FR.XLSX becomes the target instead of a
        // second file with different casing.
        val existingTarget = findExternalFile(code)
        if (existingTarget != null && !overwriteExisting) {
            throw ImportException(ImportError.LANGUAGE_ALREADY_EXISTS)
        }

        val targetDirectory = translationsDirectory()
        // A directory that cannot be created, or a path that exists but is not a directory, is
        // reported as COPY_FAILED.
        if ((!targetDirectory.exists() && !targetDirectory.mkdirs()) || !targetDirectory.isDirectory) {
            throw ImportException(ImportError.COPY_FAILED)
        }

        val targetFile = existingTarget ?: File(targetDirectory, fileName)
        // The upload is written to a hidden temporary file and only moved over the target once it validates.
        val temporaryFile = File(targetDirectory, ".${targetFile.name}.importing")
        // Recorded before anything is written, so rollback deletes only a file that this import
        // created.
        val targetExisted = targetFile.exists()
        var replacedTarget = false
        try {
            // The resolver can either throw or return null, and both cases are reported as
            // FILE_UNREADABLE.
            val input = try {
                context.contentResolver.openInputStream(uri)
            } catch (exception: Exception) {
                throw ImportException(ImportError.FILE_UNREADABLE, exception)
            } ?: throw ImportException(ImportError.FILE_UNREADABLE)

            input.use { source ->
                FileOutputStream(temporaryFile).use { target ->
                    source.copyTo(target)
                }
            }

            validateWorkbook(temporaryFile)
            replaceFile(temporaryFile, targetFile)
            replacedTarget = true

            LibraryFactory.setTranslationsDir(targetDirectory.absolutePath)
            return LanguageFile(
                code = code,
                displayName = TranslationStore.languageDisplayNameOrDefault(code),
                isBuiltIn = false
            )
        } catch (exception: ImportException) {
            // Only a failure after the move reaches this with replacedTarget set. A newly created
            // target is removed, but an overwritten one keeps the new content because the old
            // bytes are gone.
            if (replacedTarget && !targetExisted && targetFile.exists()) {
                targetFile.delete()
            }
            throw exception
        } catch (exception: Exception) {
            if (replacedTarget && !targetExisted && targetFile.exists()) {
                targetFile.delete()
            }
            // Any other failure, such as a write error during the copy, becomes COPY_FAILED.
            if (exception is InvalidFormatException) {
                throw ImportException(ImportError.INVALID_WORKBOOK, exception)
            }
            throw ImportException(ImportError.COPY_FAILED, exception)
        } finally {
            // After a successful move the temporary file no longer exists, so this only cleans up
            // after a failed import. If deletion fails, removal is deferred to JVM exit.
            if (temporaryFile.exists() && !temporaryFile.delete()) {
                temporaryFile.deleteOnExit()
            }
        }
    }

    fun delete(language: LanguageFile) {
        // These failures raise IllegalStateException, not ImportException. Deletion also fails if
        // no external file matches the code.
        check(!language.isBuiltIn) { "内置报告翻译不能删除" }
        val target = findExternalFile(language.code)
            ?: error("找不到翻译文件 ${language.fileName}")
        check(target.delete()) { "无法删除翻译文件 ${target.name}" }
        LibraryFactory.setTranslationsDir(translationsDirectory().absolutePath)
    }

    fun prepareExportFile(context: Context, language: LanguageFile): File {
        // An external file is returned directly, even for a built-in code, so an imported copy
        // takes precedence.
        findExternalFile(language.code)?.let { return it }
        if (!language.isBuiltIn) {
            error("找不到翻译文件 ${language.fileName}")
        }

        val exportDirectory = File(context.cacheDir, EXPORT_CACHE_DIRECTORY_NAME)
        if ((!exportDirectory.exists() && !exportDirectory.mkdirs()) || !exportDirectory.isDirectory) {
            error("无法创建翻译导出缓存目录")
        }
        val exportFile = File(exportDirectory, language.fileName)
        // Falls back from the full code to its base language and then to English. For example,
        // "pt-br" tries pt-br, then pt, then en, and the result is still saved under the requested
        // file name.
        val source = builtInResource(language.code)
            ?: builtInResource(language.code.substringBefore('-'))
            ?: builtInResource(DEFAULT_LANGUAGE_CODE)
            ?: error("找不到内置翻译文件 ${language.fileName}")
        // Each call rewrites the cached export file.
        source.use { input ->
            FileOutputStream(exportFile).use { output ->
                input.copyTo(output)
            }
        }
        return exportFile
    }

    /**
     * Any parse failure is wrapped as INVALID_WORKBOOK, while the zero-sheet ImportException is
     * rethrown unchanged.
     */
    private fun validateWorkbook(file: File) {
        try {
            file.inputStream().use { input ->
                XSSFWorkbook(input).use { workbook ->
                    if (workbook.numberOfSheets <= 0) {
                        throw ImportException(ImportError.INVALID_WORKBOOK)
                    }
                }
            }
        } catch (exception: ImportException) {
            throw exception
        } catch (exception: Exception) {
            throw ImportException(ImportError.INVALID_WORKBOOK, exception)
        }
    }

    private fun isAndroidSupportedLanguageTag(languageCode: String): Boolean {
        val locale = try {
            // Ill-formed tags are rejected here. The tags that are accepted are split into
            // language, script and country.
            Locale.Builder().setLanguageTag(languageCode).build()
        } catch (_: IllformedLocaleException) {
            return false
        }
        // "und" is the undefined language and is rejected along with an empty language.
        if (locale.language.isBlank() || locale.language == UNDEFINED_LANGUAGE_CODE) {
            return false
        }
        // Script and country are compared only when the tag supplies them. For example, "de-at"
        // requires an available locale with language de and country AT, while "de" matches any
        // German locale.
        return Locale.getAvailableLocales().any { available ->
            available.language.equals(locale.language, ignoreCase = true) &&
                (locale.script.isBlank() || available.script.equals(locale.script, ignoreCase = true)) &&
                (locale.country.isBlank() || available.country.equals(locale.country, ignoreCase = true))
        }
    }

    private fun externalLanguageCodes(): List<String> {
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty list.
        return translationsDirectory().listFiles()
            ?.filter(File::isFile)
            ?.mapNotNull { file ->
                EXTERNAL_FILE_REGEX.matchEntire(file.name)
                    ?.groupValues
                    ?.get(1)
                    ?.lowercase(Locale.ROOT)
            }
            .orEmpty()
    }

    private fun replaceFile(source: File, target: File) {
        try {
            // The atomic move is tried first. If the file system cannot move atomically, a plain
            // replacing move is used instead.
            Files.move(
                source.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE
            )
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    private fun builtInResource(code: String): InputStream? =
        TranslationStore::class.java.classLoader
            ?.getResourceAsStream("i18n/${FILE_PREFIX}${code}$XLSX_EXTENSION")

    private fun findExternalFile(code: String): File? {
        val expectedName = "$FILE_PREFIX$code$XLSX_EXTENSION"
        // Uses a case-insensitive name match and returns the first hit. If several casings exist,
        // which one is returned depends on the listing order.
        return translationsDirectory().listFiles()
            ?.firstOrNull { it.isFile && it.name.equals(expectedName, ignoreCase = true) }
    }
}
