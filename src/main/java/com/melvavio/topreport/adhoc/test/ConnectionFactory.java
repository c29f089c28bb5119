/*
 * Builds one pooled DBCP data source from the classpath file topreport.datasource.properties when
 * the class first loads, and getConnection hands out connections from it.
 */
package com.melvavio.topreport.adhoc.test;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

/**
 * 用于创建数据库连接的工厂类
 * <pre>
 * 	 此工厂可产生BasicDataSource类型的数据库连接，
 * 	可用于提交一些sql到数据库
 * </pre>
 * @deprecated
 */
@Deprecated
public class ConnectionFactory {

	private static DataSource DATASOURCE;
	
	static{
		// A missing properties file makes load throw, which is wrapped here, so the first use of
		// the class fails with ExceptionInInitializerError.
		try {
			Properties p = new Properties();
			InputStream inStream = ConnectionFactory.class.getClassLoader().getResourceAsStream("topreport.datasource.properties");
			p.load(inStream);
			inStream.close();
			
			DATASOURCE = BasicDataSourceFactory.createDataSource(p);
			inStream.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Connection getConnection() {
		try {
			return DATASOURCE.getConnection();	
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}
}
