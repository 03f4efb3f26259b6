/*
 * Maps a fixed set of Chinese city names to upper-case pinyin keys, using a lookup map that the
 * static block fills once.
 */
package com.torrerio.constants;

import java.util.HashMap;
import java.util.Map;

public class SpellingConstants {

	private static final Map<String,String> map = new HashMap<String,String>();
	/**
	 * The two arrays are paired by index, so an entry added to one must go at the same position in
	 * the other, or names get the wrong key.
	 */
	private static final String[] CITY_NAMES = new String[]{"北京市","济南市","青岛市","呼和浩特市","郑州市","南昌市","上海市","杭州市","合肥市","南京市","长沙市","武汉市","福州市","广州市","东莞市","海口市","南宁市","深圳市","成都市","贵阳市","昆明市","重庆市","长春市","哈尔滨市","沈阳市","西安市","兰州市","银川市","乌鲁木齐市"};
	private static final String[] CITY_NAMES_PY = new String[]{"BEIJING","JINAN","QINGDAO","HUHEHAOTE","ZHENGZHOU","NANCHANG","SHANGHAI","HANGZHOU","HEFEI","NANJING","CHANGSHA","WUHAN","FUZHOU","GUANGZHOU","DONGGUAN","HAIKOU","NANNING","SHENZHEN","CHENGDU","GUIYANG","KUNMING","CHONGQING","CHANGCHUN","HAERBIN","SHENYANG","XIAN","LANZHOU","YINCHUAN","WULUMUQI"};
	static{
		for(int i=0;i<CITY_NAMES.length;i++){
			map.put(CITY_NAMES[i], CITY_NAMES_PY[i]);
		}
	}
	/**
	 * 通过中文城市名获取对应的拼音
	 * @param cityName 城市名称，eg:北京市
	 * @return 城市名称的拼音，未收录的城市返回null
	 */
	public static String getSpellByCityName(String cityName){
		String result = null;
		if(null != cityName){
			// Lookup is by exact string, so a name without the trailing 市 or with extra spaces
			// yields null, the same as an unlisted city.
			result = map.get(cityName);
		}
		return result;
	}
}
