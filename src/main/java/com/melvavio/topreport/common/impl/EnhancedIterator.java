/*
 * Wraps an open JDBC result set, statement and connection so callers can walk a query's rows one
 * at a time as field-name maps, converting values per field on the way. The constructor looks up
 * each formatted field's format in the dataset cache and builds a handler keyed by field name.
 * next() reads the current row and passes each non-null mapped value through its handler.
 * hasNext() moves the result set forward, so it must be called once before each next(). close()
 * releases all three JDBC resources, which the iterator owns once it is given them.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据集数据迭代器，用于封装和管理resultset，逐条读取一次查询返回的结果，
 * 并按字段格式设置转换字段值.
 */
public class EnhancedIterator<E> implements DataIterator<E> {

	/**
	 * Used as the row limit when no explicit limit is given, so in practice only the end of the
	 * result set stops iteration.
	 */
	private static final int MAX_SIZE = Integer.MAX_VALUE;

	private final static Log log = LogFactory.getLog(EnhancedIterator.class);

	ResultSet rs;

	Statement stmt;

	Connection conn;

	List<TRpDatasetField> fields;

	/**
	 * Base for per-field converters; the anonymous subclasses in createFormatHandler implement
	 * convert and may read the prefix, suffix and scale-bound formatter set here.
	 */
	abstract static class FormatHandler {

		public static final transient int TYPE_TEXT = Integer.valueOf(
				"00").intValue();

		public static final transient int TYPE_CURRENCY = Integer.valueOf(
				"01").intValue();

		public static final transient int TYPE_INT = Integer.valueOf(
				"02").intValue();

		public static final transient int TYPE_DOUBLE = Integer.valueOf(
				"03").intValue();

		public static final transient int TYPE_DATE = Integer.valueOf(
				"04").intValue();

		public static final transient int TYPE_TIMESTAMP = Integer.valueOf(
				"05").intValue();

		public static final transient int TYPE_BOOLEAN = Integer.valueOf(
				"06").intValue();

		String prefix;

		String suffix;

		int scale;

		NumberFormat numberFormatter;

		/**
		 * Null or empty prefix and suffix become empty strings so they can be appended without
		 * null checks. The formatter is pinned to exactly scale fraction digits: with scale 2,
		 * 1234.5 formats as 1,234.50 in a locale that groups with commas.
		 */
		public FormatHandler(String prefix, String suffix, int scale) {
			super();
			this.prefix = StringUtils.isEmpty(prefix) ? "" : prefix;
			this.suffix = StringUtils.isEmpty(suffix) ? "" : suffix;
			this.scale = scale;
			numberFormatter = NumberFormat.getNumberInstance();
			numberFormatter.setMaximumFractionDigits(scale);
			numberFormatter.setMinimumFractionDigits(scale);
		}

		/**
		 * The scale is unboxed here, so a format without a scale throws NullPointerException.
		 */
		public FormatHandler(TRpDatasetFieldFormat format) {
			this(format.getPrefix(), format.getSuffix(), format.getScale()
					.intValue());
		}

		/**
		 * Leaves prefix, suffix and the formatter null; every handler built in createFormatHandler
		 * uses the format-based constructor instead.
		 */
		public FormatHandler() {

		}

		public abstract Object convert(Object origin);

	}

	/**
	 * Keyed by field name, matching the keys of the record map built for each row; fields with no
	 * usable handler are absent and pass through unchanged.
	 */
	Map<String, FormatHandler> formatMap = new HashMap<String, FormatHandler>();
	
	int limit; //指定最大返回结果数

	/**
	 * Rows returned so far; compared with limit in hasNext.
	 */
	int cursor = 0;

	public EnhancedIterator(ResultSet rs, Statement stmt, Connection conn,List<TRpDatasetField> fields) {
		this(rs,stmt,conn,fields, EnhancedIterator.MAX_SIZE);
	}

	public EnhancedIterator(ResultSet rs, Statement stmt, Connection conn,List<TRpDatasetField> fields,int limit) {
		super();
		this.rs = rs;
		this.stmt = stmt;
		this.conn = conn;
		this.fields = fields;
		this.limit = limit;
	
		// Only fields with a non-blank format get a handler.
		for (TRpDatasetField field : fields) {
			if (StringUtils.isNotBlank(field.getFormat())) {
				TRpDatasetFieldFormat format = DatasetCacheEngineFactory//
						.getInatance().getReadOnly().getFormat(field.getId());
				FormatHandler handler = createFormatHandler(format, field
						.getDataType());
				if (handler != null) {
					formatMap.put(field.getName(), handler);
				}
			}
		}

	}

