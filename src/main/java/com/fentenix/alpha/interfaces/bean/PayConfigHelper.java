/*
 * Wraps a PreferencesHelper behind a lazily created shared instance so server-supplied payment
 * parameters can be stored and read back by name. Writes pass straight through, and reads return
 * the caller's default through the helper.
 */
package com.fentenix.alpha.interfaces.bean;

import com.fentenix.alpha.interfaces.confighelper.PreferencesHelper;
import com.fentenix.alpha.interfaces.network.protocol.schemas.Param_Schema;

/**
 * 支付配置帮助类.
 */
public class PayConfigHelper {

	public final String cfgversion = "cfgversion"; //配置版本号
	private PreferencesHelper preferences = new PreferencesHelper();

	private static PayConfigHelper instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PayConfigHelper getInstance() {
		if (instance == null)
			instance = new PayConfigHelper();
		return instance;
	}

	/**
	 * Reads the version stored under the key cfgversion, giving 0 when none has been stored.
	 */
	public long getCfgVersion() {
		return getLong(cfgversion, 0L);
	}

	public void put(Param_Schema[] server_params){
		preferences.put(server_params);
	}
	
	public void put(String server_param_name, String server_param_value) {
		preferences.put(server_param_name, server_param_value);
	}
	
	public String getString(String server_param_name, String default_value) {
		String result = "";
		if (preferences!=null)
			result = preferences.getString(server_param_name, default_value);
		return result;
	}
	
	public long getLong(String server_param_name, long default_value) {
		long result = 0;
		if (preferences!=null)
			result = preferences.getLong(server_param_name, default_value);
		return result;
	}
}
