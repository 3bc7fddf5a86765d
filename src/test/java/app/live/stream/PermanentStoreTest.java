package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elinkway.spider.SpiderAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PermanentStoreTest {
    private Context context;
    private SharedPreferences permanent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        permanent = context.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE);
        // PermanentStore keeps its preferences in a static field; clearing it makes the next call
        // bind again to this test's preferences instead of the ones a previous test left.
        PermanentStore.prefs = null;
    }

    @Test
    public void keepsTheFirstInstallTimeAndTurnsGreetingsOffOnlyOnTheListedModels() {
        permanent.edit().putInt("open_greetings", 1).putInt("launch_times", 3).putString("market_channel", "tv_market").commit();
        assertEquals("tv_market", PermanentStore.getMarketChannel(context));
        PermanentStore.getInstance(context);

        PermanentStore.recordInstallTime(1000L);
        // A second call with a later time leaves the stored 1000 in place, so only the first
        // install time counts.
        PermanentStore.recordInstallTime(2000L);
        assertEquals(1000L, permanent.getLong("new_install_time", 0L));
        assertEquals(3, PermanentStore.getLaunchTimes());

        // Robolectric's default brand and model are not on the list, so the stored 1 stays.
        PermanentStore.disableGreetings();
        assertEquals(1, permanent.getInt("open_greetings", -1));
        // Once the build reports this brand and model, the same call writes 0.
        ShadowBuild.setBrand("Hisense");
        ShadowBuild.setModel("VIDAA_TV");
        PermanentStore.disableGreetings();
        assertEquals(0, permanent.getInt("open_greetings", -1));
    }

    @Test
    public void theChangeCheckSetsNewCodeIdThenClearsItEightSecondsLater() throws Exception {
        SpiderAgent.init(context);
        // The geo value begins with GD, one of the areas named in change_area.
        context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).edit().putString("geo", "GD_shenzhen").commit();
        permanent.edit().putString("market_channel", "tv_market")
                .putLong("new_install_time", System.currentTimeMillis() - 120000L).commit();
        SharedPreferences switchConfig = context.getSharedPreferences("SWITCH_CONFIG", Context.MODE_PRIVATE);
        // old_id and new_id hold comma-separated Base64 entries; the second of each encodes the
        // current market channel and the channel to change to.
        switchConfig.edit().putInt("change_type", 1).putInt("change_day", 1)
                .putString("change_area", "BJ-GD").putInt("area_type", 1)
                .putString("old_id", "b3RoZXI=," + Base64.encodeToString("tv_market".getBytes(), Base64.NO_WRAP))
                .putString("new_id", "eA==," + Base64.encodeToString("tv_new".getBytes(), Base64.NO_WRAP)).commit();

        PermanentStore.startChangeCheck(context);
        StubService.await(() -> StubService.events("cChange").size() == 1);
        JSONObject first = StubService.events("cChange").get(0);
        assertEquals("tv_market", first.getString("cOld"));
        assertEquals(true, first.getBoolean("state"));
        assertEquals("tv_new", permanent.getString("new_code_id", ""));

        // Nothing calls startChangeCheck again: the check already scheduled reads change_type 2,
        // logs a second cChange with state false and removes new_code_id.
        switchConfig.edit().putInt("change_type", 2).commit();
        StubService.await(() -> StubService.events("cChange").size() == 2);
        assertFalse(StubService.events("cChange").get(1).getBoolean("state"));
        assertFalse(permanent.contains("new_code_id"));
    }
}
