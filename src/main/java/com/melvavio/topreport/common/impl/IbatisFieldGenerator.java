/*
 * Builds and runs datasets whose query text holds a <dynamic ...>...</dynamic> block:
 * DynamicSqlAdapter expands the block into SQL and positional parameters, and the text before and
 * after it is placed around the result. getFields runs the expanded query with blank parameter
 * values to read column metadata and, if configured, column remarks as field descriptions.
 * iterator opens a connection, may page the SQL, and hands the open statement and connection to an
 * EnhancedIterator. getResult drains such an iterator into a list, and getCount runs a count with
 * paging lifted.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.DriverType;
import com.melvavio.topreport.common.FillParam2Sql;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.common.impl.ibatis.DynamicSqlAdapter;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IbatisFieldGenerator implements IDatasetHandle {

	private static final Log log = LogFactory
			.getLog(IbatisFieldGenerator.class);

	@Override
	public List<TRpDatasetField> getFields(TRpDataset dataset)
			throws CommonException {
		// The query must contain a <dynamic ... </dynamic> block; the first occurrence of each tag
		// marks its bounds.
		String orgQuery = dataset.getQueryStr();
		int dynamicStart = orgQuery.indexOf("<dynamic");
		int dynamicEnd = orgQuery.indexOf("</dynamic>")
				+ "</dynamic>".length();
		String queryFront = FillParam2Sql.fillNull(orgQuery.substring(0,
				dynamicStart));
		String queryTail = FillParam2Sql.fillNull(orgQuery
				.substring(dynamicEnd));
		String query = orgQuery.substring(dynamicStart, dynamicEnd);

		// fetch fields
		Map<String, Object> m = new HashMap<String, Object>();
		List<String> pli = DynamicSqlAdapter.searchParams(query, true);
		// Every parameter found in the block is mapped to an empty string so the adapter can
		// expand it without real input. A #name# form loses its first and last character, so #id#
		// becomes id; any other form loses its first three characters and its last one.
		for (String param : pli) {
			if (param.startsWith("#")) {

				// 需要变量参数需要被填充
				m
						.put(param.substring(1, param.length() - 1),
								"");
			} else {
				m.put(param.substring(3, param.length() - 1),
						"");
			}
		}

		// The same map serves as both the parameter map and the system parameter map.
		DynamicSqlAdapter adapter = DynamicSqlAdapter.getAdapter(query, pli, m,
				m);
		String dsql = adapter.getSql();
		StringBuffer sb = new StringBuffer(orgQuery.length());
		sb.append(queryFront);
		sb.append(dsql);
		sb.append(queryTail);
		String sql = sb.toString();
		Object[] paramArr = adapter.getRealParams();
		// 查询获取sql字段
		List<TRpDatasetField> list = null;
		String datasourceId = dataset.getDatasourceId();
		TRpDatasource datasource = DatasourceManageService.getInstance().load(
				datasourceId);
		Connection conn = TopConnectionFactory.getConnection(datasource);

		if (conn != null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
				int con = paramArr.length;
				for (int i = 0; i < con; i++) {
					ps.setObject(i + 1, paramArr[i]);
				}
				// Only the result metadata is needed, so at most one row is fetched.
				ps.setMaxRows(1);
				rs = ps.executeQuery();

				list = DataFetchUtils.getFieldByMeta(rs.getMetaData());
				// 确定是否为数据集字段设置说明，即字段中文名称.
				if (ReportConfigUtils.getConfiguration().getBoolean(
						"dataset.fetchComments")) {
					// Takes the table from the first word after the first " from ", once every
					// whitespace character is a space. For select a from "HR"."EMP" where x=1 the
					// word is "HR"."EMP", giving schema HR and table EMP; without a dot the data
					// source user name serves as the schema.
					sql = sql.replaceAll("\\s", " ");
					int index1 = sql.toLowerCase().indexOf(" from ");
					String sql2 = StringUtils.strip(sql.substring(index1
							+ " from ".length()));
					int index2 = sql2.indexOf(" ");
					String schemaName = datasource.getUsername();
					String tableName = index2 > -1 ? sql2.substring(0, index2)
							: sql2;
					String[] tableNameSplit = tableName.split("\\.");
					if (tableNameSplit.length > 1) {
						schemaName = StringUtils.strip(tableNameSplit[0], "\"`[]");
						tableName = StringUtils.strip(tableNameSplit[1], "\"`[]");
					}
					DatabaseMetaData dmd = conn.getMetaData();
					for (TRpDatasetField field : list) {
						// Schema, table and column names are upper-cased for the metadata lookup,
						// and only the first matching column row is read.
						ResultSet columns = dmd.getColumns(null, schemaName
								.toUpperCase(), tableName.toUpperCase(), field
								.getName().toUpperCase());

						if (columns.next()) {
							// column remarks.
							String lbl = columns.getString(12);
							if (StringUtils.isNotBlank(lbl)) {
								field.setDesc(lbl);
							}

						}
						columns.close();
					}

				}

			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				// SQL failures are reported as a CommonException with code RPW0202 carrying the
				// driver message.
				ExceptionUtil.throwCommonException("RPW0202", new String[] { e
						.getMessage() });
			} finally {
				// All three resources are closed here on every path, because getFields keeps no
				// iterator open.
				DataFetchUtils.closeAndLog(log, conn, ps, rs);
			}
		}
		// Null when no connection was obtained.
		return list;

	}

	@Override
	public List<?> getResult(TRpDataset dataset, Map<String, Object> params,
			Map<String, Object> systemParams, int limit) {
		// Loads the dataset's fields, then delegates to the overload that takes them.
		List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
		return getResult(dataset, fields, params, systemParams, limit);
	}

	@Override
	public int getCount(TRpDataset dataset, Map<String, Object> params,
			Map<String, Object> systemParams, int limit) {
		int len = -1;
		// Paging values are saved and replaced with page 0 and Integer.MAX_VALUE so paging in the
		// filled SQL does not cap the count, then put back after counting.
		Object pageNoBackup = systemParams.get("PAGE_NO");
		Object pageSizeBackup = systemParams.get("PAGE_SIZE");
		systemParams.put("PAGE_NO", 0);
		systemParams.put("PAGE_SIZE", Integer.MAX_VALUE);

		String orgQuery = dataset.getQueryStr();
		int dynamicStart = orgQuery.indexOf("<dynamic");
		int dynamicEnd = orgQuery.indexOf("</dynamic>") + "</dynamic>".length();
		String queryFront = orgQuery.substring(0, dynamicStart);
		String queryTail = orgQuery.substring(dynamicEnd);
		String query = orgQuery.substring(dynamicStart, dynamicEnd);

		DynamicSqlAdapter adapter = DynamicSqlAdapter.getAdapter(query, params,
				systemParams);
		StringBuffer sb = new StringBuffer();
		sb.append(queryFront).append(adapter.getSql()).append(queryTail);
		String nativeSql = FillParam2Sql.fillParam(sb.toString(), params,
				systemParams);
		Object[] realParams = adapter.getRealParams();
		Connection conn = null;
		TRpDatasource datasource = null;
		try {
			datasource = DatasourceManageService.getInstance().load(
					dataset.getDatasourceId());
			conn = TopConnectionFactory.getConnection(datasource);
			len = DataFetchUtils.count(nativeSql, realParams, conn);
		} catch (CommonException e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}
			throw new RuntimeException(e);
		}
		// 恢复
		systemParams.put("PAGE_NO", pageNoBackup);
		systemParams.put("PAGE_SIZE", pageSizeBackup);
		return len;

	}

	@Override
	public List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fields,
			Map<String, Object> params, Map<String, Object> systemParams,
			int limit) {

		// Collects every row from the iterator. The finally block closes it, which releases the
		// connection it owns, whether or not reading fails. Any failure is logged and rethrown
		// unchecked.
		List<Object> li = new ArrayList<Object>();
		DataIterator<?> it = null;
		try {
			it = iterator(dataset, fields, params, systemParams, limit);
			while (it.hasNext()) {
				li.add(it.next());
			}
			return li;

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

	}

	@Override
	public DataIterator<?> iterator(TRpDataset dataset,
			Map<String, Object> params, Map<String, Object> systemParams,int limit) {
		
		// Loads the dataset's fields, then delegates to the overload that takes them.
		List<TRpDatasetField> fields = DataFetchUtils.getFields(dataset);
		return iterator(dataset,fields,params,systemParams,limit);
	}
	
	@Override
	public DataIterator<?> iterator(TRpDataset dataset,List<TRpDatasetField> fields,
			Map<String, Object> params, Map<String, Object> systemParams,int limit) {
		
		DataIterator<?> it = null;
		// 将参数传入
		String orgQuery = dataset.getQueryStr();
		int dynamicStart = orgQuery.indexOf("<dynamic");
		int dynamicEnd = orgQuery.indexOf("</dynamic>") + "</dynamic>".length();

		String queryFront = orgQuery.substring(0, dynamicStart);
		String queryTail = orgQuery.substring(dynamicEnd);
		String query = orgQuery.substring(dynamicStart, dynamicEnd);

		DynamicSqlAdapter adapter = DynamicSqlAdapter.getAdapter(query, params,
				systemParams);
		StringBuffer sb = new StringBuffer();
		sb.append(queryFront).append(adapter.getSql()).append(queryTail);
		String nativeSql = null;
		Object[] realParams = adapter.getRealParams();

		String datasourceId = dataset.getDatasourceId();
		Connection conn = null;
		TRpDatasource datasource = null;
		try {
			datasource = DatasourceManageService.getInstance().load(
					datasourceId);
			conn = TopConnectionFactory.getConnection(datasource);
		} catch (CommonException e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}
			throw new RuntimeException(e);
		}

		if (conn != null && datasource != null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				//当且仅当isauto标志有效，才需要自动分页
				if (systemParams.containsKey("PAGE_NO")
						&& systemParams.containsKey("PAGE_SIZE")
						&& systemParams.containsKey("PAGE_IS_AUTO")
						&& (Boolean)systemParams.get("PAGE_IS_AUTO")) {
					nativeSql = FillParam2Sql.fillParam(sb.toString(), params,
							systemParams);
					try {
						int pageNo = Integer.valueOf(String	.valueOf(systemParams.get("PAGE_NO")));
								
						int pageSize = Integer.valueOf(String.valueOf(systemParams.get("PAGE_SIZE")));
						
						DriverType dt = DriverType.valueOf(datasource.getDriverTypeName().toUpperCase());
						
						if (DriverType.DB2.equals(dt)) {
							// *替换为字段列表
							int starIndex =	nativeSql.toLowerCase().indexOf("select * from");
							if (starIndex > -1) {
								StringBuffer repl = new StringBuffer(nativeSql.substring(0, starIndex)).append("select ");
								boolean first = false;
								for (TRpDatasetField fi : fields) {
									if (first) {
										repl.append(",");
									} else {
										first = !first;
									}
									repl.append(fi.getName());
								}
								repl.append(" from");
								repl.append(nativeSql.substring(starIndex + "select * from".length()));
								nativeSql = repl.toString();
							}
							//end db2
						}
										
						// If anything in this block throws, a warning is logged and the SQL built
						// so far runs without paging.
						nativeSql = DataFetchUtils.getPageSql(nativeSql,
								dt, pageNo, pageSize);

					} catch (Exception e) {
						if (log.isWarnEnabled()) {
							log.warn(new StringBuilder(
									"insert page code ERROR.").append(e).toString());
						}
					}
				} else {
					// Without auto paging, the paging keys in the caller's systemParams map are
					// set from limit before filling, so the placeholders see page 0 sized to
					// limit.
					systemParams.put("PAGE_START", 0);
					systemParams.put("PAGE_END", limit);
					systemParams.put("PAGE_NO", 0);
					systemParams.put("PAGE_SIZE",
							limit);
					nativeSql = FillParam2Sql.fillParam(sb.toString(), params,
							systemParams);
				}
				
				ps = conn.prepareStatement(nativeSql,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
				int con = realParams.length;
				for (int i = 0; i < con; i++) {
					ps.setObject(i + 1, realParams[i]);
				}
				// 最大返回数计算
				int maxSize = Math.max(100,
						ReportConfigUtils.getConfiguration().getInt(
								"dataset.maxsize"));
				int realMax = Math.min(maxSize, limit);
				ps.setMaxRows(realMax);
				rs = ps.executeQuery();
				// 正常结束时不关闭连接，由迭代器负责关闭
				it = new EnhancedIterator<>(rs, ps, conn,fields, realMax);
				return it;

			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				// On failure no iterator takes the resources, so all three are closed here before
				// rethrowing.
				DataFetchUtils.closeAndLog(log, conn, ps, rs);
				throw new RuntimeException(e);
			}
		}
		// Reached only when no connection or data source was obtained, and then it returns null.
		return it;
	}

}
