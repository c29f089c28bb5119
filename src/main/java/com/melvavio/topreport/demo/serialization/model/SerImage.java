/*
 * Carries a report image between a TRpImage entity, whose content is a database blob, and its
 * XStream "image" element, where the content is a byte array. store writes an imported image back.
 * It looks for an existing row by id and then by image name, updates that row under OVERWRITE, or
 * inserts a new row when nothing matches or the policy is RECREATE. On both the update and insert
 * paths the content is copied separately, wrapped as a blob with Hibernate.createBlob.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpImage;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.BeanUtils;

@XStreamAlias("image")
public class SerImage extends AbstractSerModel {
	
	public SerImage() {
	}
	
	public SerImage(TRpImage m) {
		BeanUtils.copyProperties(m, this, new String[] { "content" });
		
		InputStream in = null;
		// The blob is read fully into memory. A failure while reading is only printed and leaves
		// content null, while a failure closing the stream is rethrown as an unchecked exception.
		try {
			in = m.getContent().getBinaryStream();
			this.setContent(IOUtils.toByteArray(in));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	private String id;
	private String imageName;
	private byte[] content;
	private String suffix;
	private String createBy;
	private String createTime;
	
	@XStreamOmitField
	private String originalId;

	public String getOriginalId() {
		return originalId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	@Override
	public void store(ImportEnum policy) throws Exception {
		// This is recorded before any lookup, so originalId holds the id from the imported data
		// even when a new id is assigned below.
		this.originalId = getId();
		boolean isNew = false;
		TRpImage row = null;
		if (policy != ImportEnum.RECREATE) {
			if (StringUtils.isNotBlank(this.id)) {
				row = (TRpImage) ROOTDAOUtils.getROOTDAO().query(TRpImage.class, this.id);
			}
			if (row == null) {
				// Falls back to matching by image name. Only a single match is adopted, and its id
				// replaces the imported one, so zero or several same-named images lead to an
				// insert.
				List<TRpImage> imgList = (List<TRpImage>) ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpImage foo where foo.imageName=?", this.getImageName());
				if (imgList != null && imgList.size() == 1) {
					row = imgList.get(0);
					this.setId(row.getId());
				}
			}
			if (row == null) {
				isNew = true;
			} else {
				if (ImportEnum.OVERWRITE.equals(policy)) {
					// Content is excluded from copyTo because the row stores a blob rather than
					// the byte array.
					this.copyTo(row, new String[] { "content" });
					row.setContent(Hibernate.createBlob(this.getContent()));
					ROOTDAOUtils.getROOTDAO().update(row);
				}
			}
		} else {
			isNew = true;
		}
		if (isNew) {
			row = new TRpImage();
			// The id is cleared so copyTo does not carry the imported id into the new row; the
			// generated id is taken back after save.
			this.setId(null);
			this.copyTo(row, new String[] { "content" });
			row.setContent(Hibernate.createBlob(this.getContent()));
			ROOTDAOUtils.getROOTDAO().save(row);
			this.setId(row.getId());
		}
	}

}
