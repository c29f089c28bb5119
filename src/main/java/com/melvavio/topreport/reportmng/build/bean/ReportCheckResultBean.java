package com.melvavio.topreport.reportmng.build.bean;

import java.io.Serializable;

/**
 * One name clash found when checking an import file: the object of the file (nid), the stored
 * object of that name (oid) and how many are stored (num). select: import it as new under name,
 * else reuse oid.
 */
public class ReportCheckResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nid;
	private String oid;
	private String name;
	private String type;
	private int num;
	private boolean select;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
