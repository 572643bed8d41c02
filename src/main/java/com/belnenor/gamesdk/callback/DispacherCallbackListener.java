package com.belnenor.gamesdk.callback;

import com.alibaba.fastjson.e;

public interface DispacherCallbackListener<T> {
    void callback(boolean success, String message, e result);
}
