/*
 * Integration tests for two batch programs, run against the jdbc.properties database. The first
 * inserts sampling rows for two cities, runs ConvertPointUtil and checks that each city's rows
 * appear only in its own SAMPLING file. The second pads smdtv_3552 to 1553 rows and adds three
 * points. It then runs SougouPointConvert and checks that beijing.dic gains one line for each row
 * past row 1553. Both tests remove the rows they inserted and the files they added.
 */
package com.torrerio.convert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.utils.DBUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BatchProgramsTest {

	@Test
	public void exportsEachCitysSamplingPoints() throws Exception {
		// The exported lines are compared as exact text, so the export must print each value as
		// written here, including 13407000 with no decimal part.
		List<String> qingdao = Arrays.asList("13406000.5,4283000.25,13406012.5,4283040.75", "13407000,4284000,13407011,4284039");
		List<String> dongguan = Arrays.asList("12666000.5,2630000.5,12666013.5,2630032.5");
		File dir = new File("./SAMPLING");
		dir.mkdirs();
		// Files already in SAMPLING are remembered so that cleanup deletes only the ones this run
		// created.
		List<String> before = Arrays.asList(dir.list());
		try (Connection conn = DBUtil.getConnection()) {
			insertSamplingRows(conn, "青岛市", qingdao);
			insertSamplingRows(conn, "东莞市", dongguan);
			try {
				ConvertPointUtil.main(new String[0]);
				List<String> qingdaoLines = Files.readAllLines(Paths.get("./SAMPLING/QINGDAO.dat"), StandardCharsets.ISO_8859_1);
				List<String> dongguanLines = Files.readAllLines(Paths.get("./SAMPLING/DONGGUAN.dat"), StandardCharsets.ISO_8859_1);
				assertTrue(qingdaoLines.containsAll(qingdao));
				assertFalse(qingdaoLines.contains(dongguan.get(0)));
				assertTrue(dongguanLines.containsAll(dongguan));
				assertFalse(dongguanLines.contains(qingdao.get(0)));
			} finally {
				deleteSamplingRows(conn, "青岛市", qingdao);
				deleteSamplingRows(conn, "东莞市", dongguan);
				for (File f : dir.listFiles()) {
					if (!before.contains(f.getName())) {
						f.delete();
					}
				}
			}
		}
	}

	@Test
	public void convertsSuperMapPointsPastTheResumePointToSougou() throws Exception {
		double[][] points = { { 12957302.41, 4852760.58 }, { 12958500.25, 4853100.75 }, { 12956000, 4850000 } };
		Path dic = Paths.get("./beijing.dic");
		// A value of -1 records that beijing.dic did not exist, so cleanup deletes it. Otherwise
		// the file is truncated back to this length, which drops the lines the program appended.
		long dicLength = Files.exists(dic) ? Files.size(dic) : -1;
		int linesBefore = dicLength < 0 ? 0 : Files.readAllLines(dic, StandardCharsets.ISO_8859_1).size();
		try (Connection conn = DBUtil.getConnection()) {
			ResultSet count = conn.createStatement().executeQuery("select count(*) from smdtv_3552");
			count.next();
			// If the table holds 1500 rows, 53 filler rows of (-1, -1) are added, and
			// pastResumePoint = 1500 + 53 + 3 - 1553 = 3. If it holds 2000 rows, no fillers are
			// added and 450 rows lie past the resume point.
			int fillers = Math.max(0, 1553 - count.getInt(1));
			int pastResumePoint = count.getInt(1) + fillers + points.length - 1553;
			// generate_series is a PostgreSQL function, so this padding needs a PostgreSQL
			// database.
			PreparedStatement filler = conn.prepareStatement("insert into smdtv_3552 select ?, ? from generate_series(1, ?)");
			filler.setDouble(1, -1);
			filler.setDouble(2, -1);
			filler.setInt(3, fillers);
			filler.executeUpdate();
			PreparedStatement insert = conn.prepareStatement("insert into smdtv_3552(smx, smy) values (?, ?)");
			for (double[] p : points) {
				insert.setDouble(1, p[0]);
				insert.setDouble(2, p[1]);
				insert.executeUpdate();
			}
			try {
				// The program's query has no order, so the rows past its resume point are read in the same order here.
				List<double[]> expected = new ArrayList<double[]>();
				ResultSet rows = conn.createStatement().executeQuery("select smx,smy from smdtv_3552");
				// Rows are counted from 1, so row >= 1554 keeps exactly the rows after the first
				// 1553.
				for (int row = 1; rows.next(); row++) {
					if (row >= 1554) {
						expected.add(new double[] { rows.getDouble(1), rows.getDouble(2) });
					}
				}
				SougouPointConvert.main(new String[0]);
				List<String> lines = Files.readAllLines(dic, StandardCharsets.ISO_8859_1);
				// The dic must grow by exactly one line per row past the resume point, and the
				// lines are then matched to those rows in query order.
				assertEquals(pastResumePoint, lines.size() - linesBefore);
				assertEquals(pastResumePoint, expected.size());
				for (int i = 0; i < expected.size(); i++) {
					String[] values = lines.get(linesBefore + i).split(",");
					double[] p = expected.get(i);
					// Fields 0 and 1 echo the SuperMap input to 1e-6, while fields 2 and 3 hold
					// the Sogou result, which must lie within 10 of it.
					assertEquals(p[0], Double.parseDouble(values[0]), 1e-6);
					assertEquals(p[1], Double.parseDouble(values[1]), 1e-6);
					assertEquals(p[0], Double.parseDouble(values[2]), 10);
					assertEquals(p[1], Double.parseDouble(values[3]), 10);
				}
			} finally {
				PreparedStatement delete = conn.prepareStatement("delete from smdtv_3552 where smx = ? and smy = ?");
				delete.setDouble(1, -1);
				delete.setDouble(2, -1);
				delete.executeUpdate();
				for (double[] p : points) {
					delete.setDouble(1, p[0]);
					delete.setDouble(2, p[1]);
					delete.executeUpdate();
				}
				if (dicLength < 0) {
					Files.deleteIfExists(dic);
				} else {
					try (RandomAccessFile f = new RandomAccessFile(dic.toFile(), "rw")) {
						f.setLength(dicLength);
					}
				}
			}
		}
	}

	/**
	 * Each row's four comma-separated values go into smx, smy, bd_mx and bd_my as BigDecimal,
	 * after the city name.
	 */
	private static void insertSamplingRows(Connection conn, String city, List<String> rows) throws Exception {
		PreparedStatement ps = conn.prepareStatement("insert into zjs_baidu_superma(city, smx, smy, bd_mx, bd_my) values (?, ?, ?, ?, ?)");
		for (String row : rows) {
			String[] v = row.split(",");
			ps.setString(1, city);
			for (int i = 0; i < 4; i++) {
				ps.setBigDecimal(i + 2, new BigDecimal(v[i]));
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Rows are matched on city, smx and smy only, so the Baidu columns of a row are not read.
	 */
	private static void deleteSamplingRows(Connection conn, String city, List<String> rows) throws Exception {
		PreparedStatement ps = conn.prepareStatement("delete from zjs_baidu_superma where city = ? and smx = ? and smy = ?");
		for (String row : rows) {
			String[] v = row.split(",");
			ps.setString(1, city);
			ps.setBigDecimal(2, new BigDecimal(v[0]));
			ps.setBigDecimal(3, new BigDecimal(v[1]));
			ps.executeUpdate();
		}
	}
}
