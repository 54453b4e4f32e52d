/*
 * Decodes the Data object of a query reply. It reads the AppResp, Result and Err strings from the
 * Pay sub-object and decodes Account through AccountSchema. PayTypes is decoded into an array of
 * PayTypesSchema by ABSIO.decodeSchemaArray. The getters return these stored values unchanged.
 */
package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.alpha.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONObject;

public class QueryRsp extends Response {

	private AccountSchema accountInfo;
	private PayTypesSchema[] payTypesSchemaList;
	private String appRespSign, payResult, errMsg;

	@Override
	public void bodyReadFrom( JSONObject json )
	{
		if ( json == null )
		{
			return;
		}

		// data
		JSONObject jsonData = json.optJSONObject( "Data" );
		if ( jsonData == null )
		{
			return;
		}

		// Pay
		JSONObject jsonPay = jsonData.optJSONObject( "Pay" );
		// Without Pay, the three strings keep their earlier values. With Pay, optString turns a
		// missing key into an empty string rather than null.
		if ( jsonPay != null )
		{
			appRespSign = jsonPay.optString( "AppResp" );
			payResult = jsonPay.optString( "Result" );
			errMsg = jsonPay.optString( "Err" );
		}

		// account
		AccountSchema account = ABSIO.decodeSchema( AccountSchema.class, jsonData.optJSONObject( "Account" ) );
		accountInfo = account;

		// The helper looks up the "PayTypes" key inside jsonData itself.
		payTypesSchemaList = ABSIO.decodeSchemaArray( PayTypesSchema.class, "PayTypes", jsonData );

	}

	public String getAppRespSign()
	{
		return appRespSign;
	}

	public String getPayResult()
	{
		return payResult;
	}

	public String getErrMsg()
	{
		return errMsg;
	}

	public AccountSchema getAccountInfo()
	{
		return accountInfo;
	}

	public PayTypesSchema[] getPayTypesSchemaList()
	{
		return payTypesSchemaList;
	}
}
