/*
 * Sets up MyBatis the same way as the plain MySQL factory, but over the shardingDataSource bean.
 * Mapper interfaces in packages matching com.zw.*.dao.sharding are bound to this factory, so their
 * SQL against the logical tables is routed to the monthly physical tables.
 */
package com.zw.db.sharding;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

/**
 * @Description: ShardingJdbc配置
 */
@Configuration
@MapperScan(basePackages = "com.zw.*.dao.sharding", sqlSessionFactoryRef = "shardSqlSessionFactory")
public class ShardingSqlSessionFactory {

    @Bean(name = "shardSqlSessionFactory")
    public SqlSessionFactory shardSqlSessionFactory(@Qualifier("shardingDataSource") DataSource datasource) throws Exception {
        final SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(datasource);
        // Reuses mybatis-mysql.xml, so both factories share the same MyBatis settings.
        bean.setConfigLocation(new ClassPathResource("mybatis-mysql.xml"));

        return bean.getObject();
    }

    @Bean("shardSqlSessionTemplate")
    public SqlSessionTemplate shardSqlSessionTemplate(@Qualifier("shardSqlSessionFactory") SqlSessionFactory sessionFactory) {
        // Sessions from this template run on the sharded source, so
        // shardingSphereTransactionManager transactions cover them.
        return new SqlSessionTemplate(sessionFactory);
    }
}
