// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: a spotlight shows nothing.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public final class Target {

    private Target() {
    }

    public static final class Builder {

        public Builder setAnchor(View view) {
            return this;
        }

        public Builder setShape(Shape shape) {
            return this;
        }

        public Builder setOverlay(View overlay) {
            return this;
        }

        public Target build() {
            return new Target();
        }
    }
}
