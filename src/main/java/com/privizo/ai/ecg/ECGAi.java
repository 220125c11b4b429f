/*
 * Java side of a native ECG analyser: each instance owns a handle from initEcgAi, built from
 * InitParam, that addPoints feeds and getHeartRate queries until release frees it. Detection
 * events reach registered listeners through the notify methods, which run each callback on a
 * shared cached thread pool.
 */
package com.privizo.ai.ecg;

import com.umeng.QrsResult;
import com.umeng.EcgDetectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ECGAi
{
    public static class InitParam{
        /**
         * These defaults go to initEcgAi when the no-argument constructor is used.
         */
        public long timeout = 0;
        public boolean enableFilter = true;
        public byte leadType = 0;
        public boolean enableRespiration = false;
        public short threshold = 50;
        public float sensitivity = 0.5f;
        public byte mode = 0;
        public boolean enableNotch = true;
    }

    public InitParam param;
    public Long pendingHandle;
    public int sampleCount = 0;

    static
    {
        try{
            // A load failure is only printed, and native calls then throw UnsatisfiedLinkError.
            System.loadLibrary("next-lib");
        }catch (Throwable ex){
            System.out.println(System.getProperty("java.library.path"));
            ex.printStackTrace();
        }
    }

    /**
     * One pool serves all instances; it reuses idle threads and starts new ones as needed, so
     * callbacks can run concurrently and out of order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private long nativeHandle = 0L;
    private int bitCount = 0;

    private final List<EcgDetectListener> listeners = new ArrayList<EcgDetectListener>();


    private long lastSampleTime = 0L;
    private static native byte[] filterECG(byte[] rawdata, short newChannel, short oldChannel, byte leadType);


    public static byte[] filter(byte[] rawdata, short newChannel, short oldChannel, byte leadType)
    {
        // Null or empty data comes back as passed in, without reaching native code.
        if(null == rawdata || rawdata.length == 0) {
            return rawdata;
        }


        return filterECG(rawdata, newChannel, oldChannel, leadType);
    }

    public static String getLostPatchMessage(int type, Locale locale)
    {
        // Only the locale's language chooses the text: Chinese gets the Chinese message, and any
        // other language gets the English one.
        if(locale.getLanguage().equals(Locale.CHINESE.getLanguage()))
        {
                return "导联脱落";
        }

        return "Lost Patch";
    }

    public ECGAi()
    {
        param = new InitParam();
        nativeHandle = initEcgAi(param);
    }

    public ECGAi(InitParam param)
    {
        this.param = param;
        nativeHandle = initEcgAi(param);
    }

    public long getLastSampleTime()
    {
        return lastSampleTime;
    }

    public int getSampleCount()
    {
        return sampleCount;
    }

    public int getBitCount()
    {
        return bitCount;
    }

    public void release()
    {
        // Holds the same lock as addPoints, so the handle is never terminated during a native add,
        // and a second release does nothing.
        synchronized(this) {
            if(0 != nativeHandle) {
                term(nativeHandle);
                nativeHandle = 0;
            }
        }
        listeners.clear();
    }

    @Override
    public void finalize() throws Throwable {
        // Frees the native handle if the owner never called release.
        this.release();
        super.finalize();
    }

    private void notifyEventBegin(final EventInfo info)
    {
        // Each listener gets its own task; an exception thrown by the executor is printed and the
        // loop goes on to the next listener.
        for(final EcgDetectListener listener : listeners)
        {
            try {
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetectEventBegin(info);
                    }
                });
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    private void notifyEventEnd(final EventInfo info)
    {
        for(final EcgDetectListener listener : listeners)
        {
            try {
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetectEventEnd(info);
                    }
                });
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    private void notifyQrs(final QrsResult info)
    {
        for(final EcgDetectListener listener : listeners)
        {
            try {
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetectQRS(info);
                    }
                });
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    public void addListener(EcgDetectListener listener)
    {
        synchronized (listeners) {
            // contains uses equals, so an equal listener is added only once.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(EcgDetectListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private native long initEcgAi(InitParam param);
    private native void term(long handle);
    private native EcgPoints addPointNative(long handle, byte flag, boolean highFlag, short[] points);
    private native int getHR(long handle);

    public int getHeartRate()
    {
        return getHR(nativeHandle);
    }

    public EcgPoints addPoints(byte flag, boolean highFlag, short[] points)
    {
        // The timestamp and bitCount, which grows by 8 per call, are updated even when the samples
        // are not passed on.
        long now = System.currentTimeMillis();
        lastSampleTime = now;
        bitCount += 8;
        EcgPoints ret = null;
        synchronized (this) {
            // Skipped once released, or for null or empty points.
            if(0 != nativeHandle && null != points && points.length > 0) {
                ret = addPointNative(nativeHandle, flag, highFlag, points);
            }
        }

        if(null == ret)
        {
            // Callers always get an object, but this fallback leaves flags and values null.
            ret = new EcgPoints();
        }
        return ret;
    }
}
