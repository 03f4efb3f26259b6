/*
 * Stand-in for three outside web services that can't be had here: the Baidu coordinate web API,
 * the SuperMap excursion service and the Sogou coordinate service. It is one small HTTP server on
 * localhost that computes each answer from the request, with the public GCJ-02 and Baidu offset
 * formulas and spherical Mercator. Start: java stubs/CoordinateServices.java [port] (default 8089).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CoordinateServices {
    static final double A = 6378245.0, EE = 0.00669342162296594, X_PI = Math.PI * 3000.0 / 180.0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Baidu: coords=lon,lat&from=F&to=T -> {"status":0,"result":[{"x":..,"y":..}]}
        server.createContext("/baidu/geoconv", ex -> {
            Map<String, String> q = query(ex);
            double[] p = parse(q.get("coords"));
            String from = q.get("from"), to = q.get("to");
            // Only from 1 or 3 with to 5 is answered here, and no ak key is read. The public Baidu
            // service requires an ak and also converts to code 6, Baidu Mercator, which gets
            // status 24 in this stub.
            if (p == null || !"5".equals(to) || !("1".equals(from) || "3".equals(from))) {
                reply(ex, "{\"status\":24}");
                return;
            }
            double[] b = gcjToBd("1".equals(from) ? wgsToGcj(p) : p);
            reply(ex, "{\"status\":0,\"result\":[{\"x\":" + b[0] + ",\"y\":" + b[1] + "}]}");
        });
        // SuperMap: x=lon&y=lat -> lon,lat of the GPS point with the GCJ-02 offset added
        server.createContext("/supermap/excursion", ex -> {
            Map<String, String> q = query(ex);
            double[] p = parse(q.get("x") + "," + q.get("y"));
            if (p == null) {
                reply(ex, "error");
                return;
            }
            double[] g = wgsToGcj(p);
            reply(ex, g[0] + "," + g[1]);
        });
        // Sogou: points=lon,lat&type=T (1 GPS, 2 GCJ-02, 3 Baidu) -> Mercator metres of the GCJ-02 point
        server.createContext("/sogou/convert", ex -> {
            Map<String, String> q = query(ex);
            double[] p = parse(q.get("points"));
            String type = q.get("type");
            if (p == null || !("1".equals(type) || "2".equals(type) || "3".equals(type))) {
                reply(ex, "{\"status\":\"error\"}");
                return;
            }
            double[] g = "1".equals(type) ? wgsToGcj(p) : "3".equals(type) ? bdToGcj(p) : p;
            double x = g[0] * 20037508.342789244 / 180.0;
            double y = Math.log(Math.tan((90.0 + g[1]) * Math.PI / 360.0)) / (Math.PI / 180.0) * 20037508.342789244 / 180.0;
            reply(ex, "{\"status\":\"ok\",\"response\":{\"points\":[{\"x\":" + x + ",\"y\":" + y + "}]}}");
        });
        server.start();
        System.out.println("coordinate stand-ins on http://localhost:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static double[] parse(String s) {
        try {
            String[] xy = s.split(",");
            return xy.length == 2 ? new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static double[] wgsToGcj(double[] p) {
        double lon = p[0], lat = p[1];
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return p;
        }
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lon + dLon, lat + dLat};
    }

    static double[] gcjToBd(double[] p) {
        double z = Math.sqrt(p[0] * p[0] + p[1] * p[1]) + 0.00002 * Math.sin(p[1] * X_PI);
        double theta = Math.atan2(p[1], p[0]) + 0.000003 * Math.cos(p[0] * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    static double[] bdToGcj(double[] p) {
        double x = p[0] - 0.0065, y = p[1] - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }
}
