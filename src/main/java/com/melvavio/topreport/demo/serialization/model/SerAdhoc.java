/*
 * Serialised form of an adhoc report: name, timestamps and the other fields copied from TRpAdhoc,
 * plus its CLOB content held Base64-encoded, with the catalog id left out of the XML. store
 * collects its dataset and image parents and each dataset's param parents. It rewrites the report
 * XML so references point at the ids those nodes now hold. It then inserts or updates the TRpAdhoc
 * row according to the policy and rebuilds its dataset reference rows. It relies on DemoContext
 * having stored those parents earlier in the same transaction.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.service.AdhocDatasetRefService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.ControlChart;
import com.melvavio.topreport.adhoc.xml.ControlGrid;
import com.melvavio.topreport.adhoc.xml.ControlImage;
import com.melvavio.topreport.adhoc.xml.ControlInput;
import com.melvavio.topreport.adhoc.xml.ControlSum;
import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Reader;
import java.sql.Clob;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.BeanUtils;

/**
 * 即席报表序列化模型.
 */
@XStreamAlias("adhoc")
public class SerAdhoc extends AbstractSerModel {

	private String name;
	private String remark;
	/**
	 * Held Base64-encoded; getContent and setContent convert to and from plain text, so the XML
	 * carries the encoded form.
	 */
	private String content;
	private String publishState;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;
	private String version;
	private String oldId;

	/**
	 * Not written to XML; DemoContext assigns it before storing.
	 */
	@XStreamOmitField
	private String catalogId;

	public SerAdhoc() {
	}

