// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: the shape a target is given (not drawn).
package com.takusemba.spotlight.shape;

public interface Shape {
}
