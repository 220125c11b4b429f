/*
 * Mutable holder of three float axis values and an int accuracy.
 */
package com.umeng;

public class SensorReading {

    public float accelX;
    public float accelY;
    public float accelZ;
    public int accuracy;
}
