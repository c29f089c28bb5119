/*
 * Serves a JSON list of datasets for a Struts request. execute reads the filter and paging
 * parameters, and getData builds an HQL query whose positional parameters are collected in step
 * with it, then runs it through DatasetManageService.list. The matching TRpDataset rows are
 * reduced to id/name/type maps, which Gson writes straight to the response. A non-blank datasetId
 * is the only filter applied; otherwise the name, type and catalog filters are combined.
 */
package com.melvavio.topreport.adhoc.action;

import com.google.gson.Gson;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 数据集列表查询 Action
 */
public class DatasetQueryAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.init(request);
		String json = null;
		String datasetId = request.getParameter("datasetId");
		String name = request.getParameter("name");
		String type = request.getParameter("type");
		String tmpCid = request.getParameter("catalogId");
		// A blank catalogId is replaced by this fixed default, so the catalog filter is always
		// applied unless datasetId is given.
		String catalogId = StringUtils.isNotBlank(tmpCid) ? tmpCid : "00000000000000000000000000000000";//默认将全0的根目录查询出

		String pageIndexString = request.getParameter("page"); // 请求页面页码
		String pageSizeString = request.getParameter("rows"); // 请求页面大小
		// A non-numeric page value makes Integer.valueOf throw NumberFormatException; values below
		// 1, such as 0 or -3, are clamped to 1 just below.
		int pageIndex = StringUtils.isNotBlank(pageIndexString) ? Integer.valueOf(pageIndexString) : 1; // 当前页码 从 1开始，默认为1
		if(pageIndex<1){
			pageIndex = 1;
		}
		// pageSize is not clamped, so a zero or negative rows value is passed to service.list
		// unchanged.
		int pageSize = StringUtils.isNotBlank(pageSizeString) ? Integer.valueOf(pageSizeString) : 9999; // 页面大小，默认9999

		// When nothing matches, the list is empty and Gson writes "[]".
		List li = getData(datasetId, name, type,
				catalogId, pageIndex, pageSize);
		Gson gson = new Gson();
		json = gson.toJson(li);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(json);
		// Returning null tells Struts the response is already written and no forward follows.
		return null;
	}

	/**
	 * 按条件分页查询数据集，返回 id、name、type 组成的列表
	 * 
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	private List getData(String datasetId, String name, String type, String catalogId,
			int pageIndex, int pageSize) throws CommonException {
		DatasetManageService service = DatasetManageService.getInstance();
		// The "1=1" clause lets every optional filter be appended uniformly as " and ...".
		StringBuffer hql = new StringBuffer(
				"select po from TRpDataset po where 1=1 ");
		// Parameters must be added in the same order as their ? markers are appended, because
		// binding is positional.
		List<Object> values = new ArrayList<Object>();
		if(StringUtils.isNotBlank(datasetId)){
			hql.append(" and po.id =?");
			values.add(datasetId);
			 
		}else{
			if (StringUtils.isNotBlank(name)) {
				hql.append(" and po.name like ?");
				// For example, name "sales" becomes "%sales%", which matches any dataset name
				// containing it.
				values.add("%" + name + "%");
			}
			if (StringUtils.isNotBlank(type)) {
				hql.append(" and po.type = ?");
				values.add(type);
			}
			if (StringUtils.isNotBlank(catalogId)) {
				hql.append(" and po.catalogId = ?");
				values.add(catalogId);
			}
		}

		// Results come back newest first.
		hql.append(" order by createdTime desc");
		PageQueryResult pageResult = service.list(pageIndex, pageSize,
				hql.toString(), values.toArray());

		// The initial capacity is the total count across all pages, not the size of this page; it
		// only affects allocation.
		List result = new ArrayList(pageResult.getTotalCount());

		Map<String,Object> map = null;
		//TODO 创建时间及创建人
		if (CollectionUtils.isNotEmpty(pageResult.getQueryResult())) {
			List<Object[]> rows = pageResult.getQueryResult();
			for (int i = 0; i < rows.size(); i++) {
				Object[] objArray = rows.get(i);
				// Each row is read as Object[] and only its first column is used; rows whose first
				// column is not a TRpDataset are skipped.
				if (objArray[0] instanceof TRpDataset) {
					TRpDataset tRpDataset = (TRpDataset) objArray[0];
					map = new HashMap<String, Object>();
					map.put("id", tRpDataset.getId());
					map.put("name", tRpDataset.getName());
					map.put("type", tRpDataset.getType());
					result.add(map);
				}
			}

		
			return result;
		}
		return result;
	}
}
