/*
 * Persists project rows and looks them up by id, foreign id, company, name, page or id list. Fixed
 * lookups are inline. Update, conditional paging, counting, name search and id lists take their
 * SQL from ProjectSqlProvider, so those filters live there. Every inline read tests deleted = 0,
 * and both delete methods only set that flag with a fresh update_time, so flagged projects drop
 * out of those reads.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.ProjectSqlProvider
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.query.QueryProject
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.SelectProvider
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

interface ProjectMapper {

    /**
     * All listed columns are written from the object as is, so the caller supplies id, deleted and
     * create_time.
     */
    @Insert(
        "insert into project (" +
                "id,company_id, project_name,project_date,client_organization,participants,country,standard,note,type," +
                "status,create_user_id,create_time,deleted, foreign_id, company_name, language,client_address,client_postal_code," +
                "client_city,name_of_sewer_system,address_detail,town_village_name, district, land_ownership, inspection_device," +
                "approver,reviewer, reviewer_confirm,checker,author,inspector,unit_system,reference,project_manager) " +
                "values (" +
                "#{id},#{companyId}, #{projectName}, #{projectDate}, #{clientOrganization}, #{participants}, #{country},#{standard}," +
                "#{note},#{type},#{status},#{createUserId}, #{createTime}, #{deleted}, #{foreignId}, #{companyName}, #{language}, " +
                "#{clientAddress}, #{clientPostalCode},#{clientCity},#{nameOfSewerSystem}, #{addressDetail},#{townVillageName}, " +
                "#{district}, #{landOwnership}, #{inspectionDevice},#{approver}, #{reviewer}, #{reviewerConfirm}, #{checker}, " +
                "#{author}, #{inspector}, #{unitSystem},#{reference},#{projectManager})"
    )
    fun createProject(project: Project)

    @UpdateProvider(type = ProjectSqlProvider::class, method = "update")
    fun update(project: Project)

    @Select("select * from project where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: String?): Project?

    @Select("select * from project where foreign_id = #{foreignId} and deleted = 0")
    fun selectByForeignId(@Param("foreignId") foreignId: String?): Project?

    @Select("select * from project where deleted = 0")
    fun selectAll(): MutableList<Project>

    @Select("select * from project where deleted = 0 and company_id = #{companyId}")
    fun selectByCompanyId(@Param("companyId") companyId: String?): MutableList<Project>

    /**
     * SQLite reads LIMIT a, b as offset a and count b, so pageIndex is a row offset. For example,
     * pageIndex 20 with pageSize 10 returns the 21st to 30th live rows. There is no order by, so
     * page contents follow SQLite's row order.
     */
    @Select("select * from project where deleted = 0 limit #{pageIndex}, #{pageSize}")
    fun selectList(@Param("pageIndex") pageIndex: Int?, @Param("pageSize") pageSize: Int?): MutableList<Project>

    @SelectProvider(type = ProjectSqlProvider::class, method = "selectByCondition")
    fun selectPage(queryProject: QueryProject?): MutableList<Project>

    @SelectProvider(type = ProjectSqlProvider::class, method = "countByCondition")
    fun count(queryProject: QueryProject): Int

    @SelectProvider(type = ProjectSqlProvider::class, method = "selectByName")
    fun selectByName(queryProject: QueryProject): MutableList<Project>

    /**
     * Names are compared with surrounding spaces trimmed and case folded by NOCASE, which in
     * SQLite folds ASCII letters only. So ' Pipe A ' matches 'pipe a'. A null or empty excludedId
     * considers every live project; otherwise the row with that id is skipped. Among several
     * matches the newest create_time wins, and the larger id breaks ties.
     */
    @Select(
        """
        select * from project
        where deleted = 0
          and trim(project_name) = trim(#{projectName}) collate nocase
          and (#{excludedId} is null or #{excludedId} = '' or id != #{excludedId})
        order by create_time desc, id desc
        limit 1
        """
    )
    fun selectByProjectName(@Param("projectName") projectName: String?, @Param("excludedId") excludedId: String?): Project?

    @Update("update project set deleted = 1, update_time = datetime('now') where id = #{id}")
    fun deleteById(@Param("id") id: String?)

    /**
     * Flags every project carrying this foreign id, not just the first.
     */
    @Update("update project set deleted = 1, update_time = datetime('now') where foreign_id = #{foreignId}")
    fun deleteByForeignId(@Param("foreignId") foreignId: String?)

    @SelectProvider(type = ProjectSqlProvider::class, method = "selectByIds")
    fun selectByIds(@Param("ids") ids: MutableList<String>): MutableList<Project>

}
