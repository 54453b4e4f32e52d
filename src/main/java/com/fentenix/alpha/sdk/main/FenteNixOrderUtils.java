/*
 * Builds a signed order string on the app side and verifies signed payment results. An instance is
 * filled through its setters, then getTransdata checks the required fields, serializes them to
 * JSON, signs the JSON with RSAHelper and URL-encodes both into a
 * transdata=...&sign=...&signtype=RSA string. The static checkPayResult takes that layout apart
 * again, decodes the parts and verifies the signature against a platform public key.
 */
package com.fentenix.alpha.sdk.main;

import android.text.TextUtils;

import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 下单相关工具类。
 */

public class FenteNixOrderUtils {

	public final static String TAG = FenteNixOrderUtils.class.getSimpleName();
	
	/**
	 * 应用编号，必须
	 */
	private String appid = null;

	/**
	 * 道具编号，必须大于0
	 */
	private Integer waresid = -1;

	/**
	 * 订单编号，必须
	 */
	private String cporderid;
	
	/**
	 * 用户ID（登录用户帐号）,必须
	 */
	private String appuserid;
	
	/**
	 * 交易金额，非必须
	 */
	private Float price = 0f;

	/**
	 * 道具名称，非必须
	 */
	private String waresname;

	/**
	 * 交易通知地址,非必须
	 */
	private String notifyurl;

	/**
	 * cp私有信息，非必须
	 */
	private String cpprivateinfo;

	public void setAppid(String _appid) {
		appid = _appid;
	}

	public void setWaresid(Integer _waresid) {
		waresid = _waresid;
	}

	public void setCporderid(String _cporderid) {
		cporderid = _cporderid;
	}

	public void setAppuserid(String _appuserid) {
		appuserid = _appuserid;
	}

	public void setPrice(Float _price) {
		price = _price;
	}

	public void setWaresname(String _waresname) {
		waresname = _waresname;
	}

	public void setNotifyurl(String _notifyurl) {
		notifyurl = _notifyurl;
	}

	public void setCpprivateinfo(String _cpprivateinfo) {
		cpprivateinfo = _cpprivateinfo;
	}

	/**
	 * Required fields are checked in the order appid, waresid, cporderid, appuserid, and the first
	 * missing one ends the call with a short message (an empty string for waresid); only a
	 * successful call returns text starting with transdata=. Optional fields enter the JSON only
	 * when non-empty, and price only when above zero: a price of 0 leaves it out, while 6.0 adds
	 * it.
	 */
	public String getTransdata(String privateKeyPassword) {
		JSONObject json = new JSONObject();
		String transdata = "";
		try {
			if (TextUtils.isEmpty(appid)) {
				LogUtils.debug(TAG, "appid is null");
				return "appid is null";
			}
			json.put("appid", appid);

			if (waresid <= 0) {
				LogUtils.debug(TAG, "");
				return "";
			}
			json.put("waresid", waresid);

			if (TextUtils.isEmpty(cporderid)) {
				LogUtils.debug(TAG, "cporderid is null ");
				return "cporderid is null";
			}
			json.put("cporderid", cporderid);

			if (TextUtils.isEmpty(appuserid)) {
				LogUtils.debug(TAG, "appuserid is null ");
				return "appuserid is null";
			}
			json.put("appuserid", appuserid);

			json.put("currency", "");

			if (!TextUtils.isEmpty(waresname)) {
				json.put("waresname", waresname);
			}
			if (price > 0) {
				json.put("price", price);
			}
			if (!TextUtils.isEmpty(notifyurl)) {
				json.put("notifyurl", notifyurl);
			}

			if (!TextUtils.isEmpty(cpprivateinfo)) {
				json.put("cpprivateinfo", cpprivateinfo);
			}

			transdata = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		String signStr = "";
		try {
			// Any exception while signing makes the whole call return an empty string.
			signStr = RSAHelper.signForPKCS1(transdata, privateKeyPassword);
		} catch (Exception e) {
			LogUtils.debug(TAG, "" + e.toString());
			return "";
		}
		// Both parts are URL-encoded so characters such as & and = inside the JSON or the
		// signature cannot be taken as separators by checkPayResult.
		return "transdata=" + URLEncoder.encode(transdata) + "&sign="
				+ URLEncoder.encode(signStr) + "&signtype="
				+ "RSA";

	}

	/**
	 * 
	 * @Description 验证支付后的结果
	 * @param transResult
	 *            ：支付结果参数
	 * @param platpKey
	 *            ：平台公钥
	 * @return
	 */
	public static boolean checkPayResult(String transResult, String platpKey) {
		if (TextUtils.isEmpty(platpKey)) {
			LogUtils.error(TAG, "平台公钥为空，请检查!!");
			return false;
		}

		if (TextUtils.isEmpty(transResult)) {
			LogUtils.error(TAG, "");
			return false;
		}

		// Expects the layout getTransdata produces: transdata first, then &sign=, then &signtype=,
		// with each value being the text between these markers.
		int sign_start_index = transResult.indexOf("&sign=");
		int signtype_start_index = transResult.indexOf("&signtype=");
		String result_values = transResult.substring("transdata=".length(),
				sign_start_index);
		// Decoding turns the encoded JSON and signature back into the exact text that was signed.
		result_values = URLDecoder.decode(result_values);
		String reseult_sign = transResult.substring(sign_start_index
				+ "&sign=".length(), signtype_start_index);
		reseult_sign = URLDecoder.decode(reseult_sign);
		String result_signtype = transResult.substring(signtype_start_index
				+ "&signtype=".length());
		try {
			// Only signtype RSA is accepted; any other type, or a signature that fails
			// verification, logs and returns false.
			if (result_signtype.equals("RSA")) {
				boolean ret = RSAHelper.verify(result_values, platpKey,
						reseult_sign);
				if (ret) {
					return true;
				}
			}
			LogUtils.error(TAG, "wrong type ");
			return false;

		} catch (Exception e) {
			LogUtils.error(TAG, e.toString());
			return false;
		}
	}

}
