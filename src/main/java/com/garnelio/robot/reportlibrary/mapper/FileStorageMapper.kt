/*
 * Saves, fetches and soft deletes file_storage rows. After deleted() flags a row, selectById
 * filters it out and returns null for that id.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.FileStorage
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface FileStorageMapper {

    /**
     * id is written as set on the object, not generated by the database.
     */
    @Insert("insert into file_storage (" +
            "id, file_name,file_size, file_type,bucket_name,object_key, file_url,is_auto_submit,status,create_time, deleted, business_type) " +
            "values(" +
            "#{id}, #{fileName},#{fileSize}, #{fileType}, #{bucketName}, #{objectKey}, #{fileUrl}, #{isAutoSubmit}, #{status}, #{createTime}, #{deleted}, #{businessType})")
    fun save(fileStorage: FileStorage)

    @Select("select * from file_storage where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: String?): FileStorage?

    @Update("update file_storage set deleted = 1, update_time = datetime('now') where id = #{id}")
    fun deleted(@Param("id") id: String?)
}
