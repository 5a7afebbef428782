// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: a target holds
// its anchor, shape and overlay view; Spotlight shows the overlay.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public final class Target {

    final View anchor;
    final Shape shape;
    final View overlay;

    private Target(Builder builder) {
        anchor = builder.anchor;
        shape = builder.shape;
        overlay = builder.overlay;
    }

    public static final class Builder {

        private View anchor;
        private Shape shape;
        private View overlay;

        /**
         * Stored only; the library centres the spotlight on this view.
         */
        public Builder setAnchor(View view) {
            this.anchor = view;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(this);
        }
    }
}
