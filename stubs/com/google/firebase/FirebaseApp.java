/*
 * Stand-in for Firebase's FirebaseApp (not served): a registry of set-up apps by name. The
 * default app is the one registered under DEFAULT_APP_NAME, by FirebaseInitProvider when the
 * process starts.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        // The name is used as given; Firebase trims it first.
        if (APPS.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp " + name + " already exists");
        }
        FirebaseApp app = new FirebaseApp(name, options);
        APPS.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return app;
    }

    @Override
    public String toString() {
        return "FirebaseApp{" + name + ", " + options + "}";
    }
}
