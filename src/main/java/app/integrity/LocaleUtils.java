/*
 * Holds the app-wide Locale and applies it, together with the stored appearance mode, as an
 * override configuration on a ContextThemeWrapper.
 */
package app.integrity;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.norvotix.utils.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class LocaleUtils {
    /**
     * Static state shared across the app and read by applyConfiguration, so set it with
     * setAppLocale before applying.
     */
    public static Locale appLocale;

    /**
     * A null locale clears the stored value but leaves the JVM default locale as it was.
     */
    public static void setAppLocale(Locale appLocale) {
        LocaleUtils.appLocale = appLocale;

        if (appLocale != null) {
            Locale.setDefault(appLocale);
        }
    }

    /**
     * Acts only on API 29 and above, and only when the reference still holds a value, which must
     * be a ContextThemeWrapper because the cast runs outside the try. With no locale set, only
     * uiMode is overridden.
     */
    public static void applyConfiguration(WeakReference<?> context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (context.get() != null) {
                int appearanceMode = AppPreferences.getAppearanceState(((ContextThemeWrapper) context.get()).getBaseContext());

                // applyOverrideConfiguration throws if the wrapper has already created its
                // resources, so this must run before they are used; such failures are caught and
                // dropped.
                try {
                    Configuration config = new Configuration();

                    if (appLocale != null) {
                        config.setLocale(appLocale);
                        config.setLayoutDirection(appLocale);
                    }

                    final String log = "LocalUtils: " + appearanceMode;

                    // Modes 0 and 1 both force light and mode 2 forces dark; any other value
                    // leaves uiMode at its zero default.
                    switch (appearanceMode) {
                        case 0:
                            config.uiMode = Configuration.UI_MODE_NIGHT_NO;
                            break;

                        case 1:
                            config.uiMode = Configuration.UI_MODE_NIGHT_NO;
                            break;

                        case 2:
                            config.uiMode = Configuration.UI_MODE_NIGHT_YES;
                            break;
                    }

                    ((ContextThemeWrapper) context.get()).applyOverrideConfiguration(config);
                } catch (Exception e) {
                    final String log = "x: " + e.getMessage();
                }
            }
        }
    }
}
