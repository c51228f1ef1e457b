/*
 * Stand-in for Firebase's FirebaseOptions (not served): the settings an app is set up with.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String apiKey;
    private final String projectId;
    private final String applicationId;
    private final String gcmSenderId;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        gcmSenderId = builder.gcmSenderId;
    }

    /** The options from the app's string resources of Firebase's names. */
    public static FirebaseOptions fromResource(Context context) {
        // A missing google_app_id still gives options here, with a null application ID; Firebase's
        // fromResource returns null instead.
        return new Builder()
                .setApplicationId(string(context, "google_app_id"))
                .setGcmSenderId(string(context, "gcm_defaultSenderId"))
                .setApiKey(string(context, "google_api_key"))
                .setProjectId(string(context, "project_id"))
                .build();
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + ", projectId=" + projectId
                + ", gcmSenderId=" + gcmSenderId + ", apiKey set=" + (apiKey != null) + "}";
    }

    public static final class Builder {
        private String apiKey;
        private String projectId;
        private String applicationId;
        private String gcmSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * This stub builds without checks; Firebase's build throws when the application ID is
         * unset or empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
