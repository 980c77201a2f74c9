/*
 * Stand-in for Firebase's app options (com.google.firebase.FirebaseOptions and its Builder). Holds the API key and
 * application id as given; unlike the library it accepts null (the OEM settings leave both unset).
 */
package com.google.firebase;

public final class FirebaseOptions {
    private final String mApiKey;
    private final String mApplicationId;

    private FirebaseOptions(String apiKey, String applicationId) {
        mApiKey = apiKey;
        mApplicationId = applicationId;
    }

    public static final class Builder {
        private String mApiKey;
        private String mApplicationId;

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(mApiKey, mApplicationId);
        }
    }
}
