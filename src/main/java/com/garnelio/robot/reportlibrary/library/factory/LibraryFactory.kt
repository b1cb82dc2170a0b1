/*
 * Sets up a workspace and its SQLite database once, then serves form, project, video, defect,
 * report and transfer calls to the frontend. `initHandle` creates the directory tree under the
 * given workspace, publishes a `LibraryContext`, creates the schema when the database is empty,
 * runs the version scripts and, on Android, copies bundled fonts out. Calls that take a standard
 * look up their `IService` or `FormBiz` binding through the registry held by `fade`, while shared
 * project and video operations use a new `BaseBiz` each time. Form values are converted to the
 * project's unit system when read and back to storage units before saving. Language and unit
 * system come from the project, or from the video's project.
 */
package com.garnelio.robot.reportlibrary.library.factory

import com.garnelio.robot.reportlibrary.biz.BaseBiz
import com.garnelio.robot.reportlibrary.constant.Config
import com.garnelio.robot.reportlibrary.constant.Constant
import com.garnelio.robot.reportlibrary.db.DatabaseInitializer
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.db.UpdateSqlExecutor
import com.garnelio.robot.reportlibrary.db.persistent.SqlSessionManager
import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.library.bean.LibraryContext
import com.garnelio.robot.reportlibrary.library.biz.FormBiz
import com.garnelio.robot.reportlibrary.library.biz.IService
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.DictDataMapper
import com.garnelio.robot.reportlibrary.mapper.ProjectMapper
import com.garnelio.robot.reportlibrary.mapper.ReportTemplateMapper
import com.garnelio.robot.reportlibrary.mapper.SqlMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.model.param.UpdateVideo
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.query.QueryProject
import com.garnelio.robot.reportlibrary.model.query.RepairPipelineTitleQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.MainCodeVO
import com.garnelio.robot.reportlibrary.model.vo.StandardVO
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import com.garnelio.robot.reportlibrary.transfer.InspectionExport
import com.garnelio.robot.reportlibrary.transfer.InspectionImportResult
import com.garnelio.robot.reportlibrary.transfer.InspectionSummary
import com.garnelio.robot.reportlibrary.transfer.InspectionTransferStore
import com.garnelio.robot.reportlibrary.unit.FormUnitConverter
import com.garnelio.robot.reportlibrary.unit.UnitSystem
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.EnvUtil
import com.garnelio.robot.reportlibrary.util.I18nUtil
import com.garnelio.robot.reportlibrary.util.JarResourceReader
import com.garnelio.robot.reportlibrary.util.SimpleCache
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Public facade to acquire form descriptions and drive report workflows.
 *
 * Standard-specific calls are routed to the [IService] / [FormBiz] binding registered for the
 * given standard.
 */
object LibraryFactory {

    /**
     * Returns the runtime context initialized for this factory, describing the workspace passed
     * to the latest [init]. This can be `null` before initialization.
     */
    var context: LibraryContext? = null
        /**
         * Only `initHandle` assigns this, and it does so on every call, so a second `init`
         * replaces the context; references taken earlier keep the old paths.
         */
        private set

    /**
     * File name inside the database directory: workspace "/data" gives
     * "/data/bmw/database/library_db.db".
     */
    private const val DB_NAME = "library_db.db"
    private val log = LoggerFactory.getLogger(LibraryFactory::class.java)

    /**
     * Its registry maps a standard string to a binding; `formBiz`, `service` and `getStandardTree`
     * all read from it.
     */
    private val fade = LibraryFade()

    // Registry-resolved collaborators; a binding without one fails with IllegalArgumentException.
    @Suppress("UNCHECKED_CAST")
    private fun formBiz(standard: String?): FormBiz<Form> =
        requireNotNull(fade.registry.require(standard).formBiz) as FormBiz<Form>

    /**
     * Same lookup as `formBiz`, but it returns the binding's service. Generic arguments are
     * erased, so the cast to `IService<Form>` cannot fail at this point.
     */
    @Suppress("UNCHECKED_CAST")
    private fun service(standard: String?): IService<Form> =
        requireNotNull(fade.registry.require(standard).service) as IService<Form>

    /**
     * Every other directory is created beneath `<workspace>/<WORKSPACE_PREFIX>`.
     */
    private const val WORKSPACE_PREFIX = "bmw"
    private const val REPORT_PATH = "report"
    private const val DB_PATH = "database"
    private const val LOGS = "logs"
    private const val XML_PATH = "xml"
    private const val TRANSLATIONS_PATH = "translations"
    private const val FONT_PATH = "fonts"
    private const val LOG_FILE_NAME = "library"

