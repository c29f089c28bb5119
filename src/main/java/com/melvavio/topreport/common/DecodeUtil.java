/*
 * Decodes a parameter string in two steps: Base64 first, then URL decoding as UTF-8. A blank input
 * gives "".
 */
package com.melvavio.topreport.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class DecodeUtil {
	public static String decodeString(String str){//先Base64解码，再做URL解码
		String temp;
		if(StringUtils.isBlank(str)){
			return "";
		}else{
			// Both the byte conversion and new String use the platform default charset.
			temp = new String(Base64.decodeBase64(str.getBytes()));//先base64解码
		}
		try {
			// '+' becomes a space and %XX runs become UTF-8 characters, so "a%20b+c" gives "a b
			// c". A malformed % sequence throws IllegalArgumentException, which is not caught.
			String params = URLDecoder.decode(temp, "utf-8");//再utf-8解码
			return params;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";

	}

}
