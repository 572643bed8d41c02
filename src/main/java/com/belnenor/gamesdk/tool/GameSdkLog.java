/*
 * Singleton whose i method forwards an info message and its tag to Android's Log.i.
 */
package com.belnenor.gamesdk.tool;

import android.util.Log;

public class GameSdkLog {
    private static final GameSdkLog instance = new GameSdkLog();

    public static GameSdkLog getInstance() {
        return instance;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
