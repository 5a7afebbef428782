// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: the shape a target is given (not drawn).
package com.takusemba.spotlight.shape;

public class RoundedRectangle implements Shape {

    public RoundedRectangle(float height, float width, float radius) {
    }
}
