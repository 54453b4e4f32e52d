package com.qihoo.sdkplugging.update;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.sdkplugging.store.PluginConfStore;

import java.util.ArrayList;

import org.json.JSONArray;

/** Keeps the phone models the init config names for push ("push_phone_model"), as a JSON array. */
public class PhoneModelStore {
	private static final String KEY = "push_phone_model";

	public static void save(Context context, ArrayList<String> models) {
		// A null list is saved as [], so the key always holds a JSON array; it shares the config's
		// file.
		PrefUtil.putString(context, KEY, new JSONArray(models == null ? new ArrayList<String>() : models).toString(), PluginConfStore.FILE);
	}
}
