/*
 * Runs app-wide setup once per process at start, before any activity. It initializes Firebase, the
 * default font for inflated views, the reminder notification channel and the saved favorite lines.
 */
package com.synetix.onibus.sp.metropolitanos;

import com.google.firebase.FirebaseApp;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;
import com.synetix.onibus.sp.metropolitanos.util.ReminderManager;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Main application class, only used to initialize some components in the onCreate() callback
 */
public class MainApplication extends androidx.multidex.MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/VarelaRound-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        // Installing the ViewPump instance here, before any layout is inflated, lets the
        // Calligraphy interceptor apply the default font to the views it creates.
        ViewPump.init(builder.build());

        ReminderManager.getInstance().createNotificationChannel(this);
        LineDataManager.getInstance().loadFavorites(this);
    }
}
