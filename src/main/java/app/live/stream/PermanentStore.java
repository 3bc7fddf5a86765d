/*
 * Wraps the PERMANENT_DATA preferences through a PreferenceStore created on first getInstance call
 * and kept in a static field. getInstance must run before disableGreetings, recordInstallTime,
 * getLaunchTimes or getWatchDuration, since they read prefs directly. getMarketChannel and
 * startChangeCheck take their own context instead.
 */
package app.live.stream;

import android.content.Context;
import android.os.Build;

public final class PermanentStore {

    private static PermanentStore INSTANCE = new PermanentStore();

    private PermanentStore() {
    }

    public static PreferenceStore prefs;

    public static PermanentStore getInstance(Context context) {
        if (prefs == null) {
            prefs = new PreferenceStore(context, "PERMANENT_DATA");
        }

        return INSTANCE;
    }

    /**
     * Sets open_greetings to 0 only on the two devices matched by exact model, brand and hardware
     * strings.
     */
    public static void disableGreetings() {
        if (("XGIMI TV".equals(Build.MODEL)
                && "Xgimi".equals(Build.BRAND)
                && "m7221".equals(Build.HARDWARE))
                || ("Hisense".equals(Build.BRAND)
                && "VIDAA_TV".equals(Build.MODEL))) {
            prefs.editor.putInt("open_greetings", 0).apply();
        }
    }


    /**
     * Writes only once; later calls keep the first time, which ChangeCheckTask measures elapsed
     * time from.
     */
    public static void recordInstallTime(long time) {
        if (!prefs.preferences.contains("new_install_time")) {
            prefs.editor.putLong("new_install_time", time).apply();
        }
    }

    public static int getLaunchTimes() {
        return prefs.preferences.getInt("launch_times", 0);
    }

    public static String getMarketChannel(Context context) {
        return context.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE).getString("market_channel", "");
    }

    /**
     * Starts a new thread on every call, so repeated calls run overlapping checks.
     */
    public static void startChangeCheck(Context context) {
        new Thread(new ChangeCheckTask(context)).start();
    }

    public static long getWatchDuration() {
        return prefs.preferences.getLong("watch_duration", 0L);
    }

}
