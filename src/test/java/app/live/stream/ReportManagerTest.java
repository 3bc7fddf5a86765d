/*
 * Tests ChannelPlayReport and ReportManager. A record follows named play events and the streams
 * tried, and toJson turns them into stages and typed streams. ReportManager gathers the records
 * and logs them as one Channel_play event. Stream URLs are built with encrypt, since the report
 * decrypts them with the channel id to find their type.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.dianshijia.plugin.model.stream.StreamOuterClass;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    // What the stream service hands out: the URL encrypted with the channel id's MD5
    private static String encrypt(String url, String channelId) throws Exception {
        // MD5 gives 16 bytes, so the cipher is AES-128; the Base64 output has no line breaks.
        byte[] key = MessageDigest.getInstance("MD5").digest(channelId.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(url.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static StreamOuterClass.Stream stream(String id, int originType, String url) {
        return StreamOuterClass.Stream.newBuilder().setId(id).setOriginType(originType).setUrl(url).setRate(1.5f).build();
    }

    @Test
    public void tenChannelPlaysAreSentAsOneChannelPlayEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReportManager manager = ReportManager.getInstance(context);
        // Each pass is one full click-to-play record; no Channel_play event may appear before the
        // tenth is done, and then exactly one event carries all ten.
        for (int i = 0; i < 10; i++) {
            assertTrue(StubService.events("Channel_play").isEmpty());
            // Marked before each record starts; the first stage asserted below is 点击到播放.
            ReportManager.markClick();
            manager.startRecord(Collections.singletonMap("channelName", "CCTV-" + i), "ch" + i, true);
            ChannelPlayReport record = manager.currentRecord;
            record.onEvent("开始播放");
            record.onEvent("开始选源");
            record.addStream(stream("s" + i, 0, encrypt("http://127.0.0.1/" + i + ".m3u8", "ch" + i)), 0);
            record.onEvent("设置播放地址");
            // The pause keeps the set-address and success events apart in time.
            Thread.sleep(2);
            record.onEvent("播放成功");
            // Reporting the added stream as loaded closes this record; the last record shows
            // playSuc true for both the channel and the stream.
            manager.onStreamLoaded("s" + i);
        }

        assertEquals(1, StubService.events("Channel_play").size());
        JSONArray datas = StubService.events("Channel_play").get(0).getJSONArray("datas");
        assertEquals(10, datas.length());
        JSONObject last = datas.getJSONObject(9);
        assertEquals("ch9", last.getString("channelId"));
        assertEquals("CCTV-9", last.getString("channelName"));
        assertTrue(last.getBoolean("playSuc"));
        assertEquals(context.getPackageName(), last.getString("pkgName"));
        // The CPU's name, from its Processor or model name line, never the lowercase processor index
        String cpuName = "";
        // The expected name comes from the host's own /proc/cpuinfo: the first line whose key is
        // exactly Processor or model name. With neither, the expectation is the empty string.
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            String key = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
            if (cpuName.isEmpty() && (key.equals("Processor") || key.equals("model name"))) {
                cpuName = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        assertEquals(cpuName, last.getString("CpuProcessor"));
        JSONObject stream = last.getJSONArray("streams").getJSONObject(0);
        assertEquals("s9", stream.getString("streamId"));
        // The type follows from the scheme of the decrypted address.
        assertEquals("http", stream.getString("type"));
        assertTrue(stream.getBoolean("playSuc"));
        JSONArray stages = last.getJSONArray("stages");
        assertEquals("点击到播放", stages.getJSONObject(0).getString("stage"));
        assertEquals("总耗时", stages.getJSONObject(stages.length() - 1).getString("stage"));
    }

    @Test
    public void anAutomaticSourceSwitchIsTimedUntilTheNextPlayAddressOnce() throws Exception {
        ChannelPlayReport report = new ChannelPlayReport("ch1", true);
        report.onEvent("开始播放");
        report.onEvent("设置播放地址");
        Thread.sleep(2);
        // The expected order shows the switch recorded as 播放失败耗时, the next 设置播放地址 as 自动换源解析播放地址,
        // and the one after that as an ordinary 解析播放地址.
        report.onEvent("自动换源");
        Thread.sleep(2);
        report.onEvent("设置播放地址");
        report.onEvent("设置播放地址");

        JSONArray stages = report.toJson().getJSONArray("stages");
        StringBuilder names = new StringBuilder();
        // Only the first five stages are compared.
        for (int i = 0; i < 5; i++) {
            names.append(stages.getJSONObject(i).getString("stage")).append(' ');
        }
        assertEquals("点击到播放 解析播放地址 播放失败耗时 自动换源解析播放地址 解析播放地址 ", names.toString());
    }

    @Test
    public void eachStreamIsTypedByItsOriginOrItsDecryptedUrl() throws Exception {
        ChannelPlayReport report = new ChannelPlayReport("ch1", true);
        String[] urls = {"dsj://aishang_1", "dsj://ysp_1", "dsj://other_1", "dsj://zjv_1", "rtmp://127.0.0.1/live"};
        for (int i = 0; i < urls.length; i++) {
            report.addStream(stream("s" + i, 0, encrypt(urls[i], "ch1")), i);
        }
        // A URL that is not encrypt output for ch1 gets 其他.
        report.addStream(stream("bad", 0, "bm90IGNpcGhlcg=="), 5);
        // Origin types 1 and 2 give TVBUS and SCE even with an empty URL.
        report.addStream(stream("bus", 1, ""), 6);
        report.addStream(stream("sce", 2, ""), 7);

        // Streams come out in the order they were added, matching the types array by index.
        JSONArray streams = report.toJson().getJSONArray("streams");
        String[] types = {"AISHANG", "YSP", "第三方资源", "dsj", "rtmp", "其他", "TVBUS", "SCE"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], streams.getJSONObject(i).getString("type"));
        }
    }
}
