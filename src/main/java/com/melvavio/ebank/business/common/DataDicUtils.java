package com.melvavio.ebank.business.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * The data dictionary: the classpath file datadic.properties (UTF-8), one line
 * "<dicType>.<key>=<text>" per entry.
 */
public class DataDicUtils {

	/**
	 * @return the entries of the dictionary type, key to text, in the order of the file
	 */
	public static Map getAllDicType(String dicType) {
		PropertiesConfiguration file = new PropertiesConfiguration();
		file.setDelimiterParsingDisabled(true);
		file.setEncoding("UTF-8");
		try {
			file.load(DataDicUtils.class.getClassLoader().getResource("datadic.properties"));
		} catch (ConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Configuration entries = file.subset(dicType);
		Map<String, String> dic = new LinkedHashMap<String, String>();
		for (Iterator<String> keys = entries.getKeys(); keys.hasNext();) {
			String key = keys.next();
			dic.put(key, entries.getString(key));
		}
		return dic;
	}
}
