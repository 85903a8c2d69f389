/*
 * Holds one serializable login record for a third-party platform: an int id, an access token with
 * its lifetime and the time it was obtained, a uid string and an int binding state. The
 * constructor sets every field, and plain getters and setters read or replace them with no checks
 * or derived values.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.io.Serializable;

public class ThirdPartyLoginObject implements Serializable {

	/**
	 * Java serialization compares this value when reading a stored object back, so it must change
	 * whenever the field layout changes incompatibly.
	 */
	private static final long	serialVersionUID	= 1L;
	private int 				id;
	private String 				access_token;
	private long 				access_token_life;
	private long 				access_token_time;
	private String 				uid;
	private int 				binding_state;

	/**
	 * The token time comes before the token life here, which is the reverse of the field order.
	 * Both are longs, so passing them swapped compiles without error.
	 */
	public ThirdPartyLoginObject(int id, String access_token, long access_token_time,long access_token_life, String uid, int binding_state) {
		this.id = id;
		this.access_token = access_token;
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.binding_state = binding_state;
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public void setAccess_token_time(long access_token_time) {
		this.access_token_time = access_token_time;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public void setAccess_token_life(long access_token_life) {
		this.access_token_life = access_token_life;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}

}
