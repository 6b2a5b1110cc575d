package com.belrevex.open.fastaccess.channel;

/**
 * Its extendInfo is a JSON string, e.g. {"appKey":"key-1","landscape":true}.
 */
public class ChannelInfo {
    /**
     * The channel's own settings, as JSON.
     */
    private String extendInfo;

    public String getExtendInfo() {
        return extendInfo;
    }
    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
