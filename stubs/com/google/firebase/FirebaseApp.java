// Stand-in for Firebase's app object (not served here): initializeApp keeps the application context
// for the stand-in FirebaseRemoteConfig.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Called once per process, from the application's onCreate. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // A second call replaces the instance, whereas Firebase returns the default app that
        // already exists.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** The initialized app; fails as the real one does when initializeApp has not run. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
