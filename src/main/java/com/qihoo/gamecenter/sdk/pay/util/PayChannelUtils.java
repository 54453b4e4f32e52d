package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels of a payment: those the game names in pay_type_definition (bank codes), in its
 * order, else all of them. Limits in fen; the last three numbers are the default amount and
 * whether coupons and the coin balance may be used (1).
 */
public class PayChannelUtils {
	/**
	 * Preset amounts in fen, from 5 yuan (500) to 1000 yuan (100000).
	 */
	private static final String[] AMOUNTS = { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" };

	/**
	 * New objects are built on each call, so changing a returned PayType doesn't reach the next
	 * list.
	 */
	private static PayType[] channels() {
		return new PayType[] {
				new PayType("BANK_QUICKPAY", "银行卡", 0, 100, 5000000, "确认无误后付款", "付款", 1.0F, "360bi", AMOUNTS, null, 0, 5000, 1, 1),
				new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0F, "360bi", AMOUNTS, null, 1, 5000, 1, 1),
				new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0F, "360bi", AMOUNTS, null, 2, 5000, 1, 1),
				new PayType("JCARD", "游戏卡", 0, 100, 100000, "请输入卡号和密码", "付款", 1.0F, "360bi", AMOUNTS, null, 3, 5000, 0, 0),
				new PayType("MOBILE_CARD", "话费卡", 0, 100, 100000, "请输入卡号和密码", "付款", 1.0F, "360bi", AMOUNTS, null, 4, 5000, 0, 0),
				new PayType("360bi", "360币", 0, 100, 10000000, "确认无误后用360币付款", "付款", 1.0F, "360bi", AMOUNTS, null, 5, 5000, 1, 0) };
	}

	public static List<PayType> getPayTypes(Context context, Intent intent) {
		PayType[] all = channels();
		List<PayType> types = new ArrayList<PayType>();
		String[] definition = intent.getStringArrayExtra("pay_type_definition");
		// When the game gives no list, every channel comes back in the order above.
		if (definition == null) {
			for (PayType type : all) {
				types.add(type);
			}
			return types;
		}
		// The game's order wins. Codes match ignoring case, unknown codes are dropped, and a
		// repeated code adds its channel once. An empty definition gives an empty list.
		for (String code : definition) {
			for (PayType type : all) {
				if (type.getBankCode().equalsIgnoreCase(code) && !types.contains(type)) {
					types.add(type);
				}
			}
		}
		return types;
	}

	public static List<PayType> getChannels(Context context, Intent intent) {
		return getPayTypes(context, intent);
	}
}
