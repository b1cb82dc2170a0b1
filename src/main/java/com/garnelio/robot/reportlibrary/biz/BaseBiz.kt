/*
 * Builds the project create and edit form, fills its select options from country, language,
 * standard and dictionary tables, and writes projects and finished video recordings back through
 * mapper sessions. Form requests go through assemblyProject, which lays out the fixed items and
 * takes option lists from a static cache keyed by option type, standard and language; loadDictData
 * then localizes dictionary-backed select items. Saving runs the other way: form item values are
 * flattened into JSON, mapped to a Project, checked for a unique name and then updated or
 * inserted. recordingCompleted loads the video and, in one session, records a new file storage row
 * and updates the video and its title information. The option cache is shared by every instance
 * and only emptied by clearProjectOptionCache.
 */
package com.garnelio.robot.reportlibrary.biz

import com.garnelio.robot.reportlibrary.db.SqlSessionBaseService
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.json.JSONObject
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.CountryMapper
import com.garnelio.robot.reportlibrary.mapper.DefectInfoMapper
import com.garnelio.robot.reportlibrary.mapper.DictDataMapper
import com.garnelio.robot.reportlibrary.mapper.DictTypeMapper
import com.garnelio.robot.reportlibrary.mapper.FileStorageMapper
import com.garnelio.robot.reportlibrary.mapper.LanguageMapper
import com.garnelio.robot.reportlibrary.mapper.ProjectMapper
import com.garnelio.robot.reportlibrary.mapper.StandardMapper
import com.garnelio.robot.reportlibrary.mapper.TitleInformationMapper
import com.garnelio.robot.reportlibrary.mapper.VideoMapper
import com.garnelio.robot.reportlibrary.model.Country
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.DictType
import com.garnelio.robot.reportlibrary.model.FileStorage
import com.garnelio.robot.reportlibrary.model.Language
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.Standard
import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.enums.DeleteEnum
import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import com.garnelio.robot.reportlibrary.model.enums.FileStorageTypeEnum
import com.garnelio.robot.reportlibrary.model.param.UpdateVideo
import com.garnelio.robot.reportlibrary.model.query.QueryProject
import com.garnelio.robot.reportlibrary.model.vo.StandardVO
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.BeanUtil
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.FormUtil
import com.garnelio.robot.reportlibrary.util.I18nUtil
import com.garnelio.robot.reportlibrary.util.PipeLengthUtil
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import com.fasterxml.jackson.core.JsonProcessingException
import java.io.File
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * Reads go through the inherited execute, single writes through saveOrUpdate, and the multi-table
 * write in recordingCompleted through doInTransaction.
 */
class BaseBiz : SqlSessionBaseService() {

    companion object {
        private val log = LoggerFactory.getLogger(BaseBiz::class.java)
        /**
         * Lives in the companion, so all BaseBiz instances and threads share one cache; entries
         * never expire and are only dropped by clearProjectOptionCache.
         */
        private val projectOptionCache = ConcurrentHashMap<ProjectOptionCacheKey, List<DictData>>()

        /**
         * JvmStatic lets Java callers use BaseBiz.clearProjectOptionCache(); until it is called,
         * forms keep the option lists loaded before any change to the underlying tables or
         * translations.
         */
        @JvmStatic
        fun clearProjectOptionCache() {
            projectOptionCache.clear()
        }

        /**
         * Key parts are already normalized by cachedProjectOptions, so "type" is one of
         * "standard", "language" or "country" as passed by the three public getters.
         */
        private data class ProjectOptionCacheKey(
            val type: String,
            val standard: String,
            val lang: String,
        )
    }

