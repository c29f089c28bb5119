/*
 * Holds a dataset field's name, description, data type and length, each set once by its only
 * constructor.
 */
package com.melvavio.topreport.adhoc.data.meta;

/**
 * 数据集字段的描述
 */
public class FieldMeta {

	private String name;
	private String desc;
	private String dataType;
	private int length;

	public FieldMeta(String name, String desc, String dataType, int length) {
		this.name = name;
		this.desc = desc;
		this.dataType = dataType;
		this.length = length;
	}
}
