/*
 * Turns the inputs of a data request into a SHA-1 hex string, so equal requests map to the same
 * key. The id-based overload loads the dataset and delegates to the entity overload, which hashes
 * the dataset identity, its query text and the values of only those parameters the query
 * references; getFiledId hashes export inputs the same way.
 */
package com.melvavio.topreport.adhoc.utils;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据请求key的生成器
 */
public class DataRequestKeyUtils {

	private static final Log log = LogFactory.getLog(DataRequestKeyUtils.class);

	/**
	 * 根据数据准备的入参来生成key
	 * @param datasetId
	 * @param params
	 * @param sysParams
	 * @return
	 */
	public static String generateKey(String datasetId, Map<String, Object> params, Map<String, Object> sysParams) {
		try {
			// A lookup error and an unknown id both surface as AdhocRuntimeException, so this
			// overload never returns a null key.
			TRpDataset dataset = DatasetManageService.getInstance().load(datasetId);
			if (null == dataset) {
				if (log.isErrorEnabled()) {
					log.error(new StringBuilder().append("no such dataset which id is ").append(datasetId).append("!").toString());
				}
				throw new AdhocRuntimeException(new StringBuilder().append("no such dataset which id is ").append(datasetId).append("!").toString());
			}

			return generateKey(dataset, params, sysParams);
		} catch (CommonException e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}
			throw new AdhocRuntimeException(e);
		}
	}
	
	/**
	 * 实际生成key的方法
	 * @param dataset
	 * @param params
	 * @param sysParams
	 * @return
	 */
	public static String generateKey(TRpDataset dataset, Map<String, Object> params, Map<String, Object> sysParams) {
		String queryStr = dataset.getQueryStr();

		/**
		 * 取出查询语句中的参数和系统参数并排序
		 */
		List<String> paramNames = new ArrayList<String>(ReportPatternUtils.searchParams(queryStr, ReportPatternUtils.PARAM_NORMAL));
		List<String> sysParamNames = new ArrayList<String>(ReportPatternUtils.searchParams(queryStr, ReportPatternUtils.PARAM_SYSTEM));
		// Sorting makes the key independent of the order in which names appear in the query: a
		// query naming b then a hashes like one naming a then b.
		Collections.sort(paramNames);
		Collections.sort(sysParamNames);
		
		/**
		 * 正式生成key
		 */
		Map<String, Object> keyMap = new LinkedHashMap<String, Object>();
		// The LinkedHashMap keeps this insertion order in the JSON, so the same inputs always give
		// the same text; values passed for parameters the query does not use are ignored, and a
		// missing one is stored as null.
		keyMap.put("datasetId", dataset.getId());
		keyMap.put("datasetQuery", queryStr);
		keyMap.put("datasetType", dataset.getType());

		for (String name : paramNames) {
			keyMap.put(name, params.get(name));
		}
		for (String name : sysParamNames) {
			keyMap.put(name, sysParams.get(name));
		}

		String jsonStr = JSONArray.fromObject(keyMap).toString();
		// SHA-1 yields 20 bytes, which encodeHex turns into 40 lowercase hex characters.
		byte[] bytes = DigestUtils.sha(jsonStr);
		char[] chars = Hex.encodeHex(bytes);
		return String.valueOf(chars);
	}
	
	/**
	 * 生成导出的唯一码
	 * @param reportId
	 * @param exportType
	 * @param params
	 * @param lastModifiedTime
	 * @return
	 */
	public static String getFiledId(String reportId, String exportType, String params, String lastModifiedTime) {
		// The four parts are joined without separators, and a null part is appended as the text
		// null.
		byte[] bytes = DigestUtils.sha(new StringBuilder().append(reportId).append(exportType).append(params).append(lastModifiedTime).toString());
		char[] chars = Hex.encodeHex(bytes);
		return String.valueOf(chars);
	}
}