    private fun cachedProjectOptions(
        type: String,
        standard: String?,
        lang: String?,
        loader: () -> MutableList<DictData>
    ): List<DictData> {
        // Null standard becomes "" and null or blank lang becomes "en"; for example
        // getCountryList(null, "") and getCountryList("", null) both use the key ("country", "",
        // "en") and share one entry.
        val key = ProjectOptionCacheKey(type, standard ?: "", lang?.ifBlank { "en" } ?: "en")
        // Deep copies are made both when storing and when reading, so callers that edit returned
        // DictData objects never change the cached entry; mapNotNull drops any element whose copy
        // comes back null. The loader runs inside computeIfAbsent, so it must not touch
        // projectOptionCache itself.
        return projectOptionCache.computeIfAbsent(key) { loader().mapNotNull { BeanUtil.deepCopy(it) } }.mapNotNull { BeanUtil.deepCopy(it) }
    }

    /**
     * 获取新增项目表单
     *
     * @return Form
     */
    fun getAddProjectForm(lang: String): Form =
        assemblyProject(null, lang).also { loadDictData(it, lang) }

    /**
     * Same as the single-argument overload, but the country and language options are narrowed to
     * the given standard.
     */
    fun getAddProjectForm(standard: String?, lang: String): Form =
        assemblyProject(standard, lang).also { loadDictData(it, lang) }

    /**
     * 获取编辑项目表单
     *
     * @param id 项目ID
     * @return Form 表单对象
     */
    fun getEditProjectForm(id: String?, lang: String): Form {
        // The layout is built with no standard filter; if no project matches the id, the form
        // keeps its "new" title and empty values, so callers cannot tell a missing project from a
        // new one.
        return assemblyProject(null, lang).also { form ->
            val project = execute { it.getMapper(ProjectMapper::class.java).selectById(id) }
            if (project != null) {
                form.formName = message("project.edit.form", lang)
                FormUtil.fillForm(project, form.itemList)
            }
            // Runs after the project values are filled in, so only the option lists of
            // dictionary-backed select items are replaced.
            loadDictData(form, lang)
        }
    }

    /**
     * Builds only two levels: roots are rows with pid 0 and level 1, and children are rows whose
     * pid equals a root id. With A (id 1, pid 0, level 1), B (pid 1) and C (pid 2), A gets
     * children [B] and C appears nowhere. Each root gets a list even when it has no children.
     */
    fun getStandardTree(lang: String?): MutableList<StandardVO> {
        val sqlSessionQuery = SqlSessionQuery()

        val result = mutableListOf<StandardVO>()
        // The query may return null or contain null rows; both reduce to an empty or cleaned list
        // here.
        val standardList = sqlSessionQuery.query { session ->
            session.getMapper(StandardMapper::class.java).selectAll()
        }?.filterNotNull() ?: emptyList()
        if (standardList.isNotEmpty()) {
            standardList.filter { it.pid == 0 && it.level == 1  }.forEach {
                val vo = StandardVO()
                BeanUtil.copyProperties(it, vo)
                vo.label = message(it.msgKey, lang)
                val children = mutableListOf<StandardVO>()
                vo.children = children
                // Each root scans the full list again to find its children.
                standardList.filter{s -> s.pid == it.id}.forEach{
                    standardVO -> val standardVo = StandardVO()
                    BeanUtil.copyProperties(standardVO, standardVo)
                    standardVo.label = message(standardVO.msgKey, lang)
                    children.add(standardVo)
                }
                result.add(vo)
            }
        }
        return result
    }

    /**
     * Flat list of every standard with a translated label, read from the database on each call
     * rather than from the option cache.
     */
    fun getStandardList(lang: String?): MutableList<StandardVO> {
        val sqlSessionQuery = SqlSessionQuery()

        val result = mutableListOf<StandardVO>()
        val standardList = sqlSessionQuery.query { session ->
            session.getMapper(StandardMapper::class.java).selectAll()
        }?.filterNotNull() ?: emptyList()
        if (standardList.isNotEmpty()) {
            standardList.forEach {
                val vo = StandardVO()
                BeanUtil.copyProperties(it, vo)
                vo.label = message(it.msgKey, lang)
                result.add(vo)
            }
        }
        return result
    }

    /**
     * Cached per language only; the standard part of the key is always "".
     */
    fun getStandardListToDictData(lang: String?): List<DictData> =
        cachedProjectOptions("standard", null, lang) { loadStandardListToDictData(lang) }

