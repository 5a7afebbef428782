// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: a spotlight shows nothing.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;

public final class Spotlight {

    private Spotlight() {
    }

    /** Shows nothing. */
    public void start() {
    }

    public void finish() {
    }

    public static final class Builder {

        public Builder(Activity activity) {
        }

        public Builder setTargets(Target... targets) {
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            return this;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            return this;
        }

        public Spotlight build() {
            return new Spotlight();
        }
    }
}
