/*
 * Picks the dataset handler for a dataset's type code and forwards field, count, result and
 * iterator requests to it. Codes "1", "2" and "3" map to SQL, procedure and iBATIS handler
 * instances, created once in a static map and shared. Code "4" loads the class named by the
 * dataset's query string and creates a new instance on every call. Any other code, null included,
 * raises RuntimeException. Each public method calls getHandler first, so an unsupported type fails
 * before any query runs.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.common.impl.DataIterator;
import com.melvavio.topreport.common.impl.IbatisFieldGenerator;
import com.melvavio.topreport.common.impl.ProcedureFieldGenerator;
import com.melvavio.topreport.common.impl.SqlFieldGenerator;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateFieldFactory {

    private static final Log log = LogFactory
            .getLog(GenerateFieldFactory.class);

    /**
     * 生成数据集的字段
     * @param dataset
     *            数据集
     * @return 字段列表，获取失败时为空列表
     */
    public static List<TRpDatasetField> generate(TRpDataset dataset){
        // A failed handler lookup throws RuntimeException and is not caught here. Only
        // CommonException from getFields turns into an empty list.
        IDatasetHandle gen = getHandler(dataset);
        try {
            return gen.getFields(dataset);
        } catch (CommonException e) {
            // An empty list therefore means either no fields or a CommonException, which is
            // dropped without logging.
            return new ArrayList<TRpDatasetField>();
        }
    }

    /**
     * 查询数据集数量
     *
     * @param dataset
     * @param params
     *            传入业务参数
     * @param systemParams
     *            系统参数
     * @param limit
     *
     * @return 数据集数量
     */
    public static int count(TRpDataset dataset,Map<String, Object> params,
            Map<String, Object> systemParams ,  int limit ){
        IDatasetHandle gen = getHandler(dataset);
        // Unlike generate, this passes any exception from the handler straight to the caller; the
        // same holds for getResult and iterator.
        return gen.getCount(dataset, params, systemParams, limit);
    }

    /**
     * 获取数据集内容，一次性全部获取
     *
     * @param dataset
     * @param params
     *            传入业务参数
     * @param systemParams
     *            系统参数
     * @param limit
     * @return 数据集内容（格式为：HashMap 或者 JavaBean）
     */
    public static List getResult(TRpDataset dataset, Map<String, Object> params,Map<String, Object> systemParams,int limit){
        IDatasetHandle gen = getHandler(dataset);
        return gen.getResult(dataset, params, systemParams, limit);
    }

    /**
     * 获取数据集内容，一次性全部获取
     *
     * @param dataset
     * @param fields
     *            字段
     * @param params
     *            传入业务参数
     * @param systemParams
     *            系统参数
     * @param limit
     * @return 数据集内容
     */
    public static List getResult(TRpDataset dataset,
            List<TRpDatasetField> fields, Map<String, Object> params,Map<String, Object> systemParams,int limit) {
        IDatasetHandle gen = getHandler(dataset);
        return gen.getResult(dataset, fields, params, systemParams, limit);
    }

    /**
     * 获取数据集内容的Iterator，根据DataIterator的规范， 以适当的大小缓存(
     * DataIterator.getBufferSize)，迭代后必须调用close方法， 否则可能占用数据库连接
     *
     * @param dataset
     * @param params
     *            传入业务参数
     * @param systemParams
     *            系统参数
     * @param limit
     * @return Iterator
     */
    public static DataIterator<?> iterator(TRpDataset dataset,
            Map<String, Object> params,Map<String, Object> systemParams ,int limit ) {
        IDatasetHandle gen = getHandler(dataset);
        return gen.iterator(dataset, params, systemParams, limit);
    }

    /**
     * 获取数据集内容的Iterator，根据DataIterator的规范， 以适当的大小缓存(
     * DataIterator.getBufferSize),迭代后必须调用close方法， 否则可能占用数据库连接
     *
     * @param dataset
     * @param fields
     *            字段
     * @param params
     *            传入业务参数
     * @param systemParams
     *            系统参数
     * @param limit
     * @return Iterator
     */
    public static DataIterator<?> iterator(TRpDataset dataset,
            List<TRpDatasetField> fields, Map<String, Object> params,Map<String, Object> systemParams ,  int limit) {
        IDatasetHandle gen = getHandler(dataset);
        return gen.iterator(dataset, fields, params, systemParams, limit);
    }

    /**
     * Filled by the static block below. The same handler objects serve every call on every thread,
     * so any state they hold is shared.
     */
    private static final Map<String,IDatasetHandle> DATASET_HANDLE_MAP = new HashMap<String, IDatasetHandle>();

    static {
        // IBATIS
        DATASET_HANDLE_MAP.put("3" ,new IbatisFieldGenerator());
        // SQL
        DATASET_HANDLE_MAP.put("1", new SqlFieldGenerator());
        //PROCEDURE
        DATASET_HANDLE_MAP.put("2" ,new ProcedureFieldGenerator());
    }

    /**
     * 根据数据集元数据获取数据集字段映射处理类
     *
     * @param dataset
     *            数据集
     * @return 数据集字段映射处理类
     */
    public static IDatasetHandle getHandler(TRpDataset dataset) {

        // type is compared as a string. Null matches neither the "4" branch nor any map key, so it
        // ends in the unsupported-type exception.
        String type = dataset.getType();
        IDatasetHandle gen = null;
        
        // JavaBean数据集：查询串为处理类的类名
        if (StringUtils.equalsIgnoreCase("4", type)) {
        	String query = dataset.getQueryStr();
        	try {
				// The named class needs a public no-argument constructor and must implement
				// IDatasetHandle. A missing class, failed construction or wrong type all land in
				// the catch below and are rethrown with the cause kept.
				gen = (IDatasetHandle) Class.forName(query).newInstance();
			} catch (Exception e) {
				if(log.isErrorEnabled()) {
					log.error("create javabean dataset ERROR:", e);
				}
				throw new RuntimeException("create javabean dataset ERROR:", e);
			}
        }
        else {
        	// Type "1" returns the shared SqlFieldGenerator. A code such as "5" finds nothing,
        	// logs a warning and throws.
        	gen = DATASET_HANDLE_MAP.get(type);
        	if (gen == null) {
        		if(log.isWarnEnabled()) {
        			log.warn("unsupport dataset type: " + type);
        		}
        		 throw new RuntimeException("unsupport dataset type: " + type);
        	}
        }
        return gen;
    }
}
