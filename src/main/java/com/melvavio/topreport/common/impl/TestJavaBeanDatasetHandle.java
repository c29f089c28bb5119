/*
 * Returns the same ten-field list for any dataset and reads no data. The field-based iterator
 * returns null and the count is zero. Both getResult variants and the field-less iterator go
 * through that iterator, and the field-less variants first fetch the field list with
 * DataFetchUtils.getFields.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestJavaBeanDatasetHandle implements IDatasetHandle{

    public List<TRpDatasetField> getFields(TRpDataset dataset) throws CommonException {
        List<TRpDatasetField> li = new ArrayList<TRpDatasetField>();
        // The fields are named col0 to col9 with descriptions 字段0 to 字段9, each with data type code
        // "00" and length 25.
        for (int i = 0; i < 10; i++) {
            TRpDatasetField field = new TRpDatasetField();
            field.setName(new StringBuilder("col").append(i).toString());
            field.setDesc(new StringBuilder("字段").append(i).toString());
            field.setDataType("00");
            field.setLength(25);
            li.add(field);
        }
        return li;
    }

    public List<?> getResult(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams,
            int limit) {
        List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
        return getResult(dataset, fields, params, systemParams, limit);
    }

    public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        DataIterator<?> it = iterator(dataset, fields, params, systemParams, limit);
        List li = new ArrayList();
        // The limit is not applied here; the list holds whatever the iterator yields.
        while (it.hasNext()) {
            li.add(it.next());
        }
        return li;
    }

    public DataIterator<?> iterator(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams,
            int limit) {
        List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
        return iterator(dataset, fields, params, systemParams, limit);
    }

    public DataIterator<?> iterator(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        // Returns null whatever the arguments, so every result path above depends on this value.
        return null;
    }


    public int getCount(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        // Always zero, whatever the dataset or parameters.
        return 0;
    }

}
