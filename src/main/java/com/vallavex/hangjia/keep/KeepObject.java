/*
 * A serializable, mutable record holding a long time value, two int ids and a title, each exposed
 * through a plain getter and setter with no checks.
 */
package com.vallavex.hangjia.keep;

import java.io.Serializable;

public class KeepObject implements Serializable {
	/**
	 * Java serialization rejects stored instances whose id differs from this value when reading
	 * them back.
	 */
	private static final long serialVersionUID = 1L;
	private long time;
	private int baike_id;
	private int wenzhang_id;
	private String wenzhang_title;
	
	/**
	 * Leaves the numbers at zero and the title null until the setters are called.
	 */
	public KeepObject(){
		
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getBaike_id() {
		return baike_id;
	}
	public void setBaike_id(int baike_id) {
		this.baike_id = baike_id;
	}
	public int getWenzhang_id() {
		return wenzhang_id;
	}
	public void setWenzhang_id(int wenzhang_id) {
		this.wenzhang_id = wenzhang_id;
	}
	public String getWenzhang_title() {
		return wenzhang_title;
	}
	public void setWenzhang_title(String wenzhang_title) {
		this.wenzhang_title = wenzhang_title;
	}
}
