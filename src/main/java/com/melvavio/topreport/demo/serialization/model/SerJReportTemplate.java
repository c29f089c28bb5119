/*
 * Carries a TRpTemplate row with its template body held as a byte array, and writes it back
 * according to an ImportEnum policy. Reading from an entity copies every property except content,
 * then pulls the Blob stream into bytes. store either updates the row found by id (OVERWRITE),
 * leaves an existing row alone (any other non-RECREATE policy), or inserts a new row. After each
 * update or insert, storeParams saves the SerParam parents against this template's id.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpTemplate;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.BeanUtils;

/**
 * A Jasper template with the params it declares (type "2", refId = template id).
 */
@XStreamAlias("template")
public class SerJReportTemplate extends AbstractSerModel {

	public SerJReportTemplate() {
	}

	public SerJReportTemplate(TRpTemplate m) {
		// content is skipped because the entity holds a Blob while this model holds bytes; it is
		// read separately below.
		BeanUtils.copyProperties(m, this, new String[] { "content" });
		// Any failure while reading the body is rethrown as a RuntimeException, including a null
		// Blob, which fails with a NullPointerException.
		try {
			InputStream in = m.getContent().getBinaryStream();
			try {
				setContent(IOUtils.toByteArray(in));
			} finally {
				// The finally block closes the stream even when the read throws.
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] content;
	private String name;
	private String type;
	private String status;
	private String remark;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public void store(ImportEnum policy) throws Exception {
		boolean isNew = false;
		TRpTemplate row = null;
		// RECREATE never looks up an existing row; every other policy tries the current id first.
		if (policy != ImportEnum.RECREATE) {
			// A blank id skips the lookup, so row stays null and the template is inserted as new.
			if (StringUtils.isNotBlank(this.id)) {
				row = (TRpTemplate) ROOTDAOUtils.getROOTDAO().query(TRpTemplate.class, this.id);
			}
			if (row == null) {
				isNew = true;
			} else if (ImportEnum.OVERWRITE.equals(policy)) {
				this.copyTo(row, new String[] { "content" });
				row.setContent(Hibernate.createBlob(getContent()));
				ROOTDAOUtils.getROOTDAO().update(row);
				// The params go through OVERWRITE as well, so each one can update its own row.
				storeParams(ImportEnum.OVERWRITE);
			}
		} else {
			isNew = true;
		}
		if (isNew) {
			row = new TRpTemplate();
			// The id is cleared before copying so that the saved row does not reuse the imported
			// id. setId below then picks up the id the row holds after save, which params and
			// dynamic templates read.
			this.setId(null);
			this.copyTo(row, new String[] { "content" });
			row.setContent(Hibernate.createBlob(getContent()));
			ROOTDAOUtils.getROOTDAO().save(row);
			setId(row.getId());
			// A new template has no param rows yet, so its params are created fresh with RECREATE.
			storeParams(ImportEnum.RECREATE);
		}
	}

	/**
	 * Each param must get refId before SerDataset.storeParam runs, because refId ties the param
	 * row to this template.
	 */
	private void storeParams(ImportEnum policy) throws Exception {
		for (SerParam param : getParents(SerParam.class)) {
			param.setRefId(getId());
			param.setType("2");
			SerDataset.storeParam(param, policy);
		}
	}
}
