// Stand-in for the Spotlight library (com.takusemba:spotlight), which is not served here: a spotlight shows nothing.
package com.takusemba.spotlight.shape;

public interface Shape {
}
