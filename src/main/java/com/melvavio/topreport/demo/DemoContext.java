/*
 * Imports and exports report resources as one serialised document. The constructor fixes three
 * target catalog ids and an import policy. importCascade parses the stream into SerRoot nodes,
 * groups them by exact class and gives the dataset, adhoc and complex-report nodes this context's
 * catalog ids. One transaction then stores the groups in a fixed order: images, datasources,
 * editors, formats, params and fields before datasets, adhoc reports, templates and complex
 * reports. A failure while storing rolls the whole import back, and exportCascade only wraps
 * entities in a SerRoot and writes them out.
 */
package com.melvavio.topreport.demo;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.demo.serialization.SerModelParseEngine;
import com.melvavio.topreport.demo.serialization.model.AbstractSerModel;
import com.melvavio.topreport.demo.serialization.model.SerAdhoc;
import com.melvavio.topreport.demo.serialization.model.SerDataset;
import com.melvavio.topreport.demo.serialization.model.SerDatasource;
import com.melvavio.topreport.demo.serialization.model.SerEditor;
import com.melvavio.topreport.demo.serialization.model.SerField;
import com.melvavio.topreport.demo.serialization.model.SerFormat;
import com.melvavio.topreport.demo.serialization.model.SerImage;
import com.melvavio.topreport.demo.serialization.model.SerJReport;
import com.melvavio.topreport.demo.serialization.model.SerJReportDynamicTemplate;
import com.melvavio.topreport.demo.serialization.model.SerJReportTemplate;
import com.melvavio.topreport.demo.serialization.model.SerParam;
import com.melvavio.topreport.demo.serialization.model.SerRoot;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpDatasetCatalog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class DemoContext {

	private static final Log log = LogFactory.getLog(DemoContext.class);

	String adhocCatalogId;// 即席报表保存节点.
	String reportCatalogId;// 复杂报表保存节点.
	String datasetCatalogId;// 数据集保存节点.
	/**
	 * Never null once constructed: a null argument falls back to OVERWRITE.
	 */
	ImportEnum importMode;// 导入模式

	// 持久存储对象.
	ROOTDAO dao = ROOTDAOUtils.getROOTDAO();

	/**
	 * Each catalog argument may be null; the id is then taken from the single matching root
	 * catalog (parentId null) found by an HQL query. The dao field is initialised before this body
	 * runs, so these queries can use it.
	 */
	public DemoContext(TRpCatalog adhocCatalog, TRpCatalog reportCatalog, TRpDatasetCatalog datasetCatalog, ImportEnum importMode) {
		// 填充 adhocCatalogId.
		if (adhocCatalog != null) {
			adhocCatalogId = adhocCatalog.getId();
		} else {
			try {
				List<TRpCatalog> adhocCatalogs = dao.queryByQL2List("from TRpCatalog foo where foo.parentId is null and foo.type='0' and foo.reportType='1'");
				// Exactly one row must match: zero or two root catalogs end the constructor with a
				// RuntimeException, and a CommonException from the query is wrapped the same way.
				if (adhocCatalogs.size() != 1) {
					throw new RuntimeException("catalog size illegal.");
				}
				adhocCatalogId = adhocCatalogs.get(0).getId();
			} catch (CommonException e) {
				throw new RuntimeException(e);
			}
		}

		// 填充 reportCatalogId.
		if (reportCatalog != null) {
			reportCatalogId = reportCatalog.getId();
		} else {
			try {
				List<TRpCatalog> customCatalogs = dao.queryByQL2List("from TRpCatalog foo where foo.parentId is null and foo.type='0' and foo.reportType='0'");
				if (customCatalogs.size() != 1) {
					throw new RuntimeException("catalog size illegal.");
				}
				reportCatalogId = customCatalogs.get(0).getId();
			} catch (CommonException e) {
				throw new RuntimeException(e);
			}
		}

		// 填充 datasetCatalogId.
		if (datasetCatalog != null) {
			datasetCatalogId = datasetCatalog.getId();
		} else {
			try {
				List<TRpDatasetCatalog> datasetCatalogs = dao.queryByQL2List("from TRpDatasetCatalog foo where foo.parentId is null");
				if (datasetCatalogs.size() != 1) {
					throw new RuntimeException("dataset catalog size illegal.");
				}
				datasetCatalogId = datasetCatalogs.get(0).getId();
			} catch (CommonException e) {
				throw new RuntimeException(e);
			}
		}

		// 填充 importMode.
		if (importMode != null) {
			this.importMode = importMode;
		} else {
			this.importMode = ImportEnum.OVERWRITE;
		}
	}

	/**
	 * Looks up all three root catalogs, so it fails the same way when any of them is missing or
	 * duplicated.
	 */
	public static DemoContext getDefault() {
		return new DemoContext(null, null, null, ImportEnum.OVERWRITE);
	}

	public boolean isExist() {
		return false;
	}

	/**
	 * 导入的时候需要修正存储目录
	 * 
	 * @param inputStream
	 */
	public void importCascade(InputStream inputStream) {
		// from calls linkNodes on the root before returning, so parent links are in place for the
		// store methods run later.
		SerRoot root = SerModelParseEngine.getInstance().from(inputStream);
		List<AbstractSerModel> nodes = root.getNodes();
		// Keys are exact runtime classes, so the lookups below and in the callback find only nodes
		// of exactly that class.
		Map<Class, List<AbstractSerModel>> modelMap = new HashMap<Class, List<AbstractSerModel>>();
		for (AbstractSerModel node : nodes) {
			Class clazz = node.getClass();
			if (!modelMap.containsKey(clazz)) {
				modelMap.put(clazz, new ArrayList<AbstractSerModel>());
			}
			modelMap.get(clazz).add(node);
		}

		// 数据集
		if (modelMap.containsKey(SerDataset.class)) {
			// Catalog ids come from this context rather than the file and must be set before the
			// transaction stores the nodes.
			for (AbstractSerModel node : modelMap.get(SerDataset.class)) {
				SerDataset tmp = (SerDataset) node;
				tmp.setCatalogId(datasetCatalogId);
			}
		}

		// 即席报表
		if (modelMap.containsKey(SerAdhoc.class)) {
			for (AbstractSerModel node : modelMap.get(SerAdhoc.class)) {
				SerAdhoc tmp = (SerAdhoc) node;
				tmp.setCatalogId(adhocCatalogId);
			}
		}

		// 复杂报表
		if (modelMap.containsKey(SerJReport.class)) {
			for (AbstractSerModel node : modelMap.get(SerJReport.class)) {
				SerJReport tmp = (SerJReport) node;
				tmp.setCatalogId(reportCatalogId);
			}
		}

		// 已经扫描过的模型,SERID.
		final Set<String> passed = new HashSet<String>();

		// Propagation REQUIRED joins a transaction already active in the caller, otherwise starts
		// a new one.
		final TransactionTemplate tx = (TransactionTemplate) ApplicationContextUtils.getBean("myTransactionTemplate");
		tx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		// The passed set is shared by every invokeStore call of this import. When the callback
		// throws, execute rolls back and rethrows, so importCascade ends with the wrapped cause.
		tx.execute(new TempTransactionCallbackWithoutResult(modelMap, passed, this));
	}

	private void invokeStore(List<AbstractSerModel> list, Set<String> passed) throws Exception {
		invokeStore(list, importMode, passed);
	}

	/**
	 * Null or empty lists are skipped, which covers classes absent from the file, since
	 * modelMap.get returns null for them. A node whose serId is already in passed is skipped: if
	 * two nodes carry serId X, only the first is stored. The first failing store is logged and
	 * rethrown, so later nodes of the list are not stored.
	 */
	private void invokeStore(List<AbstractSerModel> list, ImportEnum policy, Set<String> passed) throws Exception {
		if (CollectionUtils.isNotEmpty(list)) {
			for (AbstractSerModel node : list) {
				if (passed.contains(node.getSerId())) {
					continue;
				}
				try {
					node.store(policy);
					// Recorded only after store returns, so a failed node is never marked as
					// passed.
					passed.add(node.getSerId());
				} catch (Exception e) {
					e.printStackTrace();
					if (log.isErrorEnabled()) {
						log.error("import Error:", e);
					}
					throw e;
				}
			}
		}
	}

	/**
	 * @param entity
	 */
	public void exportCascade(OutputStream output, List<Object> entity) throws CommonException {
		SerRoot root = new SerRoot(entity);
		SerModelParseEngine.getInstance().to(root, output);
	}

	/**
	 * Carries the grouped nodes, the shared passed set and the owning context so the transaction
	 * body can call the private invokeStore methods.
	 */
	private static class TempTransactionCallbackWithoutResult extends TransactionCallbackWithoutResult {
		Map<Class, List<AbstractSerModel>> modelMap;
		Set<String> passed;
		DemoContext context;

		private TempTransactionCallbackWithoutResult(Map<Class, List<AbstractSerModel>> modelMap, Set<String> passed, DemoContext context) {
			super();
			this.modelMap = modelMap;
			this.context = context;
			this.passed = passed;
		}

		@Override
		protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
			if (log.isInfoEnabled()) {
				log.info("++++++++++++++++++++++ START IMPORT RESOURCE ++++++++++++++++++++");
			}

			// Order matters: a class is stored before those that look up its ids. For example,
			// SerAdhoc.store reads the ids of dataset, param and image nodes stored earlier in
			// this sequence.
			try {
				// 图片
				context.invokeStore(modelMap.get(SerImage.class), passed);
				// 数据源
				context.invokeStore(modelMap.get(SerDatasource.class), passed);
				// 输入插件配置
				context.invokeStore(modelMap.get(SerEditor.class), passed);
				// 格式化配置
				context.invokeStore(modelMap.get(SerFormat.class), passed);
				// 参数配置
				context.invokeStore(modelMap.get(SerParam.class), passed);
				// 字段配置
				context.invokeStore(modelMap.get(SerField.class), passed);
				// 数据集
				context.invokeStore(modelMap.get(SerDataset.class), passed);
				// 即席报表配置
				context.invokeStore(modelMap.get(SerAdhoc.class), passed);
				// 复杂报表模板
				context.invokeStore(modelMap.get(SerJReportTemplate.class), passed);
				context.invokeStore(modelMap.get(SerJReportDynamicTemplate.class), passed);
				// 复杂报表配置
				context.invokeStore(modelMap.get(SerJReport.class), passed);

				if (log.isInfoEnabled()) {
					log.info("++++++++++++++++++++++ IMPORT RESOURCE SUCCESS :-) ++++++++++++++++++++");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (log.isErrorEnabled()) {
					log.error("++++++++++++++++++++++ IMPORT RESOURCE ERROR. START ROLLBACK TRANSACTION :-( ++++++++++++++++++++");
				}
				// Marking rollback-only before rethrowing keeps anything stored by earlier groups
				// from being committed.
				transactionStatus.setRollbackOnly();
				throw new RuntimeException(e);
			}
		}
	}
}
