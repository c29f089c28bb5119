/*
 * Turns a stored id into a display name for a query result column, and uses the id itself when no
 * name is found. The first five methods load the entity through a singleton manage service and
 * ignore any exception the load throws. They fall back to the id when the bean or its name is
 * null, and they return "" for a null or empty id. The last two run an HQL query through the root
 * DAO's Hibernate template and take the first row's name. They return a null or empty id
 * unchanged. The element and request parameters are not read by any method here.
 */
package com.melvavio.topreport.common;

import com.melvavio.commquery.config.bean.base.ICommonQueryBaseBean;
import com.melvavio.ebank.business.common.CQMethod;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.exception.MelvavioException;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.datamng.format.service.DatasetFieldFormatManageService;
import com.melvavio.topreport.datamng.param.service.DatasetFieldEditorManageService;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpPublish;

import java.util.Iterator;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Every method is static and takes the same three arguments: the query config element, the raw
 * cell value as a String, and the request.
 */
public class TopReportCQMethod extends CQMethod {
	/**
	 * get data source name by id
	 */
	public static String getDatasourceName(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		// The service is fetched before the empty check, so getInstance runs even when the id is
		// empty.
		DatasourceManageService service = DatasourceManageService.getInstance();
		// StringUtils.isEmpty is true for both null and "", so both return ""; a blank such as " "
		// is not empty and goes on to the lookup.
		if (StringUtils.isEmpty(obj)) {
			return "";
		} else {
			String name = null;
			// A load that throws is treated the same as an unknown id: with no matching row, id
			// "ds01" comes back as "ds01".
			try {
				TRpDatasource bean = service.load(obj);
				if (bean != null) {
					name = bean.getName();
				}
			} catch (Exception e) {
			}
			// This fallback also covers a bean that is found but whose name is null.
			if (name == null) {
				name = obj;
			}
			return name;
		}
	}

	/**
	 * get data set name by id
	 */
	public static String getDatasetName(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		// Same lookup and fallback as getDatasourceName, against the dataset service.
		DatasetManageService service = DatasetManageService.getInstance();
		if (StringUtils.isEmpty(obj)) {
			return "";
		} else {
			String name = null;
			try {
				TRpDataset bean = service.load(obj);
				if (bean != null) {
					name = bean.getName();
				}
			} catch (Exception e) {
			}
			if (name == null) {
				name = obj;
			}
			return name;
		}
	}

	/**
	 * get data set parameter name by id
	 */
	public static String getDatasetParamName(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		// Same lookup and fallback, against dataset parameters.
		DatasetParamManageService service = DatasetParamManageService
				.getInstance();
		if (StringUtils.isEmpty(obj)) {
			return "";
		} else {
			String name = null;
			try {
				TRpDatasetParam bean = service.load(obj);
				if (bean != null) {
					name = bean.getName();
				}
			} catch (Exception e) {
			}
			if (name == null) {
				name = obj;
			}
			return name;
		}
	}

	/**
	 * get field editor name by id
	 */
	public static String getFieldEditorName(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		// Same lookup and fallback, against field editors.
		DatasetFieldEditorManageService service = DatasetFieldEditorManageService
				.getInstance();
		if (StringUtils.isEmpty(obj)) {
			return "";
		} else {
			String name = null;
			try {
				TRpDatasetFieldEditor bean = service.load(obj);
				if (bean != null) {
					name = bean.getName();
				}
			} catch (Exception e) {
			}
			if (name == null) {
				name = obj;
			}
			return name;
		}
	}

	/**
	 * get data format name by id
	 */
	public static String getDataFormatName(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		// Same lookup and fallback, against field formats.
		DatasetFieldFormatManageService service = DatasetFieldFormatManageService
				.getInstance();
		if (StringUtils.isEmpty(obj)) {
			return "";
		} else {
			String name = null;
			try {
				TRpDatasetFieldFormat bean = service.load(obj);
				if (bean != null) {
					name = bean.getName();
				}
			} catch (Exception e) {
			}
			if (name == null) {
				name = obj;
			}
			return name;
		}
	}

	/**
	 * Gives the datasource name through a direct HQL query. Unlike getDatasourceName, exceptions
	 * from the query propagate, a null id returns null, and a matching row with a null name
	 * returns null rather than the id.
	 */
	public static String getDataSourceById(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		if (StringUtils.isEmpty(obj)) {
			return obj;
		}
		StringBuffer hql = new StringBuffer();
		// The "?" is bound to obj by find, so the id is passed as a parameter and is not joined
		// into the query text.
		hql.append("select po from ")
				.append("TRpDatasource po where po.id=?");
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Iterator iterator = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(
				hql.toString(), obj).iterator();
		// Only the first row returned is used; no rows means the id is returned.
		if (iterator.hasNext()) {
			TRpDatasource t = (TRpDatasource) iterator.next();
			return t.getName();
		}
		return obj;
	}

	/**
	 * Matches publish records on reportId, not on their own id; if several share one reportId, the
	 * first row the query returns supplies the name.
	 */
	public static String getReportNameById(ICommonQueryBaseBean element,
			String obj, ServletRequest request) throws MelvavioException {
		if (StringUtils.isEmpty(obj)) {
			return obj;
		}
		StringBuffer hql = new StringBuffer();
		// An HQL query starting with "from" and no select clause returns whole TRpPublish
		// entities.
		hql.append(" from ").append("TRpPublish p where p.reportId=?");
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Iterator iterator = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(
				hql.toString(), obj).iterator();
		if (iterator.hasNext()) {
			TRpPublish t = (TRpPublish) iterator.next();
			return t.getName();
		}
		return obj;
	}
}
