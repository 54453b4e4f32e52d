/*
 * Builds the body of a pay-order request and stores it in the given JSON under bodyKey, inherited
 * from Request. The body holds the CPOrder and PayType strings passed to the constructor, and
 * TerminalInfo_Schema adds a TInfo object describing the device. It also holds the config version
 * whenever that value is not "-1".
 */
package com.fentenix.alpha.interfaces.network.protocol.request;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.network.framwork.Request;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TerminalInfo_Schema;
import com.fentenix.alpha.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderReq extends Request {
    private final String tag = PayOrderReq.class.getSimpleName();

    private String cpOrder;
    private String payType;

    /**
     * Keeps no state of its own; each bodyWriteTo call reads the device values afresh.
     */
    private TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();

    public PayOrderReq(String v_CPOrder, String v_payType) {
        cpOrder = v_CPOrder;
        payType = v_payType;
    }

    public String getCPOrder() {
        return cpOrder;
    }

    public String getPayType() {
        return payType;
    }

    @Override
    protected JSONObject bodyWriteTo(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONObject jsonSchema = new JSONObject();
        try {
            jsonSchema.put("CPOrder", cpOrder);

            jsonSchema.put("PayType", payType);

            // writeTo adds TInfo to jsonSchema and returns that same object; it returns null only
            // for a null argument, which cannot occur here.
            jsonSchema = terminalInfo.writeTo(jsonSchema);
            String cfgVer = DeviceInfo.getConfigVersion(AppContext2.getInstance().getContext());
            // Only the exact string "-1" is left out; any other result is sent as CfgVer.
            if (!"-1".equals(cfgVer)) {
                jsonSchema.put("CfgVer", cfgVer);
            }

            json.put(bodyKey, jsonSchema);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
