package com.zw.db.sharding;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;

/**
 * Precise algorithm for date-sharded tables. INSERT and `=` go to the physical table of the value's
 * month, named as in DateRangePreciseShardingAlgorithm, for example ALARM_202206.
 */
public class DatePreciseShardingAlgorithm implements PreciseShardingAlgorithm<Date> {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every routing
     * call.
     */
    private final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMM");

    @Override
    public String doSharding(
            Collection<String> allTables,
            PreciseShardingValue<Date> preciseShardingValue
    ) {
        // The month is taken in the JVM default time zone, as in DateRangePreciseShardingAlgorithm.
        final String month = preciseShardingValue.getValue().toInstant().atZone(ZoneId.systemDefault()).format(FORMATTER);
        // The name is upper-cased because ShardingSphere passes the logic table name in lower
        // case. For example, alarm + "_" + 202207 becomes ALARM_202207.
        final String table = (preciseShardingValue.getLogicTableName() + "_" + month).toUpperCase();

        // 无匹配时退回到第一张物理表
        return allTables.contains(table) ? table : allTables.iterator().next();
    }
}
