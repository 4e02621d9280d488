package com.tv.ultra;

import android.app.Application;

/**
 * The app's state: the signed-in account and the stream servers' addresses and credentials,
 * filled by the sign-in.
 */
public class datos extends Application {
    public String serverUrl, username, password;
    public String streamServer, streamUser, streamPassword;
    public String account, expire, software, admin;
    public int userId;
}
