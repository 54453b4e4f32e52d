/*
 * Maps each known pay channel to a name string and the fully qualified class name of its handler;
 * one constant is defined.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

public enum PayChannelSchema {

    ALIPAY("com.fentenix.alpha.pay.channel.alipay", "com.fentenix.alpha.pay.channel.alipay.AliPayHandler");

    /**
     * Set once by the constructor and only read through the getters.
     */
    private String channelName;
    private String channelEntry;

    PayChannelSchema(String channelName, String channelEntry) {
        this.channelName = channelName;
        this.channelEntry = channelEntry;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelEntry() {
        return channelEntry;
    }
}
