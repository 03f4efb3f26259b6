/*
 * Loads addressConvert.properties once, when the class is first used, and exposes its entries as
 * static strings that the converters use to build web service request URLs.
 */
package com.torrerio.constants;

import com.torrerio.utils.AppPropertiesUtil;

import java.util.Properties;

public class AddressConvertConstant {
	/**
	 * Must be declared before the constants below, because static initializers run in declaration
	 * order; any key absent from the file leaves its constant null.
	 */
	private static Properties prop = AppPropertiesUtil.readPropertiesFile("addressConvert.properties",AddressConvertConstant.class);
	
	/**
	 * 超图地址偏移服务地址
	 */
	public static final String SUPERMAP_EXCURSION_URL = prop.getProperty("SUPERMAP_EXCURSION_URL");
	
	/**
	 * 采样点目录
	 */
	public static final String SAMPLING_DIR = prop.getProperty("SAMPLING_DIR");
	
	/**
	 * 搜狗地址偏移服务地址
	 */
	public static String SOU_GOU_EXCURSION_URL = prop.getProperty("SOU_GOU_EXCURSION_URL");
	
	/**
	 * 百度经纬度转GPS坐标的WEB API
	 */
	public static String BAIDU_LL2GPS_WEB_API = prop.getProperty("BAIDU_LL2GPS_WEB_API");
	
	/** 
	 * 百度账号秘钥
	 */
	public static String BAIDU_APPKEY = prop.getProperty("BAIDU_APPKEY");
	
   	 
}
