/*
 * Holder of one binding's token data and account info with getters only; it is Serializable, so it
 * can be written to a Bundle or an Intent.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.io.Serializable;

/**
 * Token data and the account's name and page, written to a thirdparty row by updateBindingDBItem,
 * which sets binding_state '1' itself.
 */
public class ThirdPartyBindingObject implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private int 				id;
	private String 				access_token;
	private long 				access_token_life;
	private long 				access_token_time;
	private String 				username;
	private String 				userurl;
	private String 				uid;

	/**
	 * Time comes before life, as in ThirdPartyLoginObject: the time in milliseconds, then the life
	 * in seconds.
	 */
	public ThirdPartyBindingObject(int id, String access_token, long access_token_time, long access_token_life, String username, String userurl, String uid) {
		this.id = id;
		this.access_token = access_token;
		// Fields are assigned by name, not by parameter position: (1, t, 5000L, 7200L, ...) gives
		// access_token_time 5000 ms and access_token_life 7200 s.
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.username = username;
		this.userurl = userurl;
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public String getUsername() {
		return username;
	}

	public String getUserurl() {
		return userurl;
	}

	public String getUid() {
		return uid;
	}

}