    /**
     * Each standard becomes an option whose value is its name and whose label is its translated
     * message key.
     */
    private fun loadStandardListToDictData(lang: String?): MutableList<DictData> {
        val sqlSessionQuery = SqlSessionQuery()
        val result = mutableListOf<DictData>()
        val standardList = sqlSessionQuery.query { session ->
            session.getMapper(StandardMapper::class.java).selectAll()
        }
        return assembleStandardData(standardList, lang)
    }

    /**
     * Options are cached per standard name and language; pass a blank standard to get every
     * language.
     */
    fun getLanguageList(standard: String?, lang: String?): List<DictData> =
        cachedProjectOptions("language", standard, lang) { loadLanguageList(standard, lang) }

    private fun loadLanguageList(standard: String?, lang: String?): MutableList<DictData> {
        val sqlSessionQuery = SqlSessionQuery()
        val result = mutableListOf<DictData>()
        // The standard is looked up by name in the same session; if no row matches, its id is
        // passed as null to the language query.
        val languageList = if (BStringUtils.isNotBlank(standard)) {
            sqlSessionQuery.query { session ->
                val languageMapper = session.getMapper(LanguageMapper::class.java)
                val standardEntity = session.getMapper(StandardMapper::class.java).selectByName(standard)
                languageMapper.selectLanguagesByStandardId(standardEntity?.id)
            }
        } else {
            sqlSessionQuery.query { session ->
                session.getMapper(LanguageMapper::class.java).selectAll()
            }
        }
        // Database languages come first, then any language known only to the translation store is
        // appended.
        return mergeTranslationLanguages(assembleLanguageData(languageList, lang))
    }

    /**
     * Duplicates are found case-insensitively. If the database has "EN" and the store offers "en"
     * and "fr", only "fr" is appended, keeping the store's casing as dictValue. The set also stops
     * the store's own duplicates from being added twice.
     */
    private fun mergeTranslationLanguages(dbList: MutableList<DictData>): MutableList<DictData> {
        val existingLangCodes = dbList.mapNotNull { it.dictValue?.lowercase() }.toMutableSet()
        for (langCode in TranslationStore.availableLanguages()) {
            if (existingLangCodes.add(langCode.lowercase())) {
                val name = TranslationStore.languageDisplayNameOrDefault(langCode)
                dbList.add(DictData().apply {
                    typeCode = "language"
                    dictValue = langCode
                    enName = name
                    dictName = name
                })
            }
        }
        return dbList
    }

    /**
     * A null language falls back to "en" before the lookup.
     */
    private fun message(key: String?, lang: String?): String? {
        return I18nUtil.getMessage(key, lang ?: "en")
    }

    /**
     * Stores a fresh mutable copy of the list, so later edits to the item's options do not reach
     * the caller's list; null stays null.
     */
    private fun FormItem.assignDictData(items: List<DictData>?) {
        dictDataList = items?.toMutableList()
    }

    /**
     * Same caching and standard filtering as getLanguageList, but no translation-store merge.
     */
    fun getCountryList(standard: String?, lang: String?): List<DictData> =
        cachedProjectOptions("country", standard, lang) { loadCountryList(standard, lang) }

    private fun loadCountryList(standard: String?, lang: String?): MutableList<DictData> {
        val sqlSessionQuery = SqlSessionQuery()
        val result = mutableListOf<DictData>()
        // A standard name with no matching row passes a null id to the country query.
        val countryList = if (BStringUtils.isNotBlank(standard)) {
            sqlSessionQuery.query { session ->
                val countryMapper = session.getMapper(CountryMapper::class.java)
                val standardEntity = session.getMapper(StandardMapper::class.java).selectByName(standard)
                countryMapper.selectCountriesStandardId(standardEntity?.id)
            }
        } else {
            sqlSessionQuery.query { session ->
                session.getMapper(CountryMapper::class.java).selectAll()
            }
        }
        return assembleCountryData(countryList, lang)
    }

