/*
 * Reads and writes whole text files as UTF-8 and formats byte counts for display. readFile and
 * writerFile turn any failure into "" or false instead of throwing, while readStream lets
 * IOException through to its caller.
 */
package com.ff.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {

	/**
	 * 读取文件内容，失败返回 ""
	 */
	public static String readFile(String path) {
		File file = new File(path);
		// A missing path or a directory returns "" without opening anything.
		if (!file.isFile()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读完输入流，按 UTF-8 转成文本
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// read returns -1 only at end of stream, so every chunk is buffered first; decoding once
		// at the end keeps multi-byte characters that are split across 4096-byte reads intact.
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	/**
	 * 写入文件（覆盖），自动创建目录，返回是否成功
	 */
	public static boolean writerFile(String path, String text) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// If the directory cannot be created, opening the stream below throws and the method
			// returns false.
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// A null text writes an empty file, and any earlier content is replaced.
			out.write((text == null ? "" : text).getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 文件大小转为 B/KB/MB/GB 文本
	 */
	public static String FormetFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// Each range divides by the matching power of 1024 and keeps one decimal; for example
			// 1536 gives "1.5KB". Locale.US keeps the dot as the decimal separator.
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		} else {
			return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
		}
	}
}
