/*
 * Keeps names and values in two parallel lists that add always fills together, so index i of each
 * list belongs to the same pair; duplicate keys are kept, and an index outside 0..size()-1 throws.
 */
package com.vallavex.hangjia.thirdpartylogin;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权地址的参数：name/value pairs kept in the order they are added.
 */
public class KeyAndValueParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}

}
