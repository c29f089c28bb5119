/*
 * Dataset handler that yields nothing, whatever the dataset or parameters: no fields, empty
 * results, a zero count and null iterators.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 空字段取值.
 */
public class NullFieldGenerator implements IDatasetHandle{


    @Override
    public List<TRpDatasetField> getFields(TRpDataset dataset) throws CommonException {
        return new ArrayList<TRpDatasetField>();
    }

    @Override
    public List<?> getResult(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams,
            int limit) {
        // JSONArray satisfies the List return type, so callers get an empty list that also
        // serializes as an empty JSON array.
        return new JSONArray();
    }

    /**
     * 获取数据总数量.
     */
    @Override
    public int getCount(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        // Always zero, matching the empty results returned by both getResult variants.
        return 0;
    }

    @Override
    public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        return new JSONArray();
    }

    @Override
    public DataIterator<?> iterator(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams,
            int limit) {
        // Both iterator variants return null rather than an empty iterator, so callers must check
        // for null before iterating.
        return null;
    }

    @Override
    public DataIterator<?> iterator(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        return null;
    }

}
