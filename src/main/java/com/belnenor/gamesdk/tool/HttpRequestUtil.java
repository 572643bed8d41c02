/*
 * Sends JSON POST requests through one shared OkHttp client and reports each outcome to a
 * DataCallBack. It first checks connectivity, using the context that GameSdkLogic keeps, so
 * GameSdkLogic.init must already have run. The call itself runs on OkHttp's threads, and its
 * result callbacks are posted to the main thread. The no-network callback is the exception: it
 * runs synchronously on the caller's thread.
 */
package com.belnenor.gamesdk.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belnenor.gamesdk.solid.GameSdkLogic;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestUtil {
    public static final String TAG = "GameSdk_HttpRequestUtil";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public interface DataCallBack {
        void requestSuccess(String responseBody) throws Exception;

        void requestFailure(String request, IOException e);

        void requestNoConnect(String request, String reason);
    }

    /**
     * POST the params as a JSON object; the callback runs on the main thread
     */
    public static void okPostJsonRequest(final String url, Map<String, String> params, final DataCallBack callBack) {
        ConnectivityManager manager = (ConnectivityManager) GameSdkLogic.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, nothing is sent and
        // requestNoConnect runs before this method returns.
        if (info == null || !info.isConnected()) {
            callBack.requestNoConnect(url, "no network");
            return;
        }
        // Callbacks go through a main-looper handler so they can touch views, whatever thread
        // OkHttp calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The map is sent as one flat JSON object, for example {imei=a} becomes {"imei":"a"}.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON.toJSONString(params), JSON_TYPE)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.requestFailure(url, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx, such as a 404, reaches requestFailure just like a
                    // network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here, on the OkHttp thread, because the finally block
                    // closes the response.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callBack.requestSuccess(body);
                            } catch (Exception e) {
                                Log.e(TAG, "requestSuccess: " + url, e);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Reuses the failure path so that a bad status or a failed body read also
                    // reaches requestFailure on the main thread.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
