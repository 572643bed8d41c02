/*
 * Singleton that shows a short toast with the given text; call it on a thread with a Looper,
 * usually the main thread.
 */
package com.belnenor.gamesdk.widget;

import android.content.Context;
import android.widget.Toast;

public class GameSdkToast {
    private static final GameSdkToast instance = new GameSdkToast();

    public static GameSdkToast getInstance() {
        return instance;
    }

    public void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
