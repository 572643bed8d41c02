/*
 * Shows a mission screen that loads the device's ad eCPM statistics into a summary line and then
 * drives a single progress button through the task states: no task, claimable, in progress and
 * completed. initData chains two Dispatcher requests: eCPM first, then the current task. A click
 * on a claimable task sends a third request. All three requests share one mutable HashMap, so each
 * step sees the keys the earlier steps added. initData and initListener write to views that
 * initViews assigns, so initViews must run before either of them. initListener keeps the summary
 * line hidden until a fast double tap on the user id, and that reveal is recorded through the
 * IDataService flag.
 */
package com.belnenor.gamesdk.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.belnenor.gamesdk.R;
import com.belnenor.gamesdk.callback.DispacherCallbackListener;
import com.belnenor.gamesdk.mvpbase.SdkBaseActivity;
import com.belnenor.gamesdk.platform.Dispatcher;
import com.belnenor.gamesdk.services.IDataService;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.belnenor.gamesdk.solid.GameSdkLogic;
import com.belnenor.gamesdk.tool.GameMD5Tool;
import com.belnenor.gamesdk.tool.upgrade.UpgradeUtil;
import com.belnenor.gamesdk.widget.GameSdkToast;
import com.belnenor.gamesdk.widget.ProgressButton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SdkMissonActivity extends SdkBaseActivity {
    public static final String TAG = "GameSdk_SdkMissonActivity";
    public TextView sid;
    /**
     * Memo under the button; it shows the reward name and, for claimed tasks, the time left until
     * midnight.
     */
    public TextView mission_memo;
    public TextView versionName;
    /**
     * Single-line eCPM summary filled by initData; initListener can hide it until the reveal
     * gesture.
     */
    public TextView missionValue;


    /**
     * The only action control. Its text, progress, colour and click listener all depend on the
     * task status returned by findCurrTask.
     */
    public ProgressButton horizontalProgressBar;

    /**
     * Time of the last tap that did not complete a double tap. Starting at 0 means the first tap
     * can never count as the second of a pair.
     */
    public long firstTime=0;
    public long counts=0;


    @Override
    public int getLayoutId() {
        return R.layout.gamesdk_layout_mission;
    }

    @Override
    public void initData() {
        // Final because the nested callbacks capture it and add ecpmVal, taskId and a new sign to
        // it later.
        final Map<String,String> params = new HashMap<String, String>();
        params.put("username", GameSdkConstants.DEVICE_INFO.channel);
        params.put("appId",GameSdkConstants.APPINFO.appId);
        params.put("imei", GameSdkConstants.DEVICE_INFO.imei);
        // The sign is the MD5 of the map's toString with only username, appId and imei in it,
        // taken before the sign key itself is added.
        String signMD5 = GameMD5Tool.calcMD5(params.toString().getBytes());
        params.put("sign", signMD5);
        Dispatcher.getInstance().findAdDeviceEcpm(params, new DispacherCallbackListener<String>(){
            @Override
            public void callback(boolean success, String message, JSONObject result) {
                // On failure or a null result nothing is shown and the task request is never sent.
                if(success) {
                    if(result != null) {
                        // These casts expect the fields to come back as BigDecimal; a value of any
                        // other type fails the cast, and a missing field gives null.
                        BigDecimal lastEcpm = (BigDecimal)result.get("last_ecpm");
                        BigDecimal todayEcpm = (BigDecimal)result.get("today_ecpm");
                        // Calling toString on a field that is absent throws, so the reply must
                        // carry every count field.
                        String todayCount = result.get("today_count").toString();
                        BigDecimal yestodayEcpm = (BigDecimal)result.get("yestoday_ecpm");
                        String yestodayCount = result.get("yestoday_count").toString();
                        BigDecimal currentMonthEcpm = (BigDecimal)result.get("current_month_ecpm");
                        String currentMonthCount = result.get("current_month_count").toString();
                        String newestAvgEcpm = result.get("all_device_ecpm").toString();
                        String NewestAvgEcpmCount = result.get("all_device_count").toString();
                        BigDecimal lastAvg = (BigDecimal)result.get("lastAvg");

                        // Each eCPM is divided by 1000 and rounded with Math.rint, which rounds
                        // half to even. For example, 2500 becomes 2 and 3500 becomes 4. Counts are
                        // appended after a slash, and lastAvg closes the line.
                        missionValue.setText("当:"+(int)(Math.rint((lastEcpm.doubleValue()/1000)))+" "+"今:"+(int)(Math.rint((todayEcpm.doubleValue()/1000)))+"/"+todayCount+" 昨:"+(int)(Math.rint((yestodayEcpm.doubleValue()/1000)))+"/"+yestodayCount+" 月:"+
                                (int)(Math.rint((currentMonthEcpm.doubleValue()/1000)))+"/"+currentMonthCount+" 20均:"+(int)(Math.rint((lastAvg.doubleValue()/1000))));
                        // ecpmVal goes into the map after the sign was computed, so the existing
                        // sign covers only the first three fields.
                        params.put("ecpmVal", lastAvg.toString());
                        Dispatcher.getInstance().findCurrTask(params, new DispacherCallbackListener<String>() {
                            @Override
                            public void callback(boolean success, String message, JSONObject result) {
                                if (success) {
                                    // A null result means no current task: the button shows a
                                    // placeholder text at zero progress and gets no click
                                    // listener.
                                    if (result == null) {
                                        horizontalProgressBar.setText("当前无任务");
                                        horizontalProgressBar.setProgress(0);
                                    } else if (result.getString("status").equals("0")) {
                                        // taskId and taskName are captured here so the click and
                                        // claim callbacks can use them later.
                                        final String taskId = result.getJSONObject("task").getString("id");


                                        horizontalProgressBar.setText(" 领 取 ");
                                        horizontalProgressBar.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                        final String taskName = result.getJSONObject("task").getString("taskName");
                                        mission_memo.setText("注:领取任务可获得" + taskName);

                                        horizontalProgressBar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Claiming is refused with a toast when lastAvg
                                                // prints as 0.0.
                                                if(lastAvg.toString().equals("0.0")){
                                                    GameSdkToast.getInstance().show(SdkMissonActivity.this, "请观看一条视频后再来领取任务！");
                                                }else {
                                                    params.put("taskId", taskId);
                                                    // When the sign is recomputed, the map already holds
                                                    // ecpmVal and the earlier sign, so both are part of
                                                    // the hashed string.
                                                    String signMD5 = GameMD5Tool.calcMD5(params.toString().getBytes());
                                                    params.put("sign", signMD5);
                                                    Dispatcher.getInstance().drawTask(params, new DispacherCallbackListener<String>() {
                                                        @Override
                                                        public void callback(boolean success, String message, JSONObject result) {
                                                            // A failed claim changes nothing on screen and
                                                            // leaves the claim listener in place.
                                                            if (success) {
                                                                // time left until next midnight
                                                                long now = System.currentTimeMillis();
                                                                Calendar calendar = Calendar.getInstance();
                                                                calendar.add(Calendar.DATE, 1);
                                                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                                                calendar.set(Calendar.MINUTE, 0);
                                                                calendar.set(Calendar.SECOND, 0);
                                                                calendar.set(Calendar.MILLISECOND, 0);
                                                                // Whole seconds until the next local midnight. At
                                                                // 22:30:15.000 this gives 5385, which splits into
                                                                // hour 1, minute 29 and second 45.
                                                                long innerSecond = (calendar.getTimeInMillis() - now) / 1000;
                                                                long hour = (innerSecond / 3600);
                                                                long minute = ((innerSecond % 3600) / 60);
                                                                long second = innerSecond % 60;
                                                                String textTime = minute + "分钟" + second + "秒";
                                                                // The value set just above is always replaced. With
                                                                // hours left, a zero minute is still printed (1 h 0
                                                                // min 5 s). Under an hour, the hour is dropped, and
                                                                // under a minute only the seconds remain.
                                                                if (hour > 0) {
                                                                    textTime = hour + "小时" + minute + "分钟" + second + "秒";
                                                                } else if (minute > 0) {
                                                                    textTime = minute + "分钟" + second + "秒";
                                                                } else {
                                                                    textTime = second + "秒";
                                                                }
                                                                // Progress resets to 0% after a claim, while the
                                                                // green colour and the click listener set for the
                                                                // claimable state stay.
                                                                horizontalProgressBar.setProgress(0);
                                                                horizontalProgressBar.setText("0%");
                                                                mission_memo.setText("注:看视频增加进度，完成可获得" + taskName + "\n时效：" + textTime);
                                                                GameSdkToast.getInstance().show(GameSdkLogic.getInstance().getContext(), "领取成功");
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else if (result.getString("status").equals("1")) {
                                        // time left until next midnight
                                        long now = System.currentTimeMillis();
                                        // Same midnight countdown as after a claim, shown here for
                                        // a task already in progress.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.DATE, 1);
                                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                                        calendar.set(Calendar.MINUTE, 0);
                                        calendar.set(Calendar.SECOND, 0);
                                        calendar.set(Calendar.MILLISECOND, 0);
                                        long innerSecond = (calendar.getTimeInMillis() - now) / 1000;
                                        long hour = (innerSecond / 3600);
                                        long minute = ((innerSecond % 3600) / 60);
                                        long second = innerSecond % 60;
                                        String textTime = minute + "分钟" + second + "秒";
                                        if (hour > 0) {
                                            textTime = hour + "小时" + minute + "分钟" + second + "秒";
                                        } else if (minute > 0) {
                                            textTime = minute + "分钟" + second + "秒";
                                        } else {
                                            textTime = second + "秒";
                                        }

                                        String taskName = result.getJSONObject("task").getString("taskName");
                                        BigDecimal plan;
                                        // A missing or uncastable plan shows as 0. Otherwise plan
                                        // is treated as a fraction and scaled to a percentage.
                                        if (TypeUtils.castToBigDecimal(result.get("plan")) == null) {
                                            plan = new BigDecimal(0);
                                        } else {
                                            plan = TypeUtils.castToBigDecimal(result.get("plan")).multiply(new BigDecimal(100));
                                        }
                                        // For example, plan 0.45678 becomes 45.678. The bar
                                        // receives the integer 45, and the text shows 45.67%
                                        // because ROUND_DOWN truncates to two decimals.
                                        horizontalProgressBar.setProgress(plan.intValue());
                                        horizontalProgressBar.setText(plan.setScale(2, BigDecimal.ROUND_DOWN) + "%");
                                        mission_memo.setText("注:看视频增加进度，完成可获得" + taskName + "\n时效：" + textTime);


                                    } else if (result.getString("status").equals("3")) {
                                        final String taskName = result.getJSONObject("task").getString("taskName");
                                        // Only the text is set for a finished task; the progress
                                        // value is left as it was.
                                        horizontalProgressBar.setText("100%");

                                        horizontalProgressBar.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                        mission_memo.setText("注：恭喜您任务完成！ " + taskName);

                                    }
                                    int todayCountInt = Integer.parseInt(todayCount);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        // The IDataService comes from Dispatcher's shared instance, so its kick flag is the same
        // one used elsewhere in the SDK.
        final IDataService operatData = Dispatcher.getInstance().getIdaoFactory(this);
        boolean isKick = operatData.getKick();
        // Only when the flag reads false is the summary hidden and the reveal gesture installed;
        // otherwise the line keeps its layout visibility.
        if(!isKick){
            missionValue.setVisibility(View.INVISIBLE);
            // a quick double tap on the user id reveals the ecpm line
            sid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long secondTime = System.currentTimeMillis();
                    // A tap counts as the second of a pair only within 130 ms of the previous tap.
                    // For example, taps at 1000 and 1100 ms reveal the line, while 1000 and 1200
                    // ms just restart the timing.
                    if(secondTime - firstTime >130) {
                        firstTime = secondTime;
                        return;
                    }
                    missionValue.setVisibility(View.VISIBLE);
                    // Records the reveal through the shared data service once the line is shown.
                    operatData.writeKick();                 }
            });
        }

    }

    @Override
    public void initViews() {
        sid=(TextView) $(R.id.sid);
        sid.setText("用户ID："+GameSdkConstants.DEVICE_INFO.sid);


        mission_memo=(TextView) $(R.id.mission_memo);
        // The date suffix is month and day, so 7 March gives 0307 after the version name.
        SimpleDateFormat formatter = new SimpleDateFormat("MMdd");
        String now = formatter.format(new Date());

        versionName=(TextView) $(R.id.versionName);
        versionName.setText("v:" + UpgradeUtil.getInstance().getVersionName(GameSdkLogic.getInstance().getContext())+" "+now);

        missionValue=(TextView) $(R.id.missionValue);
        horizontalProgressBar = findViewById(R.id.button_progress_green);
    }

    @Override
    public void processClick(View v) {
        // There is only a default case, so any click routed here does nothing.
        switch (v.getId()){
            default:break;
        }
    }

    private void regist() {
        // Closes this activity and does nothing else.
        finish();

    }

    private void loginMethod() {
    }
}