    /** Custom translations dir set via [setTranslationsDir]; null → derive from workspace. */
    private var customTranslationsDir: String? = null
    /**
     * Holds the last non-blank environment passed to `init(workspace, env)`, and keeps it across
     * later calls.
     */
    private var active: String? = "prod"

    /** Initialize with the given workspace directory; uses default environment. */
    fun init(workspace: String?) {
        // Leaves `active` as it was, so an environment set by an earlier call still applies.
        initHandle(workspace)
    }

    /** Initialize with the given workspace directory and environment (e.g. "dev", "prod"). */
    fun init(workspace: String?, env: String?) {
        // A null or blank env keeps the current value: `init(ws, " ")` leaves "prod".
        if (BStringUtils.isNotBlank(env)) {
            this.active = env
        }
        initHandle(workspace)
    }

    /**
     * Runs under the object's monitor, so two `init` calls cannot interleave directory creation
     * with replacement of `context`.
     */
    @Synchronized
    private fun initHandle(workspace: String?) {
        System.setProperty("file.encoding", "UTF-8")
        Config.init()
        // `workspace` is nullable, and Kotlin's `String?.plus` turns null into the text "null", so
        // a null workspace gives the relative path "null/bmw".
        val workspaceDir = workspace + File.separator + WORKSPACE_PREFIX
        ensureDir(workspaceDir)

        // `context` is assigned before its paths are filled because `applyTranslationsDir`, called
        // below, reads the field and returns early while it is null.
        val libraryContext = LibraryContext()
            .also { this.context = it }

        libraryContext.workspace = workspaceDir

        val reportDir = workspaceDir + File.separator + REPORT_PATH
        ensureDir(reportDir)
        libraryContext.reportPath = reportDir

        // Only the database file path is stored in the context, at the `dbFilePath` assignment
        // further down, and only after the checks succeed.
        val sqlDir = workspaceDir + File.separator + DB_PATH
        ensureDir(sqlDir)

        val logsDir = workspaceDir + File.separator + LOGS
        ensureDir(logsDir)

        val xmlDir = workspaceDir + File.separator + XML_PATH
        ensureDir(xmlDir)
        libraryContext.xmlPath = xmlDir

        // Needs `workspace` already set on the context; otherwise the default translations path
        // would be built from null.
        applyTranslationsDir()

        val sqlPath = sqlDir + File.separator + DB_NAME
        try {
            // `check` also initializes `SqlSessionManager` for this file. The schema script runs
            // only when no user table exists yet.
            if (check(sqlPath)) {
                initDatabase()
            }
            // This is reached only if the check and any initialization did not throw. On failure
            // the exception leaves `dbFilePath` null on the new context.
            libraryContext.dbFilePath = sqlPath
            checkLogFiles(logsDir)
            // Runs after the schema exists, so a fresh database first gets main.sql and then the
            // version update scripts.
            updateVersion()
        } catch (e: Exception) {
            // Drops the session state that `check` set up, so later queries do not use a
            // half-initialized database. The original exception is then rethrown unchanged.
            SqlSessionManager.invalidate()
            throw e
        }
        // Sits outside the try because `transferFontFiles` catches and logs its own failures, so
        // fonts never make `init` fail.
        transferFontFiles(workspaceDir)
    }

    /**
     * A blank path does nothing. The second `isDirectory` check accepts a directory that another
     * thread or process created between the first check and `mkdirs` returning false.
     */
    private fun ensureDir(dir: String) {
        if (!BStringUtils.isBlank(dir)) {
            val file = File(dir)
            if (!file.isDirectory() && !file.mkdirs() && !file.isDirectory()) {
                throw IOException("创建目录失败: $dir")
            }
        }
    }

    /**
     * Copies in 8 KB chunks until `read` returns -1. Only the output stream is closed here; the
     * caller's `use` block closes the input.
     */
    private fun copyStreamToFile(input: InputStream, target: File) {
        FileOutputStream(target).use { output ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
        }
    }

