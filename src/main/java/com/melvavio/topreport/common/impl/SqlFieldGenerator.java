/*
 * Runs the dataset's SQL text against its configured datasource. getFields executes the query with
 * parameters filled as null and one row allowed, to read column metadata, and can add column
 * comments from database metadata. iterator turns query and system parameters into positional bind
 * values through FillParam2Sql and can wrap the SQL for automatic paging. It then hands the open
 * connection, statement and result set to an EnhancedIterator. getResult drains that iterator into
 * a list, and getCount passes the same filled SQL and values to DataFetchUtils.count.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.DriverType;
import com.melvavio.topreport.common.FillParam2Sql;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * sql取值生成器.
 */
public class SqlFieldGenerator implements IDatasetHandle {

    private static final Log log = LogFactory.getLog(SqlFieldGenerator.class);

    @SuppressWarnings("resource")
    public List<TRpDatasetField> getFields(TRpDataset dataset) throws CommonException {
        List<TRpDatasetField> list = null;
        String datasourceId = dataset.getDatasourceId();
        TRpDatasource datasource = DatasourceManageService.getInstance().load(datasourceId);
        Connection conn = TopConnectionFactory.getConnection(datasource);
        // Without a connection the method returns null rather than an empty list.
        if (conn == null) {
            return list;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = dataset.getQueryStr();
            sql = FillParam2Sql.fillNull(sql);
            ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Only column metadata is needed, so one row is enough.
            ps.setMaxRows(1);
            rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            list = DataFetchUtils.getFieldByMeta(meta);
            // 是否要读取注释
            if (ReportConfigUtils.getConfiguration().getBoolean("dataset.fetchComments")) {
                // 先找到 from
                sql = sql.replaceAll("\\s", " ");
                // Whitespace was just collapsed to single spaces so " from " is found even across
                // line breaks; the table name is the first word after the first from, e.g. "select
                // a from hr.emp where x=1" gives "hr.emp".
                int index1 = sql.toLowerCase().indexOf(" from ");
                String sql2 = StringUtils.strip(sql.substring(index1 + 6));
                index1 = sql2.indexOf(" ");
                String schemaName = datasource.getUsername();
                String tableName = index1 > -1 ? sql2.substring(0, index1) : sql2;
                String[] tableNameSplit = tableName.split("\\.");
                if (tableNameSplit.length > 1) {
                    // A qualified name supplies the schema, with quote, backtick and bracket
                    // characters stripped, so "\"HR\".\"EMP\"" gives HR and EMP; an unqualified
                    // name keeps the datasource user name as schema.
                    schemaName = StringUtils.strip(tableNameSplit[0], "\"`[]");
                    tableName = StringUtils.strip(tableNameSplit[1], "\"`[]");
                }
                DatabaseMetaData dmd = conn.getMetaData();
                // 获取所有的字段注释
                for (TRpDatasetField field : list) {
                    // Schema, table and column names are all upper-cased for the lookup, and a new
                    // metadata result set is opened and closed per field.
                    ResultSet columns = dmd.getColumns(null, schemaName.toUpperCase(), tableName.toUpperCase(), field
                            .getName().toUpperCase());
                    if (columns.next()) {
                        // Column 12 of DatabaseMetaData.getColumns is REMARKS; only the first
                        // matching row is read, and a blank remark keeps the description set by
                        // getFieldByMeta.
                        String lbl = columns.getString(12);
                        if (StringUtils.isNotBlank(lbl)) {
                            field.setDesc(lbl);
                        }
                    }
                    columns.close();
                }
            }
        } catch (SQLException e) {
            // Only SQLException is converted, through ExceptionUtil.throwCommonException with the
            // driver message; other exceptions propagate, and the finally block still closes the
            // resources.
            ExceptionUtil.throwCommonException("RPW0202", new String[]{e.getMessage()});
        } finally {
            DataFetchUtils.closeAndLog(log, conn, ps, rs);
        }
        return list;
    }


    public List<?> getResult(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
        return getResult(dataset, fields, params, systemParams, limit);
    }


