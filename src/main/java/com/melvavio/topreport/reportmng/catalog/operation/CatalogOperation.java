/*
 * Applies a batch of report catalog changes that an updater puts into an OperationContext. execute
 * reads the delete, update and insert lists and passes each non-null, non-empty list to its
 * handler, in the order delete, update, insert. The handlers use CatalogService to check for
 * duplicate names or for catalogs that are not empty. They stamp the current teller and
 * transaction time from GlobalInfo and finish with a business log entry. A blocked delete is
 * reported through the errmsg attribute on the same context.
 */
package com.melvavio.topreport.reportmng.catalog.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.catalog.service.CatalogService;

import java.util.Iterator;
import java.util.List;

/**
 * 目录处理
 *
 */
public class CatalogOperation extends BaseOperation {
	private static final HtLog htlog = HtLogFactory.getLogger(CatalogOperation.class);
	/**
	 * These are the context keys. The updaters put their lists under the same literal strings, so
	 * renaming one here breaks that handoff.
	 */
	public static final String INSERT_LIST="INSERT_LIST";
	public static final String UPDATE_LIST="UPDATE_LIST";
	public static final String DEL_LIST="DEL_LIST";
	public void afterProc(OperationContext context) throws CommonException {

	}

	public void beforeProc(OperationContext context) throws CommonException {

	}

	public void execute(OperationContext context) throws CommonException {

		List newList = (List)context.getAttribute(INSERT_LIST);  //新增列表
		List updateList = (List)context.getAttribute(UPDATE_LIST); 	//修改列表
		List delList = (List)context.getAttribute(DEL_LIST); 			//删除列表

		if (null != delList && false == delList.isEmpty()) {
			deleteEntityValue(delList,context);
		}

		if (null != updateList && false == updateList.isEmpty()) {
			updateEntityValue(updateList);
		}

		if (null != newList && false == newList.isEmpty()) {
			addEntityValue(newList);
		}
	}

	/**
	 * 创建报表目录
	 * @param list
	 * @throws CommonException
	 */
	public void addEntityValue(List list) throws CommonException{

		//目录服务
		CatalogService catalogService=CatalogService.getInstance();

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			TRpCatalog catalog = (TRpCatalog)iter.next();
			//报表目录名称是否存在
			if (false == catalogService.validate(catalog.getName(),catalog.getParentId())) {
				// validate returns false when a catalog with this name already exists under the
				// same parent, and a null parent is matched as a root catalog; that case raises
				// error GD1171.
				ExceptionUtil.throwCommonException("新建报表目录【"+catalog.getName()+"】名称重复","GD1171");
			}else {
				//报表目录创建
				catalog.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
				// The creator is the current teller number, and the creation time is the
				// GlobalInfo transaction date formatted by DateUtil.
				catalog.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
			}

			catalogService.createCatalog(catalog);
		}

		// One log entry is written for the whole batch after the loop, not one per catalog.
		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] {
				gi.getTlrno(), gi.getBrcode(),
				"执行新建报表目录信息" });
		htlog.info("Updater.log",
				new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行新建报表目录信息" });
	}

	/**
	 * 更新报表目录
	 * @param list
	 * @throws CommonException
	 */
	public void updateEntityValue(List list) throws CommonException{

		//目录服务
		CatalogService catalogService=CatalogService.getInstance();

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			TRpCatalog catalog = (TRpCatalog)iter.next();

			//报表目录名称是否存在
			if (false == catalogService.validateByUpdate(catalog.getName(),catalog.getParentId(),catalog.getId())) {
				// validateByUpdate leaves out the row's own id, so keeping an unchanged name does
				// not count as a duplicate.
				ExceptionUtil.throwCommonException("更新报表目录【"+catalog.getName()+"】名称重复","GD1172");
			}else {

				// The stored record is loaded, and only name, type, report type, parent and remark
				// are copied onto it, so other stored fields such as the creator and creation time
				// keep their values.
				TRpCatalog newCatalog =catalogService.getCatalog(catalog.getId());
				newCatalog.setName(catalog.getName());
				newCatalog.setType(catalog.getType());
				newCatalog.setReportType(catalog.getReportType());
				newCatalog.setParentId(catalog.getParentId());
				newCatalog.setRemark(catalog.getRemark());

				//报表目录更新
				newCatalog.setLastModifiedBy(GlobalInfo.getCurrentInstance().getTlrno());
				newCatalog.setLastModifiedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
				catalogService.updateCatalog(newCatalog);
			}
		}

		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] {
				gi.getTlrno(),gi.getBrcode(),
				"执行更新报表目录信息" });
		htlog.info("Updater.log",
				new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行更新报表目录信息" });
	}

	/**
	 * 删除报表目录
	 * @throws CommonException
	 */
	public void deleteEntityValue(List delList,OperationContext context) throws CommonException{

		//目录服务
		CatalogService catalogService=CatalogService.getInstance();

		TRpCatalog delCatalog = null;
		TRpCatalog deleteCatalog = null;

		// This flag is set when the catalog still holds reports, ad hoc reports or child catalogs,
		// and it is cleared again for each row.
		boolean isExits = false;
		for (Iterator iter = delList.iterator(); iter.hasNext();) {
			delCatalog = (TRpCatalog)iter.next();
			// Each row from the page is looked up again by id, and the stored copy is the one that
			// is checked and deleted.
			deleteCatalog =catalogService.getCatalog(delCatalog.getId());
			if (deleteCatalog==null) {
				ExceptionUtil.throwCommonException("删除报表目录【"+delCatalog.getName()+"】不存在","GD1173");
				continue;
			}
			isExits = false;
			//判断这个父目录下面是否在存在其他的子目录或者是否存在报表
			if("0".equals(deleteCatalog.getReportType())) {
				// Catalogs of report type "0" are checked for reports through ReportService, and
				// type "1" for ad hoc reports through the AdhocService bean; every type is checked
				// for child catalogs.
				ReportService reportService=ReportService.getInstance();
				List reportList=reportService.getReportByCatalogId(deleteCatalog.getId());
				if (reportList!=null && reportList.size()>0) {
					isExits = true;
				}
			}
			if("1".equals(deleteCatalog.getReportType())) {
				AdhocService adhocService=(AdhocService)ApplicationContextUtils.getBean("topreport.AdhocService");
				List adhocList=adhocService.getTRpAdhocListByCatalogId(deleteCatalog.getId());
				if (adhocList!=null && adhocList.size()>0) {
					isExits = true;
				}
			}
			List catalogList=CatalogService.getInstance().getCatalogByParentId(deleteCatalog.getId());
			if (catalogList!=null && catalogList.size()>0) {
				isExits = true;
			}
			// A blocked row stops the loop, so rows before it stay deleted and later rows are
			// skipped. For rows A, B, C where B has a child, A is deleted, errmsg is set and C is
			// left untouched.
			if (isExits) {
				context.setAttribute("errmsg", "目录下有子目录或报表,不能删除!");
				break;
			}
			catalogService.deleteCatalog(deleteCatalog);
		}

		// The log entry is still written when the loop stopped early.
		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] {
				gi.getTlrno(),gi.getBrcode(),
				"执行删除报表目录信息" });
		htlog.info("Updater.log",
				new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行删除报表目录信息" });
	}
}
