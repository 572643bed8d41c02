/*
 * Sends the SDK's server requests. Each request method posts a caller-built parameter map as JSON
 * to a URL from GameSdkConstants. It parses the reply with fastjson and passes the reply's success
 * flag, message and result object to the listener. Only initApp builds and signs its own map;
 * every other caller must add the sign itself. On a transport failure or no connection, the
 * methods only show a toast and never call the listener, so callers get no callback on those
 * paths. The class also hands out one shared IDataService backed by SharedPrefDataService.
 */
package com.belnenor.gamesdk.platform;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belnenor.gamesdk.callback.DispacherCallbackListener;
import com.belnenor.gamesdk.services.IDataService;
import com.belnenor.gamesdk.services.SharedPrefDataService;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.belnenor.gamesdk.solid.GameSdkLogic;
import com.belnenor.gamesdk.tool.GameMD5Tool;
import com.belnenor.gamesdk.tool.GameSdkLog;
import com.belnenor.gamesdk.tool.HttpRequestUtil;
import com.belnenor.gamesdk.widget.GameSdkToast;

import java.io.IOException;
import java.util.Map;

public class Dispatcher {

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static Dispatcher processor;

    /**
     * Shared data service, created with the context of the first getIdaoFactory call; contexts
     * passed in later calls are ignored.
     */
    public static IDataService dao = null;

    public static final String TAG = "GameSdk_Dispatcher";

    /**
     * Creates the instance lazily with no locking, then returns the same object on every later
     * call.
     */
    public static Dispatcher getInstance(){
        if(processor==null){
            processor = new Dispatcher();
        }
        return processor;
    }

    /**
     * 领取任务
     */
    public void drawTask(Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // Claims the task whose taskId the caller put in params; the map is sent as given.
        String url = GameSdkConstants.drawTaskUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_drawTask", "responseBody:" + responseBody);
                // fastjson's getBooleanValue yields false when success is absent, and
                // getJSONObject yields null when result is absent. Callers therefore see a null
                // result both for an empty reply and for an explicit null.
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                // The listener is not called on this path, so the caller's UI stays as it was.
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    /**
     * 初始化
     */
    public void initApp(final DispacherCallbackListener<String> listener) {
        // Unlike the other methods, initApp builds its own parameters from the device info instead
        // of taking a map from the caller.
        final Map<String,String> params = GameSdkConstants.getDeviceInfo();
        params.put("logType", "LOG_TYPE_INIT");
        // logType is added before the sign is computed, so the sign covers it; the sign key itself
        // is added afterwards.
        String signMD5 = GameMD5Tool.calcMD5(params.toString().getBytes());
        params.put("sign", signMD5);
        // Uses the same endpoint as saveAdLog; here the request is marked only by logType
        // LOG_TYPE_INIT.
        String url = GameSdkConstants.getAdLogUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_initApp", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    public void findCurrTask(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // The caller's map is posted unchanged; SdkMissonActivity sends it with the ecpmVal key
        // already added.
        String url = GameSdkConstants.findCurrTaskUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_findCurrTask", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    public void findAdDeviceEcpm(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        String url = GameSdkConstants.getAdDeviceEcpmUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                // Logs under the drawTask tag, so filtering logs by that tag shows replies from
                // both this request and drawTask.
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_drawTask", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    public IDataService getIdaoFactory(Context context){
        // Once created, dao is reused for every caller, whatever context each of them passes.
        if(dao==null){
            dao = new SharedPrefDataService(context);
        }
        return dao;
    }

    /**
     * 保存adLog
     */
    public void saveAdLog(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // Posts ad log entries to the same endpoint that initApp uses.
        String url = GameSdkConstants.getAdLogUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_saveAdLog", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    /**
     * 预加载
     */
    public void savePreloadLog(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // Posts preload records; the reply is handled the same way as in the other requests.
        String url = GameSdkConstants.getPreLoadLogSaveUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_savePreloadLog", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    /**
     * 收益
     */
    public void updateEcpmLog(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // Posts eCPM revenue updates. The caller supplies and signs the parameters.
        String url = GameSdkConstants.getUpdateEcpmLogUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_updateEcpmLog", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

    public void veriryAdLogSuccess(final Map<String,String> params, final DispacherCallbackListener<String> listener) {
        // Posts a verification of an ad log entry; failures only show a toast.
        String url = GameSdkConstants.getVeriryEcpmLogUrl();
        HttpRequestUtil.okPostJsonRequest(url, params, new HttpRequestUtil.DataCallBack() {
            @Override
            public void requestSuccess(String responseBody) throws Exception {
                // Logged under its own tag, so these replies can be filtered apart from the other
                // requests.
                GameSdkLog.getInstance().i("GameSdk_Dispatcher_veriryAdLogSuccess", "responseBody:" + responseBody);
                final JSONObject result = JSON.parseObject(responseBody);
                listener.callback(result.getBooleanValue("success"), result.getString("message"), result.getJSONObject("result"));
            }

            @Override
            public void requestFailure(String request, IOException e) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"啊哦~服务器去月球了");
            }

            @Override
            public void requestNoConnect(String request, String reason) {
                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(),"请检查网络链接");
            }
        });
    }

}
