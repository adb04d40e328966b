package com.beldetro.single.net.user;

/**
 * The logged-in user's profile as getUserInfo answers it.
 */
public class UserInfo {

    private String nickname;
    private String username;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }
}
