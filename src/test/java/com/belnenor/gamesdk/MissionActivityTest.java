/*
 * Robolectric tests of SdkMissonActivity against a GameSdkServer set up with or without a task.
 * They check the texts, colors and memos the screen shows for each task state, and the claim flow.
 * open builds the activity and waits until its progress button shows the expected text, since the
 * screen fills in only after its server replies arrive.
 */
package com.belnenor.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belnenor.gamesdk.activity.SdkMissonActivity;
import com.belnenor.gamesdk.platform.Dispatcher;
import com.belnenor.gamesdk.solid.GameSdkConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest extends GameSdkTestBase {

    private static SdkMissonActivity open(String buttonText) {
        final SdkMissonActivity activity = Robolectric.buildActivity(SdkMissonActivity.class).setup().get();
        await(() -> buttonText.equals(activity.horizontalProgressBar.getText().toString()));
        return activity;
    }

    private static JSONObject task(String imei) {
        Answer answer = new Answer();
        Dispatcher.getInstance().findCurrTask(params("imei", imei), answer);
        return answer.await().result;
    }

    @Test
    public void screenShowsFiguresAndEachTaskState() throws Exception {
        startServer(null, 2);
        init("device-7");
        logEcpm("device-7", "1000");
        logEcpm("device-7", "3000");
        // No task name was given, so the server returns no task.
        SdkMissonActivity activity = open("当前无任务");
        assertEquals("用户ID：" + GameSdkConstants.DEVICE_INFO.sid, activity.sid.getText().toString());
        assertEquals("v:1.0 " + new SimpleDateFormat("MMdd").format(new Date()), activity.versionName.getText().toString());
        // Both logs fall on today: 1000.0 and 3000.0, with a last value of 3000.0 and an average
        // of 2000.00.
        assertEquals("当:3 今:2/2 昨:0/0 月:2/2 20均:2", activity.missionValue.getText().toString());

        // The new server starts with no stored logs or draws, so the next log is the only one it
        // has.
        startServer("金币", 2);
        logEcpm("device-7", "1000");
        activity = open(" 领 取 ");
        assertEquals(activity.getResources().getColor(R.color.colorGreen),
                ((ColorDrawable) activity.horizontalProgressBar.getBackground()).getColor());
        assertEquals("注:领取任务可获得金币", activity.mission_memo.getText().toString());

        // A draw records how many ecpm logs exist at that moment, and only later logs count toward
        // progress.
        Dispatcher.getInstance().drawTask(params("imei", "device-7", "taskId", "1"), new Answer());
        await(() -> "1".equals(task("device-7").getString("status")));
        // One of the two needed ads gives plan 1/2 = 0.5000, with status 1.
        logEcpm("device-7", "1000");
        activity = open("50.00%");
        assertTrue(activity.mission_memo.getText().toString().startsWith("注:看视频增加进度，完成可获得金币\n时效："));

        // The second ad makes plan 1.0000, which gives status 3.
        logEcpm("device-7", "1000");
        activity = open("100%");
        assertEquals("注：恭喜您任务完成！ 金币", activity.mission_memo.getText().toString());
    }

    @Test
    public void claimNeedsAnAdThenDrawsTheTask() throws Exception {
        startServer("金币", 2);
        init("device-8");
        SdkMissonActivity activity = open(" 领 取 ");
        // The test expects the claim to be refused while this server holds no ecpm log, leaving
        // the task undrawn.
        activity.horizontalProgressBar.performClick();
        assertEquals("请观看一条视频后再来领取任务！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", task("device-8").getString("status"));

        logEcpm("device-8", "1000");
        activity = open(" 领 取 ");
        activity.horizontalProgressBar.performClick();
        SdkMissonActivity claimed = activity;
        // The claim completes asynchronously, and the button shows 0% once the draw is accepted.
        await(() -> "0%".equals(claimed.horizontalProgressBar.getText().toString()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mission_memo.getText().toString().contains("时效："));
        logEcpm("device-8", "1000");
        assertEquals("1", task("device-8").getString("status"));
        // Only the log after the draw counts: 1 of 2 needed, rounded down at scale 4, gives
        // 0.5000.
        assertEquals("0.5000", task("device-8").get("plan").toString());
    }

    @Test
    public void doubleTapOnTheUserIdShowsTheFiguresForGood() throws Exception {
        startServer(null, 1);
        init("device-9");
        Dispatcher.dao = null;
        SdkMissonActivity activity = open("当前无任务");
        assertEquals(View.INVISIBLE, activity.missionValue.getVisibility());
        // Taps 200 ms apart do not reveal the figures, but a third tap right after the second
        // does. A freshly opened activity still shows them afterwards.
        activity.sid.performClick();
        Thread.sleep(200);
        activity.sid.performClick();
        assertEquals(View.INVISIBLE, activity.missionValue.getVisibility());
        activity.sid.performClick();
        assertEquals(View.VISIBLE, activity.missionValue.getVisibility());

        activity = open("当前无任务");
        assertEquals(View.VISIBLE, activity.missionValue.getVisibility());
    }
}
