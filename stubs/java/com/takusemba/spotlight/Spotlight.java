// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: start() lays a
// full-screen layer in the background colour over the activity's content, holding the targets' overlays;
// finish() removes it. The targets' shapes are not cut out of the layer.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Spotlight {

    private final Activity activity;
    private final FrameLayout layer;
    private final long duration;
    private final TimeInterpolator interpolator;

    private Spotlight(Builder builder) {
        activity = builder.activity;
        duration = builder.duration;
        interpolator = builder.interpolator;
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(activity.getColor(builder.backgroundColorRes));
        // All overlays show together; the library shows one target at a time.
        for (Target target : builder.targets) {
            layer.addView(target.overlay);
        }
    }

    /** Fades the layer in over the activity's content. */
    public void start() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layer.setAlpha(0f);
        layer.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
    }

    /**
     * Removed at once; the library fades the layer out first.
     */
    public void finish() {
        ((ViewGroup) layer.getParent()).removeView(layer);
    }

    public static final class Builder {

        private final Activity activity;
        private Target[] targets = new Target[0];
        private int backgroundColorRes = android.R.color.black;
        private long duration;
        private TimeInterpolator interpolator;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}
