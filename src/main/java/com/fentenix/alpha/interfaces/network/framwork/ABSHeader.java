/*
 * Builds the header of each outgoing request and reads header values back from a reply. writeTo
 * places a new object under "H" in the given JSON. That object holds a three-item client-info
 * array, a two-item version array, the terminal id from TerminalId and the ACID from AcidProvider.
 * readFrom copies onto fields only the keys present in the object it is given. DeviceType, PlatID
 * and Version are static, so one readFrom changes them for every instance and for later writeTo
 * and TerminalInfo_Schema calls.
 */
package com.fentenix.alpha.interfaces.network.framwork;

import com.fentenix.alpha.utils.TerminalId;
import com.fentenix.alpha.utils.config.AcidProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求协议的头部定义
 */
public class ABSHeader extends ABSIO {

    /**
     * Key names used when writing the "H" object.
     */
    public static String C_Inf = "CInf";
    public static String Ver = "Ver";
    public static String T_ID = "TID";
    public static String AC_ID = "ACID";

    // 接收
    public static String Plat_ID = "PlatID";
    /**
     * Key names that readFrom looks up in a reply.
     */
    public static String Device_Type = "DeviceType";
    public static String Os_Type = "OsType";
    public static String Terminal_ID = "TerminalID";
    public static String VERSION = "Version";

    public static String Ret_Code = "Code";
    public static String Err_Msg = "Msg";

    // 设备类型
    public static int DeviceType = 100;

    // 终端操作系统类型
    public int OsType = 1;

    // 客户端类型
    public int ClientType = 1001;

    public String TokenID = "";
    // 设备ID
    public String TerminalID = null;

    // 计费 ACID
    public String ACID = "999";

    // 平台号
    public static int PlatID = 10000;

    // 客户端软件版本
    public static String Version = "2.0.1-360";

    /**
     * Sent first in the version array, ahead of Version; readFrom never replaces it.
     */
    public static String Version_SDK = "2.0.1-360_1.1";

    // 返回码
    public int RetCode = -1;

    /**
     * Stays empty until a reply carries Msg.
     */
    public String ErrMsg = "";

    /**
     * Returns null for a null target. Otherwise it puts the header under "H", replacing any
     * earlier "H", and returns the same object it was given.
     */
    @Override
    public JSONObject writeTo(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // Positions matter: index 0 is the device type, 1 the OS type and 2 the client type.
        JSONArray c_inf = new JSONArray();
        c_inf.put(DeviceType);
        c_inf.put(OsType);
        c_inf.put(ClientType);

        JSONArray verArray = new JSONArray();
        verArray.put(Version_SDK);// sdk的版本
        verArray.put(Version);// 版本号

        JSONObject jsonH = new JSONObject();
        jsonH.put(C_Inf, c_inf);
        jsonH.put(Ver, verArray);
        // The terminal id and ACID come from TerminalId and AcidProvider, not from the TerminalID
        // and ACID fields that readFrom fills.
        jsonH.put(T_ID, TerminalId.getTerminalId());
        jsonH.put(AC_ID, AcidProvider.getAcid());

        json.put("H", jsonH);
        return json;
    }

    /**
     * Each key is checked with has() first, so a missing key keeps the current value. A present
     * but non-numeric value still makes optInt store 0.
     */
    @Override
    public void readFrom(JSONObject json) {
        if (json == null) {
            return;
        }

        if (json.has(Plat_ID)) {
            PlatID = json.optInt(Plat_ID);
        }

        if (json.has(Device_Type)) {
            DeviceType = json.optInt(Device_Type);
        }

        if (json.has(Os_Type)) {
            OsType = json.optInt(Os_Type);
        }

        if (json.has(Terminal_ID)) {
            TerminalID = json.optString(Terminal_ID);
        }

        if (json.has(AC_ID)) {
            ACID = json.optString(AC_ID);
        }

        // Version is static, so this also changes the AppVer that TerminalInfo_Schema sends and
        // the version array of later headers.
        if (json.has(VERSION)) {
            Version = json.optString(VERSION);
        }

        // RetCode stays -1 unless the reply carries Code.
        if (json.has(Ret_Code)) {
            RetCode = json.optInt(Ret_Code);
        }

        if (json.has(Err_Msg)) {
            ErrMsg = json.optString(Err_Msg);
        }
    }
}
