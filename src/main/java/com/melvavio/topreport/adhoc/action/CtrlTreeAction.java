/*
 * Builds the report designer's left-hand tree and returns it as JSON. The tree has three roots in
 * a fixed order: controls, datasets, then system parameters. The control and system roots are
 * built once in a static block and reused for every request. The dataset root is rebuilt per
 * request, either from an explicit JSON list of dataset ids or from the datasets linked to an
 * adhoc id. createDatasetNode turns each dataset's adapter into a node with a field catalog and,
 * when the dataset has parameters, a parameter catalog.
 */
package com.melvavio.topreport.adhoc.action;

import com.google.gson.Gson;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.DatasetAdapterUtils;
import com.melvavio.topreport.adhoc.service.AdhocDatasetRefService;
import com.melvavio.topreport.adhoc.utils.AdhocTreeNode;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Builds the designer tree of controls, datasets and system parameters.
 * 
 */
public class CtrlTreeAction extends BaseAction {

	public static final String ICON_DATASET_ROOT = "adhoc-icon-folder-database";
	public static final String ICON_CONTROL_ROOT = "adhoc-icon-folder-tool";
	public static final String ICON_SYS_ROOT = "adhoc-icon-heart";
	public static final String ICON_DATABASE = "adhoc-icon-database";
	public static final String ICON_FIELD_ROOT = "adhoc-icon-field";
	public static final String ICON_FIELD = "adhoc-icon-plugin";
	public static final String ICON_PARAM_ROOT = "adhoc-icon-search";
	public static final String ICON_PARAM = "adhoc-icon-find";
	public static final String ICON_SYS = "adhoc-icon-script";

	public static final String ICON_CONTROL_GRID = "adhoc-icon-table";
	public static final String ICON_CONTROL_LABEL = "adhoc-icon-label";
	public static final String ICON_CONTROL_EXPRESSION = "adhoc-icon-dollar";
	public static final String ICON_CONTROL_RICHTEXT = "adhoc-icon-richtext";
	public static final String ICON_CONTROL_CHART = "adhoc-icon-chart";
	public static final String ICON_CONTROL_IMAGE = "adhoc-icon-pic";
	public static final String ICON_CONTROL_BUTTON = "adhoc-icon-mouse";
	public static final String ICON_CONTROL_SUM = "adhoc-icon-sum";
	private static final String DATASET_CATALOG_ID = "adhocDatasetCatalog";

	/**
	 * Static and shared by all requests; it is filled once when the class loads and then only
	 * serialised.
	 */
	private static AdhocTreeNode controlRoot = new AdhocTreeNode();
	/**
	 * Also static; its children come from ReportParamUtils' translate map at class load, so later
	 * changes to that map are not shown.
	 */
	private static AdhocTreeNode sysRoot;

	static {
		controlRoot.setText("控件");
		controlRoot.setIconCls(ICON_CONTROL_ROOT);
		controlRoot.putAttribute("type", "catalog");
		// These three arrays are parallel: index i gives a control's label, icon and ctrlType. For
		// example, index 2 is the table label with ICON_CONTROL_GRID and type "datagrid". They
		// must keep the same length, because the loop runs over controlLabels' length.
		String[] controlLabels = { "普通文本", "富文本", "表格", "表达式", "图表", "图片",
				"按钮", "统计" };
		String[] controlIcons = { ICON_CONTROL_LABEL, ICON_CONTROL_RICHTEXT,
				ICON_CONTROL_GRID, ICON_CONTROL_EXPRESSION, ICON_CONTROL_CHART,
				ICON_CONTROL_IMAGE, ICON_CONTROL_BUTTON, ICON_CONTROL_SUM };
		String[] controlTypes = { "label", "richtext", "datagrid", "ref",
				"chart", "image", "button", "sum" };
		int count = controlLabels.length;
		for (int i = 0; i < count; i++) {
			AdhocTreeNode ctrl = new AdhocTreeNode();
			ctrl.setText(controlLabels[i]);
			ctrl.setIconCls(controlIcons[i]);
			ctrl.putAttribute("type", "ctrl");
			ctrl.putAttribute("ctrlType", controlTypes[i]);
			controlRoot.addChild(ctrl);
		}

		// Initial Sys Root
		sysRoot = new AdhocTreeNode();
		sysRoot.setText("系统预置参数");
		sysRoot.setIconCls(ICON_SYS_ROOT);
		sysRoot.putAttribute("type", "catalog");
		// Each entry becomes one node: the value is the displayed text, and the key goes into the
		// "content" attribute. Node order follows the map's iteration order.
		Map<String, String> translateMap = ReportParamUtils.getTranslateMap();
		Iterator<Map.Entry<String, String>> entries = translateMap.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			AdhocTreeNode sysNode = new AdhocTreeNode();
			sysNode.setText(entry.getValue());
			sysNode.setIconCls(ICON_SYS);
			sysNode.putAttribute("type", "sys");
			sysNode.putAttribute("content", entry.getKey());
			sysRoot.addChild(sysNode);
		}

	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		String json = null;
		List<AdhocTreeNode> nodes = new ArrayList<AdhocTreeNode>(3);
		String datasetIds = request.getParameter("datasetIds");
		String adhocId = request.getParameter("adhocId");
		AdhocTreeNode datasetRoot = new AdhocTreeNode(3, false);
		datasetRoot.setText("数据集");
		datasetRoot.setIconCls(ICON_DATASET_ROOT);
		datasetRoot.putAttribute("type", "catalog");
		datasetRoot.setId(DATASET_CATALOG_ID);

