package com.fentenix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in the app's preferences; part of the device hash.
 */
public class DeviceIdentity {

    /** "" while no context is set. */
    public static synchronized String getId() {
        Context context = DeviceInfo.getInstance().getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("statistics_device_identity", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }
        return id;
    }
}
