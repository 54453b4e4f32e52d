/*
 * Lazily builds one OkHttp client per holder instance, with 30-second connect, write and read
 * timeouts and a 100 MB disk cache in cacheDir. initCacheDir must run before the first getClient
 * call, because new File(null) throws.
 */
package com.qihoo.antiaddiction.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.EventReporter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class OkHttpClientHolder {

	public static String cacheDir = null;

	public static void initCacheDir(){
		// Resolves to <filesDir>/httpCache/. It needs the application context from EventReporter
		// to be available.
		cacheDir = getFilesDirPath()+ "httpCache" + File.separator;

		File cacheFile = new File(cacheDir);
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
	}

	private static String getFilesDirPath(){
		Context context = EventReporter.getAppContext();
		String filesDirPath = context.getFilesDir().getAbsolutePath();
		filesDirPath = filesDirPath + File.separator;
		return filesDirPath;
	}

	protected OkHttpClient.Builder clientBuilder = null;
	protected OkHttpClient client = null;

	public OkHttpClient getClient(){

		// Once built, the same client is returned on later calls.
		if(client == null || clientBuilder == null){

			clientBuilder = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.cache(new Cache(new File(cacheDir),100*1024*1024));

			client = clientBuilder.build();
		}
		return client;
	}

}
