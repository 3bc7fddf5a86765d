/*
 * Collects one StreamRecord per playback session and reports the records in batches of ten.
 * startStream or startTimeShift drops any current session and, given a non-empty channel and a
 * non-null stream, builds a new record from ReportConfig values. bindChannel then sets the
 * channel, restores a stored speed, marks the start and resolves the source name; it does nothing
 * unless a start call produced a record. stopStream or stopChannel closes the session through
 * finishRecord, which queues the record and reports once ten are waiting.
 */
package app.live.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianshijia.plugin.model.stream.StreamOuterClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频流播放数据的收集与上报
 */
public class StreamReporter {

    /**
     * Copied into each record by the start methods, so callers set these before starting a
     * session.
     */
    public String sourceTag = "";
    public String sourceName = "";

    public StreamRecord currentRecord = null;
    /**
     * Maps source id to source name and is filled by SourceNameCollector. It lives as long as the
     * singleton and is never cleared here.
     */
    Map<String, String> cacheMap = new HashMap<>();

    /**
     * Finished records waiting to be reported; finishRecord empties it after each batch.
     */
    public List<StreamRecord> records = new ArrayList<>();

    private static volatile StreamReporter instance;
    private StreamOuterClass.Stream stream;
    private StreamOuterClass.TimeShift timeShift;

    private PreferenceStore prefs;
    /**
     * Number of batches reported so far, persisted under k_stream_rp so it carries across
     * restarts.
     */
    private int reportCount = 0;

    private StreamReporter(Context context) {
        prefs = new PreferenceStore(context, "stream_report");
        reportCount = prefs.preferences.getInt("k_stream_rp", 0);

        ReportConfig.init(context);
    }

    /**
     * Case 2 and any unlisted mode fall through to the final label.
     */
    public static String getDecodeModeName(int decodeMode) {
        switch (decodeMode) {
            case 1:
                return "DSJ硬解";
            case 0:
                return "系统解码";
            case 3:
                return "DSJ软解";
            case 2:
                break;
        }
        return "智能解码";
    }

    /**
     * Only the first call's context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static StreamReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StreamReporter.class) {
                if (instance == null) {
                    instance = new StreamReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载上次的网速数据
     */
    private void loadSpeed() {
        // A channel id is required even on the SCE path, which looks up by sourceId.
        if (currentRecord == null || TextUtils.isEmpty(currentRecord.channelId)) {
            return;
        }
        if (!TextUtils.isEmpty(currentRecord.speed) || prefs == null) { // 已经赋值了不再赋值
            return;
        }
        // Speeds are stored as one JSON object string per source type: TVBUS entries keyed by
        // channelId and SCE entries keyed by sourceId. Other source types get no speed, and any
        // parse failure is swallowed with speed left unchanged.
        try {
            if (TextUtils.equals("TVBUS", currentRecord.sourceType)) {
                String storedSpeeds = prefs.preferences.getString("k_tvbus_speed", "");
                JSONObject jsonObject = new JSONObject(storedSpeeds);
                String speed = jsonObject.optString(currentRecord.channelId, "");
                if (!TextUtils.isEmpty(speed)) {
                    currentRecord.speed = speed;
                }
            } else if (TextUtils.equals("SCE", currentRecord.sourceType)) {
                String storedSpeeds = prefs.preferences.getString("k_sce_speed", "");
                JSONObject jsonObject = new JSONObject(storedSpeeds);
                String speed = jsonObject.optString(currentRecord.sourceId, "");
                if (!TextUtils.isEmpty(speed)) {
                    currentRecord.speed = speed;
                }
            }
        } catch (Exception ignore) {

        }
    }

    private void prepareRecord(Context context) {
        if (reportCount >= Integer.MAX_VALUE) {
            return;
        }

        String prefix = ReportConfig.liveUrlPrefix;
        // Example: with prefix p/ the uri is p/, then the current epoch milliseconds, then .ts, as
        // in p/12345.ts. An empty prefix gives an empty uri.
        String liveUri = TextUtils.isEmpty(prefix) ? "" : prefix + System.currentTimeMillis() + ".ts";

        String userId = ReportConfig.userId;
        // A missing user id comes from ScreenUtil.getId, and zero or negative results become
        // empty. The value is written back to ReportConfig, so later records reuse a non-empty id
        // without asking again.
        if (TextUtils.isEmpty(userId)) {
            long id = ScreenUtil.getId();
            userId = id <= 0 ? "" : String.valueOf(id);
            ReportConfig.userId = userId;
        }
        // refresh runs before the ReportConfig fields are copied into the new record.
        ReportConfig.refresh(context);

        currentRecord = StreamRecord.create(userId, ReportConfig.appVersionCode, ReportConfig.appVersionName, ReportConfig.channelName, ReportConfig.deviceId,
                ReportConfig.deviceModel, ReportConfig.deviceBrand, ReportConfig.osVersion, ReportConfig.cpuModel, ReportConfig.macAddress, ReportConfig.ipAddress, ReportConfig.networkType,
                ReportConfig.province, ReportConfig.city, liveUri);
        currentRecord.setPlayerInfo(ReportConfig.playerVersion, ReportConfig.pluginVersion, ReportConfig.decoderName, ReportConfig.decodeMode, ReportConfig.screenSize);
    }