	// 根据字段数据类型和格式类型创建格式处理器
	private FormatHandler createFormatHandler(TRpDatasetFieldFormat format,
			String dataType) {

		// Stays null when the data type and format type pair matches no case below, and the
		// constructor then skips the field. format.getType() must be numeric text or
		// Integer.valueOf throws NumberFormatException.
		FormatHandler handler = null;
		int formatType = Integer.valueOf(format.getType());
		if (StringUtils.equals(dataType, "06")) {
			// 布尔类型
			switch (formatType) {
			case 0:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						return String.valueOf(origin);
					}
				};
				break;
			}

		} else if (StringUtils.equals(dataType,
				"04")) {
			// 日期类型
			switch (formatType) {
			case 2:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// 这里origin为yyyy-MM-dd格式
						Date date = DateFormatUtils.reformatOnlyDate((String) origin);
						// Returns the date as epoch milliseconds in a Long.
						return date.getTime();
					}
				};
				break;
			case 3:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// 这里origin为yyyy-MM-dd格式
						Date date = DateFormatUtils.reformatOnlyDate((String) origin);
						return date.getTime();
					}
				};
				break;
			case 5:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// 这里origin为yyyy-MM-dd格式
						Date date = DateFormatUtils.reformatOnlyDate((String) origin);
						return DateFormatUtils.format1(date);
					}
				};
				
				break;
			}
		} else if (StringUtils.equals(dataType,
				"01")
				|| StringUtils.equals(dataType,
						"03")) {
			// 货币或者浮点类型
			switch (formatType) {
			case 0:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						return String.valueOf(origin);
					}

				};
				break;
			case 1:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// The fetched value must be a Double or the cast fails. With prefix A,
						// suffix B and scale 2, 3.5 becomes A3.50B.
						Double value = (Double) origin;
						String formatted = numberFormatter.format(value);
						return new StringBuilder(prefix).append(formatted)//
								.append(suffix).toString();
					}
				};
				break;
			case 2:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						double d = (Double) origin;
						// Truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
						return (int) d;
					}
				};
				break;
			}

		} else if (StringUtils.equals(dataType,
				"02")) {
			// 整型类型
			switch (formatType) {

			case 0:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						return String.valueOf(origin);
					}
				};
				break;
			case 1:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// Unlike the Double-only currency case, this passes any value NumberFormat
						// accepts straight to the formatter.
						return new StringBuilder(prefix).append(
								numberFormatter.format(origin)).append(suffix)
								.toString();

					}
				};
				break;
			case 3:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						long value = ((Number) origin).longValue();
						// The long has no fraction, so scale only adds zero digits: 42 with scale
						// 2 becomes 42.00, returned as the double 42.0.
						BigDecimal b = new BigDecimal(value);
						return Double.valueOf(b.setScale(scale,
								BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				};
				break;
			}

		} else if (StringUtils.equals(dataType,
				"00")) {
			switch (formatType) {

			case 2:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// The text must parse as a decimal number. With scale 2, "2.345" rounds
						// half up to 2.35 and is then wrapped in prefix and suffix.
						BigDecimal b = new BigDecimal((String) origin);
						return new StringBuilder(prefix).append(
								b.setScale(scale, BigDecimal.ROUND_HALF_UP)
										.doubleValue()).append(suffix)
								.toString();
					}
				};
				break;
			case 3:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						BigDecimal b = new BigDecimal((String) origin);
						return b.setScale(scale, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
					}
				};
				break;
			}

		} else if (StringUtils.equals(dataType,
				"05")) {
			switch (formatType) {

			case 2:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						// Timestamp text is parsed with reformat1, not the date-only parser used
						// for date fields.
						Date date = DateFormatUtils.reformat1((String) origin);
						return date.getTime();
					}

				};
				break;
			case 3:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						Date date = DateFormatUtils.reformat1((String) origin);
						return date.getTime();
					}
				};
				break;
			case 4:
				handler = new FormatHandler(format) {
					@Override
					public Object convert(Object origin) {
						Date date = DateFormatUtils.reformat1((String) origin);
						return DateFormatUtils.formatOnlyDate(date);
					}
				};
				break;
			}

		}
		return handler;
	}

	@Override
	public boolean hasNext() {
		boolean ans = false;
		try {
			// rs.next() runs first and moves the result set on every call, so hasNext must be
			// called exactly once per row; iteration ends at the result set's end or once limit
			// rows have been returned. SQL errors become unchecked exceptions.
			ans = rs.next() && cursor < limit;

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return ans;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E next() {
		// Reads the row that the last hasNext call moved to.
		Map<String, Object> record = DataFetchUtils.getRecordMap(fields, rs);
		// format field
		Iterator<Map.Entry<String, FormatHandler>> it = formatMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, FormatHandler> entry = it.next();
			Object value = record.get(entry.getKey());
			// Null values stay null without reaching the handler, so converters never receive
			// null.
			record.put(entry.getKey(),
					value == null ? null : entry.getValue().convert(value));

		}
		// Counts returned rows so hasNext can enforce limit.
		cursor++;
		return (E) record;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException(
				"//TODO support rollback once...");
	}

	@Override
	public void close() {
		// Closes the result set, then the statement, then the connection, each in its own try, so
		// a failure on one is logged and the rest are still closed.
		if (rs != null)
			try {
				rs.close();
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				e.printStackTrace();
			}
		if (stmt != null)
			try {
				stmt.close();
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				e.printStackTrace();
			}
		if (conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				e.printStackTrace();
			}
		// Clearing the references makes a second close do nothing.
		rs = null;
		stmt = null;
		conn = null;
	}

}
