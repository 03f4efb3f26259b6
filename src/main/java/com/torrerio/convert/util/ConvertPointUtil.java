/*
 * Exports sample point pairs for each city. For each name in CITY_NAMES, one prepared statement is
 * rebound to that city and used to query zjs_baidu_superma, and each row is written as
 * "smx,smy,bd_mx,bd_my" to ./SAMPLING/<spelling>.dat. The shared connection is opened during
 * static initialization, before main runs.
 */
package com.torrerio.convert.util;

import com.torrerio.constants.SpellingConstants;
import com.torrerio.utils.DBUtil;
import com.torrerio.utils.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConvertPointUtil{
    private static Connection conn = DBUtil.getConnection();
    static String[] CITY_NAMES = {"青岛市", "东莞市", "沈阳市", "合肥市", "深圳市", "重庆市", "贵阳市", "昆明市",
            "济南市", "郑州市", "兰州市", "西安市", "银川市", "长春市", "杭州市", "呼和浩特市",
            "南昌市", "南京市", "上海市", "广州市", "武汉市", "海口市", "长沙市", "成都市",
            "哈尔滨市", "南宁市", "乌鲁木齐市", "福州市"};
    public static void main(String[] args) throws SQLException{
        String sql = "select smx,smy,bd_mx,bd_my from zjs_baidu_superma where city=?";
        PreparedStatement ps = conn.prepareStatement(sql);
        String dirPath = "./SAMPLING";
        for(int i=0;i<CITY_NAMES.length;i++){
        	ps.setString(1, CITY_NAMES[i]);
        	ResultSet rs = ps.executeQuery();
        	List<String> results = new ArrayList<String>();
        	
        	while(rs.next()){
        		// getString returns null for SQL NULL, and StringBuilder appends that as the text
        		// "null", so such rows still produce four fields.
        		StringBuilder sb = new StringBuilder();
        		String smx = rs.getString("smx");
        		String smy = rs.getString("smy");
        		String bd_mx = rs.getString("bd_mx");
        		String bd_my = rs.getString("bd_my");
        		sb.append(smx).append(",").append(smy)
        				.append(",").append(bd_mx).append(",")
        				.append(bd_my);
        		results.add(sb.toString());
        	}
            // The file name comes from the spelling that SpellingConstants gives for the city, so
            // each city writes to its own file.
            String path = dirPath+ File.separator+SpellingConstants.getSpellByCityName(CITY_NAMES[i]) + ".dat";
            System.out.println(path);
            System.out.println("## 到处["+CITY_NAMES[i]+"]点阵数据，数量："+results.size());
            FileUtil.writeToFile(results, path, "ISO8859-1",true);
        }
    }
}