    /**
     * Runs only on Android. Each font has its own try, so one missing or failing font does not
     * stop the rest, and any error is logged rather than thrown.
     */
    private fun transferFontFiles(workspace: String) {
        try {
            if (!EnvUtil.isAndroidEnv()) {
                return
            }
            val targetDir = workspace + File.separator + FONT_PATH
            ensureDir(targetDir)
            for (fontFile in Constant.FONT_FILES) {
                try {
                    val resourcePath = "/fonts/$fontFile"
                    // A resource that is not found yields null, so that font is skipped silently
                    // and gets no cache entry.
                    JarResourceReader.getResourceAsStream(resourcePath)?.use { stream ->
                        val targetPath = targetDir + File.separator + fontFile
                        val targetFile = File(targetPath)
                        // An existing file is kept as is and not overwritten. A copy that fails
                        // partway is deleted, so the next start copies it again instead of keeping
                        // a truncated font.
                        if (!targetFile.exists()) {
                            try {
                                copyStreamToFile(stream, targetFile)
                            } catch (e: Exception) {
                                targetFile.delete()
                                throw e
                            }
                        }
                        // Maps the font file name to its path on disk. The entry is written
                        // whether the file was just copied or already existed.
                        SimpleCache.put(fontFile, targetPath)
                    }
                } catch (e: Exception) {
                    log.error("Files.copy exception:", e)
                }
            }
        } catch (e: Exception) {
            log.error("transferFontFiles exception:", e)
        }
    }

    /**
     * Passes the script folder, the current version and note, and the version history to the
     * update executor.
     */
    private fun updateVersion() {
        // The history is passed as a fresh ArrayList copy, so the executor cannot modify
        // Config.getHistory() through it.
        UpdateSqlExecutor.execute(
            "/static/db/",
            Config.getVersion(),
            Config.getNote(),
            ArrayList(Config.getHistory())
        )
    }

    /**
     * Runs only when `check` reported an empty schema, creating the tables from the bundled
     * main.sql.
     */
    private fun initDatabase() {
        DatabaseInitializer.initDatabase("/static/db/main.sql")
    }

    /** Returns true when the database holds no tables yet and must be initialized. */
    private fun check(dbFile: String): Boolean {
        // The session manager must be bound to this file before any `SqlSessionQuery` can run.
        try {
            SqlSessionManager.init(dbFile)
            return SqlSessionQuery().query { sqlSession ->
                val sqlMapper = sqlSession!!.getMapper(SqlMapper::class.java)
                // Excludes SQLite's internal tables and Android's metadata table, so a file
                // holding only those counts as empty. `LIMIT 1` is enough to decide whether any
                // table exists.
                val tables = sqlMapper.query("SELECT name FROM sqlite_master WHERE name NOT GLOB 'sqlite_*' AND name <> 'android_metadata' LIMIT 1")
                    ?: error("Unable to inspect report database schema")
                if (tables.isEmpty()) {
                    return@query true
                }
                // An existing schema must already have rows of the "standard" dictionary type.
                // Without them the database is rejected rather than initialized over.
                val standards = sqlSession.getMapper(DictDataMapper::class.java)
                    .selectByTypeCode("standard")
                if (standards.isNullOrEmpty()) {
                    error("Existing report database standard dictionary is missing")
                }
                false
            } ?: throw IOException("Report database check returned no result")
        } catch (exception: Exception) {
            // Every failure, including the `error()` calls above and a null query result, is
            // logged and rethrown as `IOException`. The database file is left untouched.
            log.error("Report database check failed; original file preserved: {}", dbFile, exception)
            throw IOException("Report database check failed; original file preserved: $dbFile", exception)
        }
    }

    /**
     * Override the directory where i18n dictionaries are placed. A blank value restores the
     * default `<workspace>/translations`.
     */
    fun setTranslationsDir(dir: String?) {
        // Null or blank clears the override, so the next apply falls back to
        // `<workspace>/translations`.
        customTranslationsDir = if (BStringUtils.isNotBlank(dir)) dir else null
        // Before `init` the context is null and nothing is applied. The stored directory then
        // takes effect during the next `init`.
        applyTranslationsDir()
    }

    /** Preloads one locale's dictionary into the translation store. */
    @JvmStatic
    fun preloadTranslations(lang: String) {
        TranslationStore.preload(lang)
    }

    private fun applyTranslationsDir() {
        // Silently skipped until `init` has published a context.
        val libraryContext = context ?: return
        // Example: workspace "/data/bmw" with no override gives "/data/bmw/translations".
        val dir = customTranslationsDir ?: (libraryContext.workspace + File.separator + TRANSLATIONS_PATH)
        ensureDir(dir)
        libraryContext.translationsPath = dir
        TranslationStore.configure(File(dir))
        // Dictionary text may have changed, flush any resolved project-option names so the next
        // read re-resolves against the current dictionary.
        BaseBiz.clearProjectOptionCache()
    }