    /**
     * Same result as the two-argument getEditProjectForm with a standard filter, plus an info log
     * of how long layout, project query, fill and dictionary loading each took.
     */
    fun getEditProjectForm(standard: String?, id: String?, lang: String): Form {
        val totalStart = System.nanoTime()
        val form = assemblyProject(standard, lang)
        val formAssemblyDone = System.nanoTime()
        val project = execute { it.getMapper(ProjectMapper::class.java).selectById(id) }
        val queryDone = System.nanoTime()
        if (project != null) {
            form.formName = message("project.edit.form", lang)
            FormUtil.fillForm(project, form.itemList)
        }
        val fillDone = System.nanoTime()
        loadDictData(form, lang)
        val dictLoadDone = System.nanoTime()
        log.info(
            "project form timing standard={} id={} lang={} assemblyMs={} queryMs={} fillMs={} dictMs={} totalMs={} thread={}",
            standard,
            id,
            lang,
            nanosToMillis(formAssemblyDone - totalStart),
            nanosToMillis(queryDone - formAssemblyDone),
            nanosToMillis(fillDone - queryDone),
            nanosToMillis(dictLoadDone - fillDone),
            nanosToMillis(dictLoadDone - totalStart),
            Thread.currentThread().name
        )
        return form
    }

    private fun nanosToMillis(nanos: Long): Long {
        // Integer division truncates, so 1_999_999 ns logs as 1 ms and anything under 1 ms as 0.
        return nanos / 1_000_000
    }

    /**
     * 保存项目信息，如果项目已存在则更新项目信息
     *
     * @param form Form 表单对象
     * @return Project 保存后的项目对象
     */
    @Throws(JsonProcessingException::class)
    fun saveOrUpdateProject(form: Form, lang: String?): Project? {
        // Null means no form item had a value, and nothing is read or written in that case.
        val project = parseProjectForm(form)
        if (project != null) {
            // The name is trimmed and stored trimmed; a missing or blank name fails with
            // IllegalArgumentException before any database access.
            val projectName = project.projectName?.trim() ?: ""
            require(projectName.isNotEmpty()) { "Project name must not be blank" }
            project.projectName = projectName
            // The project's id is passed along with the name; any row this lookup returns rejects
            // the save with IllegalArgumentException.
            val existProject = execute {
                it.getMapper(ProjectMapper::class.java).selectByProjectName(projectName, project.id)
            }
            require(existProject == null) { "Project name already exists: $projectName" }
            // A non-blank id, taken from the hidden "id" form item, means update; fields without a
            // form value stay null on the object passed to update.
            if (BStringUtils.isNotBlank(project.id)) {
                saveOrUpdate { it.getMapper(ProjectMapper::class.java).update(project) }
            } else {
                // New projects get a generated id, the normal delete flag and the current time
                // here; these are not taken from the form.
                project.deleted = DeleteEnum.NORMAL.value
                project.id = SnowflakeManager.nextIdStr()
                project.createTime = LocalDateTime.now()
                saveOrUpdate { it.getMapper(ProjectMapper::class.java).createProject(project) }
            }
            return project
        }
        return null
    }

    /**
     * 根据项目ID获取项目详细信息
     *
     * @param projectId 项目ID
     */
    fun getProjectById(projectId: String?, lang: String?): Project? {
        return execute { it.getMapper(ProjectMapper::class.java).selectById(projectId) }
    }

    /**
     * 分页获取项目列表
     *
     * @param query 请求类
     */
    fun getProjectPage(query: QueryProject?): MutableList<Project>? {
        // The query object is passed to the mapper unchanged, including null.
        return execute { it.getMapper(ProjectMapper::class.java).selectPage(query) }
    }

    /**
     * 将Form表单对象转换为Project对象
     *
     * @param form 表单对象
     * @return Project 项目对象
     */
    @Throws(JsonProcessingException::class)
    private fun parseProjectForm(form: Form): Project? {
        val json = JSONObject()
        // An empty JSON object here means every item was null or had a null value.
        parseFormItems(json, form.itemList)
        if (json.isEmpty()) {
            return null
        }
        // Every value was put as a string, so Project fields of other types depend on objectMapper
        // converting them from text.
        return JsonUtil.objectMapper.readValue(json.toString(), Project::class.java)
    }

