/*
 * Holds the settings of one payment channel: its code, display texts, amount limits, rate, layout
 * template, options, bank list and ordering numbers. The payType field is what the rest of the
 * code reads as the bank code through getBankCode and setBankCode, and equality depends on that
 * field alone.
 */
package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;

import java.util.Arrays;

public class PayType  {
    private String payType;
    private String payTypeName;
    private String tip;
    private String actionText;
    private float rate;
    private int moneyType;
    private int minMoney;
    private int maxMoney;  
    private String[] options;
    private String[] banks;
    private int flags;
    private int priority;
    private int sort;
    
    
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private long time;
     
    private String tpl;
    
    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    private String channel;
    
    private int position;
    
    public void setTime(long time){
        this.time = time;
    }
    public PayType(){
        // Fills every text with an empty string, every number with zero and both arrays with null.
        // channel stays null because only the three-argument constructor sets it.
        this("", "", 0, 0, 0, "", "", 0f,"",null,null,0,0,0,0);
    }
    
    public PayType(String payType, String payTypeName, int moneyType, int minMoney, int maxMoney, 
            String tip, String actionText, float rate,String tpl,String[] options,String[] banks,int position,int flags,int priority,int sort ) {
        super();
        this.payType = payType;
        this.payTypeName = payTypeName;
        this.moneyType = moneyType;
        this.minMoney = minMoney;
        this.maxMoney = maxMoney;
        this.tip = tip;
        this.actionText = actionText;
        this.rate = rate;
        this.tpl = tpl;
        this.options = options;
        this.banks = banks;
        this.position = position;
        this.flags=flags;
        this.priority=priority;
        this.sort=sort;
    }
    
    /**
     * Sets only the code, name and channel. Every other field keeps its Java default, so tip,
     * actionText, tpl, options and banks are null and the numbers are 0.
     */
    public PayType(String payType, String payTypeName, String channel) {
        this.payType = payType;
        this.payTypeName = payTypeName;
        this.channel = channel;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    /**
     * Returns the payType field, which PayDelegate compares against its channel codes to pick a
     * pay path.
     */
    public String getBankCode() {
        return payType;
    }

    public void setBankCode(String payType) {
        this.payType = payType;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        // Logs the array contents, or a marker when the array is null, then stores the given
        // reference.
        DebugLogger.log("QiHooPayType", "set pay options ： "+(options == null ? "options is null" : Arrays.toString(options)));
        this.options = options;
    }
    
	public String[] getBanks() {
		return banks;
	}

	public void setBanks(String[] banks) {
		this.banks = banks;
	}

    @Override
    public String toString() {
        return "QiHooPayType [bankCode=" + payType + ", payTypeName="
                + payTypeName + ", moneyType=" + moneyType + ", minMoney="
                + minMoney + ", maxMoney=" + maxMoney + ", tip=" + tip
                + ", actionText=" + actionText + ", rate=" + rate
                + ", tpl=" + tpl + ", options="
                + Arrays.toString(options) + ", banks=" + Arrays.toString(banks)
                + "]";
    }

    public String getChannel() {
        return channel;
    }
    @Override
    public boolean equals(Object o) {
        // Two instances are equal when payType is non-null and equals the other's bank code,
        // compared case-sensitively. Two instances whose payType is null are equal only if they
        // are the same object.
        if (this == o) return true;
        if (o == null) return false;
        if(this.getClass() != o.getClass()) return false;
        PayType other = (PayType)o;
        if(this.payType != null && this.payType.equals(other.getBankCode())){
            return true;
        }
        return false;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSort() {
        return sort;
    }

    /** The amount (fen) just paid through this channel becomes its default amount. */
    public void recordPayAmount(long amount) {
        // The amount is stored in flags, replacing any flag value returned by getFlags. The int
        // cast keeps only the low 32 bits of the long.
        this.flags = (int) amount;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
    
    
}
