/*
 * The four directions in which ShiftFrameLayout can move its content.
 */
package com.welrotec.mdtlib.views.shift;

public enum ShiftDirection {
    Up, Down, Left, Right
}
