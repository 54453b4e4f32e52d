/*
 * Returns the stored acid value. When the application context is missing it returns "999", the
 * same value DeviceInfo gives for an unset key.
 */
package com.fentenix.alpha.utils.config;

import android.content.Context;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.utils.DeviceInfo;

public class AcidProvider {
	public static String getAcid() {
		Context localContext = AppContext2.getInstance().getContext();
		if (null == localContext)
			return "999";
		return DeviceInfo.getAcid(localContext);
	}
}
