/*
 * Builds the strings the third-party login needs: the authorization address from ordered
 * parameters, and two MD5 signatures through CommonTool.getMD5Str. One signature sorts the pairs
 * by name for the social platform; the other keeps the given order for the passport interface.
 */
package com.vallavex.hangjia.thirdpartylogin;

import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 第三方登录工具：授权地址和签名.
 */
public class Tools {

	/**
	 * The authorization address: url, then the parameters in the order added, each value URL
	 * encoded.
	 */
	public static String encodeUrl(String url, KeyAndValueParameters parameters) {
		StringBuffer sb = new StringBuffer(url);
		// With no parameters the result is url followed by ?, or by & if url already has a query.
		sb.append(url.contains("?") ? "&" : "?");
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			try {
				sb.append(parameters.getKey(i) + "=" + URLEncoder.encode(parameters.getValue(i), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(parameters.getKey(i) + "=" + parameters.getValue(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 人人网签名: MD5 of the pairs sorted by name, each written name=value with nothing between
	 * them, followed by the application secret.
	 */
	public static String getRR_sig(List<NameValuePair> params, String secret) {
		// Sorting a copy leaves the caller's list in its order; names are compared with
		// String.compareTo, so uppercase letters sort before lowercase.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuffer sb = new StringBuffer();
		for (NameValuePair nvp : sorted) {
			sb.append(nvp.getName() + "=" + nvp.getValue());
		}
		sb.append(secret);
		return CommonTool.getMD5Str(sb.toString());
	}

	/**
	 * 通行证接口签名, written as Register writes it: MD5 of url?name=value&...&privateKey=key with
	 * the pairs in the order given.
	 */
	public static String getSign(String url, List<NameValuePair> params) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		for (NameValuePair nvp : params) {
			// Every pair ends with &, so privateKey follows directly, with values unencoded: url
			// with [a=1, b=2] signs url?a=1&b=2&privateKey=....
			sb.append(nvp.getName() + "=" + nvp.getValue() + "&");
		}
		sb.append("privateKey=" + Constant.INTERFACE_PRIVATE_KEY);
		return CommonTool.getMD5Str(sb.toString());
	}
}
