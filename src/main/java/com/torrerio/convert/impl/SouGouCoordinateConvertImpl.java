/*
 * Sends one point and a source-type code to the service at SOU_GOU_EXCURSION_URL and reads the
 * first converted point from its JSON reply. convert builds the URL, fetches the body with
 * five-second timeouts, then parses it. A failed request yields an empty body, which parses to
 * null. The one-argument convert uses type 1, and the other interface methods always return null.
 */
package com.torrerio.convert.impl;

import com.torrerio.constants.AddressConvertConstant;
import com.torrerio.convert.interf.CoordinateConvert;
import com.torrerio.entity.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 搜狗经纬度转采样点摩卡托工具类
 */
public class SouGouCoordinateConvertImpl implements CoordinateConvert{

	/** 
	 * 标准(两轴球体)
	 */
	public final static int COOR_TYPE_STD = 1;
	
	/**
	 * 谷歌/图吧
	 */
	public final static int COOR_TYPE_GOOGLE = 2;
	
	/**
	 * 百度
	 */
	public final static int COOR_TYPE_BAIDU = 3;
	
	@Override
	public Point convert(Point origPoint){
		return convert(origPoint, COOR_TYPE_STD);
	}
	/**
	 * 搜狗地球转超图摩卡托
	 * @param origPoint
	 * @param type 搜狗坐标系类型,1=标准(两轴球体),2=谷歌/图吧,3=百度
	 * @return
	 */
	public Point convert(Point origPoint,int type){
		Point sougouMc = null;
		if(null != origPoint){
			String urlStr = buildRequestUrl(origPoint,type);
			LOGGER.info("## 搜狗坐标转换请求["+urlStr+"]");
			String result  = requestSougou(urlStr);
			sougouMc = parseResult(result);
		}
		return sougouMc;
	}
	private Point parseResult(String resultInfo){
		LOGGER.info("## 带解析串["+resultInfo+"]");
		Point resultPoint = null;
		// A blank body from a failed request gives null.
		if(resultInfo.trim().length() == 0){
			return resultPoint;
		}
		// A result is set only when status is exactly "ok" and response.points holds at least one
		// entry; every other reply shape returns null.
		JSONObject resultObj = JSONObject.fromObject(resultInfo);
		if(resultObj.containsKey("status")){
			String status = resultObj.getString("status");
			if("ok".equals(status)){
				if(resultObj.containsKey("response")){
					JSONObject response = resultObj.getJSONObject("response");
					if(response.containsKey("points")){
						JSONArray points = response.getJSONArray("points");
						if(points.size() >0){
							JSONObject point = points.getJSONObject(0);
							resultPoint = new Point();
							resultPoint.setLon(point.getDouble("x"));
							resultPoint.setLat(point.getDouble("y"));
						}
					}
				}
			}
		}
		
		return resultPoint;
	}
	private String requestSougou(String urlStr){
		StringBuilder sb = new StringBuilder();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read are each limited to five seconds. A timeout is an IOException,
			// which is logged, and any partial body read so far is still returned.
			conn.setConnectTimeout(5*1000);
			conn.setReadTimeout(5*1000);
			InputStream inStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
			String buff = null;
			try {
				while ((buff = reader.readLine()) != null) {
					sb.append(buff);
				}
			} finally {
				// 关闭资源
				reader.close();
				inStream.close();
				conn.disconnect();	
			}
		} catch (MalformedURLException e) {
			LOGGER.error(e,e);
		} catch (IOException e) {
			LOGGER.error(e,e);
		}
		return sb.toString();
	}
	private static Logger LOGGER = Logger.getLogger(SouGouCoordinateConvertImpl.class);
	private String buildRequestUrl(Point point,int type){
		StringBuilder sb = new StringBuilder();
		// Coordinates use Java's default double text, e.g. points=116.4,39.9&type=1, so the base
		// URL must end in '?' or '&'.
		sb.append(AddressConvertConstant.SOU_GOU_EXCURSION_URL)
		  .append("points=").append(point.getLon()).append(",").append(point.getLat()).append("&")
		  .append("type=").append(type);
		return sb.toString();
	}
	/**
	 * ll2GPS, mc2ll and ll2mc are not supported here and return null for any input.
	 */
	@Override
	public Point ll2GPS(Point origPoint) {
		return null;
	}
	@Override
	public Point mc2ll(Point point) {
		return null;
	}
	@Override
	public Point ll2mc(Point point) {
		return null;
	}
}
