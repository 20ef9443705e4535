// Stand-in for the Ali auth SDK's Session: the signed-in Taobao user.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String openId;
    public String avatarUrl;

    public Session(String nick, String openId, String avatarUrl) {
        this.nick = nick;
        this.openId = openId;
        this.avatarUrl = avatarUrl;
    }
}
