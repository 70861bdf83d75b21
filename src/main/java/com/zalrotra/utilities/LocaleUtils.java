package com.zalrotra.utilities;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleUtils {
    /**
     * Applies the language to the default locale and the context's resources. An empty language
     * keeps the device locale.
     */
    public static void setLocale(Context context, String language) {
        if (language == null || language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
