/*
 * Mutable bean for one row of the third-party account list, filled through setters; every field
 * starts as 0 or null until set, so an unset binding_state reads as 0.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.io.Serializable;

/**
 * 第三方平台显示：one thirdparty row as the account setting list shows it.
 */
public class ThirdPartyShowObject implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private int 				id;
	private String 				name;
	/**
	 * Stored as a plain int and given no meaning here; the binding update writes '1' to this
	 * column for a bound row.
	 */
	private int 				binding_state;
	private String 				username;
	private String 				userurl;
	private int 				icon;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserurl() {
		return userurl;
	}

	public void setUserurl(String userurl) {
		this.userurl = userurl;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

}
