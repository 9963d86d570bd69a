/*
 * Sends one JSON POST per call through a new DefaultHttpClient and returns the body as UTF-8 text.
 * Callers wrap their parameters as a JSON string under "parameters" and parse the result with
 * JSONObject.
 */
package com.example.panpass.util;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * JSON POST to the AppWebApi (WCF .svc) service. Call it off the UI thread.
 */
public class WcfNetUtil {

    /**
     * Posts body as JSON (UTF-8) and returns the response text, or null when the answer is not 200.
     */
    public static String mpost(String url, String body) throws Exception {
        HttpPost request = new HttpPost(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        request.setEntity(new StringEntity(body, "UTF-8"));
        HttpResponse response = new DefaultHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        // Logs every call's URL and status under the tag DD, failures included.
        Log.i("DD", "mpost " + url + " -> " + status);
        if (status != 200) {
            // The body is not read for any other status; callers that build a JSONObject from the
            // null then take their exception path.
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
