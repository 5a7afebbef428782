// Stand-in for Firebase Remote Config, which is not served here: nothing is fetched; every value is the in-app default set through setDefaultsAsync.
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfigException extends FirebaseException {
}
