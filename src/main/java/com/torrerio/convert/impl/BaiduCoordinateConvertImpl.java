/*
 * Converts points between Baidu Mercator, Baidu lat/lon and other coordinate systems. mc2ll and
 * ll2mc pick a coefficient row by the input's band, then convertor evaluates a linear longitude
 * term and a sixth-degree latitude polynomial. reverseConvert and bdLL2smLL apply and remove a
 * small polar perturbation plus a fixed shift in lat/lon. convert chains mc2ll with a blocking
 * Baidu web API call made through gps2bdLL. convertBySamplingPoints tries a per-city offset table
 * first and falls back to convert plus the SuperMap converter.
 */
package com.torrerio.convert.impl;

import com.torrerio.constants.AddressConvertConstant;
import com.torrerio.constants.SpellingConstants;
import com.torrerio.convert.interf.CoordinateConvert;
import com.torrerio.coordinate.offset.OffsetProcessor;
import com.torrerio.entity.Point;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 百度坐标转超图坐标工具类
 */
public class BaiduCoordinateConvertImpl implements CoordinateConvert{
	private static Logger LOGGER = Logger.getLogger(BaiduCoordinateConvertImpl.class);
	
	 /**
	  * Six rows, one per MCBAND entry, each with ten coefficients: indices 0 and 1 give longitude
	  * as c0 + c1*|x|, indices 2 to 8 are the latitude polynomial terms, and index 9 divides |y|
	  * before the polynomial is evaluated.
	  */
	 public static double[][] MC2LL = { { 1.410526172116255e-8, 8.98305509648872e-6, -1.9939833816331, 200.9824383106796, -187.2403703815547, 91.6087516669843, -23.38765649603339, 2.57121317296198, -0.03801003308653, 1.73379812E7 },{ -7.435856389565537e-9, 8.983055097726239e-6, -0.78625201886289, 96.32687599759846, -1.85204757529826, -59.36935905485877, 47.40033549296737, -16.50741931063887, 2.28786674699375, 1.026014486E7 }, { -3.030883460898826e-8, 8.98305509983578e-6, 0.30071316287616, 59.74293618442277, 7.357984074871, -25.38371002664745, 13.45380521110908, -3.29883767235584, 0.32710905363475, 6.85681737E6 }, { -1.981981304930552e-8, 8.983055099779535e-6, 0.03278182852591, 40.31678527705744, 0.65659298677277, -4.44255534477492, 0.85341911805263, 0.12923347998204, -0.04625736007561, 4.48277706E6 }, { 3.09191371068437e-9, 8.983055096812155e-6, 6.995724062e-5, 23.10934304144901, -2.3663490511e-4,  -0.6321817810242, -0.00663494467273, 0.03430082397953, -0.00466043876332, 2.5551644E6 }, { 2.890871144776878e-9, 8.983055095805407e-6, -3.068298e-8, 7.47137025468032, -3.53937994e-6, -0.02145144861037, -1.234426596e-5, 0.00010322952773, -3.23890364e-6, 826088.5 } }; 
	 
	 /**
	  * Rows follow LLBAND order; the last value in each row is the latitude divisor used by
	  * convertor.
	  */
	 private final static double[][] LL2MC = { 
	        	 { -0.0015702102444, 111320.7020616939, 1704480524535203d, -10338987376042340d, 26112667856603880d, -35149669176653700d, 26595700718403920d, -10725012454188240d, 1800819912950474d, 82.5 },  
	        	 { 0.0008277824516172526, 111320.7020463578, 647795574.6671607, -4082003173.641316, 10774905663.51142, -15171875531.51559, 12053065338.62167, -5124939663.577472, 913311935.9512032, 67.5 }, 
	        	 { 0.00337398766765, 111320.7020202162, 4481351.045890365, -23393751.19931662, 79682215.47186455, -115964993.2797253, 97236711.15602145, -43661946.33752821, 8477230.501135234, 52.5 }, 
	        	 { 0.00220636496208, 111320.7020209128, 51751.86112841131, 3796837.749470245, 992013.7397791013, -1221952.21711287, 1340652.697009075, -620943.6990984312, 144416.9293806241, 37.5 }, 
	        	 { -0.0003441963504368392, 111320.7020576856, 278.2353980772752, 2485758.690035394, 6070.750963243378, 54821.18345352118, 9540.606633304236, -2710.55326746645, 1405.483844121726, 22.5 }, 
	        	 { -0.0003218135878613132, 111320.7020701615, 0.00369383431289, 823725.6402795718, 0.46104986909093, 2351.343141331292, 1.58060784298199, 8.77738589078284, 0.37238884252424, 7.45 } };
	 