    /**
     * 解析表单项列表，填充到JSON对象
     *
     * @param json JSON对象
     * @param itemList 表单项列表
     */
    private fun parseFormItems(json: JSONObject, itemList: MutableList<FormItem>?) {
        if (CollectionUtils.isNotEmpty(itemList)) {
            // Null entries in the item list are skipped.
            itemList?.filterNotNull()?.forEach { putFormItemValue(json, it) }
        }
    }

    /**
     * 将单个表单项的值添加到JSON对象
     *
     * @param json JSON对象
     * @param item 表单项
     */
    private fun putFormItemValue(json: JSONObject, item: FormItem) {
        // Items with a null value are left out entirely, so the matching Project field keeps its
        // default.
        val value = item.value
        if (value != null) {
            json.put(item.field, value.toString())
            // 值为"Z"时，将关联表单项的值也添加到JSON对象
            if (value.toString() == "Z") {
                val associatedFormItem = item.associatedFormItem
                if (associatedFormItem != null) {
                    val associatedValue = associatedFormItem.value
                    if (associatedValue != null) {
                        json.put(associatedFormItem.field, associatedValue.toString())
                    }
                }
            }
        }
    }

    /**
     * 根据项目ID删除项目信息
     *
     * @param id 项目ID
     */
    fun deleteProjectById(id: String?, lang: String?) {
        saveOrUpdate { it.getMapper(ProjectMapper::class.java).deleteById(id) }
    }

    /**
     * 根据视频ID获取视频信息
     *
     * @param videoId 视频ID
     * @return Video 视频对象
     */
    fun getVideoById(videoId: String?, lang: String?): Video? {
        // Lookup and repair share one session. A blank fileUrl is filled from the file storage row
        // named by fileId, but only on the returned object; nothing is written back.
        return execute {
            val video = it.getMapper(VideoMapper::class.java).selectById(videoId)
            if (video != null) {
                if(video.fileUrl == null || video.fileUrl!!.isBlank()){
                    if(!video.fileId.isNullOrBlank()){
                        val file = it.getMapper(FileStorageMapper::class.java).selectById(video.fileId)
                        video.fileUrl = file?.fileUrl
                    }
                }
            }
            video
        }
    }

    /**
     * 根据项目ID获取视频列表
     *
     * @param projectId 项目ID
     * @return List<Video> 视频列表
     */
    fun getVideoList(projectId: String?, lang: String?): MutableList<Video>? {
        // The mapper result is copied into a new mutable list; null stays null.
        return execute { it.getMapper(VideoMapper::class.java).selectByProjectId(projectId) }?.toMutableList()
    }

