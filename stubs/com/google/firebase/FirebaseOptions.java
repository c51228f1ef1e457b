/*
 * Stand-in for Firebase's FirebaseOptions (not served): the settings an app is set up with.
 */
package com.google.firebase;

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

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
