// Stand-in for xUtils 2 HttpUtils: send() runs the request through Apache HttpClient 4.5 on a worker thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class HttpUtils {

    private final int connTimeout;
    private final String userAgent;

    public HttpUtils() {
        this(15 * 1000, null);
    }

    public HttpUtils(int connTimeout, String userAgent) {
        this.connTimeout = connTimeout;
        this.userAgent = userAgent;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connTimeout)
                .setSocketTimeout(connTimeout).setConnectionRequestTimeout(connTimeout).build();
        // plain http only: the Android jar's old org.apache.http.conn.ssl classes break httpclient's SSL set-up
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .setDefaultRequestConfig(config).setUserAgent(userAgent).build();
        // A null params throws here, where xUtils accepts it; each call also starts its own thread
        // instead of using xUtils' shared thread pool.
        HttpHandler<T> handler = new HttpHandler<T>(client,
                RequestBuilder.create(method.name()).setUri(url).setEntity(params.getBodyEntity()).build(), callBack);
        callBack.onStart();
        new Thread(handler, "xutils-http").start();// named, so that tests can wait for the requests under way
        return handler;
    }
}
