package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.result.Page;
import com.melvavio.commquery.result.Result;
import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.metadata.ClassMetadata;

/**
 * The query side of an id with an operation line: runs the operation with CMD=CMD_QUERY, then
 * pages the rows of its entity. A request parameter that names a mapped property of the entity,
 * with a value that is not blank, keeps the rows holding that value.
 */
public class OperationQueryGetter extends BaseGetter {

	public Result call() throws AppException {
		CommonQueryBean bean = (CommonQueryBean) getCommonQueryBean();
		try {
			OperationContext context = new OperationContext();
			context.setAttribute("CMD", "CMD_QUERY");
			OPCaller.call(bean.getOperation(), context);

			Class<?> entity = Class.forName(bean.getEntity());
			ClassMetadata meta = ROOTDAOUtils.getROOTDAO().getSessionFactory().getClassMetadata(entity);
			List<String> names = new ArrayList<String>(Arrays.asList(meta.getPropertyNames()));
			names.add(meta.getIdentifierPropertyName());
			Map<String, String> filters = new LinkedHashMap<String, String>();
			for (String name : names) {
				String value = getCommQueryServletRequest().getParameter(name);
				if (StringUtils.isNotBlank(value)) {
					filters.put(name, value);
				}
			}
			// the values take the properties' types as a record's do
			Object probe = entity.newInstance();
			BaseUpdate.mapToObject(probe, filters);
			StringBuilder hql = new StringBuilder("select po from ").append(entity.getName()).append(" po where 1=1");
			List<Object> values = new ArrayList<Object>();
			for (String name : filters.keySet()) {
				hql.append(" and po.").append(name).append(" = ?");
				values.add(PropertyUtils.getProperty(probe, name));
			}
			Page page = getResult().getPage();
			PageQueryResult rows = ROOTDAOUtils.getROOTDAO().pageQueryByHql(page.getCurrentPage(), page.getEveryPage(), hql.toString(),
					values.toArray());
			result.setContent(rows.getQueryResult());
			page.setTotalPage(rows.getPageCount(page.getEveryPage()));
			result.init();
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
		return result;
	}
}
