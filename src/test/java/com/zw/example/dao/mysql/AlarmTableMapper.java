/*
 * Runs DDL, deletes and reads on physical month tables that the caller names.
 */
package com.zw.example.dao.mysql;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Runs on the physical month tables (ALARM_202206, ...) through the Druid pool.
 */
public interface AlarmTableMapper {

    /**
     * ${} pastes the table and column names into the SQL text instead of binding them, so the same
     * statement builds both the ALARM and the forward table shapes.
     */
    @Update("CREATE TABLE IF NOT EXISTS ${table} (ID BIGINT, ${timeColumn} DATETIME)")
    void createTable(@Param("table") String table, @Param("timeColumn") String timeColumn);

    @Delete("DELETE FROM ${table}")
    void clearTable(@Param("table") String table);

    @Select("SELECT ID FROM ${table} ORDER BY ID")
    List<Long> findIds(@Param("table") String table);
}
