package com.qihoo.gamecenter.sdk.common.stats;

/** The ids of the SDK's own stat events, each naming its event. */
public class StatEventKeys {
	/**
	 * These ids are the text reported. Changing one reports under a different event id, not a
	 * renamed one.
	 */
	public static final String firstOpenGameKey = "first_open_game";
	/** Followed by the SDK's version code. */
	public static final String hostVersionKey = "host_version_";
	public static final String mainPluginInitKey = "main_plugin_init";
	public static final String pluginInitSuccessKey = "plugin_init_success";
	public static final String pluginInitErrorKey = "plugin_init_error";
	public static final String pluginInitNotSupKey = "plugin_init_not_supported";
	public static final String usePluginToPayKey = "use_plugin_to_pay";
	public static final String usePluginToLoginKey = "use_plugin_to_login";
	public static final String haimaYunPayKey = "cloud_runtime_pay";
	public static final String pluginConfNetKey = "plugin_conf_net";
	public static final String getPluginConfErrorKey = "get_plugin_conf_error";
	public static final String noDefaultPluginKey = "no_default_plugin";
	public static final String pluginYunCloseKey = "plugin_cloud_closed";
	public static final String playTimeKey = "play_time";
	public static final String doOkHttpKey = "do_okhttp";
	public static final String allOkHttpErrKey = "all_okhttp_error";
	public static final String hostFloatIconShowKey = "host_float_icon_show";
	public static final String hostFloatIconClickKey = "host_float_icon_click";
	public static final String PLUGIN_CONF_LOCAL_INVALID = "plugin_conf_local_invalid";
	public static final String PLUGIN_CONF_LOCAL_LOADED = "plugin_conf_local_loaded";
}
