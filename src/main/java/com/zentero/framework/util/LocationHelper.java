package com.zentero.framework.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device's last known location for the payment risk data. After {@link #refresh()},
 * {@link #locationJson} holds "location" as a JSON array string "[lat,lng]"; it stays null while
 * no location is known or allowed.
 */
public final class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * One per process. It holds the application context, so it never keeps an activity alive.
     */
    private static LocationHelper instance;

    private final Context context;
    public JSONObject locationJson;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void refresh() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // Only enabled providers are asked. The first one, in the manager's order, that has a
            // last known fix is used.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    JSONObject json = new JSONObject();
                    // Both coordinates go in as strings, so the value reads like ["39.9","116.4"].
                    json.put("location", new JSONArray().put(String.valueOf(location.getLatitude()))
                            .put(String.valueOf(location.getLongitude())).toString());
                    // Replaced only when a fix is found. When no provider has one, the previous
                    // value stays.
                    locationJson = json;
                    return;
                }
            }
        } catch (SecurityException | JSONException e) {
            // A missing location permission ends here, and the last stored value is kept.
            Logger.log(TAG, "no location", e);
        }
    }
}
