/*
 * Imports a package of report entities that was checked beforehand. execute reads the per-entity
 * decisions and the serialized entities from the operation context, then saves the entities in
 * dependency order. When an entity has a decision that is not selected, the existing record's oid
 * is reused and references are repointed to it. Otherwise the entity is name-checked, saved under
 * a new id, and references are repointed to that id. References are rewritten on the in-memory
 * objects before those objects are saved, so the order of the loops matters; saveCatalog and
 * checkName serve execute, and checkCatalog maps imported catalogs onto existing ones.
 */
package com.melvavio.topreport.reportmng.build.operation;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.DatasetAdapterUtils;
import com.melvavio.topreport.adhoc.data.impl.DatasetAdapterImpl;
import com.melvavio.topreport.common.XMLUtil;
import com.melvavio.topreport.datamng.cache.impl.WritableDatasetCacheManagerImpl;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.action.MyXmlBeanConvertor;
import com.melvavio.topreport.reportmng.build.bean.ReportCheckResultBean;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportImportOperation extends BaseOperation{

	private static final Log log = LogFactory.getLog(ReportImportOperation.class);

	public static final String ID = "ReportImportOperation";
	/**
	 * Context attribute keys: CMD picks the command, PARAM_IN holds the list of check-result
	 * beans, and SESSION_DATA holds the map with the checked objects and the report type.
	 */
	public static final String CMD = "CMD";
	public static final String CMD_IMPORT = "CMD_IMPORT";
	public static final String PARAM_IN = "PARAM_IN";
	public static final String SESSION_DATA = "SESSION_DATA";

	/**
	 * Nothing is prepared here; all of the import runs in execute.
	 */
	@Override
	public void beforeProc(OperationContext context) throws CommonException {
	}

	@Override
	public void execute(OperationContext context) throws CommonException {
		String cmd = (String)context.getAttribute(CMD);
		// Any other command value leaves the context untouched.
		if(CMD_IMPORT.equals(cmd)){
			List<ReportCheckResultBean> list = (List<ReportCheckResultBean>) context.getAttribute(PARAM_IN);
			Map<String,ReportCheckResultBean> checkmap = new HashMap<String,ReportCheckResultBean>();
			// Decisions are keyed by nid, which matches the imported entities' ids; if two beans
			// share a nid, the later one wins.
			for (ReportCheckResultBean bean : list) {
				checkmap.put(bean.getNid(), bean);
			}
			Map<String,Object> data = (Map<String,Object>) context.getAttribute(SESSION_DATA);
			// a copy, so that a refused import leaves the checked objects as they were for the next try
			Map<String,Object> objects = new HashMap<String,Object>();
			// Objects from all checked entries merge into one map, so a later entry overwrites an
			// earlier one that has the same key.
			for (Object checked : ((Map<String,Object>) data.get("_REPORT_CHECK_RESULT_DATA")).values()) {
				objects.putAll(XMLUtil.readObjects(XMLUtil.parseObject(checked, "copy", new MyXmlBeanConvertor()), new MyXmlBeanConvertor()));
			}
			GlobalInfo globalInfo = GlobalInfo.getCurrentInstance();
			ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
			// selectOneByClass returns the single entity of that type; report or adhoc may be
			// null, which later blocks test for before use.
			TRpReport report = XMLUtil.selectOneByClass(objects, TRpReport.class);
			TRpAdhoc adhoc = XMLUtil.selectOneByClass(objects, TRpAdhoc.class);
			List<TRpDataset> datasetList = XMLUtil.selectListByClass(objects, TRpDataset.class);
			List<TRpDatasource> datasourceList = XMLUtil.selectListByClass(objects, TRpDatasource.class);
			List<TRpDatasetFieldEditor> editorList = XMLUtil.selectListByClass(objects, TRpDatasetFieldEditor.class);
			List<TRpDatasetFieldFormat> formatList = XMLUtil.selectListByClass(objects, TRpDatasetFieldFormat.class);
			List<TRpDatasetParam> paramList= XMLUtil.selectListByClass(objects, TRpDatasetParam.class);
			List<TRpDatasetField> fieldList = XMLUtil.selectListByClass(objects, TRpDatasetField.class);
			List<TRpAdhocDatasetRef> adhocRefList = XMLUtil.selectListByClass(objects, TRpAdhocDatasetRef.class);
			List<TRpTemplate> templateList = XMLUtil.selectListByClass(objects, TRpTemplate.class);
			List<TRpDynamicTemplate> dynamicTemplateList = XMLUtil.selectListByClass(objects, TRpDynamicTemplate.class);
			Map<String, TRpDatasetCatalog> datasetCatalogMap = XMLUtil.selectMapByClass(objects, TRpDatasetCatalog.class);

			ReportCheckResultBean bean = null;
			String clobContent = null;

			// Only reportType "1" reads the adhoc content as a string; with any other value
			// clobContent stays null, so no ids are rewritten inside content.
			if(!"0".equals(data.get("reportType"))){
				if("1".equals(data.get("reportType"))){
					clobContent = (String)new MyXmlBeanConvertor().convert(Clob.class, null, adhoc.getContent());
				}
			}

			// Editors go first because dataset params, which the dataset loop saves, hold editor
			// ids that must be remapped before then.
			for (TRpDatasetFieldEditor obj : editorList) {
				log.info("import editor...");
				bean = checkmap.get(obj.getId());
				String oldid = obj.getId();
				// The id is cleared before the branch, so even a reused editor ends up with a null
				// id, and the dataset loop's saveOrUpdate then skips it.
				obj.setId(null);
				// A bean that exists but is not selected means "use the existing record":
				// references get bean.getOid() and nothing is saved.
				if(bean != null && !bean.isSelect()){
					for (TRpDatasetParam param : paramList) {
						if(oldid.equals(param.getEditorId())){
							param.setEditorId(bean.getOid());
						}
					}
				}else{
					// checkName tests the bean's new name before it is copied onto the object; the
					// save that follows gives the object the id that the remapping below uses.
					checkName(bean, obj);
					if(bean != null)
						obj.setName(bean.getName());
					dao.save(obj);
					for (TRpDatasetParam param : paramList) {
						if(oldid.equals(param.getEditorId())){
							param.setEditorId(obj.getId());
						}
					}
				}
			}

			// Datasources come before datasets, so each dataset's datasourceId already points at
			// the kept or new datasource when the dataset is saved.
			for (TRpDatasource obj : datasourceList) {
				log.info("import datasource...");
				bean = checkmap.get(obj.getId());
				String oldid = obj.getId();
				if(bean != null && !bean.isSelect()){
					if(report != null && obj.getId().equals(report.getDatasourceId())){
						report.setDatasourceId(bean.getOid());
					}
					for (TRpDataset dataset : datasetList) {
						if(obj.getId().equals(dataset.getDatasourceId())){
							dataset.setDatasourceId(bean.getOid());
						}
					}
				}else{
					checkName(bean, obj);
					obj.setId(null);
					if(bean != null)
						obj.setName(bean.getName());
					obj.setCreatedBy(globalInfo.getTlrno());
					obj.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					dao.save(obj);
					if(report != null && oldid.equals(report.getDatasourceId())){
						report.setDatasourceId(obj.getId());
					}
					for (TRpDataset dataset : datasetList) {
						if(oldid.equals(dataset.getDatasourceId())){
							dataset.setDatasourceId(obj.getId());
						}
					}
				}
			}

			// Formats come before datasets, because fields are saved inside the dataset loop and
			// must already carry the remapped format id.
			for (TRpDatasetFieldFormat obj : formatList) {
				log.info("import formator...");
				bean = checkmap.get(obj.getId());
				String oldid = obj.getId();
				if(bean != null && !bean.isSelect()){
					for (TRpDatasetField field : fieldList) {
						if(oldid.equals(field.getFormat())){
							field.setFormat(bean.getOid());
						}
					}
				}else{
					checkName(bean, obj);
					obj.setId(null);
					if(bean != null)
						obj.setName(bean.getName());
					obj.setCreatedBy(globalInfo.getTlrno());
					obj.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					dao.save(obj);
					for (TRpDatasetField field : fieldList) {
						if(oldid.equals(field.getFormat())){
							field.setFormat(obj.getId());
						}
					}
				}
			}
			// Links imported catalogs to their parents through parentId lookups in the map, so
			// saveCatalog can walk from a dataset's catalog up to the root.
			if(!datasetCatalogMap.isEmpty()){
				TRpDatasetCatalog parent = null;
				for (TRpDatasetCatalog obj : datasetCatalogMap.values()) {
					if(obj.getParentId() != null){
						parent = datasetCatalogMap.get(obj.getParentId());
						parent.getChildren().add(obj);
						obj.setParent(parent);
					}
				}
			}
			for (TRpDataset obj : datasetList) {
				log.info("import dataset...");
				bean = checkmap.get(obj.getId());
				String oldid = obj.getId();
				// For a reused dataset, editors that already got new ids are updated in the
				// database to point at the existing dataset.
				if(bean != null && !bean.isSelect()){
					for (TRpAdhocDatasetRef ref : adhocRefList) {
						if(oldid.equals(ref.getDatasetId())){
							ref.setDatasetId(bean.getOid());
						}
					}
					for (TRpDatasetFieldEditor editor : editorList) {
						if(oldid.equals(editor.getDataSrc())){
							editor.setDataSrc(bean.getOid());
							if(editor.getId() != null)
								dao.saveOrUpdate(editor);
						}
					}
				}else{
					// The catalog chain is saved first; after saveCatalog, catalog.getId() is the
					// id of the matched or newly inserted catalog. The dataset then takes that id
					// as its catalogId.
					TRpDatasetCatalog catalog = datasetCatalogMap.get(obj.getCatalogId());
					saveCatalog(catalog);
					checkName(bean, obj);
					obj.setId(null);
					obj.setCatalogId(catalog.getId());
					if(bean != null)
						obj.setName(bean.getName());
					obj.setCreatedBy(globalInfo.getTlrno());
					obj.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					dao.save(obj);
					// The new dataset gets a fresh adapter in the shared adapter cache under its
					// new id.
					DatasetAdapter adapter = new DatasetAdapterImpl(obj.getId());
					DatasetAdapterUtils.getAdapterCache().put(obj.getId(), adapter);
					int i = 0;
					// The dataset's params are renumbered in list order under type "1". For
					// example, three params get seqNo 0, 1 and 2 whatever their old values were.
					// Each param's old id in the adhoc content is replaced by its new id.
					for (TRpDatasetParam param : paramList) {
						String paramOldid = param.getId();
						if(oldid.equals(param.getRefId())){
							param.setId(null);
							param.setType("1");
							param.setRefId(obj.getId());
							param.setSeqNo(i++);
							dao.save(param);
							// replaceAll rewrites every match of the old id, which is read as a
							// regex pattern.
							if(clobContent != null){
								clobContent = clobContent.replaceAll(paramOldid, param.getId());
							}
						}
					}
					for (TRpDatasetField field : fieldList) {
						if(oldid.equals(field.getDatasetId())){
							field.setId(null);
							field.setDatasetId(obj.getId());
							dao.save(field);
						}
					}
					for (TRpAdhocDatasetRef ref : adhocRefList) {
						if(oldid.equals(ref.getDatasetId())){
							ref.setDatasetId(obj.getId());
						}
					}
					for (TRpDatasetFieldEditor editor : editorList) {
						if(oldid.equals(editor.getDataSrc())){
							editor.setDataSrc(obj.getId());
							if(editor.getId() != null)
								dao.saveOrUpdate(editor);
						}
					}
					// After its params, the dataset's own old id in the content is replaced as
					// well, so the adhoc saved last refers to the new ids.
					if(clobContent != null){
						clobContent = clobContent.replaceAll(oldid, obj.getId());
					}
				}
			}
			// Templates come before the report and the dynamic templates, which both hold template
			// ids.
			for (TRpTemplate obj : templateList) {
				log.info("import tempate...");
				bean = checkmap.get(obj.getId());
				String oldid = obj.getId();
				if(bean != null && !bean.isSelect()){
					if(report != null && obj.getId().equals(report.getTemplateId())){
						report.setTemplateId(bean.getOid());
					}
					for (TRpDynamicTemplate template : dynamicTemplateList) {
						if(obj.getId().equals(template.getTemplateId())){
							template.setTemplateId(bean.getOid());
						}
					}
				}else{
					checkName(bean, obj);
					obj.setId(null);
					if(bean != null)
						obj.setName(bean.getName());
					obj.setCreatedBy(globalInfo.getTlrno());
					obj.setStatus("1");
					obj.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					dao.save(obj);
					// Template params follow the same renumbering as dataset params, under type
					// "2".
					int i = 0;
					for (TRpDatasetParam param : paramList) {
						if(oldid.equals(param.getRefId())){
							param.setId(null);
							param.setType("2");
							param.setRefId(obj.getId());
							param.setSeqNo(i++);
							dao.save(param);
						}
					}
					if(report != null && oldid.equals(report.getTemplateId())){
						report.setTemplateId(obj.getId());
					}
					for (TRpDynamicTemplate template : dynamicTemplateList) {
						if(oldid.equals(template.getTemplateId())){
							template.setTemplateId(obj.getId());
						}
					}
				}
			}
			// The report's new id is needed by the dynamic templates, so it is saved before them.
			if(report != null){
				log.info("import report...");
				bean = checkmap.get(report.getId());
				String oldid = report.getId();
				if(bean != null && !bean.isSelect()){
					for (TRpDynamicTemplate template : dynamicTemplateList) {
						if(oldid.equals(template.getReportId())){
							template.setReportId(bean.getOid());
						}
					}
				}else{
					checkName(bean, report);
					report.setId(null);
					if(bean != null)
						report.setName(bean.getName());
					report.setCreatedBy(globalInfo.getTlrno());
					report.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					// An imported report is always stored with dataType "0" and the current teller
					// as creator.
					report.setDataType("0");
					dao.save(report);
					for (TRpDynamicTemplate template : dynamicTemplateList) {
						if(oldid.equals(template.getReportId())){
							template.setReportId(report.getId());
						}
					}
				}
			}
			for (TRpDynamicTemplate obj : dynamicTemplateList) {
				log.info("import dynamic template...");
				bean = checkmap.get(obj.getId());
				// A reused dynamic template needs no further work, since nothing else in the
				// package points at it.
				if(bean != null && !bean.isSelect()){
					continue;
				}else{
					checkName(bean, obj);
					obj.setId(null);
					if(bean != null)
						obj.setName(bean.getName());
					obj.setCreatedBy(globalInfo.getTlrno());
					obj.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					dao.save(obj);
				}
			}
			if(adhoc != null){
				log.info("import adhoc...");
				bean = checkmap.get(adhoc.getId());
				String oldid = adhoc.getId();
				// The adhoc is saved only when it is new or selected. Its dataset refs were
				// already repointed in the dataset loop; they are saved here with fresh ids and
				// the new adhoc id.
				if(bean == null || bean.isSelect()){
					checkName(bean, adhoc);
					adhoc.setId(null);
					if(bean != null)
						adhoc.setName(bean.getName());
					adhoc.setCreatedBy(globalInfo.getTlrno());
					adhoc.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
					// The content, with the new ids written in, is turned back into a Clob before
					// the save.
					if(clobContent != null){
						adhoc.setContent((Clob)new MyXmlBeanConvertor().revert(Clob.class, null, clobContent));
					}
					dao.save(adhoc);
					for (TRpAdhocDatasetRef ref : adhocRefList) {
						if(oldid.equals(ref.getAdhocId())){
							ref.setId(null);
							ref.setAdhocId(adhoc.getId());
							dao.save(ref);
						}
					}
				}
			}
			// Once all entities are stored, the current application context is handed to the
			// writable dataset cache manager bean.
			WritableDatasetCacheManagerImpl impl = (WritableDatasetCacheManagerImpl) ApplicationContextUtils.getBean("writableDatasetCacheManagerImpl");
			impl.setApplicationContext(ApplicationContextUtils.getContext());
		}
	}

	// Saves the catalog chain from the root down, reusing catalogs that already exist by name.
	private void saveCatalog(TRpDatasetCatalog catalog) throws CommonException {
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		// The list is built leaf first, up to the root. For a chain A > B > C it holds [C, B, A],
		// and the loop below walks it backwards so parents are resolved before children.
		List<TRpDatasetCatalog> list = new ArrayList<TRpDatasetCatalog>();
		TRpDatasetCatalog parent = catalog;
		list.add(catalog);
		while(parent.getParent() != null){
			parent = parent.getParent();
			list.add(parent);
		}
		String sql = "insert into T_RP_DATASET_CATALOG(ID_,NAME_,PARENT_ID_,CREATED_TIME_) values(?,?,?,?)";
		for (int i = list.size() - 1; i >= 0; i--) {
			TRpDatasetCatalog c  = list.get(i);
			// The root is matched by name alone; every lower level is also matched on the parent
			// id that the previous step wrote in.
			String hql = "select po from TRpDatasetCatalog po where po.name = ?";
			List<Object> values = new ArrayList<Object>();
			values.add(c.getName());
			if(c.getParent() != null){
				hql = new StringBuilder(hql).append(" and po.parentId = ?").toString();
				values.add(c.getParent().getId());
			}
			List found = dao.getHibernateTemplate().find(hql, values.toArray());
			if(found.isEmpty()){
				c.setCreatedTime(DateUtil.get14Date());
				// A catalog that still carries an id is inserted by SQL under that same id; one
				// without an id goes through dao.save, which assigns an id.
				if(c.getId() != null)
				{
					dao.getSessionFactory().getCurrentSession().createSQLQuery(sql).setString(0, c.getId()).setString(1, c.getName())
							.setString(2, c.getParentId()).setString(3, c.getCreatedTime()).executeUpdate();
				}
				else
				{
					c.setId(null);
					dao.save(c);
				}
				// Adding the new catalog to found lets the lines below treat a new catalog and a
				// matched one the same way.
				found.add(c);
			}
			// The next level down takes the resolved catalog as its parent and parentId, so its
			// own lookup is scoped under the right record.
			c.setId(((TRpDatasetCatalog)found.get(0)).getId());
			if(i > 0){
				list.get(i-1).setParent((TRpDatasetCatalog)found.get(0));
				list.get(i-1).setParentId(((TRpDatasetCatalog)found.get(0)).getId());
			}
		}
	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {
	}

	/**
	 * Works recursively from the given catalog down. When a catalog of the same name exists under
	 * the parent's id, the imported id is mapped to the existing catalog and the children are
	 * moved under it. Otherwise the children are checked first and the catalog's id is then
	 * cleared.
	 */
	public void checkCatalog(TRpDatasetCatalog catalog,Map<String, TRpDatasetCatalog> datasetCatalogMap) throws CommonException{
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		String hql = "select po from TRpDatasetCatalog po where po.name = ?";
		List<Object> values = new ArrayList<Object>();
		values.add(catalog.getName());
		if(catalog.getParent() != null){
			hql = new StringBuilder(hql).append(" and po.parentId = ?").toString();
			values.add(catalog.getParent().getId());
		}
		List found = dao.getHibernateTemplate().find(hql, values.toArray());
		if(!found.isEmpty()){
			datasetCatalogMap.put(catalog.getId(),(TRpDatasetCatalog)found.get(0));
			// Each child's parent becomes the existing catalog, so the child's own lookup uses the
			// existing id as parentId.
			for (TRpDatasetCatalog c : catalog.getChildren()) {
				c.setParent((TRpDatasetCatalog)found.get(0));
				c.getParent().getChildren().add(c);
				checkCatalog(c,datasetCatalogMap);
			}
		}else{
			// These children are checked while this catalog still has its imported id, so their
			// lookups use that id as parentId.
			for (TRpDatasetCatalog c : catalog.getChildren()) {
				checkCatalog(c,datasetCatalogMap);
			}
			catalog.setId(null);
		}
	}

	/**
	 * Does nothing when there is no bean or the bean has no name. Otherwise it queries the
	 * object's own entity type for that name and throws RPW0212 with the name when any record
	 * matches.
	 */
	public void checkName(ReportCheckResultBean bean,Object obj)throws CommonException{
		if(bean != null && bean.getName() != null){
			String hql = new StringBuilder("from ")
						.append(obj.getClass().getSimpleName())
						.append(" po where po.name=?")
						.toString();
			List<Object> values = new ArrayList<Object>();
			values.add(bean.getName());
			// For adhoc, report and dataset beans, the match is narrowed to the same catalogId.
			// The parameter is added only after getProperty succeeds, so if the object has no such
			// property, the query and its parameters both stay unscoped.
			if("adhoc".equals(bean.getType()) || "report".equals(bean.getType()) || "dataset".equals(bean.getType())){
				try {
					values.add(BeanUtils.getProperty(obj, "catalogId"));
					hql = new StringBuilder(hql).append(" and po.catalogId=?").toString();
				} catch (Exception e) {
				}
			}
			List list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql, values.toArray());
			if(!list.isEmpty()){
				ExceptionUtil.throwCommonException("RPW0212",new String[]{bean.getName() });
			}
		}
	}
}
