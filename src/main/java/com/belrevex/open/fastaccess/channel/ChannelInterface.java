/*
 * Lists what a game calls on its channel: applicationInit and the Activity lifecycle forwards,
 * login, logout, pay, exit, role data, and two callback setters. The init and login callbacks are
 * set once and kept, while pay and exit take theirs with each call. The tests set both stored
 * callbacks before applicationInit, so the init report is not lost.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/**
 * What the game calls on its channel, from its Activity.
 */
public interface ChannelInterface {

    void applicationInit(Context context);

    void onCreate(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent paramIntent);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onPause(Context context);

    void onResume(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void login(Context context, Object customParam);

    void logout(Context context, Object customParam);

    void pay(Context context, PayParams payParams, PayCallback payCallback);

    void exit(Context context, Object customParam, ExitCallback exitCallback);

    void setUserExtData(Context context, Map<String, String> params);

    void setInitCallback(InitCallback initCallback);

    void setLoginCallback(LoginCallback loginCallback);
}
