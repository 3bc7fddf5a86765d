/*
 * Batches channel playback reports and sends them through EventReporter. startRecord opens a
 * ChannelPlayReport as currentRecord, finishing any open one first. finishRecord moves the current
 * record to a pending list and sends the batch when forced or at 10 records. A counter of sent
 * batches, stored under "k_channel_rp", is loaded at creation and raised after each send;
 * startRecord and finishRecord do nothing once it reaches Integer.MAX_VALUE.
 */
package app.live.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportManager {
    private static ReportManager instance;
    /**
     * Set by markClick; ChannelPlayReport borrows it as the click time when play starts within
     * 2000 ms.
     */
    public static long lastClickTime = 0;
    public int reportCount = 0;
    public ChannelPlayReport currentRecord = null;
    private Context context;
    private PreferenceStore storage;
    private List<ChannelPlayReport> pendingRecords = new ArrayList<>();

    private ReportManager(Context context) {
        this.context = context;
        this.storage = new PreferenceStore(context, "stream_report");
        this.reportCount = this.storage.preferences.getInt("k_channel_rp", 0);
        Log.i("cn_rp", "reportCount : " + this.reportCount);
    }

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their argument.
     */
    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context);
                }
            }
        }
        return instance;
    }

    public static void markClick() {
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Returns early without counting or clearing when no record serializes. Otherwise the counter
     * rises and the pending records are cleared, even if building or sending the batch threw.
     */
    private void reportAll() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ChannelPlayReport record : pendingRecords) {
                if (record != null) {
                    jsonArray.put(record.toJson());
                }
            }
            if (jsonArray.length() <= 0) {
                return;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("datas", jsonArray);
            EventReporter.report("Channel_play", body);
            Log.i("cn_rp", "report : ");
        } catch (Exception e) {
        }
        this.reportCount++;
        if (this.storage != null) {
            this.storage.editor.putInt("k_channel_rp", this.reportCount).apply();
        }
        this.pendingRecords.clear();
    }

    public final void onStreamLoaded(String streamName) {
        if (this.currentRecord != null) {
            this.currentRecord.markStreamLoaded(streamName);
        }
        finishRecord(false);
    }

    /**
     * Needs non-empty params; streamName becomes the record's channelId and isManual its
     * switchChannel flag. An empty streamName still closes the open record but opens no new one.
     */
    public final void startRecord(Map<String, String> params, String streamName, boolean isManual) {
        if (params != null && !params.isEmpty() && this.reportCount < Integer.MAX_VALUE) {
            if (this.currentRecord != null) {
                finishRecord(false);
            }
            if (!TextUtils.isEmpty(streamName)) {
                this.currentRecord = new ChannelPlayReport(streamName, isManual);
                if (params.containsKey("channelName")) {
                    this.currentRecord.channelName = params.get("channelName");
                }
                if (params.containsKey("categoryType")) {
                    this.currentRecord.categoryType = params.get("categoryType");
                }
                ReportConfig.refresh(this.context);
            }
        }
    }

    public final void finishRecord(boolean force) {
        if (this.reportCount < Integer.MAX_VALUE) {
            if (this.currentRecord != null) {
                this.pendingRecords.add(this.currentRecord);
            }
            this.currentRecord = null;
            // With 9 records pending, adding a tenth sends all ten at once.
            if (force || this.pendingRecords.size() >= 10) {
                reportAll();
            }
        }
    }
}
