package com.melvavio.topreport.adhoc.data;

import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.common.impl.DataIterator;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.List;
import java.util.Map;

/**
 * 统一的数据源访问接口，提供分配置支持。
 *
 */
public interface DatasetAdapter {
    /**
     * 不支持分页。但可以不通过的条件和系统参数进行分页，或者通过SQL进行分页。
     */
    public final static int PAGE_SUPPORT_NONE=-1;
    /**
     * 自动支持分页，通过分析sql语句与Dataset的类型可完成分页查询。
     */
    public final static int PAGE_SUPPORT_AUTO=1;
    /**
     * 自动分页由datset内部完成来完成。
     * 实现方式：
     * 1、通过PAGE_NO和PAGE_SIZE进行分页计算，取值范围(PAGE_START,PAGE_END]
     * 2、直接使用$S{PAGE_...}系统参数（推荐）
     */
    public final static int PAGE_SUPPORT_INSIDE=2;
    /**
     *  获取数据源支持的分页能力。
     * @return DatasetAdapter.PAGE_SUPPORT_NONE、DatasetAdapter.PAGE_SUPPORT_AUTO、DatasetAdapter.PAGE_SUPPORT_INSIDE
     */
    public int getPageSupport();
    /**
     * 获取数据源的显示名称，用于报表配置等显示用。
     * @return
     */
    public String getDisplayName();
    /**
     * 获取数据源ID。
     * @return
     */
    public String getId();
    /**
     * 函数功能说明 查询数据。<p>
     * 1、结果可能是Map或Pojo对象，以对象一维数组形式返回。<p>
     * 
     * @param params 查询参数。
     * @return 结果可能是Map或Pojo对象，以对象一维数组形式返回。
     */
    public List<?> query(Map<String, Object> params) throws AdhocException;

    /**
     * 函数功能说明 查询数据。<p>
     * 1、结果可能是Map或Pojo对象，以对象一维数组形式返回。<p>
     * 
     * @param params 查询参数。
     * @param limit 条数限制。
     * @return 结果可能是Map或Pojo对象，以对象一维数组形式返回。
     */
    public List<?> query(Map<String, Object> params, Map<String, Object> systemParams,int limit) throws AdhocException;
    /**
     * 函数功能说明 查询数据。<p>
     * 1、结果可能是Map或Pojo对象，以对象一维数组形式返回。<p>
     * 
     * @param params 查询参数。
     * @param limit 条数限制。
     * @return 结果可能是Map或Pojo对象，以对象一维数组形式返回。
     */
    public List<?> query(List<TRpDatasetField> fields,Map<String, Object> params, Map<String, Object> systemParams,int limit) throws AdhocException;
    /**
     *  返回limit指定数量的元素。
     * @param params
     * @param limit
     * @return
     * @throws AdhocException
     */
    public DataIterator<?> iterator(List<TRpDatasetField> fields,Map<String, Object> params,Map<String, Object> systemParams, int limit) throws AdhocException;
    /**
     *  返回limit指定数量的元素。
     * @param params
     * @param limit
     * @return
     * @throws AdhocException
     */
    public DataIterator<?> iterator(Map<String, Object> params,Map<String, Object> systemParams, int limit) throws AdhocException;
    /**
     * 函数功能说明 返回记录集的迭代器。<p>
     * 
     *
     * @return
     */
    public DataIterator<?> iterator(Map<String, Object> params) throws AdhocException;

    /**
     * 获取字段元数据。
     * @return
     */
    public List<TRpDatasetField> getFields();
    /**
     * 获取参数元数据。
     * @return
     */
    public List<TRpDatasetParam> getParams();

    /**
     * 获取结果记录总数。
     * @param params
     * @return
     */
    public int count(Map<String, Object> params,Map<String, Object> systemParams, int limit) throws AdhocException;
}
