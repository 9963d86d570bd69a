/*
 * Sends JSON to HTTP servers and hands the parsed reply back to callers. sendPost is the
 * asynchronous entry point: it registers the callback in a shared map, checks connectivity, then
 * runs the blocking mmpost on a new thread and posts the outcome through a Handler that invokes
 * the callback on the requesting thread. The map is guarded by synchronizing on itself. It makes a
 * second sendPost with the same callback return while the first is still registered, and onDestroy
 * clears it so that workers which have not yet started drop out. toService is a separate
 * synchronous GET, and initHttp builds one static pooled client for all instances.
 */
package com.example.panpass.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.panpass.feiheapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Static, so it is created by the first instance and reused by every later one; only httpPost
     * uses it.
     */
    private static HttpClient mHttpClient;

    /**
     * Overwritten by each sendPost and read later from the worker thread, so it reflects the most
     * recent connectivity check.
     */
    private boolean mNetConnected = false;

    /**
     * Maps each pending callback to the Handler that will deliver its result; all access
     * synchronizes on this map.
     */
    private HashMap<HttpCallback, Handler> mHttpHandlerList = new HashMap<HttpCallback, Handler>();

    private Context mContext;

    /**
     * Values for Message.what; the handler switch dispatches on them, and any other value is
     * ignored.
     */
    private static final int HANDLER_MSG_ERROR = 0;

    private static final int HANDLER_MSG_SUCCESS = 1;


    public HttpManager(Context context){
    	initHttp(context);
    }
    /**
     * Returns the response body on 200, the literal "fall" on any other status, and "" if any
     * exception is thrown, so callers cannot tell a network failure from an empty body.
     */
    public static String toService(String jsObj,
                                   String path) 
	{
		String result = "";

		try 
		{
			// The whole JSON text is URL-encoded and appended to path as is, so path must already
			// end with the query prefix, for example "...?data=".
			String params = URLEncoder.encode(jsObj,"utf-8");
			System.out.println(path + params);
			HttpGet httpget = new HttpGet(path + params);
			HttpClient httpclient = new DefaultHttpClient();

		
			
			HttpResponse response = httpclient.execute(httpget);
			
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				Log.i("DD", "返回值成功");
				result = EntityUtils.toString(response.getEntity());

				System.out.println(result);
			} 
			else 
			{
				System.out.println("123");
				result = "fall";
			}
			// Each call builds and shuts down its own client. Because this line is inside the try,
			// the shutdown is skipped when execute throws.
			httpclient.getConnectionManager().shutdown();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return result;

	}
    
    
    /**
     * Only the application context is kept, so holding this manager does not pin an Activity.
     */
    private void initHttp(Context context) {
        mContext = context.getApplicationContext();
        // Not synchronized, so two instances constructed at the same time on different threads
        // could each build a client.
        if (mHttpClient == null) {
            //创建一个请求管理器
        	// 引入scheme参数，注册HTTP 端口为80
        	//引入scheme参数，注册HTTPS 端口为443
        	SchemeRegistry schemeRegistry = new SchemeRegistry();
        	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        	
            HttpParams params = new BasicHttpParams();
            // Both the read timeout and the connect timeout are 45 000 ms.
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 45 * 1000);
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 45 * 1000);
	        // A thread-safe connection manager lets the one static client serve several worker
	        // threads at once.
	        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
	        mHttpClient = new DefaultHttpClient(cm, params);    
        }
    }

    
    /**
     * 标准jsonpost
     * @param url
     * @param str
     * @return
     * @throws Exception
     */
	public JSONObject mmpost(String url, String str) throws Exception {

		String strResp = "";
		HttpPost request = new HttpPost(url);

		// 设置json接收和发送的类型
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");

		// 设置request编码,注意需要在request中添加Content-type
		request.setEntity(new StringEntity(str,"UTF-8"));
		Log.i("DD", "++++++++++++-=========>>"+url+"}}"+str.toString());
		// 声明DefaultHttpClient对象，并执行
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);
		Log.i("DD","++++++++++===========================>>"+response.getStatusLine().getStatusCode());
		// On any non-200 status, strResp stays "", and new JSONObject("") throws JSONException, so
		// the caller sees an exception rather than an empty object.
		if (response.getStatusLine().getStatusCode() == 200) {

			// 获取json返回结果,并封装到resp中
			strResp = EntityUtils.toString(response.getEntity(),"UTF-8");

		}
		// Reached only when execute did not throw, since there is no finally.
		httpClient.getConnectionManager().shutdown();
		Log.i("DD", "++++++++++===========================>>"+strResp);

		return new JSONObject(strResp);

	}
	 


    
    
    private JSONObject httpPost(String host,  String path,JSONObject jsonObj)  throws Exception {
		  URI uri = URIUtils.createURI("http", host, 8080,path, null, null);
	  HttpPost hPost = new HttpPost(uri);
	  List <NameValuePair> jsonparams = new ArrayList<NameValuePair>();
	  // JSONObject.toString() of an empty object is "{}", never empty, so the field is added in
	  // practice whenever jsonObj is non-null.
	  if (!TextUtils.isEmpty(jsonObj.toString())) {
		  jsonparams.add(new BasicNameValuePair("message", jsonObj.toString()));
	  }
	  hPost.setEntity(new UrlEncodedFormEntity(jsonparams)); 

      Log.i("DD","httpPost send=========" +" ["+ path + "]: " + jsonparams);
      
      HttpResponse response = mHttpClient.execute(hPost);
      if (response.getStatusLine().getStatusCode() == 200) {
          /**
           * 返回的结果
           */
          String result = EntityUtils.toString(response.getEntity());

          Log.i("DD","httpPost result=============" + " ["+path+"]: " + result);
          
          // Appends every 200 reply to a file in the app's private files directory, with no
          // separator between entries.
          File httpParResult = new File(mContext.getFilesDir(),"httpPostResult.txt===============");
          FileOutputStream fos = new FileOutputStream(httpParResult,true);
          String clientParString = "httpPost result==================== [" +path + "]: " + result;
          byte[] clientPar = clientParString.getBytes();
          fos.write(clientPar);
          fos.close();

          JSONObject rObj = null;
          try {
              // An empty body leaves rObj null, so the caller gets null rather than an exception.
              if (result.length() > 0) {
                  rObj = new JSONObject(result);
              }
              
          } catch (JSONException e) {
              Log.i("DD","============Http Http.httpPost:string to JSON object is error.");
              // Parsing is retried once with the raw text wrapped in braces; if that also fails,
              // the JSONException propagates to the caller.
              result = "{:"+result+"}";
              if (result.length() > 0) {
                  rObj = new JSONObject(result);
              }
          }
         return rObj;
      } else {
          throw new HttpException();
      }
              
  }

    


    /**
     * new Handler() with no Looper binds to the calling thread's Looper, so sendPost must run on a
     * thread that has one, usually the main thread, and callbacks run there.
     */
    private Handler getHandler(final HttpCallback httpCallback) {
        return new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (httpCallback != null) {
                    synchronized (mHttpHandlerList) {
                        // Removes the entry only if it still belongs to this handler, so a newer
                        // request registered under the same callback is left in place.
                        if (mHttpHandlerList.get(httpCallback) == this) {
                            mHttpHandlerList.remove(httpCallback);
                        }
                    }
                    switch (message.what) {
                    case HANDLER_MSG_SUCCESS:
                        httpCallback.onLoaded((JSONObject)message.obj, false, null);
                        break;
                    case HANDLER_MSG_ERROR:
                        httpCallback.onLoaded(null, true, (String)message.obj);
                        break;
                    default:
                        break;
                    }
                }
            }
        };
    }

    /**
     * The request goes to host alone, which mmpost treats as the full URL; path only appears in
     * the log.
     */
    public void sendPost(final String host,  final String path, final JSONObject jsonObj, final HttpCallback httpCallback) {
        // Created before the duplicate check, so a rejected duplicate simply returns and its
        // callback is never called.
        final Handler hHandler = getHandler(httpCallback);        
        
        System.out.println("httpManager sendPost");
        Log.i("DD","===|httpmanager|===post_json======"+host+path+jsonObj.toString());
        synchronized (mHttpHandlerList) {
            if (mHttpHandlerList.containsKey(httpCallback)) {
                return;
            }
            mHttpHandlerList.put(httpCallback, hHandler);
        }


        // When offline, the error is posted without starting a thread. Delivering it removes the
        // map entry through the handler's identity check.
        mNetConnected = NetUtils.checkInternet(mContext);

        if (mNetConnected == false) {
            String error_str = mContext.getResources().getString(R.string.action_settings);
            Message msg2 = hHandler.obtainMessage(HANDLER_MSG_ERROR, error_str);
            hHandler.sendMessage(msg2);
        } else {
            new Thread("MSC.HttpThread") {
                public void run() {
                    Handler h = null;
                    // If onDestroy cleared the map before this thread got the lock, the worker
                    // exits without sending any request.
                    synchronized (mHttpHandlerList) {
                        if (mHttpHandlerList.containsKey(httpCallback)) {
                            h = mHttpHandlerList.get(httpCallback);
                        } else {
                            return;
                        }
                    }
                    JSONObject jObject;
                    try {
                    	
                        // mmpost uses its own short-lived client, not the pooled mHttpClient.
                        jObject = mmpost(host, jsonObj.toString());
                        Message msg = h.obtainMessage(HANDLER_MSG_SUCCESS, jObject);
                        h.sendMessage(msg);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // Each error branch posts only if the latest connectivity check succeeded;
                        // otherwise the callback receives nothing for this request.
                        if (mNetConnected == true) {
                        	Message msg2 = h.obtainMessage(HANDLER_MSG_ERROR, mContext.getString(R.string.http_error_1));
                            h.sendMessage(msg2);
                        }
                    } catch (SocketTimeoutException e) {
                        if (mNetConnected == true) {
                        	Message msg2 = h.obtainMessage(HANDLER_MSG_ERROR, mContext.getString(R.string.http_error_1));
                            h.sendMessage(msg2);
                        }
                    } catch (ConnectTimeoutException e) {
                        if (mNetConnected == true) {
                        	Message msg2 = h.obtainMessage(HANDLER_MSG_ERROR, mContext.getString(R.string.http_error_1));
                            h.sendMessage(msg2);
                        }
                    } catch (HttpException e) {
                        e.printStackTrace();
                        if (mNetConnected == true) {
                        	Message msg2 = h.obtainMessage(HANDLER_MSG_ERROR, mContext.getString(R.string.http_error_1));
                            h.sendMessage(msg2);
                        }
                    } catch (SocketException e) {
                        if (mNetConnected == true) {
                        	Message msg2 = h.obtainMessage(HANDLER_MSG_ERROR, mContext.getString(R.string.http_error_1));
                            h.sendMessage(msg2);
                        }
                    } catch (Exception e) {
                        if (mNetConnected == true) {
                        	Message msg3 = h.obtainMessage(HANDLER_MSG_ERROR, "Http.post:" + e.toString());
                            h.sendMessage(msg3);
                        }
                    } finally {
                        // Removing the entry here allows a new sendPost with the same callback
                        // even before the queued message has been handled.
                        synchronized (mHttpHandlerList) {
                            mHttpHandlerList.remove(httpCallback);
                        }
                    }
                };
            }.start();
        }
    }


    /**
     * Messages already queued still reach their callbacks, because the handler calls them whatever
     * the map holds.
     */
    public void onDestroy() {
        synchronized (mHttpHandlerList) {
            mHttpHandlerList.clear();
        }
    }

    /**
     * On success, result is the parsed object, errorFlag is false and error is null; on failure,
     * result is null, errorFlag is true and error holds the message.
     */
    public interface HttpCallback {
        void onLoaded(JSONObject result, boolean errorFlag, String error);
    }

}