    /**
     * 根据视频ID录像完成
     *
     * @param updateVideo
     */
    fun recordingCompleted(updateVideo: UpdateVideo, lang: String?) {
        // A blank id throws BException with the request language, while an id that matches no
        // video returns without doing anything.
        if (BStringUtils.isBlank(updateVideo.videoId)) {
            throw BException(ErrorCodeEnum.VIDEO_ID_EMPTY, lang)
        }
        // 检查录像是否存在
        val video = getVideoById(updateVideo.videoId, lang) ?: return
        val filePath = updateVideo.filePath?.trim()
        // Skips the write only when the trimmed path is non-blank and equal to the stored url; a
        // blank path always continues.
        if (BStringUtils.isNotBlank(filePath) && video.fileUrl == filePath) {
            // 路径有值并且路径相同不更新表
            return
        }
        // All reads and writes below use the same session.
        doInTransaction { session ->
            val videoMapper = session!!.getMapper(VideoMapper::class.java)
            val defectInfoMapper = session!!.getMapper(DefectInfoMapper::class.java)
            val titleInformationMapper = session!!.getMapper(TitleInformationMapper::class.java)
            val titleInformation = titleInformationMapper.selectByVideoId(video.id)
            // Throws IllegalArgumentException before anything is written if the video has no title
            // information.
            requireNotNull(titleInformation) { "Title information is missing for video ${video.id}" }
            // Runs before the fallback below, so the request's inspectionLength is used only if
            // the title information still has none after this call.
            PipeLengthUtil.filterInspectionLength(
                defectInfoMapper.selectByVideoId(video.id),
                titleInformation
            )
            if (titleInformation.inspectionLength == null && updateVideo.inspectionLength != null) {
                titleInformation.inspectionLength = updateVideo.inspectionLength
            }
            // The name comes from the request, then the stored video name, then the file name
            // taken from the path.
            var videoName = if (BStringUtils.isNotBlank(updateVideo.videoName)) {
                updateVideo.videoName
            } else {
                video.videoName
            }
            var fileType = updateVideo.fileType
            // With separator "/" and path "/data/rec/pipe01.mp4", a missing name becomes
            // "pipe01.mp4" and a missing type becomes "mp4". If the path has no separator,
            // lastIndexOf gives -1 and the whole path is used.
            if (filePath != null && BStringUtils.isNotBlank(filePath) && filePath.contains(".")) {
                if (BStringUtils.isBlank(videoName)) {
                    videoName = filePath.substring(filePath.lastIndexOf(File.separator) + 1)
                }
                // The double negative means the type is derived only when the request's fileType
                // is blank.
                if (!BStringUtils.isNotBlank(fileType)) {
                    fileType = filePath.substring(filePath.lastIndexOf(File.separator) + 1).substringAfterLast(".")
                }
            }
            // 保存文件存储记录
            val fileStorageMapper = session!!.getMapper(FileStorageMapper::class.java)
            // Each completion inserts a new storage row and points the video at it; the row the
            // video referenced before is left untouched.
            val fileStorage = FileStorage().apply {
                id = SnowflakeManager.nextIdStr()
                fileName = videoName
                this.fileType = fileType
                fileSize = updateVideo.fileSize
                fileUrl = filePath
                businessType = FileStorageTypeEnum.LOCAL.value
                deleted = DeleteEnum.NORMAL.value
                createTime = LocalDateTime.now()
            }.apply { fileStorageMapper.save(this) }
            video.fileId = fileStorage.id
            // The url is overwritten even when the request path is blank or null.
            video.fileUrl = filePath
            video.videoName = videoName
            // model, cameraParameters and speed are overwritten even with null, whereas duration
            // is only replaced when the request gives one.
            video.model = updateVideo.model
            video.cameraParameters = updateVideo.cameraParameters
            video.speed = updateVideo.speed
            if (updateVideo.duration != null) {
                video.videoDuration = updateVideo.duration
            }
            videoMapper.update(video)
            titleInformationMapper.update(titleInformation)
            // Result of the transaction block; recordingCompleted does not use it.
            1
        }
    }

