/*
 * Builds one shared HTTP client on the first call and hands the same instance to every later
 * caller; the method is synchronized, so two threads arriving together cannot each build one.
 */
package com.talvera.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP client for the whole app, safe to use from the services and the chat thread at once.
 */
public class HttpClientFactory {

    private static DefaultHttpClient client;

    public static synchronized HttpClient getThreadSafeClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The pooled, thread-safe connection manager lets many threads run requests on this
            // one client; http goes on port 80, https on 443.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        }
        return client;
    }
}
