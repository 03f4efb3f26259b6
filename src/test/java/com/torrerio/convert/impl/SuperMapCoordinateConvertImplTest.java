/*
 * Tests the SuperMap converter. It covers offline GPS to offset lat/lon with an out-of-China
 * cutoff and spherical Mercator in both directions, and checks the excursion service and the Baidu
 * web route against the offline results.
 */
package com.torrerio.convert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.entity.Point;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SuperMapCoordinateConvertImplTest {
	private final SuperMapCoordinateConvertImpl superMap = new SuperMapCoordinateConvertImpl();
	private static final Point GPS = new Point(116.391248, 39.907949);

	@Test
	public void gpsToOffsetLatLonOffline() {
		Point ll = superMap.gps2LL(GPS);
		assertEquals(116.39749, ll.getLon(), 1e-5);
		assertEquals(39.90935, ll.getLat(), 1e-5);
		Point paris = new Point(2.35, 48.85);
		assertTrue(SuperMapCoordinateConvertImpl.isOutOfChina(paris));
		// Paris lies outside China, so gps2LL gives null instead of an unshifted point. gps2LLs
		// keeps list positions, puts null for such points and for null entries, and gives an empty
		// list for null input.
		assertNull(superMap.gps2LL(paris));
		List<Point> lls = superMap.gps2LLs(Arrays.asList(paris, GPS, null));
		assertEquals(3, lls.size());
		assertNull(lls.get(0));
		assertEquals(ll.getLat(), lls.get(1).getLat(), 0);
		assertNull(lls.get(2));
		assertTrue(superMap.gps2LLs(null).isEmpty());
	}

	@Test
	public void mercatorToLatLonAndBack() {
		Point mc = SuperMapCoordinateConvertImpl.smLL2MC(new Point(90, 40));
		// Longitude 90 is half of 180, so x = 20037508.34 / 2 = 10018754.17.
		assertEquals(10018754.17, mc.getLon(), 0.01);
		assertEquals(4865942.28, mc.getLat(), 0.01);
		Point ll = SuperMapCoordinateConvertImpl.smMCToLatLon(mc);
		assertEquals(90, ll.getLon(), 1e-9);
		assertEquals(40, ll.getLat(), 1e-9);
		// The instance mc2ll and ll2mc round trip is also checked in the western and southern
		// hemispheres, to 1e-9.
		Point back = superMap.mc2ll(superMap.ll2mc(new Point(-70, -33)));
		assertEquals(-70, back.getLon(), 1e-9);
		assertEquals(-33, back.getLat(), 1e-9);
		assertNull(SuperMapCoordinateConvertImpl.smLL2MC(null));
	}

	@Test
	public void gpsToSuperMapThroughTheExcursionServiceAndBack() {
		Point ll = superMap.convert(GPS);
		Point offline = superMap.gps2LL(GPS);
		// The excursion service route must match the offline gps2LL to 1e-9, while ll2GPS only has
		// to get back within 1e-5 degrees.
		assertEquals(offline.getLon(), ll.getLon(), 1e-9);
		assertEquals(offline.getLat(), ll.getLat(), 1e-9);
		Point gps = superMap.ll2GPS(ll);
		assertEquals(GPS.getLon(), gps.getLon(), 1e-5);
		assertEquals(GPS.getLat(), gps.getLat(), 1e-5);
	}

	@Test
	public void superMapLatLonToBaiduThroughTheWebApi() {
		Point gcj = new Point(116.397428, 39.90923);
		Point bd = superMap.sm2bd(gcj, 3, 5);
		Point offline = new BaiduCoordinateConvertImpl().reverseConvert(gcj);
		assertEquals(offline.getLon(), bd.getLon(), 1e-5);
		assertEquals(offline.getLat(), bd.getLat(), 1e-5);
		// Target code 6 is refused by the service, and sm2bd gives null.
		assertNull(superMap.sm2bd(gcj, 3, 6));
	}
}