    /**
     * 加载表单中的字典数据
     *
     * @param form 表单对象
     */
    private fun loadDictData(form: Form?, lang: String?) {
        // Any exception is logged and swallowed, so the caller still gets the form with whatever
        // options were set before the failure.
        try {
            if (form != null && form.itemList != null) {
                val itemList = form.itemList
                // Per-call cache that also stores null results (checked with containsKey), so a
                // missing type code is queried only once per call.
                val dictTypeCache = mutableMapOf<String, DictType?>()
                itemList?.filterNotNull()?.forEach { item ->
                    if (item.type.equals("SELECT", ignoreCase = true) && BStringUtils.isNotBlank(
                            item.dictTypeCode
                        )
                    ) {
                        // Only SELECT items with a dictTypeCode get here; in assemblyProject that
                        // is only the unit system item, since country, language and standard have
                        // none.
                        val dictDataList = execute {
                            it.getMapper(DictDataMapper::class.java).selectByTypeCode(item.dictTypeCode)
                        }
                        if (CollectionUtils.isNotEmpty(dictDataList)) {
                            dictDataList?.filterNotNull()?.forEach { dictData ->
                                val typeCode = dictData.typeCode.orEmpty()
                                // Rows without a type code skip the type lookup and get the plain
                                // language-based name below.
                                val dictType = if (typeCode.isBlank()) {
                                    null
                                } else if (dictTypeCache.containsKey(typeCode)) {
                                    dictTypeCache[typeCode]
                                } else {
                                    SqlSessionQuery().query { session ->
                                        session.getMapper(DictTypeMapper::class.java).selectByTypeCode(typeCode)
                                    }.also { dictTypeCache[typeCode] = it }
                                }
                                // When the type has a standard code, the standard-specific option
                                // name wins and the en/de/default name is the fallback.
                                if (dictType != null && BStringUtils.isNotBlank(dictType.standardCode)) {
                                    val name = I18nUtil.getDictOptionName(dictType.standardCode, dictData.dictValue, lang)
                                        ?: BStringUtils.getName(dictData.enName, dictData.deName, dictData.dictName, lang)
                                    dictData.dictName = name
                                } else {
                                    dictData.dictName =
                                        BStringUtils.getName(dictData.enName, dictData.deName, dictData.dictName, lang)
                                }
                            }
                        }
                        // Database rows replace the item's options; if none came back, an item
                        // that already had options keeps them. So the two built-in unit system
                        // options stay unless the dictionary table has "unit_system" rows.
                        if (CollectionUtils.isNotEmpty(dictDataList) || CollectionUtils.isEmpty(item.dictDataList)) {
                            item.dictDataList = dictDataList
                        }
                    }
                }
            }
        } catch (e: Exception) {
            log.error("loadDictData exception:", e)
        }
    }

