/*
 * Reads VC and Status from an account object. writeTo always returns null, so this type is only
 * decoded, never sent.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

public class AccountSchema extends ABSIO
{
	public long VC;
	public String Status;

	@Override
	public void readFrom( JSONObject json )
	{
		if ( json == null )
		{
			return;
		}
		
		// A missing key gives 0 for VC and an empty string for Status.
		VC = json.optLong( "VC" );
		Status = json.optString( "Status" );

	}

	@Override
	public JSONObject writeTo( JSONObject json )
	{
		return null;
	}
}
