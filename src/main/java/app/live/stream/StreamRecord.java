/*
 * Value object for one Stream_play report. A caller builds it with create from user and device
 * values, adds the player with setPlayerInfo and the source with bindStream, then calls markStart.
 * It may let fetchSourceName replace the source name on a worker thread, which hands the record to
 * a RecordListener. toJson flattens every field and computes playTime from the start and an end
 * fixed on its first call. The public fields are the ones callers set directly, such as channelId,
 * speed, stopReason and failed.
 */
package app.live.stream;

import android.text.TextUtils;

import com.dianshijia.plugin.model.stream.StreamOuterClass;

import org.json.JSONObject;

/**
 * One stream play for the Stream_play report: who played which source of which channel, how fast
 * and for how long.
 */
public final class StreamRecord {
    /**
     * Fields up to liveUri are set only by create; a null argument makes toJson drop that key,
     * since JSONObject.put with a null value removes it.
     */
    private String userId;
    private int appVersionCode;
    private String appVersionName;
    private String channelName;
    private String deviceId;
    private String deviceModel;
    private String deviceBrand;
    private String osVersion;
    private String cpuModel;
    private String macAddress;
    private String ipAddress;
    private String networkType;
    private String province;
    private String city;
    private String liveUri;
    /**
     * Player and source fields default to empty, so toJson writes them even when setPlayerInfo or
     * bindStream never ran.
     */
    private String playerVersion = "";
    private String pluginVersion = "";
    private String decoderName = "";
    /**
     * Holds the name StreamReporter.getDecodeModeName gives, not the int the player passes.
     */
    private String decodeMode = "";
    private String screenSize = "";
    private String liveChannel = "";
    private String sourceTag = "";
    /**
     * Public, and fetchSourceName may overwrite it from its worker thread.
     */
    public String sourceName = "";
    public String sourceId = "";
    /**
     * "TVBUS", "SCE" or empty, chosen in bindSource.
     */
    public String sourceType = "";
    private String url = "";
    private float rate = 0;
    public String channelId = "";
    public String speed = "";
    /**
     * Null until a caller sets it; toJson then leaves the stopReason key out.
     */
    public String stopReason = null;
    public boolean failed = false;
    /**
     * Milliseconds since the epoch; endTime 0 means the play is still open.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Sets only the identity and device fields; the rest keep their defaults until setPlayerInfo,
     * bindStream and markStart.
     */
    public static StreamRecord create(String userId, int appVersionCode, String appVersionName, String channelName, String deviceId,
                                      String deviceModel, String deviceBrand, String osVersion, String cpuModel, String macAddress, String ipAddress, String networkType,
                                      String province, String city, String liveUri) {
        StreamRecord record = new StreamRecord();
        record.userId = userId;
        record.appVersionCode = appVersionCode;
        record.appVersionName = appVersionName;
        record.channelName = channelName;
        record.deviceId = deviceId;
        record.deviceModel = deviceModel;
        record.deviceBrand = deviceBrand;
        record.osVersion = osVersion;
        record.cpuModel = cpuModel;
        record.macAddress = macAddress;
        record.ipAddress = ipAddress;
        record.networkType = networkType;
        record.province = province;
        record.city = city;
        record.liveUri = liveUri;
        return record;
    }

    public final void setPlayerInfo(String playerVersion, String pluginVersion, String decoderName, int decodeMode, String screenSize) {
        this.playerVersion = playerVersion;
        this.pluginVersion = pluginVersion;
        this.decoderName = decoderName;
        this.decodeMode = StreamReporter.getDecodeModeName(decodeMode);
        this.screenSize = screenSize;
    }

    /**
     * Both overloads take the same four values, from a live stream or a time-shift entry, and
     * share bindSource.
     */
    public final void bindStream(String liveChannel, String sourceTag, String sourceName, StreamOuterClass.Stream stream) {
        bindSource(liveChannel, sourceTag, sourceName, stream.getId(), stream.getOriginType(), stream.getRate(), stream.getUrl());
    }

    public final void bindStream(String liveChannel, String sourceTag, String sourceName, StreamOuterClass.TimeShift timeShift) {
        bindSource(liveChannel, sourceTag, sourceName, timeShift.getId(), timeShift.getOriginType(), timeShift.getRate(), timeShift.getUrl());
    }

    // Origin type 1 is TVBUS and 2 is SCE, the labels StreamReporter.loadSpeed compares.
    private void bindSource(String liveChannel, String sourceTag, String sourceName, String sourceId, int originType, float rate, String url) {
        this.liveChannel = liveChannel;
        this.sourceTag = sourceTag;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.rate = rate;
        this.url = url;
        // Any other origin type, e.g. 0, gives an empty sourceType.
        this.sourceType = originType == 1 ? "TVBUS" : originType == 2 ? "SCE" : "";
    }

    public final void markStart() {
        this.startTime = System.currentTimeMillis();
        // Resetting the end lets a reused record measure the new play instead of keeping the old
        // end.
        this.endTime = 0;
    }

    /**
     * Gets the source's name from the stream service off the main thread, then hands the record on.
     */
    public final void fetchSourceName(final RecordCallbacks.RecordListener listener) {
        // A new thread per call; the listener runs on that thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // StreamRequester.get gives an empty string on failure, so a failed lookup keeps
                // the name bindStream set; for source "abc" the path is "source/abc".
                String name = StreamRequester.get("source/" + sourceId).trim();
                if (!TextUtils.isEmpty(name)) {
                    sourceName = name;
                }
                // Called whether or not the lookup succeeded, so the listener always gets the
                // record.
                listener.onRecordReady(StreamRecord.this);
            }
        }).start();
    }

    /**
     * The first call fixes the end of the play, so later calls report the same play time.
     */
    public final JSONObject toJson() {
        // markStart must run first: with startTime still 0, playTime becomes the whole epoch time
        // in milliseconds.
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
        JSONObject data = new JSONObject();
        // The only put that can throw here is a non-finite rate such as NaN; the catch then
        // returns the keys put before it.
        try {
            data.put("userId", userId);
            data.put("appVersionCode", appVersionCode);
            data.put("appVersionName", appVersionName);
            data.put("channelName", channelName);
            data.put("deviceId", deviceId);
            data.put("deviceModel", deviceModel);
            data.put("deviceBrand", deviceBrand);
            data.put("osVersion", osVersion);
            data.put("cpuModel", cpuModel);
            data.put("macAddress", macAddress);
            data.put("ipAddress", ipAddress);
            data.put("networkType", networkType);
            data.put("province", province);
            data.put("city", city);
            data.put("liveUri", liveUri);
            data.put("playerVersion", playerVersion);
            data.put("pluginVersion", pluginVersion);
            data.put("decoderName", decoderName);
            data.put("decodeMode", decodeMode);
            data.put("screenSize", screenSize);
            data.put("liveChannel", liveChannel);
            data.put("sourceTag", sourceTag);
            data.put("sourceName", sourceName);
            data.put("sourceId", sourceId);
            data.put("sourceType", sourceType);
            data.put("url", url);
            data.put("rate", rate);
            data.put("channelId", channelId);
            data.put("speed", speed);
            data.put("stopReason", stopReason);
            data.put("failed", failed);
            data.put("startTime", startTime);
            // markStart at 1000 and a first toJson at 61000 give playTime 60000, on this call and
            // every later one until markStart runs again.
            data.put("playTime", endTime - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