    /** Frontend add-project form entry. */
    fun getAddProjectForm(lang: String): Form? = BaseBiz().getAddProjectForm(lang)

    /** Frontend project edit form entry. */
    fun getEditProjectForm(id: String?, lang: String): Form? = BaseBiz().getEditProjectForm(id, lang)

    /** Frontend add-project form entry (standard-aware). */
    fun getAddProjectForm(standard: String?, lang: String): Form? {
        // An unknown standard throws in `formBiz`. A binding that returns null falls back to the
        // shared `BaseBiz` form for that standard.
        val form = formBiz(standard).getAddProjectForm(lang)
        return form ?: BaseBiz().getAddProjectForm(standard, lang)
    }

    /** Frontend project edit form entry (standard-aware). */
    fun getEditProjectForm(standard: String?, id: String?, lang: String): Form? {
        // Same fallback as the add form: the binding's edit form first, then the `BaseBiz` form
        // for the standard.
        val form = formBiz(standard).getEditProjectForm(id, lang)
        return form ?: BaseBiz().getEditProjectForm(standard, id, lang)
    }

    /** Save or update project (shared by all standards). */
    fun saveOrUpdateProject(form: Form, lang: String?): Project? = BaseBiz().saveOrUpdateProject(form, lang)

    /** Project search by name. */
    fun getProjectList(name: String?): List<Project>? {
        // Queries the project mapper directly, matching on name through a `QueryProject`.
        val sqlSessionQuery = SqlSessionQuery()
        val queryProject = QueryProject().also {
            it.name = name
        }
        val projects = sqlSessionQuery.query { sqlSession ->
            val projectMapper = sqlSession!!.getMapper(ProjectMapper::class.java)!!
            projectMapper.selectByName(queryProject)
        }
        // Copies the result into a new `ArrayList`; a null query result stays null.
        return projects?.mapTo(ArrayList()) { it }
    }

    /**
     * A null page from `BaseBiz` becomes an empty list.
     */
    fun getProjectPage(query: QueryProject?): List<Project> = BaseBiz().getProjectPage(query).orEmpty()

    fun getProjectById(projectId: String?, lang: String?): Project? = BaseBiz().getProjectById(projectId, lang)

    fun getVideoById(videoId: String?, lang: String?): Video? = BaseBiz().getVideoById(videoId, lang)

    fun getVideoList(projectId: String?, lang: String?): List<Video> = BaseBiz().getVideoList(projectId, lang).orEmpty()

    fun recordingCompleted(updateVideo: UpdateVideo?, lang: String?) {
        // A null update is ignored and nothing is recorded.
        if (updateVideo != null) {
            BaseBiz().recordingCompleted(updateVideo, lang)
        }
    }

    fun getTitleInfoList(standard: String?, projectId: String?, lang: String?): List<TitleInformation> {
        // A null list becomes empty, and null entries are dropped.
        return service(standard).getTitleInfoListByProjectId(projectId, lang).orEmpty().filterNotNull()
    }

    fun getTitleInfoById(standard: String?, id: String?, lang: String?): TitleInformation? {
        return service(standard).getTitleInfoById(id, lang)
    }

    fun getTitleInfoByVideoId(standard: String?, videoId: String?, lang: String?): TitleInformation? {
        return service(standard).getTitleInfoByVideoId(videoId, lang)
    }

    fun getTitleInfoForm(standard: String?, params: LoadFormParams): MutableList<Form>? {
        // The project's stored language, or "en", replaces whatever `lang` the caller put in
        // `params`.
        params.lang = getLang(params.projectId, "p")
        val loaded = formBiz(standard).loadAddTitleForms(params)
        // `filterNotNull` builds a new list; a null result from the binding stays null. The
        // converter's return value is not used, and the method returns this same list object.
        val forms: MutableList<Form>? = loaded?.filterNotNull()?.toMutableList()
        // Convert stored values to the project's unit system for display.
        FormUnitConverter.toDisplayForms(forms, getUnitSystem(params.projectId, "p"))
        return forms
    }

    fun getDefectForm(standard: String?, params: LoadFormParams): MutableList<Form>? {
        val loaded = formBiz(standard).loadAddDefectForm(params)
        val forms: MutableList<Form>? = loaded?.filterNotNull()?.toMutableList()
        // A non-blank `videoId` selects the video's project for units; otherwise `projectId` is
        // used. For example, videoId "v1" resolves the unit system through the project of video
        // "v1".
        val onVideo = BStringUtils.isNotBlank(params.videoId)
        FormUnitConverter.toDisplayForms(
            forms,
            getUnitSystem(if (onVideo) params.videoId else params.projectId, if (onVideo) "v" else "p")
        )
        return forms
    }

