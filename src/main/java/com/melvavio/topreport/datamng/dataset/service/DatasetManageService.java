/*
 * Manages report datasets, their catalog tree, their generated fields and their parameters through
 * the shared ROOTDAO and Spring HibernateTemplate queries. A dataset's query string drives the
 * rest: genFields and genParams derive unsaved field and parameter records from it, validateSql
 * checks its placeholders, and updateFieldsAndParams persists the derived lists. Parameters owned
 * by a dataset carry type "1" and a refId equal to the dataset id, which is how getParams,
 * getParmas and deleteRefs find them. Fields are tied to a dataset by datasetId.
 */
package com.melvavio.topreport.datamng.dataset.service;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.GenerateFieldFactory;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.melvavio.topreport.common.intr.IDatasetHandle;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DatasetManageService {
	private static final Logger logger = Logger.getLogger(DatasetManageService.class);

	private DatasetManageService() {
	}

	/**
	 * Instances come from the application context under the fully qualified class name; the
	 * constructor is private.
	 */
	public static synchronized DatasetManageService getInstance() {
		return (DatasetManageService) ApplicationContextUtils
				.getBean(DatasetManageService.class.getName());
	}

	public PageQueryResult list(int pageIndex, int pageSize, String hql, Object... values) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql, values);
	}

	public List list(String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().queryByQL2List(hql);
	}

	public TRpDataset load(String id) throws CommonException {
		return (TRpDataset) ROOTDAOUtils.getROOTDAO().query(TRpDataset.class, id);
	}

	/**
	 * The dataset row is deleted first, then deleteRefs removes its type "1" parameters and all
	 * fields with its datasetId.
	 */
	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDataset.class, id);
		deleteRefs(id);
	}

	public List<TRpDatasetCatalog> getTRpDatasetCatalogList(String parentId, String name) throws CommonException {
		List<TRpDatasetCatalog> list = (List<TRpDatasetCatalog>) ROOTDAOUtils
				.getROOTDAO().getHibernateTemplate().find("select po from TRpDatasetCatalog po where po.parentId=? and name=?",
				parentId, name);
		return list;
	}

	/**
	 * A catalog can be deleted only when nothing hangs under it: any child catalog whose parentId
	 * is the id, or any dataset whose catalogId is the id, makes the result false.
	 */
	public boolean canCatalogDel(String id) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO()
				.getHibernateTemplate().find("select po from TRpDatasetCatalog po where po.parentId=? ", id);
		if (!list.isEmpty()) {
			return false;
		}

		list = ROOTDAOUtils.getROOTDAO()
				.getHibernateTemplate().find("select po from TRpDataset po where po.catalogId=? ", id);
		if (!list.isEmpty()) {
			return false;
		}

		return true;
	}

	public void delCatalog(String id) throws CommonException {
		TRpDatasetCatalog c = (TRpDatasetCatalog) ROOTDAOUtils
				.getROOTDAO().query(TRpDatasetCatalog.class, id);

		if (c.getParent() != null) {
			ROOTDAOUtils.getROOTDAO().saveOrUpdate(c.getParent());
		}

		ROOTDAOUtils.getROOTDAO().delete(c);
	}

	/**
	 * When a parentId is given, the parent is loaded so that both the object link and parentId
	 * come from the stored catalog. A catalog with a null parentId is saved with no parent.
	 */
	public void addCatalog(TRpDatasetCatalog c) throws CommonException {
		if (c.getParentId() != null) {
			TRpDatasetCatalog p = (TRpDatasetCatalog) ROOTDAOUtils
					.getROOTDAO().query(TRpDatasetCatalog.class, c.getParentId());
			c.setParent(p);
			c.setParentId(p.getId());
		}
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(c);
	}

	public void modCatalog(TRpDatasetCatalog c)
			throws CommonException {
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(c);
	}

	/**
	 * Unlike saveDataset, this stamps the creator's teller number and the time before the insert.
	 */
	public void save(TRpDataset obj) throws CommonException {
		String tlrno = GlobalInfo.getCurrentInstanceWithoutException().getTlrno();
		String time = DateUtil.get14Date();
		obj.setCreatedBy(tlrno);
		obj.setCreatedTime(time);
		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public static void main(String[] args) {
		Pattern p = Pattern.compile("(\\$P|#|\\$S)\\{(.*?)\\}");
		Matcher m = p.matcher("a $P{AA} #{BB} $S{S}");
		while (m.find()) {
			System.out.println(new StringBuilder(String.valueOf(m.group())).append(":")
					.append(m.group(1)).append(":").append(m.group(2)).toString());
		}
	}

	/**
	 * Field records come from GenerateFieldFactory for this dataset. Each is tied to the dataset
	 * id and gets the same teller number and timestamp. Nothing is saved here.
	 */
	public List<TRpDatasetField> genFields(TRpDataset obj) throws CommonException {
		List<TRpDatasetField> fields = GenerateFieldFactory.generate(obj);
		String tlrno = GlobalInfo.getCurrentInstanceWithoutException().getTlrno();
		String time = DateUtil.get14Date();
		for (TRpDatasetField field : fields) {
			field.setDatasetId(obj.getId());
			field.setCreatedBy(tlrno);
			field.setCreatedTime(time);
		}
		return fields;
	}

	/**
	 * Creates one parameter per normal placeholder found in the query string. The description
	 * starts out equal to the name, and type "1" makes the parameter visible to getParams(id) and
	 * deleteRefs. The records are returned unsaved.
	 */
	public List<TRpDatasetParam> genParams(TRpDataset obj) throws CommonException {
		String queryStr = obj.getQueryStr();
		TRpDatasetParam param = null;
		String tlrno = GlobalInfo.getCurrentInstanceWithoutException().getTlrno();
		String time = DateUtil.get14Date();
		List<TRpDatasetParam> params = new ArrayList();
		int i = 0;
		for (String key : ReportPatternUtils.searchParams(queryStr, ReportPatternUtils.PARAM_NORMAL)) {
			param = new TRpDatasetParam();
			param.setName(key);
			param.setDesc(param.getName());
			param.setDataType("00");
			param.setCreatedBy(tlrno);
			param.setCreatedTime(time);
			// seqNo counts from 0 in the order searchParams yields the names; for example, two
			// placeholders get 0 and 1. getParmas sorts by this value.
			param.setSeqNo(i++);
			param.setType("1");
			param.setRefId(obj.getId());
			params.add(param);
		}
		return params;
	}

	public void saveDataset(TRpDataset obj) throws CommonException {
		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public List<TRpDatasetField> getFields(String id) throws CommonException {
		List<TRpDatasetField> fields = (List<TRpDatasetField>) ROOTDAOUtils
				.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetField po where po.datasetId = ?", id);
		return fields;
	}

	public List<TRpDatasetParam> getParams(String id) throws CommonException {
		List<TRpDatasetParam> params = (List<TRpDatasetParam>) ROOTDAOUtils
				.getROOTDAO().getHibernateTemplate().find(
				"select po from TRpDatasetParam po where po.type='1' and po.refId=? ", id);
		return params;
	}

	/**
	 * Works like getParams(id), but the type column is matched against reportType instead of the
	 * fixed "1".
	 */
	public List<TRpDatasetParam> getParams(String id, String reportType)
			throws CommonException {
		List<TRpDatasetParam> params = (List<TRpDatasetParam>) ROOTDAOUtils
				.getROOTDAO().getHibernateTemplate().find(
				"select po from TRpDatasetParam po where po.type=? and po.refId=? ", reportType, id);
		return params;
	}

	public void update(TRpDataset obj) throws CommonException {
		obj.setLastModifiedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
		obj.setLastModifiedTime(DateUtil.get14Date());
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	/**
	 * Each element goes through saveOrUpdate, so the lists can hold both new and existing records.
	 * Fields are written before params.
	 */
	public void updateFieldsAndParams(List fields, List params)
			throws CommonException {
		for (Object obj : fields) {
			ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
		}

		for (Object obj : params)
			ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	/**
	 * True if a field editor uses the id as its dataSrc, or an ad hoc dataset ref points at it.
	 * The second query runs only when the first finds nothing.
	 */
	public boolean isUsed(String id) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO()
				.getHibernateTemplate().find("from TRpDatasetFieldEditor po where po.dataSrc = ?", id);
		if (list.isEmpty()) {
			list = ROOTDAOUtils.getROOTDAO()
					.getHibernateTemplate().find("from TRpAdhocDatasetRef po where po.datasetId = ?", id);
		}
		return !list.isEmpty();
	}

	/**
	 * Names only need to be unique within a catalog: the same name under another catalogId does
	 * not count.
	 */
	public boolean isExist(TRpDataset dd) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO()
				.getHibernateTemplate().find(
						"from TRpDataset po where po.name = ? and po.catalogId=?", dd.getName(), dd.getCatalogId());
		return !list.isEmpty();
	}

	private void deleteRefs(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().deleteAll(ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(
				"from TRpDatasetParam  po where po.type='1' and po.refId = ?", id));
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().deleteAll(ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetField po where po.datasetId = ?", id));
	}

	/**
	 * Unlike getParams(id), the results come back ordered by seqNo.
	 */
	public List getParmas(TRpDataset dd) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO()
				.getHibernateTemplate().find(
						"from TRpDatasetParam po where po.type='1' and po.refId = ? order by po.seqNo ", dd.getId());
		return list;
	}

	/**
	 * A blank query string passes at once. For type "4" the query string is a class name that must
	 * load. Any other type checks normal placeholders, then system placeholders, then field
	 * generation. Failures are reported through ExceptionUtil with an error code and the offending
	 * value.
	 */
	public boolean validateSql(TRpDataset dd) throws CommonException {
		logger.info("#####validateSQL#######");
		Set<String> names = new HashSet();
		String queryStr = dd.getQueryStr();
		if (StringUtils.isBlank(queryStr)) {
			logger.warn("queryStr is empty.");
			return true;
		}

		if (!"4".equals(dd.getType())) {
			names = ReportPatternUtils.searchParams(queryStr, ReportPatternUtils.PARAM_NORMAL);

			// Each normal parameter name must begin with a letter or underscore: for example,
			// "deptId" passes, while "1dept" is reported as RPW0207.
			Pattern p = Pattern.compile("^[a-zA-Z_]");
			for (String key : names) {
				Matcher m = p.matcher(key);
				if (!m.find()) {
					ExceptionUtil.throwCommonException("RPW0207", new String[] { key });
				}
			}

			names = ReportPatternUtils.searchParams(queryStr, ReportPatternUtils.PARAM_SYSTEM);
			// The map is copied into a new HashMap so that adding the four paging keys does not
			// change the map ReportParamUtils returns. Any system name outside this set is
			// reported as RPW0208.
			Map<String, String> mmap = new HashMap(ReportParamUtils.getTranslateMap());
			mmap.put("PAGE_NO", "页码");
			mmap.put("PAGE_SIZE", "页大小");
			mmap.put("PAGE_START", "起始页");
			mmap.put("PAGE_END", "结束页");
			for (String key : names) {
				if (!mmap.containsKey(key)) {
					ExceptionUtil.throwCommonException("RPW0208", new String[] { key });
				}
			}

			// The derived fields are not kept. The call runs field derivation so that any
			// exception it throws propagates out of validation.
			IDatasetHandle gen = GenerateFieldFactory.getHandler(dd);
			gen.getFields(dd);
		} else {
			// type "4": the query string names a class
			try {
				// Class.forName also initializes the class it loads. A class that cannot be found
				// is reported as RPW0206.
				Class.forName(queryStr);
			} catch (ClassNotFoundException e) {
				ExceptionUtil.throwCommonException("RPW0206", new String[] { queryStr });
			}
		}

		return true;
	}
}