    public int getCount(TRpDataset dataset, Map<String, Object> params, Map<String, Object> systemParams, int limit) {
        String datasourceId = dataset.getDatasourceId();

        // 获得数据据源id，或者是英文名简称等一些能够定位到数据源的东西
        Connection conn = null;
        try {
            TRpDatasource datasource = DatasourceManageService.getInstance().load(datasourceId);
            conn = TopConnectionFactory.getConnection(datasource);
            String sql = dataset.getQueryStr();
            List<Object> values = new ArrayList<Object>();
            sql = FillParam2Sql.fillParam(sql, params, systemParams, values);
            // fillParam rewrites the SQL and appends bind values to values in placeholder order,
            // and count receives them as an array; any failure is rethrown wrapped in
            // RuntimeException.
            return DataFetchUtils.count(sql, values.toArray(), conn);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields, Map<String, Object> params,
            Map<String, Object> systemParams, int limit) {
        List<Object> li = new ArrayList<Object>();

        // iterator is called before the try, so the finally block only closes an iterator that was
        // actually created.
        DataIterator<?> it = iterator(dataset, fields, params, systemParams, limit);
        try {
            while (it.hasNext()) {
                li.add(it.next());
            }
        } finally {
            it.close();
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
        DataIterator<?> it = null;
        // With no fields the method returns null without touching the database.
        if (CollectionUtils.isNotEmpty(fields)) {
            String datasourceId = dataset.getDatasourceId();

            // 获得数据据源id，或者是英文名简称等一些能够定位到数据源的东西
            Connection conn = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                TRpDatasource datasource = DatasourceManageService.getInstance().load(datasourceId);
                conn = TopConnectionFactory.getConnection(datasource);
                String sql = dataset.getQueryStr();
                List<Object> values = new ArrayList<Object>();
                sql = FillParam2Sql.fillParam(sql, params, systemParams, values);
                // 处理分页
                if (systemParams.containsKey("PAGE_NO") && systemParams.containsKey("PAGE_NO")
                        && systemParams.containsKey("PAGE_IS_AUTO")
                        && (Boolean) systemParams.get("PAGE_IS_AUTO")) {
                    // 添加外层
                    try {
                        // PAGE_NO and PAGE_SIZE go through String.valueOf, so Integer or String
                        // values both parse; this block runs only when PAGE_IS_AUTO is present and
                        // true.
                        int pageNo = Integer.valueOf(String.valueOf(systemParams.get("PAGE_NO")));
                        int pageSize = Integer.valueOf(String.valueOf(systemParams.get("PAGE_SIZE")));
                        DriverType dt = DriverType.valueOf(datasource.getDriverTypeName().toUpperCase());
                        // For DB2 the first "select * from", found case-insensitively, is replaced
                        // by an explicit column list: with fields A and B, "select * from t"
                        // becomes "select A,B from t".
                        if (DriverType.DB2.equals(dt)) {
                            // db2 分页会特殊处理, 直接 select 字段
                            int starIndex = sql.toLowerCase().indexOf("select * from");
                            if (starIndex > -1) {
                                StringBuffer repl = new StringBuffer(sql.substring(0, starIndex)).append("select ");
                                boolean first = false;
                                for (TRpDatasetField fi : fields) {
                                    // first starts false, so no comma goes before the first name
                                    // and each later name gets one.
                                    if (first) {
                                        repl.append(",");
                                    } else {
                                        first = !first;
                                    }
                                    repl.append(fi.getName());
                                }
                                repl.append(" from");
                                repl.append(sql.substring(starIndex + "select * from".length()));
                                sql = repl.toString();
                            }
                        }
                        // If anything in this block throws, a warning is logged and the query runs
                        // unpaged, though a DB2 column rewrite already assigned to sql is kept.
                        sql = DataFetchUtils.getPageSql(sql, dt, pageNo, pageSize);
                    } catch (Exception e) {
                        if (log.isWarnEnabled()) {
                            log.warn(new StringBuilder("insert page code ERROR.").append(e).toString());
                        }
                    }
                }

                ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                final int maxSize = Math.max(100, ReportConfigUtils.getConfiguration().getInt(
                    "dataset.maxsize"));
                // The same cap as in the other handlers: the configured maximum is at least 100
                // and the caller's limit can only lower it, e.g. a setting of 300 with a limit of
                // 1000 gives 300.
                final int realMax = Math.min(maxSize, limit);
                ps.setMaxRows(realMax);
                for (int i = 0; i < values.size(); i++) {
                    // Values are bound as parameters 1 to n in the order FillParam2Sql appended
                    // them.
                    ps.setObject(i + 1, values.get(i));
                }
                rs = ps.executeQuery();
                // On success the iterator takes over the open connection, statement and result
                // set, and the caller must close it.
                it = new EnhancedIterator<Object>(rs, ps, conn, fields, realMax);
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("query result data ERROR:", e);
                }
                e.printStackTrace();
                // On failure nothing has been handed over, so the resources are closed here before
                // rethrowing.
                DataFetchUtils.closeAndLog(log, conn, ps, rs);
                throw new RuntimeException(e);
            }
        }
        return it;
    }

}
