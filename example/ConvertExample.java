import com.torrerio.convert.impl.BaiduCoordinateConvertImpl;
import com.torrerio.entity.Point;

/**
 * Example of the library: a Baidu Mercator point and its city go in, its SuperMap Mercator and its
 * GPS come out. Run after the build and stubs/start.sh:
 * java -cp "target/classes:target/dependency/*" example/ConvertExample.java 12958160.97 4825907.72 北京市
 */
public class ConvertExample {
	public static void main(String[] args) {
		// Arguments are Baidu Mercator X, Y and the full city name as in 北京市; fewer than three
		// arguments throws.
		Point baiduMercator = new Point(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
		BaiduCoordinateConvertImpl baidu = new BaiduCoordinateConvertImpl();
		System.out.println("SuperMap Mercator: " + baidu.convertBySamplingPoints(baiduMercator, args[2]));
		System.out.println("GPS: " + baidu.convert(baiduMercator));
	}
}
