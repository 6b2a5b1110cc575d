package com.belrevex.open.fastaccess.channel;

/**
 * The framework server's answer to a validated login, parsed by fastjson.
 */
public class UserLoginResponse {
    /**
     * fastjson skips unknown JSON keys, and missing ones leave these fields null.
     */
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
