package com.fentenix.alpha.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.network.protocol.schemas.Param_Schema;

/**
 * Keeps the parameters the pay server hands out, as text, in the SDK's "fentenix_config" preferences.
 */
public class PreferencesHelper {

    private SharedPreferences prefs() {
        // Needs AppContext2.init first; before it getContext() is null.
        return AppContext2.getInstance().getContext().getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
    }

    public void put(Param_Schema[] params) {
        SharedPreferences.Editor editor = prefs().edit();
        // Every value is stored as text. A later entry with the same ParamName overwrites an
        // earlier one.
        for (Param_Schema param : params) {
            editor.putString(param.ParamName, param.ParamValue);
        }
        // apply() writes to disk later; reads in this process see the values at once.
        editor.apply();
    }

    public void put(String name, String value) {
        prefs().edit().putString(name, value).apply();
    }

    public String getString(String name, String defaultValue) {
        return prefs().getString(name, defaultValue);
    }

    /** The value stored as text read as a number; defaultValue when absent or not a number. */
    public long getLong(String name, long defaultValue) {
        try {
            // An absent name parses the default's own text back; "30" gives 30 and "abc" gives
            // defaultValue.
            return Long.parseLong(prefs().getString(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
