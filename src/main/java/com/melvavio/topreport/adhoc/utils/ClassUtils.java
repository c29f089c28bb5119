/*
 * Finds the classes of a package by asking the class loader for every resource at the package path
 * and walking each one: a folder on disk is scanned file by file, a jar by its entry names. The
 * set keeps discovery order and drops duplicates. Checked I/O, URI and class-loading failures are
 * rethrown wrapped in AdhocRuntimeException.
 */
package com.melvavio.topreport.adhoc.utils;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 查找包下的类（目录或jar中）
 */
public class ClassUtils {

	/**
	 * @param pkg 包名
	 * @param recursive 是否包含子包
	 */
	public static Set<Class<?>> getClasses(String pkg, boolean recursive) {
		Set<Class<?>> result = new LinkedHashSet<Class<?>>();
		ClassLoader loader = ClassUtils.class.getClassLoader();
		String path = pkg.replace('.', '/');
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				// Resources with a protocol other than file or jar are skipped.
				if ("file".equals(url.getProtocol())) {
					addFromDirectory(result, loader, new File(url.toURI()), pkg, recursive);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
						String name = entries.nextElement().getName();
						// The path plus slash prefix keeps a sibling such as com/a/bx out of
						// com/a/b; without recursion, another slash after the prefix marks a
						// subpackage entry, e.g. com/a/b/c/X.class for path com/a/b has a slash at
						// index 9, so it is skipped.
						if (name.startsWith(path + "/") && name.endsWith(".class")
								&& (recursive || name.indexOf('/', path.length() + 1) < 0)) {
							// Strips .class and turns slashes into dots, so com/a/b/X.class loads
							// com.a.b.X; nested classes such as Outer$Inner.class are loaded too.
							result.add(loader.loadClass(name.substring(0, name.length() - ".class".length()).replace('/', '.')));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new AdhocRuntimeException(e);
		} catch (URISyntaxException e) {
			throw new AdhocRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new AdhocRuntimeException(e);
		}
		return result;
	}

	private static void addFromDirectory(Set<Class<?>> result, ClassLoader loader, File dir, String pkg, boolean recursive)
			throws ClassNotFoundException {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a readable folder, and such a folder adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				if (recursive) {
					// The subpackage name is built from the folder name, so class names follow the
					// folder layout.
					addFromDirectory(result, loader, f, pkg + "." + name, recursive);
				}
			} else if (name.endsWith(".class")) {
				result.add(loader.loadClass(pkg + "." + name.substring(0, name.length() - ".class".length())));
			}
		}
	}
}
