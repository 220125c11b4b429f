/*
 * Wraps a native session held by a handle from Init: add feeds it values, the getters read HR, BR,
 * event status and the R and B position lists, and release ends it. Once the handle is 0 each
 * getter returns 0 or an empty array instead of reaching native code. Listeners are stored once
 * each, and the notify helpers call every one, logging a listener's exception so the rest still
 * run.
 */
package com.privizo.ai.slp;

import java.util.ArrayList;
import java.util.List;

public final class SlpAi {
    static {
        try {
            System.loadLibrary("next-lib");
        } catch (Throwable e) {
            System.out.println(System.getProperty("java.library.path"));

            e.printStackTrace();
        }
    }

    private final List<SlpListener> listeners = new ArrayList<>();
    private int[] rPositions;
    private int[] bPositions;

    private long counter = 0;
    private long handle;

    public SlpAi() {
        handle = Init();
    }

    private void notifyEvent(int type) {
        for (SlpListener l : listeners) {
            try {
                l.onEvent(type);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Dispatches to onRecordD, not onRecordB; notifyResultC is the one that calls onRecordB.
     */
    private void notifyResultB(SlpResult r) {
        for (SlpListener l : listeners) {
            try {
                l.onRecordD(r);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    private void notifyResultC(SlpResult r) {
        for (SlpListener l : listeners) {
            try {
                l.onRecordB(r);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    private void notifyEventD(int type) {
        for (SlpListener l : listeners) {
            try {
                l.onStatus(type);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public int add(int value) {
        int result = 0;

        if (handle != 0) {
            result = Add(handle, value);
        }

        // Grows by 5 per call even when the handle is 0 and nothing reaches native code, so after
        // 10 calls getCounter returns 50.
        counter += 5;
        return result;
    }

    public void addListener(SlpListener listener) {
        synchronized (listeners) {
            // contains uses equals, so adding the same listener twice keeps a single entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Runs release when the object is collected, in case the caller has not released it
        // already.
        release();
        super.finalize();
    }

    public int[] getBPositions() {
        if (handle != 0) {
            return GetBPosList(handle);
        }

        return new int[0];
    }

    public byte getBr() {
        if (handle != 0) {
            return GetBR(handle);
        }

        return 0;
    }

    public byte getEvent() {
        if (handle != 0) {
            return GetEventStatus(handle);
        }

        return 0;
    }

    public short getHr() {
        if (handle != 0) {
            return GetHR(handle);
        }

        return 0;
    }

    public long getCounter() {
        return counter;
    }

    public int[] getRPositions() {
        if (handle != 0) {
            return GetRPosList(handle);
        }

        return new int[0];
    }

    public void release() {
        if (handle != 0) {
            Term(handle);

            // The lists are read after Term but before Destroy, while handle is still non-zero;
            // otherwise the getters would return empty arrays.
            rPositions = getRPositions();
            bPositions = getBPositions();
            Destroy(handle);

            // Zeroing the handle makes a second release, for instance from finalize, do nothing.
            handle = 0;
        }
    }

    private native int Add(long handle, int value);

    private native long Init();

    private native void Destroy(long handle);

    private native int Term(long handle);

    private native int[] GetRPosList(long handle);

    private native int[] GetBPosList(long handle);

    private native byte GetBR(long handle);

    private native byte GetEventStatus(long handle);

    private native short GetHR(long handle);

    public interface SlpListener {
        void onRecordD(SlpResult result);

        void onRecordB(SlpResult result);

        void onStatus(int event);

        void onEvent(int event);
    }

    public static class SlpResult {
        public long startTime;
        public long endTime;
        public byte status;
        public int count;
    }
}