    /** Standard dictionary. */
    fun getStandardList(lang: String?): List<DictData>? = BaseBiz().getStandardListToDictData(lang)

    fun getReportTemplates(standard: String?, lang: String?): List<ReportTemplate>? {
        // Returns the templates the mapper lists for `standard`, unfiltered.
        return SqlSessionQuery().query { sqlSession ->
            val templateMapper = sqlSession!!.getMapper(ReportTemplateMapper::class.java)!!
            templateMapper.selectList(standard)
        }
    }

    /** Saves inspection title info, converting form values to storage units first. */
    fun saveInspection(
        standard: String?, videoId: String?, inspectionType: String?, forms: List<Form>?, lang: String?
    ): String? {
        // Language comes from the video's project, defaulting to "en", not from the `lang`
        // argument.
        val resolvedLang = getLang(videoId, "v")
        // Conversion acts on the caller's forms before they are copied, so the copy passed to the
        // service holds storage-unit values.
        FormUnitConverter.toStorageForms(forms)
        val formList: MutableList<Form>? = if (forms != null) ArrayList(forms) else null
        return service(standard).saveOrUpdateTitleInfo(videoId, inspectionType, formList, resolvedLang)
    }

    fun saveDefectInfo(standard: String?, inspectionType: String?, forms: DefectForm?, lang: String?) {
        // Both the image forms and the defect forms are converted. The service is still called
        // when `forms` is null.
        if (forms != null) {
            FormUnitConverter.toStorageForms(forms.imageForms)
            FormUnitConverter.toStorageForms(forms.defectForms)
        }
        service(standard).saveDefect(inspectionType, forms, lang)
    }

    fun getInspectionType(standard: String?, lang: String?): List<DictData>? {
        val types = SqlSessionQuery().query { sqlSession ->
            val dictDataMapper = sqlSession!!.getMapper(DictDataMapper::class.java)!!
            dictDataMapper.selectByTypeCode("inspection_type")
        }
        // Drops null rows into a new mutable list; a null query result stays null.
        val inspectionTypeList = types?.filterNotNull()?.toMutableList()

        // Resolve each dictionary name for the requested language.
        if (CollectionUtils.isNotEmpty(inspectionTypeList)) {
            for (dictData in inspectionTypeList!!) {
                // Overwrites each row's `dictName` in place with the translated name.
                dictData.dictName = I18nUtil.getDictDataName(dictData, lang)
            }
        }

        return inspectionTypeList
    }

    fun getStandardTree(lang: String?): List<StandardVO?> {
        // Starts from the dictionary tree; the registered bindings below then relabel nodes and
        // add the standards it lacks.
        val tree = BaseBiz().getStandardTree(lang)

        val bindings = fade.registry.treeOptions(lang)
        // When two bindings share a code, `associateBy` keeps the last one.
        val optionByCode = bindings.associateBy { it.code }

        // Relabel top-level nodes and their direct children from the registered bindings.
        val names = tree.asSequence().filterNotNull().flatMap { node ->
            sequenceOf(node) + (node.children ?: emptyList()).asSequence().filterNotNull()
        }.toList()

        // A node whose name matches a binding code takes that binding's label; other labels stay
        // as the database gave them.
        for (node in names) {
            optionByCode[node.name]?.let { node.label = it.label }
        }

        // Append registered standards missing from the dictionary tree as top-level nodes.
        val dbLeafNames = names.mapNotNull { it.name }.toSet()
        for (binding in bindings.filter { it.code !in dbLeafNames }) {
            tree.add(
                StandardVO().apply {
                    name = binding.code
                    label = binding.label
                    pid = 0
                    level = 1
                    children = ArrayList()
                }
            )
        }

        // Promote the simple-report node to the front of the list.
        val simpleReportIndex = tree.indexOfFirst { it?.name == StandardEnum.SIMPLE_REPORT.value }
        // Index 0 means it is already first and -1 means it is absent; both leave the order
        // unchanged. For [A, B, SIMPLE] the result is [SIMPLE, A, B].
        if (simpleReportIndex > 0) {
            tree.add(0, tree.removeAt(simpleReportIndex))
        }

        return tree
    }

    /** Full standard list. */
    fun getAllStandard(lang: String?): List<StandardVO> = BaseBiz().getStandardList(lang)