    /**
     * 上报已收集的记录, 并累加上报次数
     */
    public final void reportRecords() {
        try {
            // Null entries are skipped; if nothing remains, the method returns before the count is
            // bumped.
            JSONArray jsonArray = new JSONArray();
            for (StreamRecord record : records) {
                if (record == null) {
                    continue;
                }
                jsonArray.put(record.toJson());
            }
            if (jsonArray.length() <= 0) {
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("datas", jsonArray);
            EventReporter.report("Stream_play", data);
            Log.i("stream_rp", "report : " + data.toString());
        } catch (Exception ignore) {
        }
        // Reached after a send or after a swallowed exception, but not after the early empty
        // return. records is left as is here, and finishRecord clears it.
        reportCount += 1;
        if (prefs != null) {
            prefs.editor.putInt("k_stream_rp", reportCount).apply();
        }
        Log.i("stream_rp", "reportCount add: " + reportCount);

    }

    public final void startStream(Context context, String liveChannel, StreamOuterClass.Stream stream) {
        Log.i("stream_rp", "clearStream: ");
        // Any previous session is dropped without being queued, so callers finish it first through
        // stopStream or stopChannel.
        this.stream = null;
        this.timeShift = null;
        currentRecord = null;

        if (TextUtils.isEmpty(liveChannel) || stream == null) {
            return;
        }
        if (reportCount >= Integer.MAX_VALUE) {
            return;
        }
        prepareRecord(context);
        if (currentRecord != null) {
            currentRecord.bindStream(liveChannel, sourceTag, sourceName, stream);
        }
    }

    public final void startTimeShift(Context context, String liveChannel, StreamOuterClass.TimeShift timeShift) {
        Log.i("stream_rp", "clearStream: ");
        this.stream = null;
        this.timeShift = null;
        currentRecord = null;

        if (TextUtils.isEmpty(liveChannel) || timeShift == null) {
            return;
        }
        if (reportCount >= Integer.MAX_VALUE) {
            return;
        }
        prepareRecord(context);
        if (currentRecord != null) {
            currentRecord.bindStream(liveChannel, sourceTag, sourceName, timeShift);
        }
    }

    public final void bindChannel(String channelId) {
        if (currentRecord == null) {
            return;
        }

        // Clearing stopReason lets finishRecord choose a default reason unless a later stop
        // supplies one.
        currentRecord.stopReason = null;
        currentRecord.channelId = channelId;
        loadSpeed();

        currentRecord.markStart();
        String id = currentRecord.sourceId;
        String name = currentRecord.sourceName;

        // 名称为空时先查本地缓存, 仍为空再异步获取
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && cacheMap != null) {
            // A cache hit fills the name at once. A miss starts fetchSourceName with a
            // SourceNameCollector, which only writes to cacheMap, so a later bindChannel for the
            // same sourceId finds the name.
            if (cacheMap.containsKey(id)) {
                name = cacheMap.get(id);
            }
            if (TextUtils.isEmpty(name)) {
                currentRecord.fetchSourceName(new SourceNameCollector(this));
            } else {
                currentRecord.sourceName = name;
            }
        }
    }

    // 记录完成, 满 10 条时上报
    public final synchronized void finishRecord(boolean isDying) {
        if (currentRecord != null) {
            // Example: stopStream(null) stores an empty reason, so a record that has not failed
            // gets the isDying label, while a failed record keeps its empty reason.
            if (TextUtils.isEmpty(currentRecord.stopReason) && !currentRecord.failed) {
                currentRecord.stopReason = isDying ? "换台" : "退出应用";
            }
            // A second speed load covers the case where bindChannel found none; it does nothing if
            // speed is already set.
            loadSpeed();

            records.add(currentRecord);
            try {
                Log.i("stream_rp", "addDat : " + currentRecord.toJson().toString());
            } catch (Exception ignore) {
                Log.i("stream_rp", "addDat : " + ignore.getMessage());
            }
            currentRecord = null;
        }
        // Checked even when there is no current record. The tenth queued record triggers the
        // batch, and the list is then emptied.
        if (records.size() >= 10) {
            reportRecords();
            records.clear();
        }
    }

    /**
     * A null or empty msg is stored as empty text, which finishRecord then replaces with its
     * default reason.
     */
    public final void stopStream(String msg) {
        Log.i("stream_rp", "stopStream: " + msg);
        if (currentRecord != null) {
            if (TextUtils.isEmpty(msg)) {
                currentRecord.stopReason = "";
            } else {
                currentRecord.stopReason = msg;
            }
        }
        finishRecord(true);
    }

    public final void stopChannel(String msg) {
        Log.i("stream_rp", "stopChannel: ");
        finishRecord(true);

        Log.i("stream_rp", "clearStream: ");
        this.stream = null;
        this.timeShift = null;
        currentRecord = null;
    }
}
