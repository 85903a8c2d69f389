/*
 * Plain enum; values() and ordinal() follow the declared order GET, POST, DELETE.
 */
package com.vallavex.hangjia.thirdpartylogin;

/**
 * 请求类型.包括GET、POST、DELETE
 */
public enum HttpMethod {
	GET, POST, DELETE;
}
