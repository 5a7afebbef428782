/*
 * Static hooks for web video player listener events: fullscreen toggles, URL changes, readiness,
 * progress, completion and volume. Each takes the listener plus the event's value. Every body is
 * empty, so a call has no effect and never invokes the listener.
 */
package unnamed;

import com.applovin.impl.adview.AppLovinWebVideoPlayerView;

public final class AppLovinListenerEvents {
    public static void onWebVideoFullscreenToggled(AppLovinWebVideoPlayerView.Listener listener, boolean fullscreen) {
    }

    public static void onWebVideoUrlChanged(AppLovinWebVideoPlayerView.Listener listener, String url) {}

    public static void onWebVideoReadyChanged(AppLovinWebVideoPlayerView.Listener listener, boolean ready) {}

    public static void onWebVideoProgressChanged(AppLovinWebVideoPlayerView.Listener listener, float current, float total) {
    }

    public static void onWebVideoCompleted(AppLovinWebVideoPlayerView.Listener listener) {
    }

    public static void onWebVideoVolumeChanged(AppLovinWebVideoPlayerView.Listener listener, float volume) {
    }
}