    /**
     * 组装项目表单
     *
     * @return Form
     */
    private fun assemblyProject(standard: String?, lang: String?): Form {
        // Items are added in a different order from their sort values; the standard item has sort
        // 1 but is added fifth.
        val form = Form()
        val formItemList: MutableList<FormItem> = mutableListOf()

        // Hidden item that carries the project id through the form; saveOrUpdateProject uses it to
        // choose between update and insert.
        with(FormItem()) {
            label = "ID"
            field = "id"
            type = "INPUT"
            sort = 0
            required = false
            dataType = "TEXT"
            hide = true
            formItemList.add(this)
        }

        // 国家
        with(FormItem()) {
            label = message("project.country", lang)
            code = message("project.country.code", lang)
            field = "country"
            type = "SELECT"
            sort = 2
            required = false
            dataType = "TEXT"
            // Options come from the shared cache, narrowed to the standard when one is given.
            assignDictData(getCountryList(standard, lang))
            hide = false
            formItemList.add(this)
        }

        // 语言
        with(FormItem()) {
            label = message("project.language", lang)
            code = message("project.language.code", lang)
            field = "language"
            type = "SELECT"
            sort = 3
            required = false
            dataType = "TEXT"
            // Also narrowed by standard, and includes the translation-store languages merged in
            // loadLanguageList.
            assignDictData(getLanguageList(standard, lang))
            hide = false
            formItemList.add(this)
        }

        // 单位系
        with(FormItem()) {
            label = message("project.unit.system", lang)
            field = "unitSystem"
            type = "SELECT"
            sort = 4
            required = false
            dataType = "TEXT"
            // This type code makes loadDictData load and localize options for this item from the
            // dictionary table.
            dictTypeCode = "unit_system"
            val unitDictList = mutableListOf<DictData>()
            listOf(
                "METRIC" to "Metric (m, mm)",
                "IMPERIAL" to "Imperial (ft, in)"
            ).forEach { (code, name) ->
                unitDictList.add(DictData().apply {
                    typeCode = "unit_system"
                    dictValue = code
                    dictName = name
                    enName = name
                })
            }
            assignDictData(unitDictList)
            hide = true
            formItemList.add(this)
        }

        // 管道系统规范
        with(FormItem()) {
            label = message("project.coding.system", lang)
            code = message("project.coding.system.code", lang)
            field = "standard"
            type = "SELECT"
            sort = 1
            required = false
            dataType = "TEXT"
            // The standard choice itself is never filtered by standard.
            assignDictData(getStandardListToDictData(lang))
            hide = false
            formItemList.add(this)
        }

        // 项目名
        with(FormItem()) {
            label = message("project.name", lang)
            code = message("project.name.code", lang)
            field = "projectName"
            type = "INPUT"
            sort = 5
            required = true
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 项目日期
        with(FormItem()) {
            label = message("project.date", lang)
            field = "projectDate"
            type = "DATE"
            sort = 6
            required = false
            format = "yyyy-MM-dd"
            dataType = "DATE"
            hide = false
            formItemList.add(this)
        }

        // 客户（组织）
        with(FormItem()) {
            label = message("project.client.organization", lang)
            code = message("project.client.organization.code", lang)
            field = "clientOrganization"
            type = "INPUT"
            sort = 7
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 客户地址
        with(FormItem()) {
            label = message("project.client.address", lang)
            code = message("project.client.address.code", lang)
            field = "clientAddress"
            type = "INPUT"
            sort = 8
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 详细地址
        with(FormItem()) {
            // The detail line has an empty label and no code, unlike the other address items.
            label = ""
            field = "addressDetail"
            type = "INPUT"
            sort = 9
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 邮政编码
        with(FormItem()) {
            label = message("project.client.zipCode", lang)
            code = message("project.client.zipCode.code", lang)
            field = "clientPostalCode"
            type = "INPUT"
            sort = 10
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 市｜镇
        with(FormItem()) {
            label = message("project.client.city", lang)
            code = message("project.client.city.code", lang)
            field = "clientCity"
            type = "INPUT"
            sort = 11
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 污水系统名称
        with(FormItem()) {
            label = message("project.name.of.sewer.system", lang)
            code = message("project.name.of.sewer.system.code", lang)
            field = "nameOfSewerSystem"
            type = "INPUT"
            sort = 12
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 检验公司
        with(FormItem()) {
            label = message("project.inspection.company", lang)
            code = message("project.inspection.company.code", lang)
            field = "companyName"
            type = "INPUT"
            sort = 13
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        // 备注
        with(FormItem()) {
            label = message("project.note", lang)
            field = "note"
            type = "INPUT"
            sort = 14
            required = false
            dataType = "TEXT"
            hide = false
            formItemList.add(this)
        }

        with(form) {
            itemList = formItemList
            formCode = "projectForm"
            // Title for a new project; the edit form variants replace it when a project is found.
            formName = message("project.form.new", lang)
        }
        return form
    }

    /**
     * Options carry only a value (the standard name) and a translated label; typeCode is left
     * unset, unlike appended language options. A null or empty list gives an empty result.
     */
    private fun assembleStandardData(standardList: List<Standard>?, lang: String?): MutableList<DictData> {
        val result = mutableListOf<DictData>()
        if (CollectionUtils.isNotEmpty(standardList)) {
            standardList?.filterNotNull()?.forEach { standard ->
                result += DictData().apply {
                    dictValue = standard.name
                    dictName = message(standard.msgKey, lang)
                }
            }
        }
        return result
    }

    /**
     * Same mapping as for standards: language name as value and translated message key as label.
     */
    private fun assembleLanguageData(languageList: List<Language>?, lang: String?): MutableList<DictData> {
        val result = mutableListOf<DictData>()
        if (CollectionUtils.isNotEmpty(languageList)) {
            languageList?.filterNotNull()?.forEach { language ->
                result += DictData().apply {
                    dictValue = language.name
                    dictName = message(language.msgKey, lang)
                }
            }
        }
        return result
    }

    /**
     * 将国家列表转换为字典数据列表
     *
     * @param countryList 国家列表
     * @return List<DictData> 字典数据列表
     */
    private fun assembleCountryData(countryList: List<Country>?, lang: String?): MutableList<DictData> {
        val result = mutableListOf<DictData>()
        if (CollectionUtils.isNotEmpty(countryList)) {
            countryList?.filterNotNull()?.forEach { country ->
                result += DictData().apply {
                    dictValue = country.name
                    dictName = message(country.msgKey, lang)
                }
            }
        }
        return result
    }
}
