/*
 * Collects report-related entities and everything they reference into a graph of serializable
 * wrapper nodes and links, and restores object references in that graph after loading. The
 * constructor seeds entityTempSet. rebuild then walks each seed through the typed addEntity
 * overloads, which query the database for dependencies, wrap each entity once per id in the
 * matching map, and record dependency-to-dependent edges. build flattens the maps into the nodes
 * and links lists that XStream writes. Only nodes and links are written, so after loading,
 * linkNodes must be called to restore the parent and child references.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.ControlImage;
import com.melvavio.topreport.common.jasper.JasperUtils;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpImage;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 存放entity的树形结构
 *
 */
@XStreamAlias("root")
public class SerRoot {
	/**
	 * Every wrapper node, filled by build and read by linkNodes; this list and links are the only
	 * fields written, since every other field is marked XStreamOmitField.
	 */
	private List<AbstractSerModel> nodes = new ArrayList<AbstractSerModel>();
	/**
	 * Edges identified by serId, running from a dependency to the entity that uses it, e.g. from a
	 * dataset to the adhoc report that reads it.
	 */
	private List<SerLink> links = new ArrayList<SerLink>();

	/**
	 * Single DAO used for every by-id lookup and query string below.
	 */
	@XStreamOmitField
	private ROOTDAO dao = ROOTDAOUtils.getROOTDAO();

	/**
	 * Per-type registries keyed by entity id. A wrapper is put here before its dependencies are
	 * walked, so a second reference to the same id reuses it instead of querying again.
	 */
	@XStreamOmitField
	private Map<String, SerAdhoc> adhocMap = new HashMap<String, SerAdhoc>();
	@XStreamOmitField
	private Map<String, SerJReport> reportMap = new HashMap<String, SerJReport>();
	@XStreamOmitField
	private Map<String, SerDataset> datasetMap = new HashMap<String, SerDataset>();
	@XStreamOmitField
	private Map<String, SerDatasource> datasourceMap = new HashMap<String, SerDatasource>();
	@XStreamOmitField
	private Map<String, SerField> fieldMap = new HashMap<String, SerField>();
	@XStreamOmitField
	private Map<String, SerParam> paramMap = new HashMap<String, SerParam>();
	@XStreamOmitField
	private Map<String, SerFormat> formatMap = new HashMap<String, SerFormat>();
	@XStreamOmitField
	private Map<String, SerEditor> editorMap = new HashMap<String, SerEditor>();
	@XStreamOmitField
	private Map<String, SerJReportTemplate> templateMap = new HashMap<String, SerJReportTemplate>();
	@XStreamOmitField
	private Map<String, SerJReportDynamicTemplate> dynamicTemplateMap = new HashMap<String, SerJReportDynamicTemplate>();
	@XStreamOmitField
	private Map<String, SerImage> imageMap = new HashMap<String, SerImage>();

	/* 递归实体产生的镜像临时存于此 */
	@XStreamOmitField
	private Set<Object> entityTempSet = new HashSet<Object>();

	public SerRoot() {
	}

