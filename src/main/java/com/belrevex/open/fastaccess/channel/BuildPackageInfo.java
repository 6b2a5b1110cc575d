package com.belrevex.open.fastaccess.channel;

/**
 * What the game builds, or parses with fastjson, to create its channel.
 */
public class BuildPackageInfo {
    private ChannelInfo channelInfo;
    /**
     * The framework server's base URL, ending in "/".
     */
    private String serverUrl;

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }
    /**
     * fastjson fills fields through these setters, so a renamed setter changes the JSON key it
     * reads.
     */
    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
    public String getServerUrl() {
        return serverUrl;
    }
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
