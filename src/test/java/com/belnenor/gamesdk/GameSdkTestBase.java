/*
 * Shared base for the Robolectric tests. It starts a GameSdkServer on a free port, points BASE_URL
 * at it and runs GameSdkLogic.init as a host app would. It also offers polling and request
 * helpers. Every wait goes through await, which idles the main looper so that callbacks posted
 * from OkHttp threads get to run.
 */
package com.belnenor.gamesdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.belnenor.gamesdk.callback.DispacherCallbackListener;
import com.belnenor.gamesdk.platform.Dispatcher;
import com.belnenor.gamesdk.server.GameSdkServer;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.belnenor.gamesdk.solid.GameSdkLogic;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server on port 0 and the SDK against it, as a host app does. */
public abstract class GameSdkTestBase {
    protected GameSdkServer server;

    /**
     * Stops any earlier server, so a test can switch task settings partway through. Port 0 lets
     * the OS choose a free port, which is then read back into BASE_URL.
     */
    protected void startServer(String taskName, int adsNeeded) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new GameSdkServer(0, taskName, adsNeeded);
        server.start();
        GameSdkConstants.BASE_URL = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Application init(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // sid is cleared first so the wait below ends only on this init's reply, not on a sid left
        // over from an earlier one.
        GameSdkConstants.DEVICE_INFO.sid = null;
        GameSdkLogic.getInstance().init(app, "app1", "channel1");
        await(() -> GameSdkConstants.DEVICE_INFO.sid != null);
        return app;
    }

    protected static void await(BooleanSupplier condition) {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, idling the main looper
        // each round. It fails the test if the condition is still false at the end.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keys and values alternate: ("imei","a","ecpm","1") gives {imei=a, ecpm=1}. An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** A listener that keeps the server's answer */
    protected static class Answer implements DispacherCallbackListener<String> {
        /**
         * Boxed so that null means no callback yet. callback sets it last, so result and message
         * are already in place when await sees it.
         */
        public Boolean success;
        public String message;
        public JSONObject result;

        @Override
        public void callback(boolean success, String message, JSONObject result) {
            this.result = result;
            this.message = message;
            this.success = success;
        }

        public Answer await() {
            GameSdkTestBase.await(() -> success != null);
            return this;
        }
    }

    protected static Answer logEcpm(String imei, String ecpm) {
        Answer answer = new Answer();
        Dispatcher.getInstance().updateEcpmLog(params("imei", imei, "ecpm", ecpm), answer);
        return answer.await();
    }

    protected static Answer figures(String imei) {
        Answer answer = new Answer();
        Dispatcher.getInstance().findAdDeviceEcpm(params("imei", imei), answer);
        return answer.await();
    }
}
