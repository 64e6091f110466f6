/*
 * Reads and writes the keyboard's options as typed getters and setters over one SharedPreferences,
 * each under its own key. Setters use apply, so readers of the same preferences see a value at
 * once while the disk write happens later. getSwipeTimeout builds on getDwellTime, and
 * isHardwareKeyboard reads the current configuration instead of a preference.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

/**
 * The keyboard's settings, kept in the default shared preferences that the setup screen, the
 * settings screen and the keyboard share.
 */
public class KeyboardSettings {
    public final Context context;
    private final SharedPreferences preferences;

    public KeyboardSettings(Context context, int version) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setDictionaryType(String dictionaryType) {
        preferences.edit().putString("pref_dictionary_type", dictionaryType).apply();
    }

    public boolean isAutoCompleteEnabled() {
        return preferences.getBoolean("pref_auto_complete", false);
    }

    public void setAutoCompleteEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_auto_complete", enabled).apply();
    }

    public boolean isGlideModeEnabled() {
        return preferences.getBoolean("pref_glide_mode", false);
    }

    public void setGlideModeEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_glide_mode", enabled).apply();
    }

    public int getDwellTime() {
        // 0 when nothing was saved, which getSwipeTimeout turns into its default.
        return preferences.getInt("pref_dwell_time", 0);
    }

    public void setDwellTime(int milliseconds) {
        preferences.edit().putInt("pref_dwell_time", milliseconds).apply();
    }

    public boolean getAutoCaps() {
        // Defaults to true, unlike the other switches here.
        return preferences.getBoolean("pref_auto_caps", true);
    }

    /**
     * The glide's dwell time: the one saved on the setup screen, or 300 ms while none above 0 is.
     */
    public int getSwipeTimeout() {
        int dwellTime = getDwellTime();
        // A saved 450 yields 450; a saved -5, or nothing saved (read as 0), yields 300.
        return dwellTime > 0 ? dwellTime : 300;
    }

    public boolean isHardwareKeyboard() {
        // True whenever the configuration reports any keyboard type other than none.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }
}
