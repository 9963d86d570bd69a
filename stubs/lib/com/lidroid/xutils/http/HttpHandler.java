// Stand-in for xUtils 2 HttpHandler: runs one request on a worker thread and posts the outcome to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpHandler<T> implements Runnable {

    private final CloseableHttpClient client;
    private final HttpUriRequest request;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(CloseableHttpClient client, HttpUriRequest request, RequestCallBack<T> callBack) {
        this.client = client;
        this.request = request;
        this.callBack = callBack;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            try (CloseableHttpResponse response = client.execute(request)) {
                int status = response.getStatusLine().getStatusCode();
                final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (status >= 200 && status < 300) {
                    // The body is always read as a UTF-8 String and cast to T, so only String
                    // callbacks work; xUtils also reports progress through onLoading and lets a
                    // request be cancelled.
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } else {
                    fail(new HttpException(status + " " + response.getStatusLine().getReasonPhrase()),
                            response.getStatusLine().getReasonPhrase());
                }
            } finally {
                client.close();
            }
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        }
    }

    private void fail(final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
