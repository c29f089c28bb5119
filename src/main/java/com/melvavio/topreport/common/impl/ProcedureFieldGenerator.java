/*
 * Runs a stored-procedure call, taken from the dataset's query string, against the dataset's
 * configured datasource. Each placeholder in the query becomes a ?, and a parallel token list
 * records, in the same order, how each ? is bound. getFields executes the call with null inputs
 * and at most one row, only to read column metadata. iterator executes it with real query and
 * system parameter values and hands the open connection, statement and result set to an
 * EnhancedIterator. The list-returning and field-less variants are built on iterator and
 * DataFetchUtils.getFields, and counting is not supported.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.DriverType;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 存储过程取值生成器.
 * ${...} 及 ? 为out参数(cursor),
 * $P{} $S{} 分别取自查询参数和系统参数.
 * A driver without a cursor type (all but Oracle) gives the rows of the call's own result set.
 */
public class ProcedureFieldGenerator implements IDatasetHandle {

    private static final Log log = LogFactory.getLog(ProcedureFieldGenerator.class);

    /**
     * 替换存储过程中的 ${X} $P{X} $S{X} 参数为占位符 ?.
     * 
     * @param query
     * @return
     */
    private String createRealCallString(String query) {
        // $P{ID}
        return query.replaceAll("\\$[PS]?\\{[a-zA-Z0-9_]+\\}", "?");
    }

    private List<String> createParamList(String query) {
        // Each bare ? is first rewritten as ${OUT} so it is listed like any other out token; the
        // loops below treat element i as JDBC parameter i+1 and decide how to bind it from its
        // prefix.
        return ReportPatternUtils.searchAllToList(query.replace("?", "${OUT}"));
    }

    private Integer getCursorCode(DriverType driverType) {
        Integer cursorCode = null;
        if (driverType == DriverType.ORACLE) {
            // Only Oracle gets a code for registerOutParameter; for every other driver null makes
            // the callers read cs.getResultSet() instead of an out parameter.
            cursorCode = -10;
        } else if (driverType == DriverType.MYSQL) {
        } else if (driverType == DriverType.SQLSERVER) {
        } else if (driverType == DriverType.DB2) {
        }
        return cursorCode;
    }

    @Override
    public List<TRpDatasetField> getFields(TRpDataset dataset) throws CommonException {
        List<TRpDatasetField> list = null;

        // 获取call 调用
        String query = dataset.getQueryStr();
        // Example: "{call p($P{ID}, $S{USER}, ${OUT})}" becomes "{call p(?, ?, ?)}"; placeholder
        // names may contain only letters, digits and underscores, so a token like $P{A-B} is left
        // in the text.
        String callStr = createRealCallString(query);

        // 获取参数列表
        // ${OUT} -> ResultSet
        // $P{X} 直接设置
        List<String> li = createParamList(query);

        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        try {
            // 加载数据源
            TRpDatasource ds = DatasourceManageService.getInstance().load(dataset.getDatasourceId());
            DriverType driverType = DriverType.valueOf(ds.getDriverTypeName().toUpperCase());
            Integer cursorCode = getCursorCode(driverType);

            conn = TopConnectionFactory.getConnection(ds);
            // 获取执行对象
            cs = conn.prepareCall(callStr);
            // Only the result metadata is needed here, so one row is enough.
            cs.setMaxRows(1);

            // 设置参数
            int outIndex = -1;
            if (CollectionUtils.isNotEmpty(li)) {
                int con = li.size();
                for (int i = 0; i < con; i++) {
                    String param = li.get(i);
                    // Input values are not known when only describing fields, so every token other
                    // than a registered cursor, including $P and $S inputs and ${...} when there
                    // is no cursor code, is bound to SQL NULL.
                    if (param.startsWith("${") && cursorCode != null) {
                        // 设置输出
                        cs.registerOutParameter(i + 1, cursorCode);
                        // If several cursor tokens appear, the last one registered is the one read
                        // after execution.
                        outIndex = i + 1;
                    } else {
                        // 设置一个 null
                        cs.setNull(i + 1, Types.NULL);
                    }
                }
            }
            // 执行!
            cs.execute();
            rs = cursorCode == null ? cs.getResultSet() : (ResultSet) cs.getObject(outIndex);
            ResultSetMetaData meta = rs.getMetaData();
            list = DataFetchUtils.getFieldByMeta(meta);
        } catch (CommonException e) {
            // A CommonException passes through unchanged. An SQLException goes to
            // ExceptionUtil.throwCommonException with the driver's message. Any other failure is
            // logged and gives an empty field list.
            throw e;
        } catch (SQLException e) {
            ExceptionUtil.throwCommonException("RPW0202", new String[]{e.getMessage()});
        } catch (Exception e) {
            list = new ArrayList<TRpDatasetField>();
            if (log.isErrorEnabled()) {
                log.error("get fields ERROR:", e);
            }
        } finally {
            // Runs on every path, so the connection, statement and result set are released whether
            // fields were read or not.
            DataFetchUtils.closeAndLog(log, conn, cs, rs);
        }
        return list;
    }


