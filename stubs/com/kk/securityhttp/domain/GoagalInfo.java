package com.kk.securityhttp.domain;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device and channel info of the maker's HTTP SDK (com.kk.securityhttp, which no
 * registry serves). The device id is a random UUID made on first use and kept in the app's
 * preferences, so it stays the same across starts. The channel info comes from a channel file
 * that the maker's packaging tool writes into the signed APK; there is none here, so channelInfo
 * stays null.
 */
public class GoagalInfo {
    private static final GoagalInfo INSTANCE = new GoagalInfo();

    public ChannelInfo channelInfo;
    public String uuid;

    public static GoagalInfo get() {
        return INSTANCE;
    }

    public void init(Context context) {
        uuid = getUid(context);
    }

    public synchronized String getUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("goagal_info", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * Channel of the installed package: agent, source and author ids.
     */
    public static class ChannelInfo {
        public String agent_id;
        public String from_id;
        public String author;
    }
}
