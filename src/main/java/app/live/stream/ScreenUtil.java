/*
 * Reads the signed-in user's id from the shared permanent preferences without needing a context.
 */
package app.live.stream;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * The signed-in user's id, which the host stores as the long "user_id" in PERMANENT_DATA. 0
     * when it is unset or PermanentStore.getInstance has not run.
     */
    public static long getId() {
        // PermanentStore.prefs is filled elsewhere; until then this guard avoids a
        // NullPointerException.
        if (PermanentStore.prefs == null) {
            return 0L;
        }
        return PermanentStore.prefs.preferences.getLong("user_id", 0L);
    }
}
