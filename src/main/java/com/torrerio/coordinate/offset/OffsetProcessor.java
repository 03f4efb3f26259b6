/*
 * Corrects a Baidu Mercator point to SuperMap Mercator by reading every line of the city's
 * sampling file, keeping each line that parses into four numbers together with its Baidu-plane
 * distance to the input, sorting by that distance and averaging the SuperMap-minus-Baidu offsets
 * of at most the four nearest, weighted by inverse distance.
 */
package com.torrerio.coordinate.offset;

import com.torrerio.constants.AddressConvertConstant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 基于采样点的百度墨卡托转超图墨卡托纠偏
 */
public class OffsetProcessor {
	/**
	 * 参与反距离加权的最近采样点数量
	 */
	private static final int NEAREST_COUNT = 4;

	/**
	 * 以城市采样点文件 SAMPLING_DIR/<pinyin>.dat（每行 smx,smy,bd_mx,bd_my）纠正百度墨卡托坐标
	 * @param x 百度墨卡托X
	 * @param y 百度墨卡托Y
	 * @param pinyin 城市拼音，eg:BEIJING
	 * @return 超图墨卡托坐标 {x, y}
	 * @throws IOException 采样点文件不存在或不可读
	 * @throws IllegalStateException 采样点文件中没有可用的点
	 */
	public static double[] removeOffset(double x, double y, String pinyin) throws IOException {
		List<double[]> points = new ArrayList<double[]>();
		// Lines are decoded as ISO8859-1. A header such as smx,smy,bd_mx,bd_my has four fields but
		// fails parsing and is skipped by the catch, and blank lines or lines without exactly four
		// fields are skipped by the length check.
		for (String line : Files.readAllLines(Paths.get(AddressConvertConstant.SAMPLING_DIR, pinyin + ".dat"), Charset.forName("ISO8859-1"))) {
			String[] values = line.trim().split(",");
			try {
				if (values.length == 4) {
					double bdX = Double.parseDouble(values[2]), bdY = Double.parseDouble(values[3]);
					// {smx, smy, bd_mx, bd_my, 百度坐标系下与输入点的距离}
					points.add(new double[] { Double.parseDouble(values[0]), Double.parseDouble(values[1]),
							bdX, bdY, Math.hypot(bdX - x, bdY - y) });
				}
			} catch (NumberFormatException e) {
				// 跳过无法解析的行
			}
		}
		if (points.isEmpty()) {
			throw new IllegalStateException("## 城市[" + pinyin + "]没有可用的采样点");
		}
		// 按百度坐标系下与输入点的距离排序，取最近的若干点按距离倒数加权平均偏移量
		points.sort(Comparator.comparingDouble(p -> p[4]));
		double weightSum = 0, dx = 0, dy = 0;
		for (double[] p : points.subList(0, Math.min(NEAREST_COUNT, points.size()))) {
			// A sampling point at distance zero would divide by zero below, so its SuperMap
			// coordinates are returned directly.
			if (p[4] == 0) {
				return new double[] { p[0], p[1] };
			}
			weightSum += 1 / p[4];
			dx += (p[0] - p[2]) / p[4];
			dy += (p[1] - p[3]) / p[4];
		}
		// With two nearest points at distances 1 and 3 and X offsets 4 and 8, the weights are 1
		// and 1/3, so the X shift is (4 + 8/3) / (4/3) = 5.
		return new double[] { x + dx / weightSum, y + dy / weightSum };
	}
}
