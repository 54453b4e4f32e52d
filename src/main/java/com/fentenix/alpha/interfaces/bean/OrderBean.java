/*
 * Holds one payment order's settings as a serializable bean. The pay type given at construction
 * picks the channel name and entry from PayChannelSchema, and the parameters, order channel, token
 * and hidden flag are set later. PayTypeChecker classifies the type string both for the channel
 * lookup and for the display name.
 */
package com.fentenix.alpha.interfaces.bean;

import com.fentenix.alpha.interfaces.network.protocol.schemas.PayChannelSchema;
import com.fentenix.alpha.utils.PayTypeChecker;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private String payType; //支付方式
	private String payOrderChannel; //订单通道
	private String payChannelName; //支付渠道名称    详细参考PayChannelSchema
	private String payChannelEntry; //支付渠道类名    详细参考PayChannelSchema
	private String payParam; //支付参数
	public static final String callback_url="http://127.0.0.1/";
	private String token;
	private boolean hidden;
    
	/**
	 * Pay type has no setter, so the channel is resolved once here and stays fixed for the
	 * object's life.
	 */
	public OrderBean(String paytype) {
		payType=paytype;
		resolveChannel(paytype);
	}
	
	/**
	 * Only Alipay types map to a schema channel; any other type, even one getPayTypeName
	 * recognises, leaves both fields as empty strings rather than null.
	 */
	private void resolveChannel(String paytype) {
		if(PayTypeChecker.isAlipay(paytype)){ //支付宝
			payChannelName=PayChannelSchema.ALIPAY.getChannelName();
			payChannelEntry=PayChannelSchema.ALIPAY.getChannelEntry();
		} else {
			payChannelName="";
			payChannelEntry="";
		}
	}
	
	public String getPayChannelEntry() {
		return payChannelEntry;
	}
	
	public String getPayChannelName() {
		return payChannelName;
	}

	public String getPayParam() {
		return payParam;
	}
	
	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}
	
	public String getPayType() {
		return payType;
	}
	
	public String getTT() {
		return token;
	}

	public void setTT(String token) {
		this.token = token;
	}
	
	public String getPayTypeName() {
		return getPayTypeName(payType);
	}
	
	/**
	 * Checks Alipay, WeChat, QQ wallet and UnionPay in that order and returns the Chinese display
	 * name of the first match; an unrecognised type yields an empty string.
	 */
	public String getPayTypeName(String paytype) {
		String paytypename="";
		if(PayTypeChecker.isAlipay(paytype)){
			paytypename="支付宝";
		} else if(PayTypeChecker.isWechatPay(paytype)) {
			paytypename="微信";
		} else if(PayTypeChecker.isQQPay(paytype)) {
			paytypename="QQ钱包";
		} else if(PayTypeChecker.isUnionPay(paytype)) {
			paytypename="银联";
		}
		return paytypename;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getPayOrderChannel() {
		return payOrderChannel;
	}

	public void setPayOrderChannel(String payOrderChannel) {
		this.payOrderChannel = payOrderChannel;
	}
}
