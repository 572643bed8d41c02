/*
 * Lazily created singleton that holds the application context and starts the SDK. init writes
 * appId, channel and the device's ANDROID_ID into GameSdkConstants and then calls
 * Dispatcher.initApp. Only a successful reply with a result stores the returned sid; on failure
 * the previous sid stays. The sid arrives asynchronously, after init has returned. init must run
 * before any HTTP call, because HttpRequestUtil takes its context from here.
 */
package com.belnenor.gamesdk.solid;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.belnenor.gamesdk.callback.DispacherCallbackListener;
import com.belnenor.gamesdk.platform.Dispatcher;

public class GameSdkLogic {
    private static GameSdkLogic instance;
    private Context context;

    public static GameSdkLogic getInstance() {
        if (instance == null) {
            instance = new GameSdkLogic();
        }
        return instance;
    }

    /**
     * 初始化: keeps the context, fills the device info and reports the start to the server
     */
    public void init(Context context, String appId, String channel) {
        // The application context is kept rather than the caller's, so a passed activity is not
        // held after it ends.
        this.context = context.getApplicationContext();
        GameSdkConstants.APPINFO.appId = appId;
        GameSdkConstants.DEVICE_INFO.channel = channel;
        GameSdkConstants.DEVICE_INFO.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Dispatcher.getInstance().initApp(new DispacherCallbackListener<String>() {
            @Override
            public void callback(boolean success, String message, JSONObject result) {
                if (success && result != null) {
                    GameSdkConstants.DEVICE_INFO.sid = result.getString("sid");
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }
}
