/*
 * Wraps the druidDataSource bean, under the single name ds0, in a ShardingSphere data source that
 * splits three logical tables into monthly physical tables. It also exposes a transaction manager
 * over that sharded source. Each table rule lists its physical tables and names the date column
 * whose value selects them. One algorithm in each rule handles exact values, and
 * DateRangePreciseShardingAlgorithm handles ranges.
 */
package com.zw.db.sharding;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.shardingsphere.api.config.sharding.ShardingRuleConfiguration;
import org.apache.shardingsphere.api.config.sharding.TableRuleConfiguration;
import org.apache.shardingsphere.api.config.sharding.strategy.StandardShardingStrategyConfiguration;
import org.apache.shardingsphere.shardingjdbc.api.ShardingDataSourceFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 分库分表配置
 **/
@Configuration
public class ShardingConfig {

    /**
     * The map key ds0 must match the ds0. prefix of every data node below, and all sharded tables
     * live in that one database.
     */
    @Bean(name = "shardingDataSource")
    public DataSource shardingDataSource(
            @Qualifier("druidDataSource") DataSource dataSource
    ) throws SQLException {
        // 单库
        final Map<String, DataSource> dataSourceMap = Collections.singletonMap(
                "ds0", dataSource
        );

        // Each rule maps a logical table name used in SQL to its physical month tables.
        final ShardingRuleConfiguration ruleConfig = new ShardingRuleConfiguration();
        ruleConfig.getTableRuleConfigs().add(getAlarmTableRuleConfiguration());               // 故障表分表配置
        ruleConfig.getTableRuleConfigs().add(getAlarmForwardMiddleTableRuleConfiguration());  // 故障转发中间表分表配置
        ruleConfig.getTableRuleConfigs().add(getAlarmForwardTableRuleConfiguration());        // 故障转发结果表分表配置

        // 配置Sharding属性
        final Properties properties = new Properties();
        // These keys are passed to the factory as the data source properties, alongside the rules.
        properties.setProperty("datetime-pattern", "yyyy-MM-dd HH:mm:ss");                    // 物理表时间格式匹配
        properties.setProperty("datetime-lower", "2017-06-01 00:00:00");                      // 设置分片间隔下界值
        properties.setProperty("datetime-upper", "2027-05-31 23:59:59");                      // 设置分片间隔上界值
        properties.setProperty("sharding-suffix-pattern", "_yyyyMM");                         // 物理表后缀切割
        properties.setProperty("datetime-interval-amount", "1");                              // 分片间持续时间
        properties.setProperty("datetime-interval-unit", "MONTHS");                           // 分片间持续时间单位

        // A failure to build the sharded source surfaces as SQLException and fails creation of
        // this bean.
        return ShardingDataSourceFactory.createDataSource(dataSourceMap, ruleConfig, properties);
    }

    /**
     * 故障表分库分表规则
     * @return org.apache.shardingsphere.api.config.sharding.TableRuleConfiguration
     **/
    private TableRuleConfiguration getAlarmTableRuleConfiguration() {
        // The inline expressions expand to one table per month. 20220$->{5..9} gives ALARM_202205
        // to ALARM_202209, and 20221$->{0..2} gives 202210 to 202212. The two 20$->{23..31} parts
        // give months 01 to 12 of the years 2023 to 2031, and 20320$->{1..5} gives 203201 to
        // 203205, for 121 tables in all.
        TableRuleConfiguration alarmTableRuleConfiguration = new TableRuleConfiguration("ALARM",
                "ds0.ALARM_20220$->{5..9},ds0.ALARM_20221$->{0..2},ds0.ALARM_20$->{23..31}0$->{1..9},ds0.ALARM_20$->{23..31}1$->{0..2},ds0.ALARM_20320$->{1..5}"
        );
        // Rows are routed by ALARM_START_TIME. The first algorithm serves exact values such as =
        // and IN, and the second serves BETWEEN and comparison ranges on that column.
        alarmTableRuleConfiguration.setTableShardingStrategyConfig(
                new StandardShardingStrategyConfiguration(
                        "ALARM_START_TIME",
                        new DatePreciseShardingAlgorithm(),
                        new DateRangePreciseShardingAlgorithm()
                )
        );
        return alarmTableRuleConfiguration;
    }

    /**
     * 故障转发中间表分库分表规则
     * @return org.apache.shardingsphere.api.config.sharding.TableRuleConfiguration
     **/
    private TableRuleConfiguration getAlarmForwardMiddleTableRuleConfiguration() {
        // Uses the same 121 monthly tables, 202205 to 203205, under the ALARM_FORWARD_MIDDLE
        // prefix.
        TableRuleConfiguration alarmForwardMiddleTableRuleConfiguration = new TableRuleConfiguration("ALARM_FORWARD_MIDDLE",
                "ds0.ALARM_FORWARD_MIDDLE_20220$->{5..9},ds0.ALARM_FORWARD_MIDDLE_20221$->{0..2},ds0.ALARM_FORWARD_MIDDLE_20$->{23..31}0$->{1..9},ds0.ALARM_FORWARD_MIDDLE_20$->{23..31}1$->{0..2},ds0.ALARM_FORWARD_MIDDLE_20320$->{1..5}"
        );
        // Routed by the TIME column instead of ALARM_START_TIME, with the same pair of algorithms.
        alarmForwardMiddleTableRuleConfiguration.setTableShardingStrategyConfig(
                new StandardShardingStrategyConfiguration(
                        "TIME",
                        new DatePreciseShardingAlgorithm(),
                        new DateRangePreciseShardingAlgorithm()
                )
        );
        return alarmForwardMiddleTableRuleConfiguration;
    }

    /**
     * 故障转发结果表分库分表规则
     * @return org.apache.shardingsphere.api.config.sharding.TableRuleConfiguration
     **/
    private TableRuleConfiguration getAlarmForwardTableRuleConfiguration() {
        // Uses the same 121 monthly tables again, under the ALARM_FORWARD prefix.
        TableRuleConfiguration alarmForwardTableRuleConfiguration = new TableRuleConfiguration("ALARM_FORWARD",
                "ds0.ALARM_FORWARD_20220$->{5..9},ds0.ALARM_FORWARD_20221$->{0..2},ds0.ALARM_FORWARD_20$->{23..31}0$->{1..9},ds0.ALARM_FORWARD_20$->{23..31}1$->{0..2},ds0.ALARM_FORWARD_20320$->{1..5}"
        );
        alarmForwardTableRuleConfiguration.setTableShardingStrategyConfig(
                new StandardShardingStrategyConfiguration(
                        "TIME",
                        new DatePreciseShardingAlgorithm(),
                        new DateRangePreciseShardingAlgorithm()
                )
        );
        return alarmForwardTableRuleConfiguration;
    }

    /**
     * 分库中设置ShardingSphere事务管理器
     * @param dataSource 数据源
     * @return org.springframework.jdbc.datasource.DataSourceTransactionManager
     **/
    @Bean
    public DataSourceTransactionManager shardingSphereTransactionManager(
            @Qualifier("shardingDataSource") DataSource dataSource
    ) {
        // Declared without a name, so its bean name is the method name. It runs transactions on
        // connections from the sharded source.
        return new DataSourceTransactionManager(dataSource);
    }
}
