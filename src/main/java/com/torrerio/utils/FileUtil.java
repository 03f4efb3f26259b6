/*
 * Writes each line in the named charset followed by the platform line separator, replacing the
 * file or appending to it. An IOException, such as a missing parent directory or an unknown
 * charset, is logged and not thrown.
 */
package com.torrerio.utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 文件工具类
 */
public class FileUtil {
	private static Logger LOGGER = Logger.getLogger(FileUtil.class);

	/**
	 * 按指定字符集逐行写入文件，append为true时追加；不创建目录，写入失败时记录日志
	 */
	public static void writeToFile(List<String> lines, String path, String charsetName, boolean append) {
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, append), charsetName))) {
			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
	}
}
