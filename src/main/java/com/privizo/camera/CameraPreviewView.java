/*
 * A SurfaceView that opens camera 0 with the torch on, shows its preview, and reads per-frame
 * channel values through an ImageReader to produce a timed measurement. openCamera starts a timer
 * that calls processSample about every 33 ms once running is set. Meanwhile the image listener on
 * the main thread stores the latest channel values in fields that processSample reads.
 * processSample feeds channel3 to Light, gathers results while collecting, and after
 * durationSeconds * 30 samples posts a JSON string to listener.complete; onReady is posted on
 * every tick outside the cooldown. stopCapture closes the session and device, clears the samples
 * and cancels the timer.
 */
package com.privizo.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Range;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.privizo.BaseApplication;
import com.privizo.ai.light.Light;
import com.privizo.ai.light.LightProcessor;
import com.umeng.DateFormatUtil;
import com.umeng.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CameraPreviewView extends SurfaceView {
    /**
     * It is static and public, so it is shared by all instances; collecting starts only when getS1
     * exceeds it.
     */
    public static int hrThreshold = 40;
    private static final String TAG = "CameraPreview";
    private CameraCaptureSession captureSession;
    /**
     * These are the latest channel values, written by the image listener on the main thread and
     * read on the timer thread; processSample reads only channel0 and channel3.
     */
    private int channel0;
    private int channel1;
    private int channel2;
    private int channel3;
    private int channel4;
    private int channel5;
    private String cameraId;
    /**
     * Notifications are posted only while this is non-null, and the posted calls read it again on
     * the UI thread, so it must stay set until they run.
     */
    public PreviewListener listener;
    private ImageReader imageReader;
    private Handler mainHandler;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraManager cameraManager;
    /**
     * Sets the measurement length; at 30 samples per second the default of 20 needs 600 collected
     * samples.
     */
    public int durationSeconds = 20;
    private boolean collecting = false;
    /**
     * Time of the last finished measurement; processSample does nothing for 3000 ms after it.
     */
    private long lastCaptureTime = 0;
    /**
     * Holds the Light.add results of the current measurement, which ends at durationSeconds * 30
     * entries.
     */
    private final List<Integer> samples = new ArrayList<>();
    /**
     * Counts consecutive ticks with channel0 outside 150 to 3450; any tick inside that range
     * resets it to 0.
     */
    private int outOfRangeCount = 0;
    private long lastEventTime = 0;
    private LightProcessor lightProcessor = new LightProcessor();
    private Timer sampleTimer;
    /**
     * Gates the timer task: it is set 500 ms after openCamera and cleared by stopCapture.
     */
    public boolean running = false;
    /**
     * Callbacks run on mainHandler. onOpened stores the device and builds the capture session at
     * once, which uses the imageReader that openCamera creates before opening the camera.
     */
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onDisconnected(CameraDevice cameraDevice) {
            // Only the device held in the field is closed, and the field is cleared so later code
            // sees no device.
            if (CameraPreviewView.this.cameraDevice != null) {
                CameraPreviewView.this.cameraDevice.close();
                CameraPreviewView.this.cameraDevice = null;
            }
        }

        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onError(CameraDevice cameraDevice, int error) {
            Toast.makeText(CameraPreviewView.this.getContext(), "摄像头开启失败", Toast.LENGTH_SHORT).show();
        }

        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onOpened(CameraDevice cameraDevice) {
            CameraPreviewView.this.cameraDevice = cameraDevice;
            CameraPreviewView.this.createCaptureSession();
        }
    };

    /**
     * onReady receives each tick's Light.add result and validByUntouch flag, and complete receives
     * the finished JSON text; both are called through post on the UI thread.
     */
    public interface PreviewListener {
        void complete(String json);

        void onReady(int value, int state);
    }

    public CameraPreviewView(Context context) {
        super(context);
        setupSurfaceCallback();
    }

    public CameraPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupSurfaceCallback();
    }

    /**
     * The ImageReader surface and the view's surface are both request targets and session outputs,
     * so each frame goes both to analysis and to the screen. A session must list every surface
     * that its requests target.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createCaptureSession() {
        try {
            final CaptureRequest.Builder requestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(this.imageReader.getSurface());
            requestBuilder.addTarget(getHolder().getSurface());
            this.cameraDevice.createCaptureSession(Arrays.asList(this.imageReader.getSurface(), getHolder().getSurface()), new CameraCaptureSession.StateCallback() {
                @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(CameraPreviewView.this.getContext(), "配置失败", Toast.LENGTH_SHORT).show();
                }

                @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    if (CameraPreviewView.this.cameraDevice == null) {
                        return;
                    }
                    CameraPreviewView.this.captureSession = cameraCaptureSession;
                    try {
                        // The torch keeps the flash lit during preview, and auto-exposure with a
                        // fixed 30 to 30 range asks for a steady 30 fps, which matches the 30
                        // samples per second that processSample assumes.
                        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(30, 30));
                        // The request repeats on backgroundHandler with no capture callback;
                        // frames reach the reader's listener instead.
                        CameraPreviewView.this.captureSession.setRepeatingRequest(requestBuilder.build(), null, CameraPreviewView.this.backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void processSample() {
        // For 3 seconds after a finished measurement every tick returns here, so neither listener
        // method is called.
        if (System.currentTimeMillis() - this.lastCaptureTime < 3000) {
            return;
        }

        int validByUntouch;

        // The finger counts as lifted once channel0 has been out of range for more than 10 ticks.
        int contactLevel = this.channel0;
        if (contactLevel < 150 || contactLevel > 3450) {
            this.outOfRangeCount++;
        } else {
            this.outOfRangeCount = 0;
        }

        // Example: 11 consecutive out-of-range ticks (about 0.36 s at 33 ms) give a count of 11
        // and switch validByUntouch to 0; a single in-range tick switches it back to 1.
        if (this.outOfRangeCount > 10) {
            validByUntouch = 0;
        } else {
            validByUntouch = 1;
        }

        // Light is fed on every tick, even when nothing is being collected; result is the value
        // that onReady and the samples list receive.
        int result = Light.getInstance().add(
                this.channel3, validByUntouch);

        int hr = Light.getInstance().getS1();

        // Once collecting is set, it stays set until a reset or completion, whatever getS1 returns
        // later.
        if (hr > CameraPreviewView.hrThreshold && validByUntouch == 0) {
            this.collecting = true;
        }

        synchronized (this.samples) {
            // Every tick with validByUntouch 1 resets Light, the samples and collecting, so one
            // such tick discards a measurement in progress.
            if (validByUntouch == 1) {
                Light.getInstance().reset();
                this.samples.clear();
                this.collecting = false;
            }
            if (this.collecting) {
                this.samples.add(Integer.valueOf(result));
            }
        }

        if (this.listener != null) {

            int finalValidByUntouch = validByUntouch;
            // post hands the call to the UI thread, so the listener never runs on the timer
            // thread.
            post(() -> notifyReady(result, finalValidByUntouch));

            // 30 samples per second
            if (this.collecting && this.samples.size() >= this.durationSeconds * 30) {
                this.collecting = false;
                this.lastCaptureTime = System.currentTimeMillis();
                // A copy is taken before clearing, so the replay and the JSON below both use the
                // finished measurement.
                List<Integer> trustData = new ArrayList<>(this.samples);
                this.samples.clear();

                int avgHR = 0;

                List<Integer> emotionHr = new ArrayList<>();
                // Light is reset, then the copy is replayed through addValue, and every tenth step
                // (indices 0, 10, 20 and so on) records getS1; 600 samples give 60 readings.
                Light.getInstance().reset();
                for (int i = 0; i < trustData.size(); i++) {
                    Light.getInstance().addValue(trustData.get(i), 0);
                    if (i % 10 == 0) {
                        emotionHr.add((int) Light.getInstance().getS1());
                    }
                }
                // Called once the replay ends, before getS2, getAFib and getQrs are read.
                Light.getInstance().term(0L);
                float stress = (float) Light.getInstance().getS2();
                int min = 0;
                // Sorting ascending lets the loop find the first positive reading; if none is
                // positive, min stays 0.
                Collections.sort(emotionHr);
                for (int i = 0; i < emotionHr.size(); i++) {
                    if (emotionHr.get(i) > 0) {
                        min = i;
                        break;
                    }
                }
                int mod = emotionHr.get(emotionHr.size() - 1);
                // Average of the positive readings, leaving out the five highest.
                for (int i = min; i < emotionHr.size() - 5; i++) {
                    avgHR += emotionHr.get(i);
                }
                // Example: 60 readings with 4 non-positive gives min 4 and sums indices 4 to 54,
                // so the divisor is 51. With five or fewer positive readings nothing is summed and
                // the divisor is held at 1, so avgHR is 0.
                avgHR /= Math.max(1, emotionHr.size() - 5 - min);

                boolean aFib = Light.getInstance().getAFib(BaseApplication.instance());
                String qrs = Light.getInstance().getQrs(BaseApplication.instance());

                // The time written to the JSON is the current time minus 30 seconds, formatted by
                // DateFormatUtil.
                String encodeTime= DateFormatUtil.formatDateTimeValue(new Date(System.currentTimeMillis()-30*1000));

                // The JSON is built by hand: qrs goes inside brackets exactly as returned and the
                // model name is only wrapped in quotes, so both values must already fit into JSON
                // as they are.
                StringBuilder sb = new StringBuilder();
                sb.append("{ \"time\":\"");
                sb.append(encodeTime);
                sb.append("\",");
                sb.append("\"avgHR\":");
                sb.append(avgHR);
                sb.append(",");
                sb.append("\"stress\":");
                sb.append(stress);
                sb.append(",");
                sb.append("\"status\":2,");
                sb.append("\"device\":");
                sb.append("\"").append(SystemInfo.getModel()).append("\"");
                sb.append(",");
                sb.append("\"isAFib\":");
                sb.append(aFib);
                sb.append(",");

                sb.append("\"qrs\":[");
                sb.append(qrs);
                sb.append("],");

                // dur repeats durationSeconds, and dt lists every copied sample in order,
                // separated by commas.
                sb.append("\"dur\":" + this.durationSeconds + " ,");
                sb.append("\"dt\":[");
                for (int i = 0; i < trustData.size(); i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(trustData.get(i));
                }
                sb.append("]}");
                trustData.clear();
                emotionHr.clear();
                // Light is reset again after completion, and lastCaptureTime, set above, holds off
                // the next tick's work for 3 s.
                Light.getInstance().reset();
                post(() -> notifyComplete(sb));
            }
        }
    }

    /**
     * The timer ticks every 33 ms (about 30 times per second), starting after 600 ms on the
     * Timer's own thread. Each tick works only while running is true, and any throwable is printed
     * rather than thrown, because an escaping exception would end the Timer thread.
     */
    private void startSampleTimer() {
        this.sampleTimer = new Timer();
        this.sampleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                try {
                    if (CameraPreviewView.this.running) {
                        CameraPreviewView.this.processSample();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }, 600L, 33L);
    }

    /**
     * Keeps the screen on while the surface is shown, and closes the device when the surface is
     * destroyed, since the session outputs to that surface.
     */
    private void setupSurfaceCallback() {
        getHolder().setKeepScreenOn(true);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override // android.view.SurfaceHolder.Callback
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            @Override // android.view.SurfaceHolder.Callback
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override // android.view.SurfaceHolder.Callback
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (CameraPreviewView.this.cameraDevice != null) {
                    CameraPreviewView.this.cameraDevice.close();
                    CameraPreviewView.this.cameraDevice = null;
                }
            }
        });
    }

    private void notifyReady(int result, int state) {
        this.listener.onReady(result, state);
    }

    private void notifyComplete(StringBuilder sb) {
        this.listener.complete(sb.toString());
    }

    /**
     * Runs 500 ms after openCamera through postDelayed, before the timer's first tick at 600 ms.
     */
    private void startSampling() {
        this.running = true;
    }

    public int getHR() {
        return Light.getInstance().getS1();
    }

    /**
     * Returns the seconds left in the measurement using integer division; for example, 20 seconds
     * with 299 samples gives 20 - 9 = 11.
     */
    public int getTimeCost() {
        return this.durationSeconds - (this.samples.size() / 30);
    }

    /**
     * Closes the session, then the device, then clears the samples and cancels the timer. Each
     * close is wrapped, so one failure does not stop the rest, and a later openCamera creates a
     * new Timer.
     */
    public void stopCapture() {
        this.collecting = false;
        this.running = false;
        if (this.captureSession != null) {
            try {
                this.captureSession.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            this.captureSession = null;
        }

        if (this.cameraDevice != null) {
            try {
                this.cameraDevice.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // A session still being configured then sees no device and is not started.
            this.cameraDevice = null;
        }
        this.samples.clear();

        if (this.sampleTimer != null) {
            try {
                this.sampleTimer.cancel();
                this.sampleTimer.purge();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            this.sampleTimer = null;
        }
    }

    public boolean isCollecting() {
        return this.collecting;
    }

    /**
     * Starts the timer and the delayed running flag before the camera opens, so early ticks work
     * on the stored channel values (0 at first). Each call starts a new HandlerThread for camera
     * callbacks.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void openCamera() {
        startSampleTimer();


        postDelayed(this::startSampling, 500);

        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();

        this.backgroundHandler = new Handler(handlerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.cameraId = "0";
        // The reader holds at most one image, so each image must be closed before the next can be
        // acquired; the finally block below does this.
        this.imageReader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 1);
        this.imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override // android.media.ImageReader.OnImageAvailableListener
            public void onImageAvailable(ImageReader imageReader) {
                Image image = null;
                try {
                    image = imageReader.acquireNextImage();
                    if (image != null) {
                        int[] channels = CameraPreviewView.this.lightProcessor.extractChannels(image);
                        if (channels != null) {
                            // Masking keeps the low 24 bits, so the stored values are never
                            // negative.
                            CameraPreviewView.this.channel0 = channels[0] & 0xffffff;
                            CameraPreviewView.this.channel1 = channels[1] & 0xffffff;
                            CameraPreviewView.this.channel2 = channels[2] & 0xffffff;
                            CameraPreviewView.this.channel3 = channels[3] & 0xffffff;
                            CameraPreviewView.this.channel4 = channels[4] & 0xffffff;
                            CameraPreviewView.this.channel5 = channels[5] & 0xffffff;
                        } else {
                            System.out.println("NO");
                        }
                    }
                } finally {
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }, this.mainHandler);
        this.cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Without the CAMERA permission the method returns silently after the timer and reader
            // are already set up, so callers should secure it first, for example through
            // CameraPermissions.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Opening is asynchronous: deviceCallback.onOpened, running on mainHandler, continues
            // with createCaptureSession.
            this.cameraManager.openCamera(this.cameraId, this.deviceCallback, this.mainHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
