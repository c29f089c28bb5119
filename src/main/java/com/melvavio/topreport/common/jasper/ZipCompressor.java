/*
 * Zips the plain files directly inside one folder into the zip path given at construction, each
 * entry named by its file name alone; subfolders are not descended into.
 */
package com.melvavio.topreport.common.jasper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Writes the files of a folder into a zip file, each under its own name.
 */
public class ZipCompressor {

	private final File zipFile;

	public ZipCompressor(String zipPath) {
		this.zipFile = new File(zipPath);
	}

	public void compress(String srcDirPath) {
		File[] files = new File(srcDirPath).listFiles();
		try {
			// Opening the stream truncates any zip already at that path, so each call replaces the
			// earlier archive.
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				for (File file : files) {
					if (file.isFile()) {
						out.putNextEntry(new ZipEntry(file.getName()));
						FileUtils.copyFile(file, out);
						out.closeEntry();
					}
				}
			} finally {
				// Closing in finally releases the file even when a copy fails; I/O errors come out
				// as IllegalStateException naming the folder.
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot zip " + srcDirPath, e);
		}
	}
}
