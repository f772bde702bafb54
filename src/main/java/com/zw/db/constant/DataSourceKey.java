package com.zw.db.constant;

/**
 * @apiNote 数据源枚举
 **/
public enum  DataSourceKey {

    // 核心
    core,

    // 日志
    log,

    // 分库分表
    sharding
}
