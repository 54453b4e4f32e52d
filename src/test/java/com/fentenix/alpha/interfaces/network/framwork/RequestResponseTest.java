package com.fentenix.alpha.interfaces.network.framwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.interfaces.network.protocol.request.QueryReq;
import com.fentenix.alpha.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.alpha.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestResponseTest {

	@Before
	public void setUp() {
		AppContext2.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void orderRoundTrip() throws Exception {
		// execute() returns the request as a JSON string: "H" holds the header and "B" holds the
		// body.
		JSONObject sent = new JSONObject(new PayOrderReq("transdata=x&sign=y&signtype=RSA", "401").execute());
		JSONObject header = sent.getJSONObject("H");
		assertEquals("[100,1,1001]", header.getJSONArray("CInf").toString());
		assertEquals(ABSHeader.Version_SDK, header.getJSONArray("Ver").getString(0));
		assertEquals("999", header.getString("ACID"));
		assertFalse(header.getString("TID").isEmpty());
		JSONObject body = sent.getJSONObject("B");
		assertEquals("transdata=x&sign=y&signtype=RSA", body.getString("CPOrder"));
		assertEquals("401", body.getString("PayType"));
		assertEquals("0", body.getString("CfgVer"));
		assertTrue(body.getJSONObject("TInfo").has("OsVer"));

		// Data is spread over the response: Trans fills transSchema, ClientCfg fills clientCfg,
		// and the PayOrder fields land directly on rsp.
		JSONObject reply = new JSONObject("{\"Code\":0,\"Msg\":\"\",\"Data\":{"
				+ "\"Trans\":{\"ID\":\"T1\",\"GName\":\"gold\",\"Price\":600,\"TT\":\"TT1\"},"
				+ "\"ClientCfg\":{\"cfgversion\":\"7\"},\"OT\":\"OT1\","
				+ "\"PayOrder\":{\"ID\":\"P1\",\"PayParam\":\"{}\",\"Invoke\":\"WEB\",\"Channel\":\"c\",\"ChannelID\":3,\"HiddenFlag\":\"Y\"}}}");
		PayOrderRsp rsp = Response.decodeJson(PayOrderRsp.class, reply);
		// The reply's top-level Code becomes the header's RetCode.
		assertEquals(0, rsp.getmHeader().RetCode);
		assertEquals("TT1", rsp.TT);
		assertEquals("OT1", rsp.OT);
		assertEquals(600, rsp.transSchema.Price);
		assertEquals("7", rsp.clientCfg.cfgversion);
		assertEquals("P1", rsp.ID);
		assertEquals("WEB", rsp.Invoke);
		assertEquals(3, rsp.ChannelID);
		// HiddenFlag "Y" decodes to isHidden true.
		assertTrue(rsp.isHidden);
	}

	@Test
	public void queryRoundTrip() throws Exception {
		JSONObject body = new JSONObject(new QueryReq("TT1", "OT1").execute()).getJSONObject("B");
		assertEquals("TT1", body.getString("TT"));
		assertEquals("OT1", body.getString("OT"));

		JSONObject reply = new JSONObject("{\"Code\":0,\"Data\":{"
				+ "\"Pay\":{\"AppResp\":\"transdata=a&sign=b&signtype=RSA\",\"Result\":\"SUCCESS\",\"Err\":\"\"},"
				+ "\"Account\":{\"VC\":12,\"Status\":\"\"},"
				+ "\"PayTypes\":[{\"ID\":401,\"Name\":\"a\",\"rechargeRate\":\"RATE:10\",\"PayLimit\":\"IRANGE:1-500\",\"Desc\":{\"tag\":\"t\"}},"
				+ "{\"ID\":402,\"PayLimit\":\"ENUM:1,2\"}]}}");
		QueryRsp rsp = Response.decodeJson(QueryRsp.class, reply);
		assertEquals("transdata=a&sign=b&signtype=RSA", rsp.getAppRespSign());
		assertEquals("SUCCESS", rsp.getPayResult());
		assertEquals(12, rsp.getAccountInfo().VC);
		PayTypesSchema[] types = rsp.getPayTypesSchemaList();
		assertEquals(2, types.length);
		assertEquals(Integer.valueOf(401), types[0].ID);
		// The rule strings are parsed during decoding: "RATE:10" becomes the int 10, and
		// "ENUM:1,2" fills payLimitData.enumRange.
		assertEquals(10, types[0].rechargeRate);
		assertEquals("t", types[0].Desc.tag);
		assertEquals(Integer.valueOf(402), types[1].ID);
		assertTrue(types[1].payLimitData.enumRange != null);

		// A reply without Data still fills the header (RetCode 5) and leaves the pay types null. A
		// null reply decodes to null.
		QueryRsp noData = Response.decodeJson(QueryRsp.class, new JSONObject("{\"Code\":5}"));
		assertEquals(5, noData.getmHeader().RetCode);
		assertNull(noData.getPayTypesSchemaList());
		assertNull(Response.decodeJson(QueryRsp.class, null));
	}
}
