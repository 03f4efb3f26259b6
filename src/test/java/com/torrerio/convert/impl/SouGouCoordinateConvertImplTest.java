/*
 * Checks Sogou Mercator output against the SuperMap Mercator of the same lat/lon, within 2. An
 * unknown type code, a null point and a request the service refuses each give null.
 */
package com.torrerio.convert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.constants.AddressConvertConstant;
import com.torrerio.entity.Point;

import org.junit.Test;

public class SouGouCoordinateConvertImplTest {

	@Test
	public void latLonToSougouThroughTheService() {
		SouGouCoordinateConvertImpl sougou = new SouGouCoordinateConvertImpl();
		Point gcj = new Point(116.397428, 39.90923);
		Point mc = sougou.convert(gcj, SouGouCoordinateConvertImpl.COOR_TYPE_GOOGLE);
		Point expected = SuperMapCoordinateConvertImpl.smLL2MC(gcj);
		assertEquals(expected.getLon(), mc.getLon(), 2);
		assertEquals(expected.getLat(), mc.getLat(), 2);
		assertNull(sougou.convert(gcj, 9));
		assertNull(sougou.convert(null));
		// a request that the service refuses with an error status gives null too
		String url = AddressConvertConstant.SOU_GOU_EXCURSION_URL;
		// SOU_GOU_EXCURSION_URL is a mutable static shared by every converter, so the finally must
		// restore it or later tests would hit the unserved path.
		AddressConvertConstant.SOU_GOU_EXCURSION_URL = url.replace("/sogou/", "/missing/");
		try {
			assertNull(sougou.convert(gcj));
		} finally {
			AddressConvertConstant.SOU_GOU_EXCURSION_URL = url;
		}
	}
}
