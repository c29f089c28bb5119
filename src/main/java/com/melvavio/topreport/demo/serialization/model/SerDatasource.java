/*
 * Serialized form of a datasource, written by XStream as the datasource element. The entity
 * constructor copies the matching bean properties of a TRpDatasource into the fields below; on
 * import, store writes them back as that entity under the given policy. Unlike SerJReport, store
 * looks up no parents or children first, so nothing here is repointed to ids given during the
 * import.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDatasource;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.springframework.beans.BeanUtils;

@XStreamAlias("datasource")
public class SerDatasource extends AbstractSerModel {

	public SerDatasource() {
	}

	public SerDatasource(TRpDatasource m) {
		// Spring copyProperties only carries properties that have a getter on the entity and a
		// setter here under the same name; any other entity property is not copied into these
		// fields.
		BeanUtils.copyProperties(m, this);
	}

	private String name;
	private boolean jndi;
	private String jndiName;
	private String configType;
	private String driverTypeName;
	private String ip;
	/**
	 * port and the two pool sizes are Integer, so a null on the entity stays null here instead of
	 * becoming 0.
	 */
	private Integer port;
	private String sid;
	private String url;
	private String username;
	private String password;
	private Integer maxConnNum;
	private Integer maxIdleNum;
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

	public boolean isJndi() {
		return jndi;
	}

	public void setJndi(boolean jndi) {
		this.jndi = jndi;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(String configType) {
		this.configType = configType;
	}

	public String getDriverTypeName() {
		return driverTypeName;
	}

	public void setDriverTypeName(String driverTypeName) {
		this.driverTypeName = driverTypeName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getMaxConnNum() {
		return maxConnNum;
	}

	public void setMaxConnNum(Integer maxConnNum) {
		this.maxConnNum = maxConnNum;
	}

	public Integer getMaxIdleNum() {
		return maxIdleNum;
	}

	public void setMaxIdleNum(Integer maxIdleNum) {
		this.maxIdleNum = maxIdleNum;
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

	@Override
	public void store(ImportEnum policy) throws Exception {
		// The policy passes unchanged to storeEntity, together with the entity class these fields
		// are written into.
		storeEntity(TRpDatasource.class, policy);
	}
}
