/*
 * Calls the precise and range algorithms directly over four month tables, May to August 2022, and
 * checks which tables each value or range picks. The logic name is passed in lower case, as
 * ShardingSphere passes it, so the expected upper-case names also check that the algorithms
 * upper-case the table names.
 */
package com.zw.db.sharding;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Range;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;
import org.junit.Test;

/**
 * The routing rules, called as ShardingSphere calls them: with the lower-cased logic table name.
 */
public class DateShardingAlgorithmTest {

    private static final List<String> TABLES = Arrays.asList("ALARM_202205", "ALARM_202206", "ALARM_202207", "ALARM_202208");

    private static String precise(String time) {
        // The arguments are the logic table name, the sharding column, then the value.
        return new DatePreciseShardingAlgorithm().doSharding(TABLES,
                new PreciseShardingValue<Date>("alarm", "ALARM_START_TIME", Timestamp.valueOf(time)));
    }

    private static Collection<String> range(String from, String to) {
        return range(Range.<Date>closed(Timestamp.valueOf(from), Timestamp.valueOf(to)));
    }

    private static Collection<String> range(Range<Date> valueRange) {
        return new DateRangePreciseShardingAlgorithm().doSharding(TABLES,
                new RangeShardingValue<Date>("alarm", "ALARM_START_TIME", valueRange));
    }

    @Test
    public void preciseValueGoesToItsMonthOrElseToTheFirstTable() {
        // The last second of July still maps to ALARM_202207.
        assertEquals("ALARM_202207", precise("2022-07-31 23:59:59"));
        // No 2040 table exists, so the first table in TABLES is returned.
        assertEquals("ALARM_202205", precise("2040-01-01 00:00:00"));
    }

    @Test
    public void rangeGoesToEveryMonthInItOrElseToTheFirstTable() {
        assertEquals(Collections.singletonList("ALARM_202206"), range("2022-06-01 00:00:00", "2022-06-30 23:59:59"));
        // A closed range from mid-June to August 1 touches three months, so three tables.
        assertEquals(Arrays.asList("ALARM_202206", "ALARM_202207", "ALARM_202208"),
                range("2022-06-15 00:00:00", "2022-08-01 00:00:00"));
        assertEquals(Collections.singletonList("ALARM_202205"), range("2040-01-01 00:00:00", "2040-03-01 00:00:00"));
    }

    @Test
    public void oneSidedRangeGoesToEveryMonthOnItsSide() {
        final Timestamp june = Timestamp.valueOf("2022-06-15 00:00:00");
        // atLeast June 15 has no upper end, so every table from June on is picked; lessThan June
        // 15 still covers June 1 to 14, so June is kept along with May.
        assertEquals(Arrays.asList("ALARM_202206", "ALARM_202207", "ALARM_202208"), range(Range.<Date>atLeast(june)));
        assertEquals(Arrays.asList("ALARM_202205", "ALARM_202206"), range(Range.<Date>lessThan(june)));
    }
}