	/**
	 * Seeds entityTempSet from the given entities and builds the graph at once; a checked
	 * CommonException from the database is rethrown unchecked.
	 */
	public SerRoot(List<Object> entities) {
		for (Object entity : entities) {
			if (entity instanceof TRpReport) {
				try {
					// A report that has dynamic templates is seeded through them instead; each
					// dynamic template pulls the report back in via addEntity, so the report still
					// ends up in the graph with those templates as its children.
					List<TRpDynamicTemplate> tmpDynamicList = dao.queryByQL2List("from TRpDynamicTemplate foo where foo.reportId='" + ((TRpReport) entity).getId() + "'");
					if (CollectionUtils.isNotEmpty(tmpDynamicList)) {
						entityTempSet.addAll(tmpDynamicList);
					} else {
						entityTempSet.add(entity);
					}
				} catch (CommonException e) {
					throw new RuntimeException(e);
				}
			} else {
				entityTempSet.add(entity);
			}
		}
		try {
			rebuild();
		} catch (CommonException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the links
	 */
	public List<SerLink> getLinks() {
		return links;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(List<SerLink> links) {
		this.links = links;
	}

	/**
	 * @return the nodes
	 */
	public List<AbstractSerModel> getNodes() {
		return nodes;
	}

	/**
	 * @param nodes
	 *            the nodes to set
	 */
	public void setNodes(List<AbstractSerModel> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Lists the eleven registries in a fixed order so build, rebuild and clear treat them
	 * uniformly; a map not added here is never cleared or emitted as nodes.
	 */
	private List<Map<?, ?>> getAllMap() {
		List<Map<?, ?>> result = new ArrayList<Map<?, ?>>();
		result.add(adhocMap);
		result.add(reportMap);
		result.add(datasetMap);
		result.add(datasourceMap);
		result.add(fieldMap);
		result.add(paramMap);
		result.add(formatMap);
		result.add(editorMap);
		result.add(templateMap);
		result.add(dynamicTemplateMap);
		result.add(imageMap);
		return result;
	}

	/**
	 * Restores parent and child references from the flat lists after loading. Each link endpoint
	 * must match the serId of a node in nodes, otherwise get returns null and addChild fails; if
	 * two nodes share a serId, the later one in the list wins.
	 */
	public void linkNodes() {
		Map<String, AbstractSerModel> tempSerMap = new HashMap<String, AbstractSerModel>(nodes.size());
		for (AbstractSerModel node : nodes) {
			tempSerMap.put(node.getSerId(), node);
		}

		for (SerLink link : links) {
			AbstractSerModel tmpParent = tempSerMap.get(link.getFrom());
			AbstractSerModel tmpChild = tempSerMap.get(link.getTo());
			// The link's from side becomes the parent, the same direction build wrote it.
			tmpParent.addChild(tmpChild);
			tmpChild.addParent(tmpParent);
		}
	}

	/**
	 * Replaces nodes and links with the current registry contents; it reads only the maps, so it
	 * reflects whatever the last rebuild produced.
	 */
	public void build() {
		links.clear();
		nodes.clear();
		List<Map<?, ?>> allMap = getAllMap();
		Set<AbstractSerModel> tmpSet = new HashSet<AbstractSerModel>();
		for (Map<?, ?> map : allMap) {
			for (Object value : map.values()) {
				tmpSet.add((AbstractSerModel) value);
			}
		}

		// 根据实体的关系来关联
		Map<String, SerLink> linksMap = new HashMap<String, SerLink>();
		for (AbstractSerModel node : tmpSet) {
			List<AbstractSerModel> children = node.getChildren();
			if (CollectionUtils.isNotEmpty(children)) {
				for (AbstractSerModel child : children) {
					// Joins both serIds, e.g. dataset d1 with child adhoc a1 gives d1&a1, so a
					// child listed twice under the same parent yields one link.
					String uniqueLineKey = new StringBuilder().append(node.getSerId()).append("&").append(child.getSerId()).toString();
					if (!linksMap.containsKey(uniqueLineKey)) {
						SerLink link = new SerLink();
						link.setFrom(node.getSerId());
						link.setTo(child.getSerId());
						linksMap.put(uniqueLineKey, link);
					}
				}
			}
		}

		// HashMap and HashSet iteration order is not fixed, so the order of links and nodes in the
		// output can differ between runs for the same entities.
		links.addAll(linksMap.values());
		nodes.addAll(tmpSet);
	}

	/**
	 * Discards all wrappers and recreates them from entityTempSet, re-querying every dependency,
	 * then flattens the result with build.
	 */
	public void rebuild() throws CommonException {
		List<Map<?, ?>> mapList = getAllMap();
		for (Map<?, ?> map : mapList) {
			map.clear();
		}
		// Iterates a snapshot because addEntity adds newly reached entities to entityTempSet
		// during the loop; those are already registered by the time they are reached.
		List<Object> tmpList = new ArrayList<Object>(entityTempSet);
		// Objects of any other type stay in entityTempSet but produce no node.
		for (Object obj : tmpList) {
			if (obj instanceof TRpAdhoc) {
				// Seeds are passed a null from, so they gain no edge here; edges come only from
				// dependency walks.
				addEntity((TRpAdhoc) obj, null);
			} else if (obj instanceof TRpReport) {
				addEntity((TRpReport) obj, null);
			} else if (obj instanceof TRpDataset) {
				addEntity((TRpDataset) obj, null);
			} else if (obj instanceof TRpDatasetField) {
				addEntity((TRpDatasetField) obj, null);
			} else if (obj instanceof TRpDatasource) {
				addEntity((TRpDatasource) obj, null);
			} else if (obj instanceof TRpDatasetParam) {
				addEntity((TRpDatasetParam) obj, null);
			} else if (obj instanceof TRpDatasetFieldEditor) {
				addEntity((TRpDatasetFieldEditor) obj, null);
			} else if (obj instanceof TRpDatasetFieldFormat) {
				addEntity((TRpDatasetFieldFormat) obj, null);
			} else if (obj instanceof TRpTemplate) {
				addEntity((TRpTemplate) obj, null);
			} else if (obj instanceof TRpDynamicTemplate) {
				addEntity((TRpDynamicTemplate) obj, null);
			} else if (obj instanceof TRpImage) {
				addEntity((TRpImage) obj, null);
			}
		}
		build();
	}

	/**
	 * Unlike rebuild, also empties entityTempSet, so a following rebuild produces an empty graph.
	 */
	public void clear() {
		links.clear();
		nodes.clear();
		for (Map<?, ?> map : getAllMap()) {
			map.clear();
		}
		entityTempSet.clear();
	}

	/**
	 * Registers an adhoc report, then its datasets through the TRpAdhocDatasetRef join and the
	 * images its layout XML names; each of these becomes a parent of the adhoc wrapper.
	 */
	@SuppressWarnings("unchecked")
	private void addEntity(TRpAdhoc adhoc, AbstractSerModel from) throws CommonException {
		// Recording every reached entity, not only the seeds, lets a later rebuild start from the
		// full collected set.
		if (!entityTempSet.contains(adhoc)) {
			entityTempSet.add(adhoc);
		}
		SerAdhoc ser;
		// Lookup uses the entity id while the put uses ser.getId(), so deduplication relies on the
		// wrapper carrying the entity's id.
		if (!adhocMap.containsKey(adhoc.getId())) {
			ser = new SerAdhoc(adhoc);
			// Registered before walking dependencies, so a repeat reference met during the walk
			// resolves to this wrapper.
			adhocMap.put(ser.getId(), ser);

			StringBuffer sb = new StringBuffer();
			sb.append("select foo from TRpDataset foo,TRpAdhocDatasetRef bar where bar.adhocId='").append(adhoc.getId()).append("' and bar.datasetId=foo.id");
			List<TRpDataset> datasets = dao.queryByQL2List(sb.toString());
			for (TRpDataset dataset : datasets) {
				addEntity(dataset, ser);
			}

			// 解析是否有图片
			Adhoc xAdhoc = AdhocEngineFactory.getInstance().getParseEngine().parseFromXML(ser.getContent());
			List<AbstractBand> bands = xAdhoc.getBands();
			if (CollectionUtils.isNotEmpty(bands)) {
				for (AbstractBand band : bands) {
					List<AbstractControl> ctrls = band.getControls();
					if (CollectionUtils.isNotEmpty(ctrls)) {
						for (AbstractControl ctrl : ctrls) {
							if (ctrl instanceof ControlImage) {
								// The image location, with surrounding whitespace stripped, is
								// used directly as the TRpImage primary key.
								String imageId = StringUtils.strip(((ControlImage) ctrl).getLocation());
								TRpImage imageEntity = (TRpImage) dao.query(TRpImage.class, imageId);
								addEntity(imageEntity, ser);
							}
						}
					}
				}
			}
		} else {
			ser = adhocMap.get(adhoc.getId());
		}
		if (from != null) {
			// This entity becomes the parent of the one that referenced it, so links run from
			// dependency to dependent.
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Images have no further dependencies; they are only registered and linked to the referencing
	 * adhoc or template.
	 */
	private void addEntity(TRpImage image, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(image)) {
			entityTempSet.add(image);
		}
		SerImage ser;
		if (!imageMap.containsKey(image.getId())) {
			ser = new SerImage(image);
			imageMap.put(ser.getId(), ser);
		} else {
			ser = imageMap.get(image.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * A report requires its template and its datasource to exist; either one missing aborts the
	 * whole walk with a RuntimeException naming the id.
	 */
	private void addEntity(TRpReport customReport, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(customReport)) {
			entityTempSet.add(customReport);
		}
		SerJReport ser;
		if (!reportMap.containsKey(customReport.getId())) {
			ser = new SerJReport(customReport);
			reportMap.put(ser.getId(), ser);
			TRpTemplate template = (TRpTemplate) dao.query(TRpTemplate.class, customReport.getTemplateId());
			if (template == null) {
				throw new RuntimeException(new StringBuilder().append("fetch report template reference ERROR: templateId=").append(customReport.getTemplateId()).append(".").toString());
			}
			addEntity(template, ser);

			TRpDatasource datasourceEntity = (TRpDatasource) dao.query(TRpDatasource.class, customReport.getDatasourceId());
			if (datasourceEntity == null) {
				throw new RuntimeException(new StringBuilder().append("fetch datasource reference ERROR: datasourceId=").append(customReport.getDatasourceId()).append(".").toString());
			}
			addEntity(datasourceEntity, ser);
		} else {
			ser = reportMap.get(customReport.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Walks the dataset's fields and parameters from DatasetManageService, and its datasource when
	 * datasourceId is not blank.
	 */
	@SuppressWarnings("unchecked")
	private void addEntity(TRpDataset dataset, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(dataset)) {
			entityTempSet.add(dataset);
		}
		SerDataset ser;
		if (!datasetMap.containsKey(dataset.getId())) {
			ser = new SerDataset(dataset);
			datasetMap.put(ser.getId(), ser);
			List<TRpDatasetField> fields = DatasetManageService.getInstance().getFields(ser.getId());
			for (TRpDatasetField field : fields) {
				addEntity(field, ser);
			}
			List<TRpDatasetParam> params = DatasetManageService.getInstance().getParams(ser.getId());
			for (TRpDatasetParam param : params) {
				addEntity(param, ser);
			}

			if (StringUtils.isNotBlank(dataset.getDatasourceId())) {
				TRpDatasource datasource = (TRpDatasource) dao.query(TRpDatasource.class, dataset.getDatasourceId());
				addEntity(datasource, ser);
			}
		} else {
			ser = datasetMap.get(dataset.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Datasources are leaves: registered once per id and linked as parent of each report or
	 * dataset that uses them.
	 */
	private void addEntity(TRpDatasource datasource, AbstractSerModel from) {
		if (!entityTempSet.contains(datasource)) {
			entityTempSet.add(datasource);
		}
		SerDatasource ser;
		if (!datasourceMap.containsKey(datasource.getId())) {
			ser = new SerDatasource(datasource);
			datasourceMap.put(ser.getId(), ser);
		} else {
			ser = datasourceMap.get(datasource.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * A field's format is fetched by the id held in getFormat; a non-blank id with no matching row
	 * throws.
	 */
	private void addEntity(TRpDatasetField field, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(field)) {
			entityTempSet.add(field);
		}
		SerField ser;
		if (!fieldMap.containsKey(field.getId())) {
			ser = new SerField(field);
			fieldMap.put(ser.getId(), ser);

			if (StringUtils.isNotBlank(field.getFormat())) {
				TRpDatasetFieldFormat format = (TRpDatasetFieldFormat) dao.query(TRpDatasetFieldFormat.class, field.getFormat());
				if (format == null) {
					throw new RuntimeException(new StringBuilder().append("fetch field format ERROR: formatId=").append(field.getFormat()).append(".").toString());
				}
				addEntity(format, ser);
			}
		} else {
			ser = fieldMap.get(field.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Parameters come from datasets or templates; the editor is a dependency only when editorId is
	 * not blank, and a missing editor row throws.
	 */
	private void addEntity(TRpDatasetParam param, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(param)) {
			entityTempSet.add(param);
		}
		SerParam ser;
		if (!paramMap.containsKey(param.getId())) {
			ser = new SerParam(param);
			paramMap.put(param.getId(), ser);

			if (StringUtils.isNotBlank(param.getEditorId())) {
				TRpDatasetFieldEditor editor = (TRpDatasetFieldEditor) dao.query(TRpDatasetFieldEditor.class, param.getEditorId());
				if (editor == null) {
					throw new RuntimeException(new StringBuilder().append("fetch editor ERROR: editorId=").append(param.getEditorId()).append(".").toString());
				}
				addEntity(editor, ser);
			}
		} else {
			ser = paramMap.get(param.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Formats are leaves, registered once per id and linked to each field that names them.
	 */
	private void addEntity(TRpDatasetFieldFormat format, AbstractSerModel from) {
		if (!entityTempSet.contains(format)) {
			entityTempSet.add(format);
		}
		SerFormat ser;
		if (!formatMap.containsKey(format.getId())) {
			ser = new SerFormat(format);
			formatMap.put(ser.getId(), ser);
		} else {
			ser = formatMap.get(format.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Editors are leaves, registered once per id and linked to each parameter that names them.
	 */
	private void addEntity(TRpDatasetFieldEditor editor, AbstractSerModel from) {
		if (!entityTempSet.contains(editor)) {
			entityTempSet.add(editor);
		}
		SerEditor ser;
		if (!editorMap.containsKey(editor.getId())) {
			ser = new SerEditor(editor);
			editorMap.put(editor.getId(), ser);
		} else {
			ser = editorMap.get(editor.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * Registers a template with its parameters and, for type 2 templates, the images named in its
	 * content.
	 */
	@SuppressWarnings("unchecked")
	private void addEntity(TRpTemplate template, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(template)) {
			entityTempSet.add(template);
		}
		SerJReportTemplate ser;
		if (!templateMap.containsKey(template.getId())) {
			ser = new SerJReportTemplate(template);
			templateMap.put(ser.getId(), ser);

			// Template parameters are the TRpDatasetParam rows whose refId is this template's id
			// and whose type is 2.
			List<TRpDatasetParam> paramList = dao.queryByQL2List("from TRpDatasetParam foo where foo.refId='" + ser.getId() + "' and foo.type='" + "2" + "'");
			for (TRpDatasetParam param : paramList) {
				addEntity(param, ser);
			}
			// Only type 2 content is read for image names by JasperUtils; other template types
			// contribute no images.
			if (StringUtils.equals("2", ser.getType())) {
				InputStream input = new ByteArrayInputStream(ser.getContent());
				List<String> imageNames = JasperUtils.extraceImageNames(input);
				try {
					// Close errors are only printed, since the names have already been read.
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				for (String imageName : imageNames) {
					// Images given as http or https addresses are skipped and never collected.
					if (!imageName.startsWith("http://") && !imageName.startsWith("https://")) {
						// Only the file name is matched, e.g. images/logo.png is looked up as
						// logo.png.
						String name = FilenameUtils.getName(imageName);
						TRpImage currentImage = ImageService.getInstance().findByName(name);
						if (currentImage == null) {
							// not in the image table (e.g. a classpath image): left as written, not collected
							continue;
						}
						addEntity(currentImage, ser);
					}
				}
			}
		} else {
			ser = templateMap.get(template.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}

	/**
	 * A dynamic template requires both its base template and its report; walking the report here
	 * also pulls in that report's own template and datasource.
	 */
	private void addEntity(TRpDynamicTemplate template, AbstractSerModel from) throws CommonException {
		if (!entityTempSet.contains(template)) {
			entityTempSet.add(template);
		}
		SerJReportDynamicTemplate ser;
		if (!dynamicTemplateMap.containsKey(template.getId())) {
			ser = new SerJReportDynamicTemplate(template);
			dynamicTemplateMap.put(template.getId(), ser);

			TRpTemplate baseTemplate = (TRpTemplate) dao.query(TRpTemplate.class, template.getTemplateId());
			if (baseTemplate == null) {
				throw new RuntimeException(new StringBuilder().append("fetch template ERROR: templateId=").append(ser.getTemplateId()).append(".").toString());
			}
			addEntity(baseTemplate, ser);

			TRpReport report = (TRpReport) dao.query(TRpReport.class, template.getReportId());
			if (report == null) {
				throw new RuntimeException(new StringBuilder().append("fetch report ERROR: reportId=").append(ser.getReportId()).append(".").toString());
			}
			addEntity(report, ser);
		} else {
			ser = dynamicTemplateMap.get(template.getId());
		}
		if (from != null) {
			ser.addChild(from);
			from.addParent(ser);
		}
	}
}
