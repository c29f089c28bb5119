/*
 * Loads topreport.properties from the classpath once, on first use of the class, and exposes it
 * through getConfiguration. During that load, adhoc.chartset can override the default encoding and
 * adhoc.tmpdir the temp directory. TMP_DIR is left with forward slashes and a trailing slash. A
 * load failure is rethrown from the static initializer, leaving the class unusable for the rest of
 * the run.
 */
package com.melvavio.topreport.common;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class ReportConfigUtils {
	
	/**
     * 默认编码
     */
    public static String ENCODE = "UTF-8";

    /**
     * JSON 类型、XML 类型 HTTP 返回值 MIME 类型 
     */
    public final static String ACTION_CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    public final static String ACTION_CONTENT_TYPE_XML = "text/xml;charset=UTF-8";
    
    /**
     * 默认临时文件目录
     */
    public static String TMP_DIR = System.getProperty("java.io.tmpdir").replaceAll("\\\\", "/");

    /**
     * One shared instance for the whole application. Every caller, including other classes' static
     * initializers, reads this same object.
     */
    private static PropertiesConfiguration CONFIG = new PropertiesConfiguration();

    static {
        InputStream in = ReportConfigUtils.class.getClassLoader().getResourceAsStream(
        "topreport.properties");
        try {
        	CONFIG.load(in);
        	// Upper-cased, so utf-8 becomes UTF-8; a blank or missing value keeps the default.
        	String charset = CONFIG.getString("adhoc.chartset");
        	if(StringUtils.isNotBlank(charset)) {
        		ENCODE = charset.toUpperCase();
        	}

            String tmpDir = CONFIG.getString("adhoc.tmpdir");
            if (StringUtils.isNotBlank(tmpDir)) {
            	// A configured C:\reports\tmp is normalized and becomes C:/reports/tmp; the check
            	// below then adds the final slash.
            	TMP_DIR = FilenameUtils.normalize(tmpDir).replaceAll("\\\\", "/");
            }
            // This also applies to the system default directory, so callers can append a file name
            // directly.
            if(!TMP_DIR.endsWith("/")) {
            	// 确保目录以/结尾
            	TMP_DIR += "/";
            }

        } catch (ConfigurationException e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError.
            // Later uses of the class then fail with NoClassDefFoundError.
            throw new AdhocRuntimeException(e);
        }
        finally {
        	// The stream is closed whether or not loading succeeded, and a close failure is
        	// rethrown the same way.
        	if(in != null) {
        		try {
					in.close();
				} catch (IOException e) {
					throw new AdhocRuntimeException(e);
				}
        	}
        }
    }

    public static Configuration getConfiguration() {
        return CONFIG;
    }

}
