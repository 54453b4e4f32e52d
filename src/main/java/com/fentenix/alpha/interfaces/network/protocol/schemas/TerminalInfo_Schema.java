/*
 * Adds a TInfo object describing the device to an outgoing body. The object holds identifiers,
 * network type, model and OS version taken from AppContext2, plus the static ABSHeader.Version as
 * AppVer. readFrom ignores its input, so this type only writes.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.network.framwork.ABSHeader;
import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfo_Schema extends ABSIO
{

	@Override
	public void readFrom( JSONObject json )
	{
		// client do nothing
	}

	@Override
	public JSONObject writeTo( JSONObject json ) throws JSONException
	{
		if ( json == null )
		{
			return null;
		}

		// IMSI comes from a static getter on AppContext2, the other values from the shared
		// instance; all are read again on each call.
		AppContext2 app = AppContext2.getInstance();

		JSONObject terminalInfoJson = new JSONObject(  );

		terminalInfoJson.put( "IMSI", AppContext2.getImsi() );
		terminalInfoJson.put( "IMEI", app.getImei() );
		terminalInfoJson.put( "AndroidID", app.getAndroidId() );
		terminalInfoJson.put( "Mac", app.getMac() );
		terminalInfoJson.put( "NetType", app.getNetType() );
		terminalInfoJson.put( "Model", app.getModel() );
		terminalInfoJson.put( "OsVer", app.getOsVersion() );
		// ABSHeader.readFrom can replace Version, so AppVer follows the latest version read from a
		// reply.
		terminalInfoJson.put("AppVer",ABSHeader.Version);

		// Replaces any earlier TInfo key and returns the same object that was passed in.
		json.put( "TInfo", terminalInfoJson );
		 
		return json;
	}
}
