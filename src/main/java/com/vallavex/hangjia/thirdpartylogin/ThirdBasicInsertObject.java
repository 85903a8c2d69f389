/*
 * Serializable value holder for one platform entry, with a getter and setter per field. Its id,
 * name, binding_state, be_used and icon fields share their names with columns of the thirdparty
 * table.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.io.Serializable;

/**
 * 第三方平台插入
 */
public class ThirdBasicInsertObject
		implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps stored serialized forms readable for as long as it stays 1.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int binding_state;
	private int be_used;
	private int icon;

	/**
	 * binding_state comes before be_used and both are int, so swapping those two arguments still
	 * compiles but stores the values in the wrong fields.
	 */
	public ThirdBasicInsertObject(int id, String name, int binding_state,
			int be_used, int icon) {
		this.id = id;
		this.name = name;
		this.be_used = be_used;
		this.binding_state = binding_state;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}

	public int getBe_used() {
		return be_used;
	}

	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

}
