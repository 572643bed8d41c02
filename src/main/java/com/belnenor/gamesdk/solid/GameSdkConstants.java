/*
 * Holds global mutable state that the whole SDK shares: the server base address, the device and
 * app info that GameSdkLogic.init fills in, and builders for each endpoint URL. Every URL is
 * rebuilt from BASE_URL on each call. Changing BASE_URL, as the tests do, therefore redirects
 * every later request at once.
 */
package com.belnenor.gamesdk.solid;

import java.util.HashMap;
import java.util.Map;

public class GameSdkConstants {

    /** The server's address, set by the host app */
    public static String BASE_URL = "http://localhost:8080";

    public static final DeviceInfo DEVICE_INFO = new DeviceInfo();

    public static final AppInfo APPINFO = new AppInfo();

    public static class DeviceInfo {
        public String channel;
        public String imei;
        public String sid;
    }

    public static class AppInfo {
        public String appId;
    }

    /**
     * Builds the common request fields, with the channel stored under the key username. Fields
     * that init has not yet set go in as null.
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", DEVICE_INFO.channel);
        params.put("appId", APPINFO.appId);
        params.put("imei", DEVICE_INFO.imei);
        return params;
    }

    public static String getAdLogUrl() {
        return BASE_URL + "/adLog/save";
    }

    public static String getPreLoadLogSaveUrl() {
        return BASE_URL + "/preloadLog/save";
    }

    public static String getUpdateEcpmLogUrl() {
        return BASE_URL + "/ecpmLog/update";
    }

    public static String getVeriryEcpmLogUrl() {
        return BASE_URL + "/ecpmLog/verify";
    }

    public static String getAdDeviceEcpmUrl() {
        return BASE_URL + "/adDeviceEcpm/find";
    }

    public static String findCurrTaskUrl() {
        return BASE_URL + "/task/findCurr";
    }

    public static String drawTaskUrl() {
        return BASE_URL + "/task/draw";
    }
}
