/*
 * Builds a query request body from the TT and OT strings given to the constructor, sending each
 * only when it is non-empty, and places the body under bodyKey.
 */
package com.fentenix.alpha.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.alpha.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryReq extends Request
{

	private String transType;
	private String orderType;

	public QueryReq( String tt, String ot )
	{
		transType = tt;
		orderType = ot;
	}

	@Override
	protected JSONObject bodyWriteTo( JSONObject json )
	{
		if ( json == null )
		{
			return null;
		}

		// A JSONException is printed and swallowed; the caller still gets json back, without the
		// body if the put failed.
		try
		{
			JSONObject jsonSchame = new JSONObject();
			if ( !TextUtils.isEmpty( transType ) )
			{
				jsonSchame.put( "TT", transType );
			}
			if ( !TextUtils.isEmpty( orderType ) )
			{
				jsonSchame.put( "OT", orderType );
			}

			json.put( bodyKey, jsonSchame );
		}
		catch ( JSONException e1 )
		{
			e1.printStackTrace( );
		}

		return json;
	}

}
