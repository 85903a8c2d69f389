/*
 * Builds one pooled HttpClient when the process's Application is created and hands it out through
 * getHttpClient; before onCreate has run the getter returns null.
 */
package com.vallavex.hangjia.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import android.app.Application;

/**
 * The application. It holds the one HttpClient that CommonTool's requests share; the client may
 * be used from several threads at once.
 */
public class ApplicationEx extends Application {
    private HttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        httpClient = createHttpClient();
    }

    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // 10 s to connect and 10 s of read silence; passing either makes the request fail with a
        // timeout exception to its caller.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // These ports are only the defaults for each scheme; a URL naming its own port still uses
        // that port.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager pools connections, so requests on several threads can share this
        // client; the same params give both manager and client the timeouts.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
