/*
 * Decodes one entry of a PayTypes array into plain attributes and a nested Desc object read by
 * DescSchema. RuleParser turns the rechargeRate string into an int and the PayLimit string into a
 * ParamRule. writeTo returns null on both branches, so nothing is ever written.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;
import com.fentenix.alpha.utils.rule.ParamRule;
import com.fentenix.alpha.utils.rule.RuleParser;

import org.json.JSONObject;

public class PayTypesSchema extends ABSIO {

	/**
	 * Boxed, but readFrom sets it through optInt, so after a read it is never null; a missing ID
	 * gives 0.
	 */
	public Integer ID;
	public String Key;
	public String Name;

	public String PayEx;
	public long Price;

	public String Block;

	public DescSchema Desc;//折扣信息
	public int rechargeRate;//充值比例
	public ParamRule payLimitData;//支付限额数据


	@Override
	public void readFrom( JSONObject json )
	{
		if ( json == null )
		{
			return;
		}

		ID = json.optInt( "ID" );
		Key = json.optString( "Key" );
		Name = json.optString( "Name" );
		Price = json.optLong( "Price" );
		// Both rule strings are read as text first; a missing key gives an empty string, and that
		// is what RuleParser receives.
		String rateStr = json.optString( "rechargeRate" );
		String limitStr = json.optString( "PayLimit" );

		PayEx = json.optString( "PayEx" );
		Desc = ABSIO.decodeSchema( DescSchema.class, json.optJSONObject( "Desc" ) );

		Block = json.optString( "Block" );

		// Parsing runs last, after all plain fields are set.
		rechargeRate = RuleParser.parseRate( rateStr );
		payLimitData = RuleParser.parseRule( limitStr );

	}

	@Override
	public JSONObject writeTo( JSONObject json )
	{
		if ( json == null )
		{
			return null;
		}

		return null;
	}

}
