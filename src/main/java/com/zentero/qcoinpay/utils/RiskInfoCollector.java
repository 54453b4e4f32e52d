/*
 * Gathers device and location attributes into a map of risk parameters that the caller supplies.
 * The getters forward to PhoneUtil, and fillRiskInfo reads them, hashes imei, imsi and mac with
 * MD5, and adds a key only when the map lacks it, so any value the caller put in first is kept.
 * Location data comes from the LocationHelper singleton's locationJson, and refreshLocation asks
 * the helper to refresh it.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.MD5;
import com.zentero.framework.util.LocationHelper;
import com.zentero.framework.util.PhoneUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskInfoCollector {
    private static final String LOG_TAG = "RiskInfoUtil";

    private final Context context;
    private final LocationHelper infoCollector;

    public RiskInfoCollector(Context context) {
        this.context = context;
        // The helper is obtained with the application context rather than the caller's context.
        this.infoCollector = LocationHelper.getInstance(this.context.getApplicationContext());
    }

    public String getLineNumber() {
        return PhoneUtil.getLineNumber(this.context);
    }

    public String getImei() {
        return PhoneUtil.getImei(this.context);
    }

    public String getImsi() {
        return PhoneUtil.getImsi(this.context);
    }

    public String getPhoneType() {
        return PhoneUtil.getPhoneType();
    }

    public String getClientIp() {
        return PhoneUtil.getClientIp();
    }

    public void refreshLocation() {
        this.infoCollector.refresh();
    }

    /**
     * Keys already in the map are never overwritten, and empty device values are skipped. After
     * the call, os_version, version, location and citycode are always present, even if only as "".
     */
    public void fillRiskInfo(HashMap riskParams) {
        String imei = this.getImei();
        String imsi = this.getImsi();
        String clientIp = this.getClientIp();
        String mac = PhoneUtil.getMacAddress();
        String lineNumber = this.getLineNumber();
        String os_version_code_name = getPhoneType();
        // The raw identifiers imei, imsi and mac are stored only as MD5 hashes, while the IP, line
        // number and phone type are stored as read.
        if ((!TextUtils.isEmpty(imei)) && (!riskParams.containsKey("imei"))) {
            riskParams.put("imei", MD5.getMD5(imei));
        }
        if ((!TextUtils.isEmpty(imsi)) && (!riskParams.containsKey("imsi"))) {
            riskParams.put("imsi", MD5.getMD5(imsi));
        }
        if ((!TextUtils.isEmpty(clientIp)) && (!riskParams.containsKey("client_ip"))) {
            riskParams.put("client_ip", clientIp);
        }
        if ((!TextUtils.isEmpty(mac)) && (!riskParams.containsKey("mac"))) {
            riskParams.put("mac", MD5.getMD5(mac));
        }
        if ((!TextUtils.isEmpty(lineNumber)) && (!riskParams.containsKey("lineNum"))) {
            riskParams.put("lineNum", lineNumber);
        }
        if ((!TextUtils.isEmpty(os_version_code_name)) && (!riskParams.containsKey("phone_type"))) {
            riskParams.put("phone_type", os_version_code_name);
        }
        // os_version and version need no device read, so they are added whenever they are absent.
        if (!riskParams.containsKey("os_version")) {
            riskParams.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        }
        if (!riskParams.containsKey("version")) {
            riskParams.put("version", AppConfig.version);
        }
        String areaCode = "";
        String latStr = "";
        String lngStr = "";

        // When locationJson is null, the area code and both coordinates stay as empty strings.
        JSONObject locationJson = LocationHelper.getInstance(context).locationJson;
        if (locationJson != null) {
            areaCode = locationJson.optString("area_code");
            // "location" holds the text of a JSON array: for example "[31.2,121.5]" gives latStr
            // "31.2" and lngStr "121.5". A parse failure is printed and leaves both coordinates
            // empty.
            String latln = locationJson.optString("location");

            if (!TextUtils.isEmpty(latln))
                try {
                    JSONArray l = new JSONArray(latln);
                    latStr = l.getString(0);
                    lngStr = l.getString(1);
                } catch (Exception l) {
                    l.printStackTrace();
                }
        }
        if (!riskParams.containsKey("location")) {
            // Joins the coordinates as "lat|lng", for example "31.2|121.5". If either part is
            // empty, the value is "".
            riskParams.put("location", !TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr) ? new StringBuilder(String.valueOf(latStr)).append("|").append(lngStr).toString() : "");
        }

        if (!riskParams.containsKey("citycode")) {
            // citycode falls back to "" when there is no location data or no area_code.
            if ((locationJson == null) || (TextUtils.isEmpty(areaCode))) {
                riskParams.put("citycode", "");
            } else {
                riskParams.put("citycode", areaCode);
            }
        }
    }

}
