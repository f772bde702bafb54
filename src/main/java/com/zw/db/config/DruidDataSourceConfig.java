package com.zw.db.config;

import javax.sql.DataSource;

import com.alibaba.druid.pool.DruidDataSourceFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * @apiNote Druid连接池
 **/
@Configuration
public class DruidDataSourceConfig {

    /**
     * The pool is built from druid.properties. Both the MySQL factory and the sharding data source
     * take it by this bean name.
     */
    @Bean(name = "druidDataSource")
    public DataSource druidDataSource() throws Exception {
        // Reads druid.properties from the classpath. If the file is missing or the pool cannot be
        // built, the exception fails this bean and the context does not start.
        return DruidDataSourceFactory.createDataSource(
                PropertiesLoaderUtils.loadProperties(new ClassPathResource("druid.properties"))
        );
    }
}
