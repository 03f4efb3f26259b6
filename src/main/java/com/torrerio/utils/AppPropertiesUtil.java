/*
 * Loads a classpath properties file through the given class's loader. A missing resource or a read
 * error is logged instead of thrown, and an empty Properties comes back for a missing resource.
 */
package com.torrerio.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 读取类路径下的配置文件
 */
public class AppPropertiesUtil {
	private static Logger LOGGER = Logger.getLogger(AppPropertiesUtil.class);

	/**
	 * 通过指定类从类路径加载配置文件；文件不存在或读取失败时记录日志并返回空的Properties
	 */
	public static Properties readPropertiesFile(String fileName, Class<?> clazz) {
		Properties prop = new Properties();
		InputStream is = clazz.getClassLoader().getResourceAsStream(fileName);
		if (null == is) {
			LOGGER.error("## 配置文件不存在：" + fileName);
			return prop;
		}
		try {
			prop.load(is);
			is.close();
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
		return prop;
	}
}
