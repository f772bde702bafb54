/*
 * Starts a context over com.zw.db and com.zw.example, makes sure each month table exists and is
 * empty, and inserts one alarm per month through the logical table. It then prints, for each
 * month, what an equality lookup finds next to what the physical table holds, and last the ids
 * that one BETWEEN over all three times finds.
 */
package com.zw.example;

import java.sql.Timestamp;

import com.zw.example.dao.mysql.AlarmTableMapper;
import com.zw.example.dao.sharding.AlarmMapper;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the database module as a back end does, writes alarms of three months into the logical
 * table ALARM and reads them back.
 */
public class Example {

    public static void main(String[] args) {
        final String[] months = {"202206", "202207", "202208"};
        final Timestamp[] times = {
                Timestamp.valueOf("2022-06-15 08:00:00"),
                Timestamp.valueOf("2022-07-02 12:00:00"),
                Timestamp.valueOf("2022-08-20 18:30:00")
        };
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zw.db", "com.zw.example")) {
            final AlarmTableMapper tables = context.getBean(AlarmTableMapper.class);
            final AlarmMapper alarms = context.getBean(AlarmMapper.class);
            for (int i = 0; i < months.length; i++) {
                // The table is created and emptied before the insert, so rows from earlier runs
                // don't appear in the printed lists.
                tables.createTable("ALARM_" + months[i], "ALARM_START_TIME");
                tables.clearTable("ALARM_" + months[i]);
                alarms.insertAlarm(i + 1, times[i]);
            }
            for (int i = 0; i < months.length; i++) {
                System.out.println("ALARM " + (i + 1) + " at " + times[i] + ": = finds " + alarms.findAlarmIdsAt(times[i])
                        + ", ALARM_" + months[i] + " holds " + tables.findIds("ALARM_" + months[i]));
            }
            System.out.println("BETWEEN " + times[0] + " AND " + times[2] + " finds "
                    + alarms.findAlarmIdsBetween(times[0], times[2]));
        }
    }
}
