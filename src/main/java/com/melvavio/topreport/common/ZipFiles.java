package com.melvavio.topreport.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Writes several files into one zip file.
 */
public class ZipFiles {

	/**
	 * Writes the files into zipFile, each as the entry path + its name; empty slots of the array
	 * are skipped.
	 */
	public static void ZipFiles(File zipFile, String path, File[] files) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				if (file != null) {
					out.putNextEntry(new ZipEntry(path + file.getName()));
					FileUtils.copyFile(file, out);
					out.closeEntry();
				}
			}
		} finally {
			out.close();
		}
	}
}