    /** Language dictionary. */
    @Deprecated("")
    fun getLanguageList(): List<DictData>? = SqlSessionQuery().query { sqlSession ->
        val dictDataMapper = sqlSession!!.getMapper(DictDataMapper::class.java)!!
        dictDataMapper.selectByTypeCode("language")
    }

    /** Country/region dictionary. */
    @Deprecated("")
    fun getCountryList(): List<DictData>? = SqlSessionQuery().query { sqlSession ->
        val dictDataMapper = sqlSession!!.getMapper(DictDataMapper::class.java)!!
        dictDataMapper.selectByTypeCode("country")
    }

    /** Language dictionary (standard-aware). */
    fun getLanguageList(standard: String?, lang: String?): List<DictData>? {
        return BaseBiz().getLanguageList(standard, lang)
    }

    /** Country/region dictionary (standard-aware). */
    fun getCountryList(standard: String?, lang: String?): List<DictData>? {
        return BaseBiz().getCountryList(standard, lang)
    }

    /**
     * Defect codes for the inspection type, supplied by the standard binding.
     */
    fun getDefectCodeList(standard: String?, inspectionType: String?, lang: String?): List<DefectCode> {
        // A null list becomes empty, and null codes are dropped.
        return service(standard).getDefectList(inspectionType, lang).orEmpty().filterNotNull()
    }

    /**
     * Hierarchical defect code list; a blank [standard] defaults to [StandardEnum.EN13508_2].
     */
    fun getEN13508_2DefectCodeList(standard: String?, inspectionType: String?, lang: String?): List<MainCodeVO> {
        // The same resolved standard chooses the binding and is passed to `getDefectCode`, so a
        // blank argument queries EN13508_2 through the EN13508_2 binding.
        val groupingStandard = if (BStringUtils.isBlank(standard)) StandardEnum.EN13508_2.value else standard
        return service(groupingStandard).getDefectCode(groupingStandard, lang, inspectionType).orEmpty().filterNotNull()
    }

    fun getTitleInfoListByVideoId(standard: String?, videoId: String?, lang: String?): TitleInformation? {
        return service(standard).getTitleInfoByVideoId(videoId, lang)
    }

    fun getTitleInfoListByProjectId(standard: String?, projectId: String?, lang: String?): List<TitleInformation> {
        return service(standard).getTitleInfoListByProjectId(projectId, lang).orEmpty().filterNotNull()
    }

    fun getDefectInfoList(standard: String?, videoId: String?, lang: String?): List<DefectImageVO> {
        return service(standard).getDefectInfoList(videoId, lang).orEmpty().filterNotNull()
    }

    /**
     * Generate the report for one video; returns the service's result or [targetFile].
     */
    fun generateReport(standard: String?, targetFile: String, videoId: String?, tid: Int?, lang: String?): String {
        try {
            // A failure to create the parent directory is only logged; report generation still
            // goes ahead.
            val dir = File(targetFile).parent
            ensureDir(dir)
        } catch (e: Exception) {
            log.error("create path exception: {}", e.message)
        }
        val result = service(standard).generatePipeReport(targetFile, videoId, tid, lang)
        // A null result from the binding falls back to the requested path.
        return result ?: targetFile
    }

    /**
     * Generate reports for every video under the given project.
     *
     * @param standard   standard identifier, e.g. [StandardEnum.EN13508_2].value
     * @param targetFile target file path
     * @param projectId  project id
     * @return the service's result, or [targetFile] when it returns none
     */
    fun generateReportForProject(
        standard: String?,
        targetFile: String,
        projectId: String?,
        tid: Int?,
        lang: String?
    ): String {
        // The project's language, or "en", is sent to the service in place of `lang`.
        val projectLang = getLang(projectId, "p")
        try {
            val dir = File(targetFile).parent
            ensureDir(dir)
        } catch (e: Exception) {
            log.error("create path exception: {}", e.message)
        }
        // A null result from the service falls back to `targetFile`.
        val result = service(standard).generateReportForProject(targetFile, projectId, tid, projectLang)
        return result ?: targetFile
    }

    fun generateReportForProject(
        standard: String?,
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String?,
        progressListener: ReportProgressListener?
    ): String? {
        // Bundles the arguments into a query and routes through the query overload, which replaces
        // `lang` with the project's language.
        val query = GenerateReportQuery().apply {
            this.targetFile = targetFile
            this.projectId = projectId
            this.tid = tid
            this.lang = lang
            this.progressListener = progressListener
        }
        return generateReportForProject(standard, query)
    }

