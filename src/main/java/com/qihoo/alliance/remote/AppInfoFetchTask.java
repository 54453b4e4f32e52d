/*
 * Runs one lookup on a background thread. doInBackground copies its arguments into a String array.
 * fetchAppInfo encrypts the first argument, sends it as the query value of a GET that accepts
 * gzip, and turns the reply's nested data.data JSON object into an AllianceData. onPostExecute
 * then passes that object, or null on any failure, to the listener given to setListener, if one is
 * set when the result arrives.
 */
package com.qihoo.alliance.remote;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.alliance.AllianceData;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import java.util.Arrays;

public class AppInfoFetchTask extends AsyncTask{
	
	protected Uri.Builder uriBuilder = new Uri.Builder();
	private OnResultListener listener;
	/**
	 * Each break leaves data null: no arguments, an empty package name, failed encryption, an
	 * unparsable body, or a missing outer or inner data object. Any thrown exception is printed
	 * and also gives null.
	 */
	protected Object fetchAppInfo(String... params){
		AllianceData data = null;
		try {
			do {
				if (params.length <= 0) {
					break;
				}

				String pkgName = params[0];
				if (TextUtils.isEmpty(pkgName)) {
					break;
				}

				String encodedPkgName = RequestUtils.encrypt(pkgName);

				if (TextUtils.isEmpty(encodedPkgName)) {
					break;
				}

				String queryUrl = buildUrl("n", encodedPkgName);
				HttpGet get = new HttpGet(queryUrl);
				get.addHeader("Accept-Encoding", "gzip");

				DefaultHttpClient client = newHttpClient();

				HttpResponse response = client.execute(get);

				String body = RequestUtils.readBody(response);
				Logger.log("AllianceSDK", "http respones:" + body);

				JSONObject json = JsonUtil.parseJsonObject(body);

				if (null == json) {
					break;
				}

				JSONObject dataObj = json.optJSONObject("data");


				if(dataObj == null){
					break;
				}

				JSONObject dataVal = dataObj.optJSONObject("data");
				if(dataVal == null){
					break;
				}

				data = new AllianceData(dataVal);
			} while (false);
		}catch (Exception e){
			e.printStackTrace();
		}
		return data;
	}
	protected void onPostExecute (Object result){ 
		super.onPostExecute(result);
		if(listener != null){
			listener.onResult(result);
		}
	} 
	
	private String buildUrl(String key,String value){
		uriBuilder.scheme("http");
		uriBuilder.authority("android.api.videohub.example");
		uriBuilder.path("/group/");
		uriBuilder.appendQueryParameter("method", "group.assistv2");

		uriBuilder.appendQueryParameter(key, value);
		
		return uriBuilder.build().toString();
	}
	
	public void setListener(OnResultListener listener){
		this.listener = listener;
	}
	
	private DefaultHttpClient newHttpClient(){
		DefaultHttpClient defaultClient= new DefaultHttpClient();
		ClientConnectionManager mgr = defaultClient.getConnectionManager();
		defaultClient.getParams().setParameter("http.connection.timeout",
				50000);
		defaultClient.getParams().setParameter("http.socket.timeout", 50000);
		HttpParams params= defaultClient.getParams();
		// Builds a second client that reuses the first client's params (50-second connect and
		// socket timeouts) and scheme registry, but with a ThreadSafeClientConnManager.
		return new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()),  
				params); 
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// Arrays.copyOf with String[].class throws ArrayStoreException if an argument is not a
		// String. This happens before fetchAppInfo's try block, so it is not caught there.
		return fetchAppInfo(Arrays.copyOf(arg0, arg0.length, String[].class));
	}
	
	public interface OnResultListener{
		public void onResult(Object object);
	}
	
}