	 /**
	  * Lower bounds of the Mercator y bands in descending order; mc2ll takes the first bound not
	  * above |y|. For example, |y| = 4,000,000 is below 12890594.86, 8362377.87 and 5591021, so it
	  * matches 3481989.83 at index 3.
	  */
	 public static double[] MCBAND = { 12890594.86, 8362377.87, 5591021, 3481989.83, 1678043.12, 0 };  
	 
	 /**
	  * Latitude band limits in degrees, descending; ll2mc matches a latitude against these values
	  * and against their negatives.
	  */
	 private static final double[] LLBAND = { 75, 60, 45, 30, 15, 0 }; 
	 
	 /** 
	  * JAVA 自定义PI 
	  */
	 public static final double CUSTOM_PI = 52.35987755982988;
	/**
	 * 百度坐标转换
	 * @param origPoint
	 * @return
	 */
	@Override
	public Point convert(Point origPoint) {
		// Null input gives null; otherwise the result is whatever ll2GPS returns, which is null
		// when the web call fails.
		Point point = null;
		if(origPoint != null){
			// Baidu Mercator goes to Baidu lat/lon by mc2ll, then to GPS through ll2GPS (the web API).
			LOGGER.info("## 进入百度坐标转换,原始坐标：" + origPoint.getLon() + " , " + origPoint.getLat());

			// Only absolute values choose the band, but convertor restores the input's signs on
			// the result.
			point = mc2ll(origPoint);

			
			// ll2GPS forwards to gps2bdLL, so this line makes a blocking HTTP request.
			point = ll2GPS(point);
			
		}
		return point;
	}

	public Point reverseConvert(Point origPoint) {
		Point resultPoint = null;
 		if(null != origPoint){
 			// Input outside the box that isLLPoint accepts is read as SuperMap Mercator and turned
 			// into lat/lon first.
 			if(!isLLPoint(origPoint)){
 				origPoint = SuperMapCoordinateConvertImpl.smMCToLatLon(origPoint);
 			}
 			double x = origPoint.getLon();  
		    double y = origPoint.getLat();  
		    // Takes the point's polar radius and angle, perturbs each by a small sine or cosine
		    // term, then adds a fixed shift of 0.0065 to longitude and 0.006 to latitude;
		    // bdLL2smLL undoes these steps in reverse order.
		    double z = Math.sqrt(x*x+y*y)+0.00002*Math.sin(y*CUSTOM_PI);  
		    double theta = Math.atan2(y,x)+0.000003*Math.cos(x*CUSTOM_PI);
		    double bd_lon = z * Math.cos(theta) + 0.0065;
		    double bd_lat = z * Math.sin(theta) + 0.006;
		    resultPoint = new Point();
		    resultPoint.setLon(bd_lon);
		    resultPoint.setLat(bd_lat);
		}
		return resultPoint;
	}
	public Point convertV2(Point origPoint){
		Point resultPoint  = null;
		Point p = null;
		if(null != origPoint){
 			// Input that is not lat/lon is read here as Baidu Mercator, whereas reverseConvert
 			// reads it as SuperMap Mercator.
 			if(!isLLPoint(origPoint)){
 				p = mc2ll(origPoint);
 			}else{
 				p = new Point(origPoint.getLon(),origPoint.getLat());
 			}
		}
		// p stays null for null input, so the method returns null.
		if(null != p){
			resultPoint = bdLL2smLL(p);
		}
		return resultPoint;
	}
	public static boolean isLLPoint(Point p){
		boolean isLonLat = false;
		// Longitude must lie strictly between 0 and 180, so zero or western longitudes count as
		// projected; latitude must lie strictly inside (-90, 90). For example, (116.4, 39.9)
		// passes, while (12958160, 4825923) fails both tests.
		if(null != p && (p.getLon()>0 && p.getLon()<180) && (p.getLat()<90 && p.getLat()>-90)){
			isLonLat = true;
		}
		return isLonLat;
	}
	private Point bdLL2smLL(Point p){
		// A non-positive longitude or latitude gives null, so convertV2 returns null for such
		// points.
		if(null == p ||(p.getLon()<=0 || p.getLat()<=0))
			return null;
		double lon  = 0,lat=0;
		// The shift comes off before the polar step, the mirror of reverseConvert, which adds it
		// last.
		double lon_x = p.getLon() -0.0065;
		double lat_y = p.getLat() - 0.006;
		// 与 reverseConvert 互逆，偏移量取反
		double z = Math.sqrt(lon_x * lon_x + lat_y * lat_y) - 0.00002 * Math.sin(lat_y * CUSTOM_PI);
        double theta = Math.atan2(lat_y, lon_x) - 0.000003 *Math.cos(lon_x * CUSTOM_PI);  
        lon = z * Math.cos(theta);  
        lat = z * Math.sin(theta);
		return new Point(lon,lat);
	}

	
	
