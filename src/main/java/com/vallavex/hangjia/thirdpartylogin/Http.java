/*
 * Sends the third-party login requests: a GET with a query string, a url-encoded POST, a POST with
 * an OAuth2 Authorization header, and a hand-built multipart POST with a file. Every builder ends
 * in execute, which runs the request on the HttpClient that ApplicationEx provides, so the passed
 * Context's application must be an ApplicationEx. A failure while building the body is logged and
 * answered with null before any connection is made.
 */
package com.vallavex.hangjia.thirdpartylogin;

import android.content.Context;
import android.util.Log;

import com.vallavex.hangjia.util.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 第三方平台的http请求. Every method answers the response body of an HTTP 200, and null for any
 * other status or a failed connection.
 */
public class Http {

	private static final String TAG = "Http";
	private static final String BOUNDARY = "----hangjia-boundary-7d9a31b2";

	/** GET with the parameters as the query string. */
	public static String http_get(Context context, String url, List<NameValuePair> params) {
		String requestUrl = url;
		// Null or empty params leave the url untouched; a url that already has a query gets the
		// pairs after &, e.g. a?x=1 with [y=2] becomes a?x=1&y=2.
		if (params != null && !params.isEmpty()) {
			requestUrl = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8);
		}
		return execute(context, new HttpGet(requestUrl));
	}

	/** POST with the parameters as a form body. */
	public static String http_post_only_text(Context context, String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		return execute(context, post);
	}

	/** POST as multipart/form-data: one text part per parameter, then the file as the part "pic". */
	public static String http_post_pic_text(Context context, String url, List<NameValuePair> params, String filePath) {
		HttpPost post = new HttpPost(url);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each text part is a boundary line, a disposition, a text content type, a blank line,
			// the value and a CRLF; a null value is sent as an empty part rather than failing.
			for (NameValuePair nvp : params) {
				body.write(("--" + BOUNDARY + "\r\n").getBytes(HTTP.UTF_8));
				body.write(("Content-Disposition: form-data; name=\"" + nvp.getName() + "\"\r\n").getBytes(HTTP.UTF_8));
				body.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(HTTP.UTF_8));
				body.write((nvp.getValue() == null ? "" : nvp.getValue()).getBytes(HTTP.UTF_8));
				body.write("\r\n".getBytes(HTTP.UTF_8));
			}
			File file = new File(filePath);
			body.write(("--" + BOUNDARY + "\r\n").getBytes(HTTP.UTF_8));
			body.write(("Content-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName() + "\"\r\n").getBytes(HTTP.UTF_8));
			body.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(HTTP.UTF_8));
			// The whole file is copied into memory before sending; a missing file throws
			// FileNotFoundException, which is an IOException, so the method logs it and returns
			// null.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The CRLF ends the file bytes, and the trailing -- after the boundary marks the last
			// part.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(HTTP.UTF_8));
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			post.setEntity(entity);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		return execute(context, post);
	}

	/** POST with the parameters as a form body and the token in the header Authorization: OAuth2 token. */
	public static String http_post_with_head(Context context, String url, String accessToken, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Authorization", "OAuth2 " + accessToken);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		return execute(context, post);
	}

	/** Runs the request on the application's shared client. */
	private static String execute(Context context, HttpUriRequest request) {
		HttpClient client = ((ApplicationEx) context.getApplicationContext()).getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			// Only status 200 yields a body; any other status, including other 2xx codes, returns
			// null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			F.out(request.getURI().getHost() + " http status " + response.getStatusLine().getStatusCode());
			// Consuming the entity of a non-200 response releases the connection back to the
			// shared client for later requests.
			EntityUtils.consume(response.getEntity());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
}