    fun generateReportForProject(
        standard: String?,
        query: GenerateReportQuery,
        progressListener: ReportProgressListener?
    ): String? {
        // A null listener keeps whatever listener the query already carries.
        progressListener?.let {
            query.progressListener = it
        }
        return generateReportForProject(standard, query)
    }

    fun generateReportForProject(
        standard: String?,
        query: GenerateReportQuery
    ): String? {
        // Resolved before the directory step, then written into the caller's query object, which
        // is mutated.
        val projectLang = getLang(query.projectId, "p")
        try {
            val dir = File(query.targetFile).parent
            ensureDir(dir)
        } catch (e: Exception) {
            log.error("create path exception: {}", e.message)
        }
        query.lang = projectLang
        // This overload returns the service result as is, with no fallback to `targetFile`.
        return service(standard).generateReportForHMX(query)
    }

    /**
     * Export the project data as XML through the standard binding.
     */
    fun exportXmlByProjectId(standard: String?, targetFile: String?, projectId: String?, lang: String?): String? {
        // The project's language is used here, while the per-video export below passes `lang`
        // through unchanged.
        return service(standard).exportXmlByProjectId(targetFile, projectId, getLang(projectId, "p"))
    }

    /**
     * Export the video data as XML through the standard binding.
     */
    fun exportXmlByVideoId(standard: String?, targetFile: String?, videoId: String?, lang: String?): String? {
        return service(standard).exportXmlByVideoId(targetFile, videoId, lang)
    }

    /**
     * delete project
     */
    fun deleteProjectById(id: String?, lang: String?) {
        val baseBiz = BaseBiz()
        // The project is loaded to find its standard, which picks the binding that deletes its
        // title info.
        val project = baseBiz.getProjectById(id, lang)
        if (project != null) {
            // Title info is deleted through the binding before the project row. An unknown id does
            // nothing.
            service(project.standard).deleteTitleInfoByProjectId(id, lang)
            baseBiz.deleteProjectById(id, lang)
        }
    }

    /**
     * delete title info by video ID
     */
    fun deleteTitleInfoByVideoId(standard: String?, videoId: String?, lang: String?) {
        // Reject a missing, blank or literal "null" video id before deleting.
        val normalized = videoId?.trim().takeIf { !it.isNullOrEmpty() && it != "null" }
        // `requireNotNull` throws `IllegalArgumentException` with this message.
        requireNotNull(normalized) { "videoId must not be null or blank" }
        service(standard).deleteTitleInfoByVideoId(normalized, lang)
    }

    /** Repair pipeline title information through the standard binding. */
    fun repairPipelineTitleInfo(standard: String?, query: RepairPipelineTitleQuery): String? {
        return service(standard).repairPipelineTitleInfo(query)
    }

    /**
     * delete defect by defect image id
     */
    fun deleteDefectByImageId(standard: String?, defectImageId: String?, lang: String?) {
        service(standard).deleteDefectByImageId(defectImageId, lang)
    }

    /**
     * delete defect by defect id
     */
    fun deleteDefectById(standard: String?, id: String?, lang: String?) {
        service(standard).deleteDefectById(id, lang)
    }

    /**
     * Add defect form
     */
    fun getAddDefectForm(
        standard: String?,
        videoId: String?,
        groupCode: String?,
        mainCode: String?,
        characterisationFirst: String?,
        characterisationSecond: String?,
        inspectionType: String?,
        lang: String?
    ): Form? {
        // Language comes from the video's project, and that same project supplies the unit system
        // for display.
        val projectLang = getLang(videoId, "v")
        val form = formBiz(standard).getAddDefectForm(videoId, groupCode, mainCode,
            characterisationFirst, characterisationSecond, inspectionType, projectLang)
        FormUnitConverter.toDisplay(form, getUnitSystem(videoId, "v")) // stored values → project display units
        return form
    }

    /**
     * Edit defect form
     */
    fun getEditDefectForm(standard: String?, query: EditDefectFormQuery?): EditDefectForm? {
        // Conversion is attempted only when a form list is present and not empty.
        val editDefectForm = formBiz(standard).getEditDefectForm(query)
        if (editDefectForm != null && CollectionUtils.isNotEmpty(editDefectForm.formList)) {
            // The video id is read from the form's own "videoId" field, because the query is not
            // inspected here.
            val videoId = valueOfFormField(editDefectForm.formList, "videoId")
            if (BStringUtils.isNotBlank(videoId)) {
                // Unit conversion needs the video's project; skip it when the form has no video id.
                FormUnitConverter.toDisplayForms(editDefectForm.formList, getUnitSystem(videoId, "v"))
            }
        }
        return editDefectForm
    }