	/**
	 * 百度GPS转换,统一转换为经纬度坐标
	 * 
	 * @param origPoint
	 * @return
	 */
	public Point gps2bdLL(Point origPoint) {
		Point point = null;
		if(origPoint != null){
			// Requests conversion from type 1 to type 5; any failure comes back as null and is
			// logged below.
			String gpss[] = bdWebAPI(origPoint, 1, 5);
			if(gpss != null){
				// parseDouble is not guarded, so non-numeric x or y fields in the reply throw from
				// this method.
				double lng = Double.parseDouble(gpss[0]);
				double lat = Double.parseDouble(gpss[1]);
				
				// Treats the API output as the input plus an offset and subtracts that offset from
				// the input: x = 2*lon - lng. For example, input lon 116.400 and API lng 116.412
				// give 116.388.
				double x = (origPoint.getLon() * 2 - lng);
				double y = (origPoint.getLat() * 2 - lat);

				point = new Point();
				point.setLon(x);
				point.setLat(y);
				LOGGER.info("## GPS坐标：" + x + " , " + y);
			}else{
				LOGGER.error("## 百度坐标转换失败");
			}
		}
		return point;
	}
	
	
	/**
	 * 基于采样点算法的坐标偏移纠正
	 * @return 采样点纠偏失败时改用百度及超图坐标转换的结果；城市为空时返回null
	 */
	public Point convertBySamplingPoints(Point point,String city) {
		// Stays null when city is null or blank; in that case point is never read.
		Point resultPoint = null;
		boolean isSuccess = true;
		if(null != city && city.trim().length()>0){
			// Only cities listed in SpellingConstants have a key; any other city goes straight to
			// the fallback.
			String pinyin = SpellingConstants.getSpellByCityName(city);
			if(null != pinyin){
				try {
					// Any exception thrown here, including one from a null point, is logged and
					// sends control to the fallback.
					double[] coordinate = OffsetProcessor.removeOffset(point.getLon(), point.getLat(), pinyin);
					resultPoint = new Point(coordinate[0],coordinate[1]);
				} catch (Exception e) {
					LOGGER.error(e,e);
					isSuccess = false;
				}
			}else{
				isSuccess = false;
			}
			if(!isSuccess){
				// The fallback runs in order, each step consuming the previous output: Baidu
				// Mercator to lat/lon through the web API, then SuperMap convert, then SuperMap
				// lat/lon to Mercator.
				resultPoint = this.convert(point);
				CoordinateConvert cc = new SuperMapCoordinateConvertImpl();
				resultPoint = cc.convert(resultPoint);
				resultPoint=SuperMapCoordinateConvertImpl.smLL2MC(resultPoint);
			}
		}
		LOGGER.info("## 百度转超图摩卡托：" + resultPoint);
		return resultPoint;
	}

