/*
 * Tests the Baidu converter's offline Mercator and lat/lon formulas, its conversions between
 * SuperMap lat/lon and Baidu lat/lon, and the paths that call the coordinate web API or read
 * sampling files. The sampling test overwrites SAMPLING_DIR/BEIJING.dat with its own lines and
 * deletes it at the end.
 */
package com.torrerio.convert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.constants.AddressConvertConstant;
import com.torrerio.entity.Point;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class BaiduCoordinateConvertImplTest {
	private final BaiduCoordinateConvertImpl baidu = new BaiduCoordinateConvertImpl();
	private static final Point BD_MC = new Point(12958160.97, 4825907.72);

	@Test
	public void mercatorToLatLonAndBack() {
		Point ll = baidu.mc2ll(BD_MC);
		assertEquals(116.40387, ll.getLon(), 1e-5);
		assertEquals(39.91489, ll.getLat(), 1e-5);
		Point mc = baidu.ll2mc(ll);
		assertEquals(BD_MC.getLon(), mc.getLon(), 0.05);
		assertEquals(BD_MC.getLat(), mc.getLat(), 0.05);
	}

	@Test
	public void superMapLatLonToBaiduOfflineAndBack() {
		Point gcj = new Point(116.397428, 39.90923);
		Point bd = baidu.reverseConvert(gcj);
		assertEquals(116.40380, bd.getLon(), 1e-5);
		assertEquals(39.91557, bd.getLat(), 1e-5);
		Point back = baidu.convertV2(bd);
		assertEquals(gcj.getLon(), back.getLon(), 1e-5);
		assertEquals(gcj.getLat(), back.getLat(), 1e-5);
		// SuperMap Mercator input is first turned into lat/lon, Baidu Mercator input goes through mc2ll
		Point fromMc = baidu.reverseConvert(SuperMapCoordinateConvertImpl.smLL2MC(gcj));
		assertEquals(bd.getLon(), fromMc.getLon(), 1e-9);
		assertEquals(bd.getLat(), fromMc.getLat(), 1e-9);
		Point fromBdMc = baidu.convertV2(BD_MC);
		assertEquals(baidu.convertV2(baidu.mc2ll(BD_MC)).getLon(), fromBdMc.getLon(), 1e-9);
		// isLLPoint accepts the Beijing lat/lon but rejects (-70, 40), although that is a valid
		// longitude and latitude, so its lat/lon range is narrower than the whole globe.
		assertTrue(BaiduCoordinateConvertImpl.isLLPoint(gcj));
		assertFalse(BaiduCoordinateConvertImpl.isLLPoint(BD_MC));
		assertFalse(BaiduCoordinateConvertImpl.isLLPoint(new Point(-70, 40)));
		assertNull(baidu.reverseConvert(null));
		assertNull(baidu.convertV2(null));
	}

	@Test
	public void baiduMercatorToGpsThroughTheWebApi() {
		Point gps = baidu.convert(BD_MC);
		// Sending the GPS result back through the web API from code 1 to code 5 must land within
		// 1e-4 degrees of mc2ll(BD_MC), so convert is checked as the inverse of that service
		// route.
		String[] bd = BaiduCoordinateConvertImpl.bdWebAPI(gps, 1, 5);
		Point ll = baidu.mc2ll(BD_MC);
		assertEquals(ll.getLon(), Double.parseDouble(bd[0]), 1e-4);
		assertEquals(ll.getLat(), Double.parseDouble(bd[1]), 1e-4);
		// Target code 2 is refused, and bdWebAPI reports this as null instead of throwing.
		assertNull(BaiduCoordinateConvertImpl.bdWebAPI(gps, 2, 5));
		assertNull(baidu.convert(null));
	}

	@Test
	public void baiduMercatorToSuperMapBySamplingPointsOrTheWebServices() throws IOException {
		double x = BD_MC.getLon(), y = BD_MC.getLat();
		Path file = Paths.get(AddressConvertConstant.SAMPLING_DIR, "BEIJING.dat");
		Files.createDirectories(file.getParent());
		// four sampling points around BD_MC, each with its own offset, and a far one that is not used
		Files.write(file, Arrays.asList("smx,smy,bd_mx,bd_my",
				(x - 110) + "," + (y - 80) + "," + (x - 100) + "," + (y - 100),
				(x + 86) + "," + (y - 76) + "," + (x + 100) + "," + (y - 100),
				(x - 110) + "," + (y + 128) + "," + (x - 100) + "," + (y + 100),
				(x + 86) + "," + (y + 132) + "," + (x + 100) + "," + (y + 100),
				(x + 1500) + "," + y + "," + (x + 500) + "," + y), StandardCharsets.ISO_8859_1);
		try {
			// The input equals the first sample's Baidu coordinates, so its distance is zero and
			// that sample's SuperMap point (x - 110, y - 80) comes back unchanged.
			Point onSamplingPoint = baidu.convertBySamplingPoints(new Point(x - 100, y - 100), "北京市");
			assertEquals(x - 110, onSamplingPoint.getLon(), 1e-6);
			assertEquals(y - 80, onSamplingPoint.getLat(), 1e-6);
			// BD_MC is about 141.42 from each of the four near samples, whose offsets are (-10,
			// +20), (-14, +24), (-10, +28) and (-14, +32). The equal weights average these to
			// (-12, +26), and the fifth sample, 500 away, falls outside the nearest four.
			Point between = baidu.convertBySamplingPoints(new Point(x, y), "北京市");
			assertEquals(x - 12, between.getLon(), 1e-6);
			assertEquals(y + 26, between.getLat(), 1e-6);

			Point expected = SuperMapCoordinateConvertImpl.smLL2MC(baidu.convertV2(BD_MC));
			// A file with only a header and an empty line has no usable point, yet the converter
			// still returns a point within 10 of smLL2MC(convertV2(BD_MC)).
			Files.write(file, Arrays.asList("smx,smy,bd_mx,bd_my", ""), StandardCharsets.ISO_8859_1);
			Point noUsableLine = baidu.convertBySamplingPoints(BD_MC, "北京市");
			assertEquals(expected.getLon(), noUsableLine.getLon(), 10);
			assertEquals(expected.getLat(), noUsableLine.getLat(), 10);
			Files.delete(file);
			// With the file gone, the same fallback gives exactly the same point.
			Point noFile = baidu.convertBySamplingPoints(BD_MC, "北京市");
			assertEquals(noUsableLine.getLon(), noFile.getLon(), 0);
			assertEquals(noUsableLine.getLat(), noFile.getLat(), 0);
			// A blank city name gives null instead of a fallback point.
			assertNull(baidu.convertBySamplingPoints(BD_MC, " "));
		} finally {
			Files.deleteIfExists(file);
		}
	}
}
