// Stand-in for Firebase Remote Config, which is not served here: nothing is fetched; every value is the in-app default set through setDefaultsAsync.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {

    void remove();
}
