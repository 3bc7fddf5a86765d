/*
 * Runs ten stream plays through StreamReporter for one TVBUS stream. They must be logged as one
 * Stream_play event whose records combine the stream, the bound channel, the stored speed and user
 * id, and the source name fetched once from StubService.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianshijia.plugin.model.stream.StreamOuterClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamReporterTest {

    @Test
    public void tenStreamPlaysAreSentAsOneStreamPlayEvent() throws Exception {
        StubService service = new StubService();
        Context context = RuntimeEnvironment.getApplication();
        // Speeds are stored per channel id as a JSON object; ch1, bound below, reads 512KB/s.
        context.getSharedPreferences("stream_report", Context.MODE_PRIVATE).edit()
                .putString("k_tvbus_speed", "{\"ch1\":\"512KB/s\"}").commit();
        context.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE).edit().putLong("user_id", 42L).commit();
        // Cleared so getInstance rereads PERMANENT_DATA with the user_id just written.
        PermanentStore.prefs = null;
        PermanentStore.getInstance(context);
        StreamReporter reporter = StreamReporter.getInstance(context);
        StreamOuterClass.Stream stream = StreamOuterClass.Stream.newBuilder().setId("src1").setOriginType(1).setRate(2f).build();

        for (int i = 0; i < 10; i++) {
            assertTrue(StubService.events("Stream_play").isEmpty());
            reporter.startStream(context, "CCTV-1", stream);
            reporter.bindChannel("ch1");
            // Only the first play waits for the /source/src1 reply to fill cacheMap; later plays
            // take the name from it, so the service sees one request.
            if (i == 0) {
                StubService.await(() -> reporter.cacheMap.containsKey("src1"));
            }
            // Even passes stop with an explicit reason; odd ones finish through
            // finishRecord(true), which the records show as 换台.
            if (i % 2 == 0) {
                reporter.stopStream("播放失败");
            } else {
                reporter.finishRecord(true);
            }
        }
        // Stopped before the count is read, so no later request can change it.
        service.stop();

        assertEquals(1, (int) service.hits.get("/source/src1"));
        JSONArray datas = StubService.events("Stream_play").get(0).getJSONArray("datas");
        assertEquals(10, datas.length());
        for (int i = 0; i < 10; i++) {
            JSONObject record = datas.getJSONObject(i);
            assertEquals("ch1", record.getString("channelId"));
            assertEquals("CCTV-1", record.getString("liveChannel"));
            assertEquals("src1", record.getString("sourceId"));
            assertEquals("央视一套高清", record.getString("sourceName"));
            assertEquals("TVBUS", record.getString("sourceType"));
            assertEquals("512KB/s", record.getString("speed"));
            assertEquals(i % 2 == 0 ? "播放失败" : "换台", record.getString("stopReason"));
            assertEquals("42", record.getString("userId"));
            assertTrue(record.getLong("playTime") >= 0);
        }
    }
}