	 /**
     * 百度墨卡托转百度经纬
     * @param origPoint
     * @return
     */
    @Override
	public Point mc2ll(Point origPoint){
    	
        double[] coefficients = null;
        // origPoint must be non-null; this copy holds absolute values used only for the band
        // search.
        Point point=new Point();
        point.setLon(Math.abs(origPoint.getLon()));
        point.setLat(Math.abs(origPoint.getLat()));
        
       
        for (int i = 0; i < MCBAND.length; i++) { 
            // Because MCBAND ends with 0 and |y| is non-negative, some row always matches unless y
            // is NaN, which leaves coefficients null.
            if (point.getLat() >= MCBAND[i]) { 
                coefficients = MC2LL[i]; 
                break; 
            } 
        } 

        // The original point, not the absolute copy, is passed so that convertor can restore the
        // signs.
        return convertor(origPoint, coefficients);
    }
    
    private static Point convertor(Point point, double[] coefficients) { 
        // Null coefficients only arise from a NaN y in mc2ll, and give a null result.
        if (point == null || coefficients == null) 
            return null;
        // Longitude is linear in |x|; for example, in the last MC2LL row, c1 is about 8.98e-6
        // degrees per Mercator unit.
        double lon = coefficients[0]+ (coefficients[1] * Math.abs(point.getLon()));
         
         // 纵坐标按比例 T = |Y| / coefficients[9] 代入六次多项式
         double ratio = Math.abs(point.getLat()) / coefficients[9];

         double lat = coefficients[2] + (coefficients[3] * ratio) + (coefficients[4] * ratio * ratio)
                + (coefficients[5] * ratio * ratio * ratio) + (coefficients[6] * ratio * ratio * ratio * ratio)
                + (coefficients[7] * ratio * ratio * ratio * ratio * ratio) + (coefficients[8] * ratio * ratio * ratio * ratio * ratio * ratio);
         
         // 恢复原坐标的符号
         lon = lon * (point.getLon() < 0 ? -1 : 1); 
         lat = lat * (point.getLat() < 0 ? -1 : 1);

         return new Point(lon, lat); 
 
     } 
    /**
	 * 
	 * @param origPoint
	 * @param from
	 *            1 或者 3
	 * @param to
	 * @return
	 */
	public static String[] bdWebAPI(Point origPoint, int from, int to) {
		// Null input, a non-zero status, or any exception during the request or parsing all return
		// null.
		String[] result = null;
		if (origPoint != null) {
			StringBuffer sb = new StringBuffer();
			// coords is appended directly, so the configured base URL must already end in '?' or
			// '&'.
			sb.append(AddressConvertConstant.BAIDU_LL2GPS_WEB_API);
			sb.append("coords=");
			sb.append(origPoint.getLon());
			sb.append(",");
			sb.append(origPoint.getLat());
			sb.append("&ak=");
			sb.append(AddressConvertConstant.BAIDU_APPKEY);
			sb.append("&from=").append(from).append("&to=").append(to)
					.append("&output=json");

			try {
				URL url = new URL(sb.toString());

				// 日志中不输出秘钥
				String logUrl = sb.toString();
				String appKey = AddressConvertConstant.BAIDU_APPKEY;
				// Masks the exact "&ak=<key>" segment with a plain text replace; when the key is
				// null or empty, the URL is logged as built.
				if (appKey != null && appKey.length() > 0) {
					logUrl = logUrl.replace("&ak=" + appKey, "&ak=***");
				}
				LOGGER.info("## 百度经纬度加偏  ： " + logUrl);

				URLConnection connection = url.openConnection();
				InputStream is = connection.getInputStream();

				String jsonStr = convertStreamToString(is);
				is.close();
				JSONObject r = JSONObject.fromObject(jsonStr);

				LOGGER.info("## 百度经纬度纠偏返回结果 ： " + r.toString());

				// getInt throws if status is missing or not numeric; the catch below then returns
				// null.
				int status = r.getInt("status");
				if (0 == status) {
					JSONArray pa = r.getJSONArray("result");
					// Only the first result is read, since the request carries a single coordinate
					// pair.
					JSONObject p = pa.getJSONObject(0);

					// Values are handed back as strings, and gps2bdLL parses them.
					result = new String[] { p.getString("x"), p.getString("y") };
				} else {
					LOGGER.error("## 百度坐标纠偏服务调用异常.");
				}
			} catch (Exception e) {
				LOGGER.error(e, e);
				e.printStackTrace();
			}
		}

		return result;
	}
	 public static String convertStreamToString(InputStream is) {
			if (is != null) {
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					// Lines are joined without separators; JSON stays valid, but line breaks are
					// lost.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				} catch (Exception e) {
					// A read error is logged, and whatever text was read before it is returned.
					LOGGER.error(e, e);
				}
				return sb.toString();
			} else {
				return "";
			}
		}
	 
	 	 
	 /**
	     * 百度经纬度转百度墨卡托
	     * @param bll
	     * @return
	     */
	    @Override
		public Point ll2mc(Point bll){
	        double[] coefficients = new double[10];
	    	// Changes the caller's point in place: longitude is wrapped into [-180, 180] and
	    	// latitude clamped to [-74, 74].
	    	bll.setLon( getLoop(bll.getLon(), -180, 180));
	    	bll.setLat( getRange(bll.getLat(), -74, 74));
	        for (int i = 0; i < LLBAND.length; i++) {
	            // For lat 39.9, the first limit reached is 30, giving row 3. For lat -39.9, no
	            // northern limit matches, and the later southern search picks -30, also row 3. For
	            // lat -10, only -0 matches, giving row 5.
	            if (bll.getLat() >= LLBAND[i]) {
	                coefficients = LL2MC[i];
	                break;
	            }
	        }
	        // coefficients starts as a non-null array, so this southern search always runs and
	        // overrides any northern match when lat is at or below a negative band limit; like the
	        // northern search it tries the band farthest from the equator first.
	        if (null != coefficients) {
	            for (int i = 0; i < LLBAND.length; i++) {
	                if (bll.getLat() <= -LLBAND[i]) {
	                    coefficients = LL2MC[i];
	                    break;
	                }
	            }
	        }
	        
	        Point mcPoint = convertor(bll, coefficients);
	        // Rounds to two decimals with a Locale.ROOT format, so the decimal mark is always '.'
	        // and parseDouble accepts it; for example, 12958160.974 becomes 12958160.97.
	        DecimalFormat df = new DecimalFormat("########0.00", new DecimalFormatSymbols(Locale.ROOT));
	        Point mc = new Point(Double.parseDouble(df.format(mcPoint.getLon())),Double.parseDouble(df.format(mcPoint.getLat())));
	        LOGGER.info("百度经纬度转百度墨卡托:"+mc);
	        return mc;
	    }
	    /**
	     * 超过范围时循环回到范围内
	     * @param value
	     * @param min
	     * @param max
	     * @return
	     */
	    private Double getLoop(Double value, Integer min,Integer max) {
	        // Shifts by the range width, 360 for -180..180, until the value is inside: 190 becomes
	        // -170 and -200 becomes 160. Values exactly at min or max are kept.
	        while (value > max) {
	            value -= max - min;
	        }
	        while (value < min) {
	            value += max - min;
	        }
	        return value;
	    }
	    /**
	     * 限制在范围内
	     * @param value
	     * @param min
	     * @param max
	     * @return
	     */
	    private Double getRange(Double value, Integer min, Integer max) {
	        // A null bound is skipped. Otherwise the value is clamped; for example, 80 with bounds
	        // -74 and 74 becomes 74.
	        if (min != null) {
	            value = Math.max(value, min);
	        }
	        if (max != null) {
	            value = Math.min(value, max);
	        }
	        return value;
	    }

	    /**
	     * Forwards to gps2bdLL with no further conversion.
	     */
	    @Override
		public Point ll2GPS(Point origPoint){
	    	return gps2bdLL(origPoint);
	    }
}
