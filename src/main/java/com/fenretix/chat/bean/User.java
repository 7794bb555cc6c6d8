/*
 * Signed-in user as stored in JSON by UserSessionHelper. Gson fills fields by name, including the
 * private redPacketVip.
 */
package com.fenretix.chat.bean;

public class User {
    public String userId;
    public String nickName;
    public String password;
    private int redPacketVip;

    public int getRedPacketVip() {
        return redPacketVip;
    }
}
