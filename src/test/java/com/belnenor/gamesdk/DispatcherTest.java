/*
 * Robolectric tests that drive Dispatcher's requests against a local GameSdkServer with no task.
 * They check what each endpoint returns and how failures show up. Each test begins with device-a
 * initialized and its sid set. Replies reach the tests through Answer objects, which are waited on
 * because callbacks arrive via the main looper.
 */
package com.belnenor.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnenor.gamesdk.platform.Dispatcher;
import com.belnenor.gamesdk.solid.GameSdkConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest extends GameSdkTestBase {
    private Application app;

    @Before
    public void setUp() throws Exception {
        startServer(null, 1);
        app = init("device-a");
    }

    @Test
    public void initFillsDeviceInfoAndTheServerGivesOneSidPerDevice() {
        assertEquals("app1", GameSdkConstants.APPINFO.appId);
        assertEquals("channel1", GameSdkConstants.DEVICE_INFO.channel);
        assertEquals("device-a", GameSdkConstants.DEVICE_INFO.imei);
        String sidA = GameSdkConstants.DEVICE_INFO.sid;
        // The server numbers sids from 10001 upward, so the sid is all digits.
        assertTrue(sidA.matches("\\d+"));

        // A new device gets a new sid, and device-a gets its first sid back, because the server
        // keeps one sid per imei.
        init("device-b");
        assertNotEquals(sidA, GameSdkConstants.DEVICE_INFO.sid);
        init("device-a");
        assertEquals(sidA, GameSdkConstants.DEVICE_INFO.sid);
    }

    @Test
    public void saveAdLogStoresTheLog() {
        Answer answer = new Answer();
        // A log type other than LOG_TYPE_INIT gets a stored id back instead of a sid.
        Dispatcher.getInstance().saveAdLog(params("imei", "device-a", "logType", "LOG_TYPE_SHOW"), answer);
        assertTrue(answer.await().success);
        assertEquals("ok", answer.message);
        assertNotNull(answer.result.getString("id"));
    }

    @Test
    public void savePreloadLogStoresTheLog() {
        Answer answer = new Answer();
        Dispatcher.getInstance().savePreloadLog(params("imei", "device-a"), answer);
        assertTrue(answer.await().success);
        assertNotNull(answer.result.getString("id"));
    }

    @Test
    public void ecpmLogsOfTwoDevicesGiveTheirOwnFigures() {
        // The empty ecpm fails to parse and is rejected, so device-b keeps only its single 5000
        // log.
        assertTrue(logEcpm("device-a", "1000").success);
        assertTrue(logEcpm("device-a", "2000").success);
        assertTrue(logEcpm("device-b", "5000").success);
        assertFalse(logEcpm("device-b", "").success);

        // Trace for device-a: 1000 and 2000 are stored as 1000.0 and 2000.0, so the last value is
        // 2000.0 and the average is 3000.0/2 = 1500.00 at scale 2. all_device_count is 3 because
        // the rejected log was never added.
        Answer a = figures("device-a");
        assertEquals(new BigDecimal("2000.0"), a.result.get("last_ecpm"));
        assertEquals(new BigDecimal("1500.00"), a.result.get("lastAvg"));
        assertEquals("2", a.result.get("today_count").toString());
        Answer b = figures("device-b");
        assertEquals(new BigDecimal("5000.0"), b.result.get("last_ecpm"));
        assertEquals("1", b.result.get("current_month_count").toString());
        assertEquals("3", b.result.get("all_device_count").toString());
        // A device with no logs gets the 0.0 fallback.
        assertEquals("0.0", figures("device-c").result.get("lastAvg").toString());
    }

    @Test
    public void verifyKnowsOnlyStoredLogs() {
        String id = logEcpm("device-a", "1000").result.getString("id");
        Answer known = new Answer();
        // The id of a stored ecpm log verifies, while 999 was never issued, so that check fails
        // with a null result.
        Dispatcher.getInstance().veriryAdLogSuccess(params("id", id), known);
        assertTrue(known.await().success);

        Answer unknown = new Answer();
        Dispatcher.getInstance().veriryAdLogSuccess(params("id", "999"), unknown);
        assertFalse(unknown.await().success);
        assertNull(unknown.result);
    }

    @Test
    public void errorsShowAToastAndNoNetworkSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no network the toast is expected at once, without a wait.
        shadowOf(manager).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        Dispatcher.getInstance().updateEcpmLog(params("imei", "device-a", "ecpm", "1000"), offline);
        assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(network);
        // A today_count of 0 shows the offline update never reached the server, and a null success
        // shows the listener never ran.
        assertEquals("0", figures("device-a").result.get("today_count").toString());
        assertNull(offline.success);

        // With the server stopped the request cannot connect, and the failure toast is posted to
        // the main looper, so the test polls for it.
        server.stop();
        Dispatcher.getInstance().savePreloadLog(params("imei", "device-a"), new Answer());
        await(() -> "啊哦~服务器去月球了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
