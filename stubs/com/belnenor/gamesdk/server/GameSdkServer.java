package com.belnenor.gamesdk.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the SDK's game and ad server, not the real one: in memory, on loopback, its answers
 * computed from what the SDK posts. Start: GameSdkServer port [taskName adsNeeded]
 */
public class GameSdkServer {
    private static final String TASK_ID = "1";
    private static final BigDecimal NONE = new BigDecimal("0.0");

    private final HttpServer server;
    private final String taskName;
    private final int adsNeeded;
    private final Map<String, JSONObject> logs = new HashMap<String, JSONObject>();
    private final Map<String, String> sids = new HashMap<String, String>();
    private final List<EcpmLog> ecpmLogs = new ArrayList<EcpmLog>();
    // imei -> how many ecpm logs there were when it drew the task
    private final Map<String, Integer> draws = new HashMap<String, Integer>();
    private long nextId = 1;

    private static class EcpmLog {
        final String imei;
        final BigDecimal ecpm;
        final LocalDate day = LocalDate.now();

        EcpmLog(String imei, BigDecimal ecpm) {
            this.imei = imei;
            this.ecpm = ecpm;
        }
    }

    /** taskName null: no task */
    public GameSdkServer(int port, String taskName, int adsNeeded) throws IOException {
        this.taskName = taskName;
        this.adsNeeded = adsNeeded;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), JSON.parseObject(body.toString("UTF-8")));
        }
        byte[] bytes = (answer == null ? "" : answer.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject params) {
        String imei = params.getString("imei");
        switch (path) {
            case "/adLog/save":
                String id = store(params);
                if ("LOG_TYPE_INIT".equals(params.getString("logType"))) {
                    if (!sids.containsKey(imei)) {
                        sids.put(imei, String.valueOf(10001 + sids.size()));
                    }
                    return reply(true, "ok", field("sid", sids.get(imei)));
                }
                return reply(true, "ok", field("id", id));
            case "/preloadLog/save":
                return reply(true, "ok", field("id", store(params)));
            case "/ecpmLog/update":
                BigDecimal ecpm;
                try {
                    ecpm = new BigDecimal(params.getString("ecpm"));
                } catch (RuntimeException e) {
                    return reply(false, "ecpm is not a number", null);
                }
                if (ecpm.scale() < 1) {
                    // a decimal, as the SDK reads it
                    ecpm = ecpm.setScale(1);
                }
                ecpmLogs.add(new EcpmLog(imei, ecpm));
                return reply(true, "ok", field("id", store(params)));
            case "/ecpmLog/verify":
                boolean known = logs.containsKey(params.getString("id"));
                return reply(known, known ? "ok" : "no such log", null);
            case "/adDeviceEcpm/find":
                return reply(true, "ok", figures(imei));
            case "/task/findCurr":
                return reply(true, "ok", currentTask(imei));
            case "/task/draw":
                if (taskName == null || !TASK_ID.equals(params.getString("taskId"))) {
                    return reply(false, "no such task", null);
                }
                draws.put(imei, ecpmLogs.size());
                return reply(true, "ok", null);
            default:
                return null;
        }
    }

    private String store(JSONObject log) {
        String id = String.valueOf(nextId++);
        logs.put(id, log);
        return id;
    }

    private JSONObject figures(String imei) {
        List<BigDecimal> mine = new ArrayList<BigDecimal>();
        List<BigDecimal> today = new ArrayList<BigDecimal>();
        List<BigDecimal> yesterday = new ArrayList<BigDecimal>();
        List<BigDecimal> month = new ArrayList<BigDecimal>();
        List<BigDecimal> all = new ArrayList<BigDecimal>();
        LocalDate now = LocalDate.now();
        for (EcpmLog log : ecpmLogs) {
            all.add(log.ecpm);
            if (log.imei == null || !log.imei.equals(imei)) {
                continue;
            }
            mine.add(log.ecpm);
            if (log.day.equals(now)) {
                today.add(log.ecpm);
            } else if (log.day.equals(now.minusDays(1))) {
                yesterday.add(log.ecpm);
            }
            if (YearMonth.from(log.day).equals(YearMonth.from(now))) {
                month.add(log.ecpm);
            }
        }
        JSONObject result = new JSONObject();
        result.put("last_ecpm", mine.isEmpty() ? NONE : mine.get(mine.size() - 1));
        result.put("today_ecpm", average(today));
        result.put("today_count", today.size());
        result.put("yestoday_ecpm", average(yesterday));
        result.put("yestoday_count", yesterday.size());
        result.put("current_month_ecpm", average(month));
        result.put("current_month_count", month.size());
        result.put("lastAvg", average(mine.subList(Math.max(0, mine.size() - 20), mine.size())));
        result.put("all_device_ecpm", average(all));
        result.put("all_device_count", all.size());
        return result;
    }

    private static BigDecimal average(List<BigDecimal> values) {
        if (values.isEmpty()) {
            return NONE;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal value : values) {
            sum = sum.add(value);
        }
        return sum.divide(BigDecimal.valueOf(values.size()), 2, RoundingMode.HALF_UP);
    }

    private JSONObject currentTask(String imei) {
        if (taskName == null) {
            return null;
        }
        JSONObject result = field("task", field("id", TASK_ID));
        result.getJSONObject("task").put("taskName", taskName);
        Integer drawnAt = draws.get(imei);
        if (drawnAt == null) {
            result.put("status", "0");
            return result;
        }
        int done = 0;
        for (EcpmLog log : ecpmLogs.subList(drawnAt, ecpmLogs.size())) {
            if (log.imei != null && log.imei.equals(imei)) {
                done++;
            }
        }
        BigDecimal plan = BigDecimal.valueOf(done).divide(BigDecimal.valueOf(adsNeeded), 4, RoundingMode.DOWN);
        result.put("plan", plan);
        result.put("status", plan.compareTo(BigDecimal.ONE) < 0 ? "1" : "3");
        return result;
    }

    private static JSONObject field(String key, Object value) {
        JSONObject object = new JSONObject();
        object.put(key, value);
        return object;
    }

    private static JSONObject reply(boolean success, String message, JSONObject result) {
        JSONObject reply = new JSONObject();
        reply.put("success", success);
        reply.put("message", message);
        reply.put("result", result);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String taskName = args.length > 1 ? args[1] : null;
        int adsNeeded = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        GameSdkServer server = new GameSdkServer(port, taskName, adsNeeded);
        server.start();
        System.out.println("GameSdkServer listening on port " + server.getPort());
    }
}
