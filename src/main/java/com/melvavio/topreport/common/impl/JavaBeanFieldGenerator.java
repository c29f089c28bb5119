/*
 * Treats the dataset's query string as a fully qualified Java class name and works with objects of
 * that class instead of a database. getFields lists the class's bean properties as report fields.
 * getResult runs no query: it looks for objects of that class among the caller's parameter values.
 * Each of the two methods loads the class on its own with Class.forName, so the same query string
 * must resolve in both. The count, the field-based result and both iterator methods return fixed
 * values (zero or null) and do no work.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.DataType;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * javabean对象取值生成器.
 */
public class JavaBeanFieldGenerator implements IDatasetHandle {
    private static final Logger logger = Logger.getLogger(JavaBeanFieldGenerator.class);

    public List<TRpDatasetField> getFields(TRpDataset dataset)
            throws CommonException {
        List<TRpDatasetField> list = new ArrayList<TRpDatasetField>();
        Class clazz = null;
        TRpDatasetField field = null;
        try {
            // A load failure is logged and handed to ExceptionUtil.throwCommonException with the
            // query string as its argument; if that call returns, clazz stays null and the method
            // returns the empty list.
            clazz = Class.forName(dataset.getQueryStr());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            ExceptionUtil.throwCommonException("RPW0206", new String[]{dataset.getQueryStr()});
        }
        if (clazz != null) {
            PropertyDescriptor[] pd = PropertyUtils
                    .getPropertyDescriptors(clazz);
            for (PropertyDescriptor p : pd) {
                // Every object exposes a read-only "class" property through getClass(), so it is
                // skipped to keep it out of the field list.
                if ("class".equals(p.getName())) {
                    continue;
                }
                // The property name serves as both name and description; a bean with getId()
                // returning Long gives a field "id" whose type code is what DataType.getTypeCode
                // returns for Long.
                field = new TRpDatasetField();
                field.setName(p.getName());
                field.setDesc(p.getName());
                field.setDataType(DataType.getTypeCode(p.getPropertyType()));
                list.add(field);
            }
            return list;
        } else {
            return list;
        }
    }


    @SuppressWarnings("unchecked")
    public List<?> getResult(TRpDataset dataset, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        Class clazz = null;
        List list =new ArrayList();
        try {
            clazz = Class.forName(dataset.getQueryStr());
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike getFields, a load failure here is only logged, and the method returns an
            // empty list.
            logger.error(e);
        }
        if (clazz != null) {
            // Values are checked in the map's iteration order and the first match wins; classes
            // are compared exactly, so a subclass instance does not match.
            for (Object obj : params.values()) {
                if (obj == null) {
                    continue;
                } else if (obj.getClass() == clazz) {
                    list.add(obj);
                    return list;
                } else if (obj instanceof Collection) {
                    Collection c = (Collection) obj;
                    if (!c.isEmpty()) {
                        // Only the first element decides; the whole collection is copied into a
                        // new ArrayList without checking the other elements.
                        Object o = c.iterator().next();
                        if (o != null && o.getClass() == clazz) {
                            list = new ArrayList(c);
                            return list;
                        }
                    }
                } else if (obj.getClass().isArray()) {
                    Object[] arr = (Object[]) obj;
                    if (arr.length > 0 && arr[0] != null && arr[0].getClass() == clazz) {
                        // Arrays.asList returns a fixed-size list backed by the array itself.
                        list = Arrays.asList(arr);
                        return list;
                    }
                }
               
            }
            return list;
        } else {
            return list;
        }
    }


    public int getCount(TRpDataset dataset, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        return 0;
    }


    public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields,
            Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        return null;
    }


    public DataIterator<?> iterator(TRpDataset dataset,
            Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        return null;
    }


    public DataIterator<?> iterator(TRpDataset dataset,
            List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        return null;
    }

 

}
