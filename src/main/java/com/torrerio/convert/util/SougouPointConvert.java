/*
 * Converts stored Mercator points from table smdtv_3552 one row at a time. smMCToLatLon gives
 * lon/lat, smLLToGPS removes the excursion shift through the remote service, and sgcc.convert with
 * type 1 produces the final point. Each row's original and converted values are written as
 * "smx,smy,lon,lat" to ./beijing.dic, with a 300 ms pause between rows.
 */
package com.torrerio.convert.util;

import com.torrerio.convert.impl.SouGouCoordinateConvertImpl;
import com.torrerio.convert.impl.SuperMapCoordinateConvertImpl;
import com.torrerio.entity.Point;
import com.torrerio.utils.DBUtil;
import com.torrerio.utils.FileUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SougouPointConvert {
    private static Connection conn = DBUtil.getConnection();
    private static String SQL = "select smx,smy from smdtv_3552";

    public static void main(String[] args) throws SQLException {
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery(SQL);
        SouGouCoordinateConvertImpl sgcc = new SouGouCoordinateConvertImpl();
        // current_count is 1-based, so rows 1 to 1553 are skipped and work starts at row 1554.
        int current_count = 0;
        while (rs.next()) {
            current_count++;
            // 跳过前面已处理的记录
            if (current_count < 1554)
                continue;
            List<String> pointList = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            double smx = rs.getDouble("smx");
            double smy = rs.getDouble("smy");
            sb.append(smx).append(",").append(smy).append(",");
            Point point = new Point(smx, smy);
            point = SuperMapCoordinateConvertImpl.smMCToLatLon(point);
            // If the excursion service fails, this returns null, and that null is passed on to
            // sgcc.convert.
            point = SuperMapCoordinateConvertImpl.smLLToGPS(point);
            point = sgcc.convert(point,1);
            sb.append(point.getLon()).append(",")
                    .append(point.getLat());
            LOGGER.info("## 执行到[" + current_count + "],转换结果为[" + sb.toString() + "]");
            pointList.add(sb.toString());
            // pointList holds only this row's line and is written on every iteration.
            FileUtil.writeToFile(pointList, "./beijing.dic", "ISO8859-1", true);
            try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Although declared after main, this static field is set during class initialization, before
     * main can use it.
     */
    private static Logger LOGGER = Logger.getLogger(SougouPointConvert.class);
}
