/*
 * Fluent wrapper over one private preferences file. Each setter stores its value with apply, which
 * writes in the background, and returns the store so calls can chain.
 */
package od;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small fluent store for the app-start settings: the style to use and whether the mode is
 * enabled. Each setter writes its value at once and returns the store for chaining.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Opens the file through the application context, so a store built from an activity does
        // not keep that activity.
        preferences = context.getApplicationContext().getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public static PreferenceStore with(Context context) {
        return new PreferenceStore(context);
    }

    public PreferenceStore setStyle(int styleId) {
        preferences.edit().putInt("style", styleId).apply();
        return this;
    }

    public int getStyle() {
        // Gives 0 until setStyle has stored a value.
        return preferences.getInt("style", 0);
    }

    public PreferenceStore setEnabled(boolean enabled) {
        preferences.edit().putBoolean("enabled", enabled).apply();
        return this;
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }
}