    public List<?> getResult(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
        return getResult(dataset, fields, params, systemParams, limit);
    }


    public int getCount(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        throw new UnsupportedOperationException("unsupport count operation for procedure.");
    }


    public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        List<Object> li = new ArrayList<Object>();
        DataIterator<?> it = null;
        try {
            // Every exception is logged and rethrown wrapped in RuntimeException; the finally
            // block closes the iterator, which was given the connection, statement and result set.
            it = iterator(dataset, fields, params, systemParams, limit);
            while (it.hasNext()) {
                li.add(it.next());
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new RuntimeException(e);
        } finally {
            if (it != null) {
                it.close();
            }
        }
        return li;
    }


    public DataIterator<?> iterator(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams,
            int limit) {
        List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
        return iterator(dataset, fields, params, systemParams, limit);
    }


    public DataIterator<?> iterator(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, final int limit) {
        DataIterator<?> it = null;
        // 获取call 调用
        String query = dataset.getQueryStr();
        String callStr = createRealCallString(query);

        // 获取参数列表
        // ${OUT} -> ResultSet
        // $P{X} 直接设置
        List<String> li = createParamList(query);

        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        try {
            // 加载数据源
            TRpDatasource ds = DatasourceManageService.getInstance().load(dataset.getDatasourceId());
            conn = TopConnectionFactory.getConnection(ds);
            DriverType driverType = DriverType.valueOf(ds.getDriverTypeName().toUpperCase());
            Integer cursorCode = getCursorCode(driverType);

            // 获取执行对象
            cs = conn.prepareCall(callStr);

            // The configured "dataset.maxsize" is raised to at least 100, and the caller's limit
            // can only lower it. With a setting of 50 and a limit of 20, maxSize is 100 and
            // realMax is 20; with 1000 and 500, realMax is 500. In JDBC a max of zero means no row
            // limit.
            final int maxSize = Math.max(100, ReportConfigUtils.getConfiguration().getInt(
                "dataset.maxsize"));
            final int realMax = Math.min(maxSize, limit);
            cs.setMaxRows(realMax);
            // 设置参数
            int outIndex = -1;
            if (CollectionUtils.isNotEmpty(li)) {
                int con = li.size();
                for (int i = 0; i < con; i++) {
                    String param = li.get(i);
                    // Cursor tokens are registered as out parameters; for "$P{ID}" the
                    // substring(3, length - 1) strips "$P{" and "}" to look up key "ID" in params,
                    // and $S tokens do the same in systemParams, binding null when the key is
                    // absent.
                    if (param.startsWith("${") && cursorCode != null) {
                        // 设置输出
                        cs.registerOutParameter(i + 1, cursorCode);
                        outIndex = i + 1;
                    } else if (param.startsWith("$P{")) {
                        // 设置参数
                        cs.setObject(i + 1, params.get(param.substring(3, param.length() - 1)));
                    } else if (param.startsWith("$S{")) {
                        // 设置参数
                        cs.setObject(i + 1, systemParams.get(param.substring(3, param.length() - 1)));
                    }
                }
            }
            // 执行!
            cs.execute();
            // For Oracle the rows come from the cursor registered at outIndex rather than from the
            // statement's own result set.
            rs = cursorCode == null ? cs.getResultSet() : (ResultSet) cs.getObject(outIndex);
            // On success the open resources belong to the returned iterator and are released by
            // closing it, not here.
            it = new EnhancedIterator<Object>(rs, cs, conn, fields, realMax);
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            // On failure nothing has been handed over, so the resources opened so far are closed
            // here before rethrowing.
            DataFetchUtils.closeAndLog(log, conn, cs, rs);
            throw new RuntimeException(e);
        } 

        return it;
    }

}
