/*
 * Wraps one private SharedPreferences file opened by name, with a single editor made once at
 * construction; ScreenUtil reads PermanentStore.prefs through its preferences field.
 */
package app.live.stream;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file and its editor.
 */
public final class PreferenceStore {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor serves every user of this store, so its edits reach the file only once
        // someone calls apply or commit on it.
        this.editor = this.preferences.edit();
    }
}
