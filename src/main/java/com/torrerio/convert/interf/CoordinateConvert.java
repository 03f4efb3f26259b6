/*
 * Declares the conversions each implementation supplies: an offset conversion, its reverse, and
 * Mercator to and from lon/lat.
 */
package com.torrerio.convert.interf;

import com.torrerio.entity.Point;

public interface CoordinateConvert {

	public Point convert(Point origPoint);

	//火星坐标转换为标准坐标
	public Point ll2GPS(Point origPoint);
	
	//墨卡托坐标转换为经纬度坐标
	public Point mc2ll(Point point);
	
	//经纬度坐标转换成墨卡托坐标
	public Point ll2mc(Point point);
}
