// Stand-in for Firebase Remote Config, which is not served here: nothing is fetched; every value is the in-app default set through setDefaultsAsync.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        /**
         * Dropped here, so a negative value, which Firebase rejects, passes too.
         */
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
