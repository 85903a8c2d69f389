/*
 * Holds one serializable record about a third-party platform binding: the platform id and name, an
 * access token with its lifetime and the time it was obtained, the be_used and binding_state ints,
 * the bound account's nickname and a uid. An instance is filled either all at once through one of
 * the full constructors, or field by field through setters after the no-argument constructor. The
 * getters and setters only store and return values, with no checks and no derived state.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.io.Serializable;

public class ThirdPartySendObject implements Serializable{
	
	private static final long 	serialVersionUID 	= 1L;

	private int 				id; 				//平台id
	private String 				name; 				//平台名字
	private String 				access_token;		//身份认证标识
	private long 				access_token_life; 	//身份认证标识生存时间
	private long 				access_token_time; 	//身份认证获得的时间
	private int 				be_used;
	private int 				binding_state;
	private String 				username; 			//绑定对方昵称
	private String 				uid;
	
	/**
	 * Until the setters are called, the ints and longs stay 0 and the strings stay null.
	 */
	public ThirdPartySendObject() {
	}

	/**
	 * Here the token life comes before the token time, the opposite of the ThirdPartyLoginObject
	 * constructor. Copying values between the two classes by position would silently swap them,
	 * since both are longs.
	 */
	public ThirdPartySendObject(int id, String name, String access_token, long access_token_life,long access_token_time,int be_used,int binding_state, String username, String uid) {
		this.id = id;
		this.name = name;
		this.access_token = access_token;
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.be_used = be_used;
		this.binding_state = binding_state;
		this.username = username;
		this.uid = uid;
	}

	/**
	 * Stores the same nine fields, in the same order, as the nine-argument constructor.
	 */
	public ThirdPartySendObject(int id, String name, String access_token, long access_token_life,long access_token_time,int be_used,int binding_state, String username, String uid,String openid,String openkey) {
		this.id = id;
		this.name = name;
		this.access_token = access_token;
		this.access_token_life = access_token_life;
		this.access_token_time = access_token_time;
		this.be_used = be_used;
		this.binding_state = binding_state;
		this.username = username;
		this.uid = uid;
	}
	
	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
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

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public void setAccess_token_life(long access_token_life) {
		this.access_token_life = access_token_life;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public void setAccess_token_time(long access_token_time) {
		this.access_token_time = access_token_time;
	}

	public int getBe_used() {
		return be_used;
	}

	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
