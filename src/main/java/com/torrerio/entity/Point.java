/*
 * Mutable pair of doubles holding longitude and latitude, or Mercator X and Y, printed by toString
 * as Point[lon,lat].
 */
package com.torrerio.entity;

/**
 * 坐标点：经度(或X)与纬度(或Y)
 */
public class Point {
	private double lon;
	private double lat;

	public Point() {
	}

	public Point(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	@Override
	public String toString() {
		return "Point[" + lon + "," + lat + "]";
	}
}
