/*
 * Resolves a stored key into a display string through seven static lookups that share one
 * signature and one pattern. Each lookup returns an empty string for a null or empty key and
 * builds an HQL query on one entity, with an optional key condition. It runs the query through the
 * Hibernate template of the ROOTDAO from ROOTDAOUtils and returns a field of the first match. It
 * returns an empty string when the list is null or has no rows.
 */
package com.melvavio.topreport.reportmng.catalog.common;

import com.melvavio.commquery.config.bean.base.ICommonQueryBaseBean;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.exception.MelvavioException;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpCatalogGroup;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpReportGroup;
import com.melvavio.topreport.entity.TRpTemplate;

import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;

public class CatalogMethod {
	/**
	 * Looks up TRpCatalog by id and returns its name.
	 */
	public static String getCatalogById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		// StringUtils.isEmpty is true for both null and "", so neither case reaches the database.
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpCatalog catalog where 1=1 ";
		
		// A value of only spaces, such as " ", passes the check above but fails isNotBlank. The
		// query then has no id condition and returns the first row of the whole table.
		if (StringUtils.isNotBlank(value))
		{
			hql += " and catalog.id=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		// The argument array always matches the placeholders: one value when the id condition was
		// appended, none otherwise.
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		// If several rows match, only the first is used; the query has no order by, so which row
		// is first is left to the database.
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpCatalog catalog=(TRpCatalog) list.get(0);
			return catalog.getName();
		}
		
		return "";
	
	}
	
	/**
	 * Same pattern, matching TlrInfo on tlrno and returning tlrName.
	 */
	public static String getTlrInfoById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TlrInfo tlrInfo where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and tlrInfo.tlrno=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TlrInfo tlrInfo=(TlrInfo) list.get(0);
			return tlrInfo.getTlrName();
		}
		
		return "";
	
	}

	/**
	 * Same pattern, matching TRpTemplate on id and returning its name.
	 */
	public static String getTemplateById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpTemplate template where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and template.id=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpTemplate template=(TRpTemplate) list.get(0);
			return template.getName();
		}
		
		return "";
	
	}
	
	/**
	 * Same pattern, matching TRpDatasource on id and returning its name.
	 */
	public static String getDatasourceById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpDatasource datasource where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and datasource.id=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpDatasource datasource=(TRpDatasource) list.get(0);
			return datasource.getName();
		}
		
		return "";
	
	}
	
	/**
	 * Same pattern, matching TRpReport on id and returning its name.
	 */
	public static String getReportById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpReport report where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and report.id=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpReport report=(TRpReport) list.get(0);
			return report.getName();
		}
		
		return "";
	
	}
	
	/**
	 * Here value is a catalog id matched against catalogGroup.catalogId, and the result is the
	 * group id of the first link row. A catalog linked to several groups therefore yields just one
	 * of them.
	 */
	public static String getCatalogGroupById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpCatalogGroup catalogGroup where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and catalogGroup.catalogId=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpCatalogGroup catalogGroup=(TRpCatalogGroup) list.get(0);
			return catalogGroup.getGroupId();
		}
		
		return "";
	
	}	
	
	/**
	 * Here value is a report id matched against reportGroup.reportId, and the result is the group
	 * id of the first link row. A report in several groups yields just one of them.
	 */
	public static String getReportGroupById(ICommonQueryBaseBean element, String value,ServletRequest request) throws MelvavioException {
		if(StringUtils.isEmpty(value)){
			return "";
		}
		
		String hql = " from TRpReportGroup reportGroup where 1=1 ";
		
		if (StringUtils.isNotBlank(value))
		{
			hql += " and reportGroup.reportId=? ";
		}
		ROOTDAO rootdao= ROOTDAOUtils.getROOTDAO();
		List list=rootdao.getHibernateTemplate().find(hql, StringUtils.isNotBlank(value) ? new Object[] { value } : new Object[0]);
		if ((list!=null)&&(!list.isEmpty()))
		{
			TRpReportGroup reportGroup=(TRpReportGroup) list.get(0);
			return reportGroup.getGroupId();
		}
		
		return "";
	
	}	
}
