// Stand-in for the phone's rear camera with a fingertip on it, under Robolectric.
package com.privizo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Stand-in for the phone's rear camera under Robolectric: camera "0" on the camera2 service; once the app's
 * capture session sets its repeating request, 30 frames a second go to the request's ImageReader surface, and
 * each frame the app acquires has YUV_420_888 planes (Y, then interleaved chroma as most phones give) of a
 * fingertip on the lit lens whose red pulses at {@link #bpm} (swayed by {@link #sway}), or of a room when {@link #fingerOn} is false.
 * Use with {@code @Config(shadows = {FingertipCamera.Session.class, FingertipCamera.Frame.class})}.
 */
public final class FingertipCamera {
    public static volatile boolean fingerOn = true;
    public static volatile double bpm = 72;
    /** How far breathing (a 4 s breath) sways the pulse rate: 0.2 is +-20%; 0 gives an even pulse. */
    public static volatile double sway;
    private static final Random NOISE = new Random(7);
    private static float[] dither;

    public static void install() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fingerOn = true;
        bpm = 72;
        sway = 0;
    }

    /** The capture session: a repeating request starts the frames, closing the session ends them. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private volatile Thread frames;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            frames = new Thread(() -> {
                while (frames == Thread.currentThread()) {
                    for (Surface target : request.getTargets()) {
                        try {
                            Canvas canvas = target.lockCanvas(null);
                            target.unlockCanvasAndPost(canvas);
                        } catch (Throwable notAReader) {
                            // the preview surface: nothing to draw here
                        }
                    }
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "FingertipCamera");
            frames.setDaemon(true);
            frames.start();
            return 1;
        }

        @Implementation
        @Override
        protected void close() {
            frames = null;
            super.close();
        }
    }

    /** An acquired frame: its planes are rendered when the app first asks for them. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            int w = getWidth(), h = getHeight();
            byte[] y = new byte[w * h];
            byte[] vu = new byte[w * h / 2];
            render(y, vu, System.nanoTime() / 1e9);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", true, image.getClass().getClassLoader());
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 3);
            Array.set(planes, 0, plane.newInstance(image, w, 1, ByteBuffer.wrap(y)));
            Array.set(planes, 1, plane.newInstance(image, w, 2, ByteBuffer.wrap(vu, 1, vu.length - 1).slice()));
            Array.set(planes, 2, plane.newInstance(image, w, 2, ByteBuffer.wrap(vu, 0, vu.length - 1).slice()));
            return planes;
        }
    }

    /** BT.601 YUV of the scene at time t (s), with sensor-like noise so the means change smoothly. */
    static synchronized void render(byte[] y, byte[] vu, double t) {
        double r = 120, g = 120, b = 120;
        if (fingerOn) {
            r = 232 - 6 * Math.sin(2 * Math.PI * bpm / 60 * (t - sway / (2 * Math.PI * 0.25) * Math.cos(2 * Math.PI * 0.25 * t)));
            g = 40;
            b = 30;
        }
        double yv = 16 + (65.738 * r + 129.057 * g + 25.064 * b) / 256;
        double u = 128 + (-37.945 * r - 74.494 * g + 112.439 * b) / 256;
        double v = 128 + (112.439 * r - 94.154 * g - 18.285 * b) / 256;
        if (dither == null || dither.length != y.length) {
            dither = new float[y.length];
            for (int i = 0; i < dither.length; i++) dither[i] = NOISE.nextFloat();
        }
        for (int i = 0; i < y.length; i++) y[i] = (byte) (int) (yv + dither[i]);
        for (int i = 0; i < vu.length; i += 2) {
            vu[i] = (byte) (int) (v + dither[i]);
            vu[i + 1] = (byte) (int) (u + dither[i + 1]);
        }
    }
}
