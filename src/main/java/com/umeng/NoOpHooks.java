/*
 * Offers static hook points for resume, pause, start, progress, end and logging; every body is
 * empty, so calling them has no effect.
 */
package com.umeng;

public class NoOpHooks {

    public static void resume() {
    }

    public static void pause() {
    }

    public static void onStart(int i) {

    }

    public static void onProgress(int i) {

    }

    public static void onEnd(int i) {

    }

    public static void log(String s) {

    }
}