		// 传入了datasetIds时按其加载，否则按adhocId取关联的数据集
		if (StringUtils.isNotBlank(datasetIds)) {
			DatasetAdapter adapter = null;
			// datasetIds is expected to be a JSON array of strings, because each element is cast
			// to String.
			JSONArray ids = JSONArray.fromObject(datasetIds);
			for (Object datasetId : ids) {
				adapter = DatasetAdapterUtils.getAdapter((String) datasetId);
				datasetRoot.addChild(createDatasetNode((String) datasetId,
						adapter));
			}
		} else if (StringUtils.isNotBlank(adhocId)) {
			AdhocDatasetRefService service = (AdhocDatasetRefService) ApplicationContextUtils
					.getBean("topreport.AdhocDatasetRefService");
			List<TRpAdhocDatasetRef> refs = service.getDatasetRefById(adhocId);//根据adhocId查找关联的数据集
			DatasetAdapter adapter = null;
			for (TRpAdhocDatasetRef ref : refs) {
				adapter = DatasetAdapterUtils.getAdapter(ref.getDatasetId());
				// Dataset ids with no adapter are left out of the tree.
				if (adapter != null) {
					datasetRoot.addChild(createDatasetNode(ref.getDatasetId(),
							adapter));
				}
			}
		}

		// Order matters to the client: the controls root first, then datasets, then system
		// parameters.
		nodes.add(controlRoot);
		nodes.add(datasetRoot);
		nodes.add(sysRoot);

		Gson gson = new Gson();
		json = gson.toJson(nodes);

		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);

		response.getWriter().write(json);

		return null;
	}

	/**
	 * 根据数据集处理器生成数据集节点，下挂字段节点和（如有）参数节点
	 * 
	 * @param datasetId
	 * @param adapter
	 * @return
	 */
	private AdhocTreeNode createDatasetNode(String datasetId,
			DatasetAdapter adapter) {
		// Each dataset node's id is the dataset id, and its pageSupport attribute is copied from
		// the adapter.
		AdhocTreeNode database = new AdhocTreeNode(2, false);
		database.setText(adapter.getDisplayName());
		database.setIconCls(ICON_DATABASE);
		database.putAttribute("type", "catalog");
		database.putAttribute("datasetId", datasetId);
		database.putAttribute("pageSupport", adapter.getPageSupport());
		database.setId(datasetId);

		AdhocTreeNode fieldRoot = new AdhocTreeNode();
		fieldRoot.setText("字段");
		fieldRoot.setIconCls(ICON_FIELD_ROOT);
		fieldRoot.putAttribute("type", "field_catalog");
		List<TRpDatasetField> fields = adapter.getFields();
		for (TRpDatasetField field : fields) {
			AdhocTreeNode fieldNode = new AdhocTreeNode();
			// Shows the description alone when it equals the name, otherwise "name (desc)". For
			// example, name "AMT" with desc "Amount" gives "AMT (Amount)".
			fieldNode
					.setText(StringUtils.equals(field.getName(),
							field.getDesc()) ? field.getDesc() : field
							.getName() + " (" + field.getDesc() + ")");
			fieldNode.setIconCls(ICON_FIELD);
			fieldNode.putAttribute("type", "field");
			fieldNode.putAttribute("field", field.getName());
			fieldNode.putAttribute("jdbcType", field.getDataType());
			fieldNode.putAttribute("width", field.getLength());
			// Falls back to the field name when the description is blank, so desc is never blank
			// unless the name is.
			fieldNode.putAttribute("desc",
					StringUtils.isBlank(field.getDesc()) ? field.getName()
							: field.getDesc());

			fieldRoot.addChild(fieldNode);
		}
		AdhocTreeNode paramRoot = null;
		List<TRpDatasetParam> paramList = adapter.getParams();
		// The parameter catalog is created only for datasets with at least one parameter;
		// otherwise the dataset node has the field catalog alone.
		if (CollectionUtils.isNotEmpty(paramList)) {
			paramRoot = new AdhocTreeNode();
			paramRoot.setText("参数");
			paramRoot.setIconCls(ICON_PARAM_ROOT);
			paramRoot.putAttribute("type", "catalog");
			for (TRpDatasetParam paramDef : paramList) {
				AdhocTreeNode param = new AdhocTreeNode(-1, false);
				param.setText(paramDef.getDesc());
				param.setIconCls(ICON_PARAM);
				param.putAttribute("type", "param");
				param.putAttribute("paramName", paramDef.getName());
				param.putAttribute("paramId", paramDef.getId());
				// Each parameter node carries its datasetId, so the client can tell which dataset
				// it belongs to.
				param.putAttribute("datasetId", datasetId);
				param.setId(paramDef.getId());
				paramRoot.addChild(param);
			}
		}

		database.addChild(fieldRoot);
		if (paramRoot != null)
			database.addChild(paramRoot);
		return database;
	}
}
