/*
 * Sends HTTP requests with the Apache HttpClient, either directly or through a fixed HTTP proxy
 * chosen by the isCmwap flag. connectToURL issues a GET built from a base path plus query text and
 * returns the response body as a string, or null when any exception occurs. connectPostToURL gzips
 * the parameter text with getData and hands the bytes to post, which sends them as a POST body.
 * The flag must be set with setCmwap before a request for the proxy route to be taken, and each
 * call builds its own client.
 */
package com.vallavex.hangjia.tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppURLConnection {
	
    private static final String URL_CONNECTION = "AppURLConnection";
    /**
     * When true, requests take the proxy route; it defaults to false, so connections are direct
     * until setCmwap is called.
     */
    private boolean isCmwap = false;
    
    public boolean isCmwap() {
    	return isCmwap;
    }

	public void setCmwap(boolean isCmwap) {
		this.isCmwap = isCmwap;
	}

	/**
     * 请求GET服务器
     */
    public String connectToURL(String pathUrl, String param){
    	// Stays null unless a body is read, so the caller gets null on a timeout, a network error
    	// or a malformed URL.
    	String httpResponse = null;
    	
    	if(!isCmwap()) {
    		
    		try {
        		/*-----生成请求-----*/
        		String tmpRequest = pathUrl + param + "&at=" + System.currentTimeMillis();
        		// Spaces are escaped because HttpGet throws on a URI with raw spaces, which here
        		// would land in the catch block.
        		tmpRequest = tmpRequest.replaceAll(" ", "%20");
        		HttpGet http = new HttpGet(tmpRequest);
        				
        		/*-----设置超时并发送请求-----*/
        		HttpParams httpParameters = new BasicHttpParams();
        		// Connect and read timeouts are both 10000 ms, so a stalled request ends in the
        		// catch block and returns null.
        		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        		HttpClient client = new DefaultHttpClient(httpParameters);
        		HttpResponse response = client.execute(http);
        	
 				/*-----获得服务器响应数据-----*/
        		HttpEntity entity = response.getEntity();
        		httpResponse = EntityUtils.toString(entity);
        		
       		} catch (Exception e) {
       			//网络错误或超时
       		}
    	} else {
    		/**cmwap添加proxy**/
    		try {
	    		// On the proxy route no at timestamp is appended.
	    		String tmpRequest = pathUrl+param;
	    		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
	    		HttpGet http = null;
	    		HttpHost target = null;
	    		if (tmpRequest.startsWith("http://app")) {
	    			target = new HttpHost("app.content.example", 80, "http");
	    			tmpRequest = tmpRequest.replaceAll(" ", "%20").replaceFirst("http://app.content.example", "");
	    		} 
	    			
	    		http = new HttpGet(tmpRequest);
	    		/*-----设置超时并发送请求-----*/
	    		HttpParams httpParameters = new BasicHttpParams();
	    		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	    		HttpClient client = new DefaultHttpClient(httpParameters);
	    		// The default-proxy parameter makes this client route each request through the
	    		// proxy host instead of connecting to the target directly.
	    		client.getParams().setParameter("http.route.default-proxy", proxy);
	    		HttpResponse response = client.execute(target, http);
	    	
					/*-----获得服务器响应数据-----*/
	    		HttpEntity entity = response.getEntity();
	    		httpResponse = EntityUtils.toString(entity);
	    		
   			} catch (Exception e) {
   				//网络错误或超时
   			}
    	}
   		return httpResponse;
    }
    
    /**
     * Returns an empty string whatever post reports.
     */
    public String connectPostToURL(String pathUrl, String param) {
    	
    	byte[] data = getData(param);
    	post(data,pathUrl);
    	
    	return "";
    }
    
    public byte[] getData(String sb) {
        byte[] writedata = null;

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bais);
        GZIPOutputStream gos = null;

        try {
            gos = new GZIPOutputStream(new BufferedOutputStream(dos));
            gos.write(sb.getBytes());
        } catch (Exception e) {
        } finally {
            try {
                // Closing the GZIP stream writes its trailer and flushes the buffered and data
                // streams into bais, so toByteArray must run after this close.
                if (gos != null)
                    gos.close();
            } catch (IOException e) {
            }
        }

        writedata = bais.toByteArray();

        return writedata;
    }
    
    /**
     * Sends data as the request body with an Accept-Encoding gzip header, via the proxy when
     * isCmwap is set; any exception from execute makes it return false.
     */
    public boolean post(byte[] data, String pathUrl)
    {
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpPost httpPost = new HttpPost(pathUrl);
		
		httpPost.setEntity(entity);
		httpPost.setHeader("Accept-Encoding", "gzip");
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		if (isCmwap){
			String tmpRequest = pathUrl;
			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
    		HttpHost target = null;
    		if (tmpRequest.startsWith("http://app")) {
    			target = new HttpHost("app.content.example", 80, "http");
    			tmpRequest = tmpRequest.replaceAll(" ", "%20").replaceFirst("http://app.content.example", "");
    		} 
    			
    		httpclient.getParams().setParameter("http.route.default-proxy", proxy);
    		
			try {
				HttpResponse response = httpclient.execute(target,httpPost);
				  int statusCode = response.getStatusLine().getStatusCode();
		   } catch(Exception e) {
			    return false;
		   }
		} else {
		   try {
			  HttpResponse response = httpclient.execute(httpPost);
			  int statusCode = response.getStatusLine().getStatusCode();
			  
		   } catch(Exception e) {
			    return false;
		   }
		}    	
		return false;
    }    
    

}