    /** Save/update a defect from an [EditDefectForm] (formList + imagePaths). */
    fun saveOrUpdateDefectInfo(standard: String?, inspectionType: String?, editDefectForm: EditDefectForm?, lang: String?) {
        if (editDefectForm != null) {
            // Converted in place before the service saves it. A null form skips conversion, but
            // the service is still called.
            FormUnitConverter.toStorageForms(editDefectForm.formList) // convert to storage units before saving
        }
        service(standard).saveOrUpdateDefectInfo(inspectionType, editDefectForm, lang)
    }

    /**
     * Save/update a defect with explicit image paths and a defect form list.
     */
    fun saveOrUpdateDefectInfo(
        standard: String?,
        inspectionType: String?,
        imagePaths: List<String>?,
        formList: List<Form>?,
        lang: String?
    ) {
        // Wraps copies of both lists in an `EditDefectForm` and uses the other overload, so
        // conversion and saving happen in a single place.
        val form = EditDefectForm()
            .also {
                it.formList = formList?.toMutableList()
                it.imagePaths = imagePaths?.toMutableList<String?>()
            }
        saveOrUpdateDefectInfo(standard, inspectionType, form, lang)
    }

    /** Export the standard XML for a video. Delegates to the binding. */
    fun exportStandardXml(standard: String?, videId: String?, targetFile: String?, lang: String?): String? {
        return service(standard).exportStandardXml(videId, targetFile, lang)
    }

    /** Export the standard XML for a project. Delegates to the binding. */
    fun exportStandardXmlByProjectId(standard: String?, projectId: String?, targetFile: String?, lang: String?): String {
        // A null result from the binding raises `NullPointerException` because of `!!`.
        return service(standard).exportStandardXmlByProjectId(projectId, targetFile, getLang(projectId, "p"))!!
    }

    // Inspection export/import -----------------------------------------------------------

    /** Pack a project's inspection data for transfer. */
    fun exportInspectionData(projectId: String): InspectionExport {
        // Delegates directly to `InspectionTransferStore`; no standard binding is involved.
        return InspectionTransferStore.export(projectId)
    }

    /** Non-mutating preview of an inspection manifest. */
    fun inspectInspectionData(manifest: String): InspectionSummary {
        return InspectionTransferStore.inspect(manifest)
    }

    /** Import an inspection manifest, materializing its media under [root]. */
    fun importInspectionData(
        manifest: String,
        root: File,
        conflict: InspectionConflict,
        renamedName: String? = null
    ): InspectionImportResult {
        // `conflict` and the optional `renamedName` are passed unchanged to the store, which
        // decides how an existing project is handled.
        return InspectionTransferStore.restore(manifest, root, conflict, renamedName)
    }

    /**
     * Constant capability flag; it always reports true.
     */
    fun supportsFreshInspectionIdsOnOverwrite(): Boolean = true

    /** Resolve a project's language; for a video id, the language of its project. Defaults to "en". */
    private fun getLang(id: String?, idType: String): String? {
        val baseBiz = BaseBiz()
        var projectId: String? = id
        // "v" matches in any case. If the video is not found, the given id itself is then looked
        // up as a project id.
        if ("v".equals(idType, ignoreCase = true)) {
            baseBiz.getVideoById(id, "en")?.let { projectId = it.projectId }
        }
        val project = baseBiz.getProjectById(projectId, "en")
        // Only a missing project gives "en". A project whose language is null returns null.
        return if (project != null) project.language else "en"
    }

    /** Resolve a project's unit system; for a video id, that of its project. Defaults to metric. */
    private fun getUnitSystem(id: String?, idType: String): UnitSystem {
        val baseBiz = BaseBiz()
        var projectId: String? = id
        if ("v".equals(idType, ignoreCase = true)) {
            baseBiz.getVideoById(id, "en")?.let { projectId = it.projectId }
        }
        // A missing project falls back to metric. Otherwise the project's stored unit-system value
        // is parsed.
        val project = baseBiz.getProjectById(projectId, "en") ?: return UnitSystem.METRIC
        return UnitSystem.parse(project.unitSystem)
    }

    /**
     * Reads a named field's value from the form list through `FormUtil`.
     */
    private fun valueOfFormField(forms: List<Form>?, field: String): String? = FormUtil.value(forms, field)

    @Suppress("UNUSED_PARAMETER")
    private fun checkLogFiles(logDir: String) {
        // Intentionally a no-op.
    }
}
