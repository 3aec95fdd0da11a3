/*
 * Adds up the byte lengths of all files under a directory, descending into every subdirectory.
 */
package com.braberio.fdr.utils;

import java.io.File;

/**
 * 缓存大小统计
 */
public class DataCleanManager {

	/**
	 * 获取文件夹大小（字节），包括所有子目录中的文件
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or an unreadable path, so such an argument
		// counts as 0.
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}
}
