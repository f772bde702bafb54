/*
 * Builds a MyBatis session factory and template over the druidDataSource bean. @MapperScan binds
 * every mapper interface in packages matching com.zw.*.dao.mysql to that factory by its bean name.
 */
package com.zw.db.config;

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
 * @apiNote Mysql
 **/
@Configuration
@MapperScan(basePackages = "com.zw.*.dao.mysql", sqlSessionFactoryRef = "mysqlSqlSessionFactory")
public class MysqlSessionFactory {

    @Bean(name = "mysqlSqlSessionFactory")
    public SqlSessionFactory mySqlSessionFactory(@Qualifier("druidDataSource") DataSource datasource) throws Exception {
        final SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(datasource);
        // Settings come from mybatis-mysql.xml on the classpath, which is the same file the
        // sharding session factory loads.
        bean.setConfigLocation(new ClassPathResource("mybatis-mysql.xml"));

        // getObject builds the factory, and a config that fails to load throws here and stops
        // context startup.
        return bean.getObject();
    }

    @Bean("mysqlSqlSessionTemplate")
    public SqlSessionTemplate mySqlSessionTemplate(@Qualifier("mysqlSqlSessionFactory") SqlSessionFactory sessionFactory) {
        // The template gives mappers Spring-managed sessions that join the current Spring
        // transaction.
        return new SqlSessionTemplate(sessionFactory);
    }
}
