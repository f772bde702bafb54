package com.zw.example.dao.sharding;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Runs on the logical tables, which the sharding data source routes to the month tables.
 */
public interface AlarmMapper {

    /**
     * ALARM_START_TIME is the sharding column, so the month of time picks the physical table.
     */
    @Insert("INSERT INTO ALARM (ID, ALARM_START_TIME) VALUES (#{id}, #{time})")
    int insertAlarm(@Param("id") long id, @Param("time") Date time);

    /**
     * An = match on the sharding column routes to a single month table.
     */
    @Select("SELECT ID FROM ALARM WHERE ALARM_START_TIME = #{time}")
    List<Long> findAlarmIdsAt(@Param("time") Date time);

    /**
     * BETWEEN on the sharding column routes to every month table in the range. ORDER BY ID orders
     * the merged rows.
     */
    @Select("SELECT ID FROM ALARM WHERE ALARM_START_TIME BETWEEN #{from} AND #{to} ORDER BY ID")
    List<Long> findAlarmIdsBetween(@Param("from") Date from, @Param("to") Date to);

    /** table is ALARM_FORWARD_MIDDLE or ALARM_FORWARD, both sharded on TIME */
    @Insert("INSERT INTO ${table} (ID, TIME) VALUES (#{id}, #{time})")
    int insertForward(@Param("table") String table, @Param("id") long id, @Param("time") Date time);

    /**
     * The logic table name is spliced in as text, so ShardingSphere sees it as that logic table
     * and routes by TIME.
     */
    @Select("SELECT ID FROM ${table} WHERE TIME = #{time}")
    List<Long> findForwardIdsAt(@Param("table") String table, @Param("time") Date time);
}
