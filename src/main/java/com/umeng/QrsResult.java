package com.umeng;

/**
 * One QRS detection of the native ECG analysis, handed to EcgDetectListener.onDetectQRS. The
 * native side builds it with the no-arg constructor; no field is read on the Java side.
 */
public class QrsResult {
}
