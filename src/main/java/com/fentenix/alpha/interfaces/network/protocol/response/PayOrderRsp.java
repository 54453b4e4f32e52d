/*
 * Decodes a pay-order reply. bodyReadFrom descends into the body's Data object and hands its
 * Trans, ClientCfg and PayOrder objects to ABSIO.decodeSchema. It then copies chosen values from
 * the decoded schemas onto public fields, so callers need not reach into the schemas. Nothing is
 * set when the body or Data is missing, and a failure part-way leaves the fields already read in
 * place.
 */
package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.alpha.interfaces.network.protocol.schemas.PayOrderSchema;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;

import org.json.JSONObject;

public class PayOrderRsp extends Response {
    private final String tag = PayOrderRsp.class.getSimpleName();


    private PayOrderSchema payOrder;
    public TransSchema transSchema;
    public ClientCfg_Schema clientCfg;
    /**
     * OT is read straight from Data, while TT is copied from the decoded Trans object.
     */
    public String OT;

    public String ID;
    public String TT;
    public String PayParam;
    public String Invoke;
    public String Channel;
    public int ChannelID;
    public boolean isHidden;

    @Override
    public void bodyReadFrom(JSONObject json) {
        if (json == null) {
            return;
        }

        // data
        JSONObject jsonData = json.optJSONObject("Data");
        if (jsonData == null) {
            return;
        }

        // read object
        try {
            transSchema = ABSIO.decodeSchema(TransSchema.class, jsonData.optJSONObject("Trans"));
            clientCfg = ABSIO.decodeSchema(ClientCfg_Schema.class, jsonData.optJSONObject("ClientCfg"));
            OT = jsonData.optString("OT");

            // When transSchema is null, TT keeps its earlier value.
            if (transSchema != null) {
                TT = transSchema.TT;
            }

            payOrder = ABSIO.decodeSchema(PayOrderSchema.class, jsonData.optJSONObject("PayOrder"));
            // Without a PayOrder object, ID, PayParam, Invoke, Channel, ChannelID and isHidden
            // keep their earlier values, which are null, 0 or false on a fresh instance.
            if (payOrder != null) {
                ID = payOrder.ID;
                PayParam = payOrder.PayParam;
                Invoke = payOrder.Invoke;
                Channel = payOrder.Channel;
                ChannelID = payOrder.ChannelID;
                // Only the exact string "Y" sets isHidden; "y", "N", an empty string or null all
                // give false.
                if ("Y".equals(payOrder.HiddenFlag)) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
