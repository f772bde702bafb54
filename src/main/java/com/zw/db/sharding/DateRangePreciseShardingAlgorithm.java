package com.zw.db.sharding;

import com.google.common.collect.Range;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;

/**
 * Range algorithm for date-sharded tables. The physical tables of every month from the lower
 * endpoint's month to the upper endpoint's month, both included, are selected.
 */
public class DateRangePreciseShardingAlgorithm implements RangeShardingAlgorithm<Date> {

    private final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMM");

    @Override
    public Collection<String> doSharding(
            Collection<String> allTables,
            RangeShardingValue<Date> rangeShardingValue
    ) {
        final List<String> collect = new ArrayList<>();
        final Range<Date> valueRange = rangeShardingValue.getValueRange();

        // A missing bound (as from >= or <) leaves that side open: "" sorts before and "999999" after
        // every month. Dates are formatted in the JVM default time zone, so
        // 2022-06-30 23:30 UTC may map to 202207 on a server east of UTC.
        final String lower = valueRange.hasLowerBound() ? valueRange.lowerEndpoint().toInstant().atZone(ZoneId.systemDefault()).format(FORMATTER) : "";
        final String upper = valueRange.hasUpperBound() ? valueRange.upperEndpoint().toInstant().atZone(ZoneId.systemDefault()).format(FORMATTER) : "999999";

        // Suffixes are upper-cased to match the upper-case table names in ShardingConfig, for
        // example ALARM_202206.
        final String between = (rangeShardingValue.getLogicTableName() + "_" + lower).toUpperCase();
        final String and = (rangeShardingValue.getLogicTableName() + "_" + upper).toUpperCase();

        // The names share one case and width, so a table compares between the two endpoint names
        // exactly when its month lies in the range. Each table is added once.
        for (String each : allTables) {
            if (between.compareTo(each) <= 0 && and.compareTo(each) >= 0) {
                collect.add(each);
            }
        }

        // 无匹配时退回到第一张物理表
        if (CollectionUtils.isEmpty(collect)) {
            // This uses the first table in allTables iteration order. It throws if allTables is
            // empty.
            collect.add(allTables.toArray(new String[]{})[0]);
        }
        return collect;
    }
}
