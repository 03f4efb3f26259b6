/*
 * Opens JDBC connections from the driver, url, user and password keys. Any failure, including a
 * missing key that makes Class.forName fail, is logged and gives null.
 */
package com.torrerio.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 数据库连接工具类，连接参数见 jdbc.properties
 */
public class DBUtil {
	private static Logger LOGGER = Logger.getLogger(DBUtil.class);
	/**
	 * Read once at class initialisation, so if jdbc.properties is missing, every later
	 * getConnection call logs an error and returns null.
	 */
	private static Properties prop = AppPropertiesUtil.readPropertiesFile("jdbc.properties", DBUtil.class);

	/**
	 * 获取数据库连接，失败时记录日志并返回null
	 */
	public static Connection getConnection() {
		Connection conn = null;
		try {
			Class.forName(prop.getProperty("driver"));
			conn = DriverManager.getConnection(prop.getProperty("url"), prop.getProperty("user"), prop.getProperty("password"));
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
		return conn;
	}
}
