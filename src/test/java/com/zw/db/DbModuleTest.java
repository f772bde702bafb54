/*
 * Boots a Spring context over com.zw.db, creates the month tables once and empties them before
 * each test, so every test starts with no rows. Writes go through AlarmMapper on the logical
 * tables, and sharding sends them to month tables; AlarmTableMapper then reads the physical tables
 * directly to check where each row landed. The tests also look up both SqlSessionTemplate beans
 * and the shardingSphereTransactionManager bean by name.
 */
package com.zw.db;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.zw.example.dao.mysql.AlarmTableMapper;
import com.zw.example.dao.sharding.AlarmMapper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The module in a Spring context over com.zw.db, against the local MySQL/MariaDB, with the
 * example's mappers.
 */
public class DbModuleTest {

    private static final Timestamp JUNE = Timestamp.valueOf("2022-06-15 08:00:00");
    private static final Timestamp JULY = Timestamp.valueOf("2022-07-02 12:00:00");
    private static final Timestamp AUGUST = Timestamp.valueOf("2022-08-20 18:30:00");

    /**
     * ALARM_202205 is created although no test writes a May time: the 2040 row, which has no month
     * table, is expected to fall back into it as the first table.
     */
    private static final List<String> ALARM_TABLES = Arrays.asList("ALARM_202205", "ALARM_202206", "ALARM_202207", "ALARM_202208");
    private static final List<String> FORWARD_TABLES = Arrays.asList("ALARM_FORWARD_MIDDLE_202207", "ALARM_FORWARD_202207");

    /**
     * Shared by all tests; created once in start and closed in stop.
     */
    private static AnnotationConfigApplicationContext context;
    private static AlarmTableMapper tables;
    private static AlarmMapper alarms;

    @BeforeClass
    public static void start() {
        context = new AnnotationConfigApplicationContext("com.zw.db");
        tables = context.getBean(AlarmTableMapper.class);
        alarms = context.getBean(AlarmMapper.class);
        // IF NOT EXISTS lets repeated runs reuse existing tables; the alarm tables shard on
        // ALARM_START_TIME and the forward tables on TIME.
        ALARM_TABLES.forEach(table -> tables.createTable(table, "ALARM_START_TIME"));
        FORWARD_TABLES.forEach(table -> tables.createTable(table, "TIME"));
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Before
    public void clear() {
        // Rows survive between tests and between runs, so each table is emptied first; otherwise
        // the exact-list assertions would also see earlier ids.
        ALARM_TABLES.forEach(tables::clearTable);
        FORWARD_TABLES.forEach(tables::clearTable);
    }

    @Test
    public void shardingMapperAndTemplateRunOnLogicalTables() {
        final SqlSessionTemplate template = context.getBean("shardSqlSessionTemplate", SqlSessionTemplate.class);
        // The statement id is the mapper's interface name plus its method name, and the map keys
        // match its @Param names; 1 is the inserted row count.
        assertEquals(1, template.insert(AlarmMapper.class.getName() + ".insertAlarm", Map.of("id", 1L, "time", JUNE)));
        assertEquals(Collections.singletonList(1L), alarms.findAlarmIdsAt(JUNE));
    }

    @Test
    public void insertAndEqualsGoToTheMonthTable() {
        alarms.insertAlarm(2, JULY);
        // No table exists for 2040-01, so this row is expected in the first table, ALARM_202205.
        alarms.insertAlarm(3, Timestamp.valueOf("2040-01-01 00:00:00"));
        alarms.insertForward("ALARM_FORWARD_MIDDLE", 4, JULY);
        alarms.insertForward("ALARM_FORWARD", 5, JULY);

        assertEquals(Collections.singletonList(2L), tables.findIds("ALARM_202207"));
        assertEquals(Collections.singletonList(3L), tables.findIds("ALARM_202205"));
        assertEquals(Collections.singletonList(4L), tables.findIds("ALARM_FORWARD_MIDDLE_202207"));
        assertEquals(Collections.singletonList(5L), tables.findIds("ALARM_FORWARD_202207"));
        // An equality on JULY reads only ALARM_202207, where id 2 is the sole row.
        assertEquals(Collections.singletonList(2L), alarms.findAlarmIdsAt(JULY));
        assertEquals(Collections.singletonList(4L), alarms.findForwardIdsAt("ALARM_FORWARD_MIDDLE", JULY));
        assertEquals(Collections.singletonList(5L), alarms.findForwardIdsAt("ALARM_FORWARD", JULY));
    }

    @Test
    public void betweenFindsTheRowsOfEveryMonthInTheRange() {
        alarms.insertAlarm(1, JUNE);
        alarms.insertAlarm(2, JULY);
        alarms.insertAlarm(3, AUGUST);
        // The range runs from June 1 to August 31, so three month tables are read, and ORDER BY ID
        // yields 1, 2, 3 across them.
        assertEquals(Arrays.asList(1L, 2L, 3L),
                alarms.findAlarmIdsBetween(Timestamp.valueOf("2022-06-01 00:00:00"), Timestamp.valueOf("2022-08-31 23:59:59")));
    }

    @Test
    public void mysqlMapperAndTemplateRunOnPhysicalTables() {
        alarms.insertAlarm(1, JUNE);
        final SqlSessionTemplate template = context.getBean("mysqlSqlSessionTemplate", SqlSessionTemplate.class);
        assertEquals(Collections.singletonList(1L), tables.findIds("ALARM_202206"));
        // The map key table fills the ${table} placeholder of findIds.
        assertEquals(Collections.singletonList(1L),
                template.selectList(AlarmTableMapper.class.getName() + ".findIds", Map.of("table", "ALARM_202206")));
    }

    @Test
    public void shardingTransactionsRollBackAndCommit() {
        final TransactionTemplate transaction = new TransactionTemplate(
                context.getBean("shardingSphereTransactionManager", PlatformTransactionManager.class));
        // The two inserts land in different month tables, June and July; setRollbackOnly makes the
        // template roll both back when the callback ends, so neither table keeps a row.
        transaction.executeWithoutResult(status -> {
            alarms.insertAlarm(1, JUNE);
            alarms.insertAlarm(2, JULY);
            status.setRollbackOnly();
        });
        assertEquals(Collections.emptyList(), tables.findIds("ALARM_202206"));
        assertEquals(Collections.emptyList(), tables.findIds("ALARM_202207"));

        // Without setRollbackOnly the same inserts commit, leaving one row in each month table.
        transaction.executeWithoutResult(status -> {
            alarms.insertAlarm(1, JUNE);
            alarms.insertAlarm(2, JULY);
        });
        assertEquals(Collections.singletonList(1L), tables.findIds("ALARM_202206"));
        assertEquals(Collections.singletonList(2L), tables.findIds("ALARM_202207"));
    }
}
