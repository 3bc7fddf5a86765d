/*
 * Collects timing and source data for one channel playback attempt and turns it into a JSON
 * report. Callers feed named events into onEvent, which timestamps them and appends stage records
 * measured between clickTime, playStartTime, lastStageTime, playUrlTime and switchTime. addStream
 * and addTimeShift append one StreamRecord per source tried, each tagged with a fresh sessionId.
 * markStreamLoaded marks the newest record for a stream as played, and toJson appends a total
 * stage if due and merges the records with values read from ReportConfig. The switchingSource
 * flag, set by an automatic switch and cleared when a URL is set, keeps the same source from being
 * recorded twice mid-switch.
 */
package app.live.stream;

import android.os.Build;
import android.text.TextUtils;

import com.dianshijia.plugin.model.stream.StreamOuterClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelPlayReport {
    public String channelId;
    public String channelName = "";
    public boolean playSuc = false;
    public boolean switchChannel = true;
    /**
     * Written to the JSON only when playback did not succeed.
     */
    public String reason = null;
    public List<StreamRecord> streams;
    public List<StageRecord> stages;
    public String categoryType = "";
    /**
     * Timestamps from System.currentTimeMillis(); 0 means the event has not happened yet.
     */
    private long clickTime = 0;
    private long playStartTime = 0;
    /**
     * Start point of the next "解析播放地址" stage, moved by "开始播放", "开始选源" and "自动换源".
     */
    private long lastStageTime = 0;
    private long switchTime = 0;
    private long playUrlTime = 0;
    private long successTime = 0;
    private long endTime = 0;
    private long loadTime = 0;
    /**
     * True from an automatic switch until the next URL is set; while true, re-adding lastStreamId
     * is ignored and a further automatic switch records no new failure stage.
     */
    private boolean switchingSource = false;
    private String lastStreamId = "";
    /**
     * Millisecond timestamp string of the most recently added stream; markFailTime uses it to find
     * that stream's record.
     */
    public String sessionId = "";

    public ChannelPlayReport(String channelId, boolean switchChannel) {
        this.channelId = channelId;
        this.switchChannel = switchChannel;
    }

    private String resolveSourceType(int originType, String url) {
        if (originType == 2) {
            return "SCE";
        }
        if (originType == 1) {
            return "TVBUS";
        }
        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(channelId)) {
                String resolvedUrl = StreamRequester.decryptUrl(url, channelId);
                if (TextUtils.isEmpty(resolvedUrl)) {
                    return "其他";
                }
                if (!resolvedUrl.startsWith("dsj://") || resolvedUrl.startsWith("dsj://zjv")) {
                    String[] parts = resolvedUrl.split("://");
                    if (parts.length > 1) {
                        String scheme = parts[0];
                        if (!TextUtils.isEmpty(scheme)) {
                            return scheme;
                        }
                        return "其他";
                    }
                } else if (resolvedUrl.startsWith("dsj://aishang_")) {
                    return "AISHANG";
                } else {
                    if (resolvedUrl.startsWith("dsj://ysp_")) {
                        return "YSP";
                    }
                    return "第三方资源";
                }
            }
        } catch (Exception e) {
        }
        return "其他";
    }

    /**
     * Stamps the time on the first record whose sessionId equals the current one, which is the
     * stream added most recently; does nothing without a session or records.
     */
    private void markFailTime(long time) {
        if (!TextUtils.isEmpty(sessionId) && streams != null && !streams.isEmpty()) {
            Iterator<StreamRecord> iterator = streams.iterator();
            while (iterator.hasNext()) {
                StreamRecord record = iterator.next();
                if (record != null && !TextUtils.isEmpty(record.sessionId) && TextUtils.equals(record.sessionId, sessionId)) {
                    record.failTime = time;
                    return;
                }
            }
        }
    }

    /**
     * Appends the "总耗时" stage at most once, and only after a "点击到播放" stage exists. It measures
     * from clickTime to now, so a click at 1000 and a call at 8000 add 7000.
     */
    private void addTotalStage() {
        boolean hasClick = false;
        boolean hasTotal = false;
        if (clickTime <= 0 || stages == null || stages.isEmpty()) {
            return;
        }
        for (StageRecord record : stages) {
            if (record != null) {
                if (TextUtils.equals("总耗时", record.stage)) {
                    hasTotal = true;
                    break;
                } else if (TextUtils.equals("点击到播放", record.stage)) {
                    hasClick = true;
                }
            }
        }
        if (hasTotal || !hasClick) {
            return;
        }
        endTime = System.currentTimeMillis();
        // Drops the total when the clock reads at or before the click, or when more than 100
        // seconds have passed.
        if (endTime <= clickTime || endTime - clickTime > 100000) {
            return;
        }
        stages.add(new StageRecord("总耗时", endTime - clickTime));
    }

    public final JSONObject toJson() {
        // Serializing may itself append the total stage, so calling toJson changes stages.
        addTotalStage();
        JSONObject data = new JSONObject();
        try {
            data.put("channelId", channelId);
            data.put("channelName", channelName);
            data.put("playSuc", playSuc);
            data.put("switchChannel", switchChannel);
            if (streams != null && !streams.isEmpty()) {
                JSONArray streamsArray = new JSONArray();
                Iterator<StreamRecord> it = streams.iterator();
                while (it.hasNext()) {
                    streamsArray.put(it.next().toJson());
                }
                data.put("streams", streamsArray);
            }
            if (stages != null && !stages.isEmpty()) {
                JSONArray stagesArray = new JSONArray();
                Iterator<StageRecord> it2 = stages.iterator();
                while (it2.hasNext()) {
                    StageRecord record = it2.next();
                    JSONObject stageJson = new JSONObject();
                    stageJson.put("stage", record.stage);
                    stageJson.put("time", record.time);
                    stagesArray.put(stageJson);
                }
                data.put("stages", stagesArray);
            }
            if (!playSuc && !TextUtils.isEmpty(reason)) {
                data.put("reason", reason);
            }
            // ReportConfig is read when toJson runs, so the values reflect serialization time
            // rather than when the events happened.
            data.put("netSpeed", ReportConfig.netSpeed);
            data.put("netType", ReportConfig.netType);
            data.put("operate", ReportConfig.operate);
            data.put("root", ReportConfig.root);
            data.put("uuid", ReportConfig.uuid);
            data.put("userId", ReportConfig.userId);
            data.put("vip", ReportConfig.vip);
            data.put("login", ReportConfig.login);
            data.put("appName", ReportConfig.appName);
            data.put("pkgName", ReportConfig.pkgName);
            data.put("versionName", ReportConfig.versionName);
            data.put("city", ReportConfig.city);
            data.put("memoryMax", ReportConfig.memoryMax);
            data.put("memoryLeft", ReportConfig.memoryLeft);
            data.put("DiskMax", ReportConfig.diskMax);
            data.put("DiskAvailable", ReportConfig.diskAvailable);
            data.put("sdkVersion", Build.VERSION.SDK_INT);
            String buildTags = ReportConfig.buildTags;
            // True when the build tags contain "test-keys".
            data.put("Room", !TextUtils.isEmpty(buildTags) && buildTags.contains("test-keys"));
            data.put("buildTags", buildTags);
            data.put("CpuProcessor", ReportConfig.cpuProcessor);
            data.put("CpuHardware", ReportConfig.cpuHardware);
            data.put("CpuBogoMIPS", ReportConfig.cpuBogoMips);
            data.put("CpuPs", ReportConfig.cpuPs);
            data.put("GpuRenderer", ReportConfig.gpuRenderer);
            data.put("GpuVendor", ReportConfig.gpuVendor);
            data.put("GpuVersionStr", ReportConfig.gpuVersion);
            data.put("version", 4);
        } catch (Exception e) {
        }
        return data;
    }

    public final void addStream(StreamOuterClass.Stream stream, int index) {
        // A stream is recorded unless it repeats lastStreamId during an automatic switch; after
        // "自动换源", adding the same id again is ignored, while a different id, or any id outside a
        // switch, creates a new record.
        if (stream != null && (!TextUtils.equals(lastStreamId, stream.getId()) || !switchingSource)) {
            lastStreamId = stream.getId();
            // Each accepted stream starts a new session keyed by the current milliseconds; two
            // streams added in the same millisecond share one.
            sessionId = String.valueOf(System.currentTimeMillis());
            if (streams == null) {
                streams = new ArrayList<>();
            }
            StreamRecord record = new StreamRecord(stream.getId(), index);
            record.sessionId = sessionId;
            record.type = resolveSourceType(stream.getOriginType(), stream.getUrl());
            record.rate = stream.getRate();
            streams.add(record);
        }
    }

    public final void addTimeShift(StreamOuterClass.TimeShift timeShift, int index) {
        // Same acceptance rule as addStream, applied to a time-shift source.
        if (timeShift != null && (!TextUtils.equals(lastStreamId, timeShift.getId()) || !switchingSource)) {
            lastStreamId = timeShift.getId();
            sessionId = String.valueOf(System.currentTimeMillis());
            if (streams == null) {
                streams = new ArrayList<>();
            }
            StreamRecord record = new StreamRecord(timeShift.getId(), index);
            record.sessionId = sessionId;
            record.type = resolveSourceType(timeShift.getOriginType(), timeShift.getUrl());
            record.rate = timeShift.getRate();
            streams.add(record);
        }
    }

    /**
     * Events are matched by their exact text; an unrecognized event only tries to append the total
     * stage. Any exception here is swallowed and the event is dropped.
     */
    public final void onEvent(String event) {
        if (stages == null) {
            stages = new ArrayList<>();
        }
        try {
            if (TextUtils.equals(event, "点击触发")) {
                clickTime = System.currentTimeMillis();
            } else if (TextUtils.equals(event, "开始播放")) {
                playStartTime = System.currentTimeMillis();
                // Without its own click, the record borrows ReportManager.lastClickTime if that is
                // under 2000 ms old: a click at 1000 and play at 2500 give a stage of 1500, while
                // play at 3500 falls back to clickTime = playStartTime and a stage of 0.
                if (clickTime == 0 && ReportManager.lastClickTime != 0 && playStartTime - ReportManager.lastClickTime < 2000) {
                    clickTime = ReportManager.lastClickTime;
                } else if (clickTime == 0) {
                    clickTime = playStartTime;
                }
                // lastStageTime is raised to the play start here, never lowered.
                if (playStartTime > lastStageTime) {
                    lastStageTime = playStartTime;
                }
                stages.add(new StageRecord("点击到播放", playStartTime - clickTime));
            } else if (TextUtils.equals(event, "开始选源")) {
                lastStageTime = System.currentTimeMillis();
                // Measured from playStartTime, so it covers play start to source selection.
                stages.add(new StageRecord("请求节目源", lastStageTime - playStartTime));
            } else if (TextUtils.equals(event, "设置播放地址")) {
                // Setting a URL ends any switch in progress. If an automatic switch is pending and
                // falls at or after the last stage mark and before now, the stage is measured from
                // switchTime and switchTime is reset; otherwise it is measured from lastStageTime.
                switchingSource = false;
                playUrlTime = System.currentTimeMillis();
                if (switchTime > 0 && switchTime >= lastStageTime && switchTime < playUrlTime) {
                    stages.add(new StageRecord("自动换源解析播放地址", playUrlTime - switchTime));
                    switchTime = 0;
                } else {
                    stages.add(new StageRecord("解析播放地址", playUrlTime - lastStageTime));
                }
            } else if (TextUtils.equals(event, "自动换源")) {
                lastStageTime = System.currentTimeMillis();
                switchTime = System.currentTimeMillis();
                // Only the first automatic switch after a URL is set records a failure. The stage
                // is the time since that URL was set, or 0 if none was, and it is also stamped on
                // the current stream record.
                if (switchTime > playUrlTime && !switchingSource) {
                    long failTime = playUrlTime > 0 ? switchTime - playUrlTime : 0L;
                    stages.add(new StageRecord("播放失败耗时", failTime));
                    markFailTime(failTime);
                }
                switchingSource = true;
            } else if (TextUtils.equals(event, "播放成功")) {
                playSuc = true;
                successTime = System.currentTimeMillis();
                // Measured from playUrlTime, the last time a URL was set.
                loadTime = successTime - playUrlTime;
                stages.add(new StageRecord("播放耗时", loadTime));
                addTotalStage();
            } else if (TextUtils.equals(event, "手动切换")) {
                // Time from the click to the manual switch.
                stages.add(new StageRecord("手动切换耗时", System.currentTimeMillis() - clickTime));
            } else {
                addTotalStage();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Searches from the newest record back and updates only the newest one whose streamId matches.
     * The loading time reuses loadTime from "播放成功" if positive; otherwise it is measured now from
     * playUrlTime. With no positive value it becomes -1, which StreamRecord.toJson leaves out.
     */
    public final void markStreamLoaded(String streamId) {
        if (TextUtils.isEmpty(streamId) || streams == null || streams.isEmpty()) {
            return;
        }
        for (int i = streams.size() - 1; i >= 0; i--) {
            StreamRecord record = streams.get(i);
            if (record != null && !TextUtils.isEmpty(record.streamId) && TextUtils.equals(streamId, record.streamId)) {
                record.playSuccess = true;
                if (loadTime > 0) {
                    record.loadingTime = loadTime;
                    return;
                } else if (playUrlTime > 0) {
                    successTime = System.currentTimeMillis();
                    loadTime = successTime - playUrlTime;
                    if (loadTime > 0) {
                        record.loadingTime = loadTime;
                        return;
                    }
                    record.loadingTime = -1;
                    return;
                } else {
                    record.loadingTime = -1;
                    return;
                }
            }
        }
    }

    /**
     * One named stage and its duration in milliseconds.
     */
    public static final class StageRecord {
        public String stage;
        public long time;

        public StageRecord(String stage, long time) {
            this.stage = stage;
            this.time = time;
        }
    }

    /**
     * One source tried for the channel, serialized inside the "streams" array.
     */
    public static final class StreamRecord {
        public String streamId;
        public int streamIndex;
        public boolean playSuccess = false;
        public String sessionId = null;
        public long failTime = 0;
        public long loadingTime = 0;
        public String type = "";
        public float rate = 0;
        public String playerType = "";

        public StreamRecord(String streamId, int streamIndex) {
            this.streamId = streamId;
            // Stored one-based, so the caller's index 0 is reported as 1.
            this.streamIndex = streamIndex + 1;
        }

        public final JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("streamId", streamId);
                data.put("streamIndex", streamIndex);
                data.put("playSuc", playSuccess);
                data.put("type", type);
                data.put("rate", rate);
                data.put("playerType", playerType);
                // failTime and loadingTime are written only when positive, so 0 and -1 are
                // omitted.
                if (failTime > 0) {
                    data.put("failTime", failTime);
                }
                if (loadingTime > 0) {
                    data.put("loadingTime", loadingTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
