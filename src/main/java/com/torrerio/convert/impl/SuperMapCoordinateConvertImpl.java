/*
 * Converts points between plain longitude/latitude, a shifted coordinate system and web-Mercator
 * meters. The convert and ll2GPS methods rely on a remote excursion service: urlBuilder forms the
 * request from SUPERMAP_EXCURSION_URL, smExcursion reads a "lon,lat" reply, and smLLToGPS reverses
 * the shift by subtracting the service's offset. gps2LL instead computes a shift locally from the
 * transformLat and transformLon polynomials, and only inside the isOutOfChina box. smLL2MC and
 * smMCToLatLon are inverse spherical Mercator formulas scaled by halfEarthCircumferenceInMeters,
 * and sm2bd passes points to BaiduCoordinateConvertImpl.bdWebAPI.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SuperMapCoordinateConvertImpl implements CoordinateConvert {
    /**
     * 赤道周长,单位：米
     */
    public static final double earthCircumferenceInMeters = 4.007501668557849E7D;
    /**
     * 赤道周长的一半,单位：米
     */
    public static final double halfEarthCircumferenceInMeters = 2.0037508342789244E7D;
    private static final Logger LOGGER = Logger.getLogger(SuperMapCoordinateConvertImpl.class);
    private static final double EE = 0.00669342162296594D;
    private static final double A = 6378245.0D;

    @Override
    public Point convert(Point origPoint) {
        Point point = null;
        if (origPoint != null) {
            point = smExcursion(origPoint);
        }

        return point;
    }

    @Override
    public Point ll2GPS(Point origPoint) {
        return smLLToGPS(origPoint);
    }

    public Point gps2LL(Point origPoint) {
        // Null points and points outside the isOutOfChina box give null rather than being returned
        // unchanged; the shift is evaluated on offsets from lon 105, lat 35.
        if (origPoint != null && !isOutOfChina(origPoint)) {
            double dLat = this.transformLat(origPoint.getLon() - 105.0D, origPoint.getLat() - 35.0D);
            double dLon = this.transformLon(origPoint.getLon() - 105.0D, origPoint.getLat() - 35.0D);
            double radLat = origPoint.getLat() / 180.0D * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1.0D - EE * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // magic = 1 - EE*sin²(lat) makes both divisors depend on latitude, and the longitude
            // divisor also carries cos(radLat), so the same dLon becomes a larger degree shift at
            // higher latitudes; e.g. at lat 0, magic = 1 and cos = 1, so dLon is divided by
            // A*π/180.
            dLat = dLat * 180.0D / (6335552.717000426D / (magic * sqrtMagic) * Math.PI);
            dLon = dLon * 180.0D / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
            double resultX = dLon + origPoint.getLon();
            double resultY = dLat + origPoint.getLat();
            return new Point(resultX, resultY);
        } else {
            return null;
        }
    }

    /**
     * The output has one entry per input, in order: null entries and out-of-range points become
     * null entries, and a null list gives an empty list.
     */
    public List<Point> gps2LLs(List<Point> origPoints) {
        List<Point> results = new ArrayList<Point>();
        if (null != origPoints) {
            Iterator<Point> iterator = origPoints.iterator();

            while (iterator.hasNext()) {
                Point p = iterator.next();
                results.add(this.gps2LL(p));
            }
        }

        return results;
    }

    /**
     * The bounds are a plain rectangle and the edge values count as inside; e.g. (139.7, 35.7) is
     * outside. A null point throws NullPointerException.
     */
    public static boolean isOutOfChina(Point p) {
        return p.getLon() > 137.8347D || p.getLon() < 72.004D || p.getLat() < 0.8293D || p.getLat() > 55.8271D;
    }

    /**
     * x and y are the longitude and latitude offsets passed by gps2LL; the periodic terms here
     * depend on x alone, while those in transformLat use both x and y.
     */
    private double transformLon(double x, double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(x * Math.PI) + 40.0D * Math.sin(x / 3.0D * Math.PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * Math.PI) + 300.0D * Math.sin(x / 30.0D * Math.PI)) * 2.0D / 3.0D;
        return ret;
    }

    private double transformLat(double x, double y) {
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(y * Math.PI) + 40.0D * Math.sin(y / 3.0D * Math.PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * Math.PI) + 320.0D * Math.sin(y * Math.PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    public Point sm2bd(Point origPoint, int coorType, int resultCoorType) {
        Point rp = null;
        if (null != origPoint) {
            // Only a two-element reply is used, read as lon then lat; any other reply leaves rp
            // null, while a non-numeric element makes parseDouble throw NumberFormatException to
            // the caller.
            String[] resultP = BaiduCoordinateConvertImpl.bdWebAPI(origPoint, coorType, resultCoorType);
            if (null != resultP && resultP.length == 2) {
                rp = new Point();
                rp.setLon(Double.parseDouble(resultP[0]));
                rp.setLat(Double.parseDouble(resultP[1]));
            }
        }

        return rp;
    }

    private static Point smExcursion(Point origPoint) {
        Point point = null;
        String urlStr = urlBuilder(origPoint);
        // urlBuilder returns an empty string when SUPERMAP_EXCURSION_URL is null, so no request is
        // made and null is returned.
        if (!urlStr.trim().equals("")) {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each wait at most 5 seconds; a timeout surfaces as an
                // IOException and the method returns null.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream resultStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(resultStream));
                String buff = null;
                StringBuilder result = new StringBuilder();

                try {
                    // Lines are joined without separators, so a multi-line reply is parsed as one
                    // string.
                    while ((buff = reader.readLine()) != null) {
                        result.append(buff);
                    }
                } finally {
                    reader.close();
                    resultStream.close();
                }

                // The reply is expected to be "lon,lat"; any other reply is caught below and gives
                // null.
                String[] results = result.toString().split(",");
                point = new Point();
                point.setLon(Double.parseDouble(results[0]));
                point.setLat(Double.parseDouble(results[1]));
            } catch (MalformedURLException e) {
                LOGGER.error(e, e);
                e.printStackTrace();
            } catch (IOException e) {
                LOGGER.error(e, e);
                e.printStackTrace();
            } catch (RuntimeException e) {
                // A RuntimeException can arise after point was created and partly filled, so it is
                // reset here; the other branches fail before point is assigned.
                point = null;
                LOGGER.error(e, e);
                e.printStackTrace();
            }
        }

        return point;
    }

    private static String urlBuilder(Point point) {
        StringBuilder urlStr = new StringBuilder();
        if (AddressConvertConstant.SUPERMAP_EXCURSION_URL != null) {
            urlStr.append(AddressConvertConstant.SUPERMAP_EXCURSION_URL);
            // The parameters follow the base URL directly, so the URL must already end with the
            // separator that precedes them; e.g. (116.4, 39.9) appends x=116.4&y=39.9.
            urlStr.append("x=").append(point.getLon()).append("&").append("y=").append(point.getLat());
            LOGGER.info("## 超图经纬度加偏服务URL：" + urlStr.toString());
        }

        return urlStr.toString();
    }

    public static Point smLL2MC(Point point) {
        Point p = null;
        if (point != null) {
            p = new Point();
            double lng = point.getLon();
            double lat = point.getLat();
            p.setLon(lonToMeter(lng));
            p.setLat(latToMeter(lat));
        }

        return p;
    }

    private static double lonToMeter(double lon) {
        // Linear in longitude: lon 180 maps to halfEarthCircumferenceInMeters, and lon 90 maps to
        // about 1.0019E7 m.
        return lon / 180.0D * halfEarthCircumferenceInMeters;
    }

    private static double latToMeter(double lat) {
        // ln(tan((90+lat)·π/360)) is divided by π/180 to give degrees and is then scaled the same
        // way as longitude; lat 0 gives 0, and values grow without bound as lat nears ±90.
        double my = Math.log(Math.tan((90.0D + lat) * Math.PI / 360.0D)) / 0.017453292519943295D;
        my = my / 180.0D * halfEarthCircumferenceInMeters;
        return my;
    }

    public static Point smMCToLatLon(Point point) {
        // Both axes are brought back to degree scale, and then lat goes through 2·atan(e^y) - π/2,
        // converted to degrees, reversing latToMeter. Unlike smLL2MC, this method does not check
        // for null.
        double lon = point.getLon() / halfEarthCircumferenceInMeters * 180.0D;
        double lat = point.getLat() / halfEarthCircumferenceInMeters * 180.0D;
        lat = 57.29577951308232D * (2.0D * Math.atan(Math.exp(lat * Math.PI / 180.0D)) - 1.5707963267948966D);
        return new Point(lon, lat);
    }

    /**
     * Example: p = (116.40, 39.90) with a service reply of (116.41, 39.91) gives (116.39, 39.89).
     */
    public static Point smLLToGPS(Point point) {
        Point gpsPoint = null;
        if (null != point) {
            // The excursion service is called on the point to estimate its offset, and that offset
            // is subtracted: gps = 2*p - excursion(p). If the service fails, tempPoint is null and
            // so is the result.
            Point tempPoint = smExcursion(point);
            if (null != tempPoint) {
                gpsPoint = new Point();
                gpsPoint.setLon(point.getLon() * 2.0D - tempPoint.getLon());
                gpsPoint.setLat(point.getLat() * 2.0D - tempPoint.getLat());
            }
        }

        return gpsPoint;
    }

    @Override
    public Point mc2ll(Point point) {
        return smMCToLatLon(point);
    }

    @Override
    public Point ll2mc(Point point) {
        return smLL2MC(point);
    }
}