	/**
	 * Copies every property but content and catalogId, then reads the CLOB text through setContent
	 * so it is encoded; any read failure becomes a RuntimeException.
	 */
	public SerAdhoc(TRpAdhoc adhoc) {
		BeanUtils.copyProperties(adhoc, this, new String[] { "content", "catalogId" });
		Clob lob = adhoc.getContent();
		try {
			Reader stream = lob.getCharacterStream();
			String text = IOUtils.toString(stream);
			setContent(text);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the catalogId
	 */
	public String getCatalogId() {
		return catalogId;
	}

	/**
	 * @param catalogId
	 *            the catalogId to set
	 */
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		// Decodes with the platform default charset, as setContent encodes with it; content must
		// have been set first.
		byte[] bytes = Base64.decodeBase64(content.getBytes());
		return new String(bytes);
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		byte[] bytes = Base64.encodeBase64(content.getBytes());
		this.content = new String(bytes);
	}

	/**
	 * @return the publishState
	 */
	public String getPublishState() {
		return publishState;
	}

	/**
	 * @param publishState
	 *            the publishState to set
	 */
	public void setPublishState(String publishState) {
		this.publishState = publishState;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy
	 *            the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdTime
	 */
	public String getCreatedTime() {
		return createdTime;
	}

	/**
	 * @param createdTime
	 *            the createdTime to set
	 */
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * @return the lastModifiedBy
	 */
	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	/**
	 * @param lastModifiedBy
	 *            the lastModifiedBy to set
	 */
	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	/**
	 * @return the lastModifiedTime
	 */
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	/**
	 * @param lastModifiedTime
	 *            the lastModifiedTime to set
	 */
	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the oldId
	 */
	public String getOldId() {
		return oldId;
	}

	/**
	 * @param oldId
	 *            the oldId to set
	 */
	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	/**
	 * Reads the current ids of parent nodes, so those nodes must already have been stored in this
	 * import.
	 */
	@Override
	public void store(ImportEnum policy) throws Exception {
		// 收集引用信息
		// 数据集
		List<SerDataset> datasets = this.getParents(SerDataset.class);
		// Keys are the ids the report XML uses, originalId when present, otherwise id. If a
		// dataset node has originalId ds1 and id ds9 at this point, a grid naming ds1 is rewritten
		// to ds9.
		Map<String, SerDataset> dsMap = new HashMap();
		Map<String, SerParam> paMap = new HashMap();

		for (SerDataset dataset : datasets) {
			dsMap.put(StringUtils.isNotBlank(dataset.getOriginalId()) ? dataset.getOriginalId() : dataset.getId(), dataset);

			// 参数
			List<SerParam> paramList = dataset.getParents(SerParam.class);
			// Parameters are gathered from each dataset's own parents, not from this report's.
			for (SerParam param : paramList) {
				String key = StringUtils.isNotBlank(param.getOrignalId()) ? param.getOrignalId() : param.getId();
				paMap.put(key, param);
			}
		}

		// 图片
		List<SerImage> imageList = this.getParents(SerImage.class);
		Map<String, SerImage> imageMap = new HashMap();
		for (SerImage im : imageList) {
			String imKey = StringUtils.isNotBlank(im.getOriginalId()) ? im.getOriginalId() : im.getId();
			imageMap.put(imKey, im);
		}

		// 修正配置XML内容.
		Adhoc adhocXmlModel = AdhocEngineFactory.getInstance().getParseEngine().parseFromXML(this.getContent());
		List<AbstractBand> bands = adhocXmlModel.getBands();
		if (CollectionUtils.isNotEmpty(bands)) {
			for (AbstractBand band : bands) {
				List<AbstractControl> ctrls = band.getControls();
				if (CollectionUtils.isNotEmpty(ctrls)) {
					for (AbstractControl ctrl : ctrls) {
						if (ctrl instanceof ControlGrid) {
							ControlGrid grid = (ControlGrid) ctrl;
							// Each dataset named by a grid, chart, sum or input must be in dsMap,
							// and each input's param in paMap, for the lookup to succeed.
							grid.setDataset(dsMap.get(grid.getDataset()).getId());
						} else if (ctrl instanceof ControlChart) {
							ControlChart chart = (ControlChart) ctrl;
							chart.setDataset(dsMap.get(chart.getDataset()).getId());
						} else if (ctrl instanceof ControlSum) {
							ControlSum sum = (ControlSum) ctrl;
							sum.setDataset(dsMap.get(sum.getDataset()).getId());
						} else if (ctrl instanceof ControlInput) {
							ControlInput inp = (ControlInput) ctrl;
							inp.setDataset(dsMap.get(inp.getDataset()).getId());
							inp.setParamId(paMap.get(inp.getParamId()).getId());
						} else if (ctrl instanceof ControlImage) {
							ControlImage img = (ControlImage) ctrl;
							// 这里应该只需要取得图片ID.
							String tmpImageId = StringUtils.strip(img.getLocation());
							// The stripped location is used as the image key, resolved like
							// datasets through originalId or id.
							img.setLocation(imageMap.get(tmpImageId).getId());
						}
					}
				}
			}
		}
		// 使用修正后的xml
		this.setContent(AdhocEngineFactory.getInstance().getParseEngine().toXML(adhocXmlModel));

		// The CLOB written below is built from the rewritten content set just above, because
		// getContent now decodes that text.
		boolean isNew = false;
		TRpAdhoc adhoc = null;

		// RECREATE always inserts. Otherwise a blank id or a missing row inserts, OVERWRITE
		// updates an existing row and replaces its references, and SKIP leaves both untouched.
		if (policy != ImportEnum.RECREATE) {
			if (StringUtils.isNotBlank(id)) {
				adhoc = (TRpAdhoc) ROOTDAOUtils.getROOTDAO().query(TRpAdhoc.class, id);
			}
			if (adhoc == null) {
				isNew = true;
			} else {
				if (ImportEnum.OVERWRITE.equals(policy)) {
					// content is excluded from the bean copy because the entity holds a CLOB,
					// which is built from the decoded text instead.
					copyTo(adhoc, new String[] { "content" });
					adhoc.setContent(Hibernate.createClob(this.getContent()));
					ROOTDAOUtils.getROOTDAO().update(adhoc);

					// 插入引用关系
					this.storeRef(datasets);
				}
			}
		} else {
			isNew = true;
		}

		if (isNew) {
			adhoc = new TRpAdhoc();
			// Clearing id keeps the file's id out of the new row; the id read back after save is
			// the one the reference rows use.
			this.setId(null);

			copyTo(adhoc, new String[] { "content" });
			adhoc.setContent(Hibernate.createClob(this.getContent()));

			ROOTDAOUtils.getROOTDAO().save(adhoc);
			this.setId(adhoc.getId());

			// 插入引用关系
			this.storeRef(datasets);
		}
	}

	/**
	 * Only when there are datasets: removes every TRpAdhocDatasetRef row for this report's id,
	 * then saves one per dataset parent with the dataset's current id. With no datasets the
	 * existing rows stay.
	 */
	private void storeRef(List<SerDataset> datasets) throws CommonException {
		if (CollectionUtils.isNotEmpty(datasets)) {
			ROOTDAOUtils.getROOTDAO()
					.delete(new StringBuilder("from TRpAdhocDatasetRef foo where foo.adhocId='").append(this.getId()).append("'").toString());

			for (SerDataset dataset : datasets) {
				TRpAdhocDatasetRef ref = new TRpAdhocDatasetRef();
				ref.setAdhocId(this.getId());
				ref.setDatasetId(dataset.getId());
				AdhocDatasetRefService.getInstance().save(ref);
			}
		}
	}
}
