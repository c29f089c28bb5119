/*
 * Carries a report dataset between a TRpDataset entity and its XStream "dataset" element, and
 * writes an imported copy back through the ROOT DAO. store uses the import policy to decide
 * whether to update the row found by id, insert a new row, or leave it alone. It then stores the
 * dataset's fields and params against the dataset's resulting id. Related datasource, format and
 * editor objects are found with getParents, and their ids replace the imported references before
 * each row is written. catalogId and originalId stay out of the XML, and originalId keeps the
 * pre-import id when there was one.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;

@XStreamAlias("dataset")
public class SerDataset extends AbstractSerModel {

	public SerDataset() {
	}

	public SerDataset(TRpDataset m) {
		// Fields, parameters and catalogId are excluded, so only the other matching simple
		// properties are copied from the entity.
		BeanUtils.copyProperties(m, this, new String[] { "fields", "parameters", "catalogId" });
	}

	private String name;
	private String type;
	private String queryStr;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;
	private String datasourceId;

	@XStreamOmitField
	private String catalogId;

	@XStreamOmitField
	private String originalId;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getOriginalId() {
		return originalId;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void store(ImportEnum policy) throws Exception {
		// pid stays null unless there is exactly one datasource parent and this dataset named a
		// datasource. For example, with two datasource parents or a blank datasourceId, the stored
		// row's datasource is cleared.
		String pid = null;
		List<SerDatasource> li = getParents(SerDatasource.class);
		if (li.size() == 1 && StringUtils.isNotBlank(getDatasourceId())) {
			pid = li.get(0).getId();
		}
		List<SerField> fields = getParents(SerField.class);
		List<SerParam> params = getParents(SerParam.class);
		boolean isNew = false;
		TRpDataset row = null;
		// RECREATE skips the lookup and always inserts. Other policies look the row up by id and
		// insert only when no row is found.
		if (policy != ImportEnum.RECREATE) {
			if (StringUtils.isNotBlank(this.id)) {
				row = (TRpDataset) ROOTDAOUtils.getROOTDAO().query(TRpDataset.class, this.id);
			}
			if (row == null) {
				isNew = true;
			} else {
				// An existing row is rewritten only under OVERWRITE, and its fields and params are
				// then overwritten too. Under any other policy the row, its fields and its params
				// are all left untouched.
				if (ImportEnum.OVERWRITE.equals(policy)) {
					this.copyTo(row);
					row.setDatasourceId(pid);
					ROOTDAOUtils.getROOTDAO().update(row);
					// The in-memory object is pointed at the resolved datasource so it matches the
					// saved row.
					setDatasourceId(pid);
					storeField(fields, ImportEnum.OVERWRITE, getId());
					storeParam(params, ImportEnum.OVERWRITE, getId());
				}
			}
		} else {
			isNew = true;
		}
		if (isNew) {
			row = new TRpDataset();
			String oldId = getId();
			// The id is cleared before copyTo so the imported id is not carried onto the new row;
			// the generated id is taken back after save.
			this.setId(null);
			this.copyTo(row);
			row.setDatasourceId(pid);
			ROOTDAOUtils.getROOTDAO().save(row);
			this.originalId = StringUtils.isBlank(oldId) ? getId() : oldId;
			setDatasourceId(pid);
			// This must happen before storing the children, because fields and params are tied to
			// this new id. The children are always inserted fresh with RECREATE.
			setId(row.getId());
			storeField(fields, ImportEnum.RECREATE, getId());
			storeParam(params, ImportEnum.RECREATE, getId());
		}
	}

	/**
	 * Each param is linked to the dataset id and tagged with type "1" before being stored.
	 */
	private void storeParam(List<SerParam> params, ImportEnum policy, String refId) throws CommonException {
		for (SerParam param : params) {
			param.setRefId(refId);
			param.setType("1");
			storeParam(param, policy);
		}
	}

	/**
	 * Follows the dataset logic. The editor reference is resolved from a single SerEditor parent,
	 * and the row is updated under OVERWRITE or inserted when missing or under RECREATE. The param
	 * then takes the saved row's id.
	 */
	static void storeParam(SerParam param, ImportEnum policy) throws CommonException {
		String pid = null;
		List<SerEditor> li = param.getParents(SerEditor.class);
		if (li.size() == 1 && StringUtils.isNotBlank(param.getEditorId())) {
			pid = li.get(0).getId();
		}
		boolean isNew = false;
		TRpDatasetParam row = null;
		if (policy != ImportEnum.RECREATE) {
			if (StringUtils.isNotBlank(param.id)) {
				row = (TRpDatasetParam) ROOTDAOUtils.getROOTDAO().query(TRpDatasetParam.class, param.id);
			}
			if (row == null) {
				isNew = true;
			} else {
				if (ImportEnum.OVERWRITE.equals(policy)) {
					param.copyTo(row);
					row.setEditorId(pid);
					ROOTDAOUtils.getROOTDAO().update(row);
					param.setEditorId(pid);
				}
			}
		} else {
			isNew = true;
		}
		if (isNew) {
			row = new TRpDatasetParam();
			String tmpOldId = param.getId();
			param.setId(null);
			param.copyTo(row);
			row.setEditorId(pid);
			ROOTDAOUtils.getROOTDAO().save(row);
			param.setOrignalId(StringUtils.isNotBlank(tmpOldId) ? tmpOldId : param.getId());
			param.setEditorId(pid);
			param.setId(row.getId());
		}
	}

	/**
	 * Each field is linked to the dataset id before it is stored.
	 */
	private void storeField(List<SerField> fields, ImportEnum policy, String datasetId) throws CommonException {
		for (SerField f : fields) {
			f.setDatasetId(datasetId);
			storeField(f, policy);
		}
	}

	/**
	 * Follows the same pattern as params, with the format reference resolved from a single
	 * SerFormat parent. Unlike the dataset and params, no original id is recorded here.
	 */
	private void storeField(SerField field, ImportEnum policy) throws CommonException {
		String pid = null;
		List<SerFormat> li = field.getParents(SerFormat.class);
		if (li.size() == 1 && StringUtils.isNotBlank(field.getFormat())) {
			pid = li.get(0).getId();
		}
		boolean isNew = false;
		TRpDatasetField row = null;
		if (policy != ImportEnum.RECREATE) {
			if (StringUtils.isNotBlank(field.id)) {
				row = (TRpDatasetField) ROOTDAOUtils.getROOTDAO().query(TRpDatasetField.class, field.id);
			}
			if (row == null) {
				isNew = true;
			} else {
				if (ImportEnum.OVERWRITE.equals(policy)) {
					field.copyTo(row);
					row.setFormat(pid);
					ROOTDAOUtils.getROOTDAO().update(row);
					field.setFormat(pid);
				}
			}
		} else {
			isNew = true;
		}
		if (isNew) {
			row = new TRpDatasetField();
			field.setId(null);
			field.copyTo(row);
			row.setFormat(pid);
			ROOTDAOUtils.getROOTDAO().save(row);
			field.setFormat(pid);
			field.setId(row.getId());
		}
	}

}
