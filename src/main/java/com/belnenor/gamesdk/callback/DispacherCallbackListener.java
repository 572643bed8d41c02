/*
 * Callback that receives a request's success flag, the server's message and its JSON result.
 */
package com.belnenor.gamesdk.callback;

import com.alibaba.fastjson.JSONObject;

public interface DispacherCallbackListener<T> {
    void callback(boolean success, String message, JSONObject result);
}
