/*
 * Persists one name–value pair as a row of the property table. Both strings are long-text columns
 * that may not be null.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 本地属性（名称-值）
 */
@DatabaseTable(tableName = "property")
public class PropertyEntity extends BaseEntity {

	/**
	 * generatedId lets the database assign the key on insert, so id stays 0 until the row is
	 * created.
	 */
	@DatabaseField(generatedId = true, canBeNull = false)
	private int id;
	@DatabaseField(dataType = DataType.LONG_STRING, canBeNull = false)
	private String name;
	@DatabaseField(dataType = DataType.LONG_STRING, canBeNull = false)
	private String propValue;

	/**
	 * ORMLite needs a no-argument constructor to build the objects for the rows it reads.
	 */
	public PropertyEntity() {
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPropValue() {
		return propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
