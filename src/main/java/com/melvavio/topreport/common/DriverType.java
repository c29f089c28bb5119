package com.melvavio.topreport.common;

import java.text.MessageFormat;

/**
 * 数据库类型
 */
public enum DriverType {
	
	/** ORACLE数据库 */
	ORACLE("jdbc:oracle:thin:@{0}:{1}:{2}", "oracle.jdbc.driver.OracleDriver") ,
	
	/** DB2数据库 */
	DB2("jdbc:db2://{0}:{1}/{2}","com.ibm.db2.jcc.DB2Driver") ,
	
	
	/** MYSQL数据库 */
	MYSQL("jdbc:mysql://{0}:{1}/{2}", "com.mysql.jdbc.Driver") ,
	
	
	/** SQLSERVER数据库 */
	SQLSERVER("jdbc:microsoft:sqlserver://{0}:{1};DatabaseName={2}",
			"com.microsoft.jdbc.sqlserver.SQLServerDriver");
    
	private String type;
	private String driver;
	
	/**
	 * 构造方法
	 * 
	 * @param type 数据库连接模式
	 * @param driver 驱动程序
	 */
	DriverType(String type, String driver) {
		this.type = type;
		this.driver = driver;
	}
	
	public String getDriverClass() {
		return driver;
	}
    
	/**
	 * 获取JDBC连接字符串
	 * 
	 * @param args 参数数组
	 * @return JDBC连接字符串
	 */
	public String getConnectionUrl(String...args) {
		return MessageFormat.format(type, args);
	}
	
}
