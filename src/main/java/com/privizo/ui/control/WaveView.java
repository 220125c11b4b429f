/*
 * Draws a scrolling wave on a transparent SurfaceView from samples that other code pushes in.
 * addData appends to a shared queue; a single executor thread started in the constructor calls
 * renderFrame in a loop, which moves seven queued samples at a time into a ring buffer and hands
 * the whole buffer to the subclass's drawing method. updateLayout sizes that buffer from the
 * measured width and height, so no sample is consumed until onMeasure has run. Subclasses supply
 * onInit, which runs before the loop starts, and drawing, which runs on the loop's thread.
 */
package com.privizo.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WaveView extends SurfaceView implements SurfaceHolder.Callback {
    private final String tag = "WaveView";
    /**
     * Holds samples from addData until renderFrame consumes them; appends and the read-and-remove
     * step both lock on this list.
     */
    private final List<Object> dataQueue = new ArrayList<>();

    /**
     * Ring buffer of drawn samples, created by updateLayout; writeIndex wraps to 0 at bufferSize,
     * so once the buffer is full the slot at writeIndex holds the oldest sample.
     */
    private Object[] buffer;
    private float speed = 1f;
    private boolean disableDrawing = false;

    int bufferSize;
    private int totalBoxes = 4;
    private int sampleRate = 125;
    //wave scale
    private float gain = 1f;

    int width = 0, height = 0;

    double stepSize;
    double boxSize;
    float halfHeight;

    Canvas canvas;
    Paint wavePaint, borderPaint;
    Paint gridPaint, bigGridPaint, framePaint;
    final Paint pointPaint = new Paint(), dotPaint = new Paint();
    final Paint labelPaint = new Paint();
    final Rect bounds = new Rect();
    int writeIndex = 0;//下次写入的位置
    private long costTime = 0;
    Date startTime;


    private boolean active = false;
    ExecutorService executor;
    SurfaceHolder holder;

    public WaveView(Context context, AttributeSet attrs, Date startTime) {
        super(context, attrs);
        this.setBackgroundColor(Color.parseColor("#00000000"));
        this.startTime = startTime;

        executor = Executors.newSingleThreadExecutor();
        this.holder = this.getHolder();
        // Places the surface above the window and, with the TRANSPARENT pixel format, lets what
        // lies under the view show wherever nothing is drawn.
        this.setZOrderOnTop(true);
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.addCallback(this);

        initPaints();
        onInit();
        /*每次绘制七个采样点的间隔(毫秒)*/
        int interval = (int) (1000.0f / (getFs() * getSpeed())) * 7;
        // interval is fixed here from the rate and speed in effect after onInit: with fs 125 and
        // speed 1, 1000/125 gives 8 ms, times seven is 56 ms per pass. The loop runs until the
        // thread is interrupted, and a Throwable from one pass is only printed, so later passes go
        // on.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                 while(!Thread.currentThread().isInterrupted()){
                     try {
                         renderFrame(interval);
                     } catch (Throwable e) {
                         e.printStackTrace();
                     }
                }
            }
        });
    }

    private void initPaints() {
        wavePaint = new Paint();
        borderPaint = new Paint();

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0x33FF0000);

        bigGridPaint = new Paint();
        bigGridPaint.setStyle(Paint.Style.STROKE);
        bigGridPaint.setStrokeWidth(3);
        bigGridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bigGridPaint.setColor(0x55FF0000);

        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(0xFF000000);

        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setStrokeWidth(5);
        pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.WHITE);

        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setStrokeWidth(3);
        dotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.BLACK);

        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2);
        wavePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(Color.BLACK);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFF111111);

        labelPaint.setTextSize(24);
        labelPaint.setStrokeWidth(1);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * UNSPECIFIED falls back to 200 px; EXACTLY and AT_MOST both take the offered size as is.
     */
    private int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED)
            result = 200;
        else
            result = size;

        return result;
    }

    /**
     * One pass of the loop: consume seven samples if enough are queued, draw, then sleep for what
     * is left of interval. While buffer is null it returns at once, without drawing or sleeping.
     */
    private void renderFrame(int interval) {
        long startTimeMills = System.currentTimeMillis();
        do {
            if (buffer == null) return;

            // Samples are taken only while more than getFs() are queued, keeping about one second
            // in reserve; at fs 125 the 126th queued sample lets the first seven through. For any
            // fs of 6 or more this also guarantees that indexes 0 to 6 exist.
            if (this.dataQueue.size() > this.getFs()) {
                synchronized (dataQueue) {
                    Object dv1 = dataQueue.get(0);
                    Object dv2 = dataQueue.get(1);
                    Object dv3 = dataQueue.get(2);
                    Object dv4 = dataQueue.get(3);
                    Object dv5 = dataQueue.get(4);
                    Object dv6 = dataQueue.get(5);
                    Object dv7 = dataQueue.get(6);

                    // With drawing disabled the seven samples are still removed below, so the
                    // queue keeps draining while the picture stays frozen.
                    if (!this.isDisableDrawing()) {
                        buffer[writeIndex] = dv1;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv2;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv3;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv4;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv5;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv6;
                        if (++writeIndex >= bufferSize) writeIndex = 0;

                        buffer[writeIndex] = dv7;
                        if (++writeIndex >= bufferSize) writeIndex = 0;
                    }

                    dataQueue.remove(0);
                    dataQueue.remove(0);
                    dataQueue.remove(0);
                    dataQueue.remove(0);
                    dataQueue.remove(0);
                    dataQueue.remove(0);
                    dataQueue.remove(0);
                }
            }
        }
        while (false);
        // Integer division: fs 125 adds 8*7 = 56 ms, fs 300 adds 3*7 = 21 ms.
        costTime += (1000 / this.getFs() * 7);

        this.drawing(buffer);

        /*计算需等待的时间*/
        long wait = interval - (System.currentTimeMillis() - startTimeMills);
        // Sleep is skipped when the pass overran interval or when the backlog reaches fs+10
        // samples (135 at fs 125), so the loop catches up by running passes back to back.
        long maxWait = this.getFs() + 10;
        if (wait > 0 && this.dataQueue.size() < maxWait) {
            SystemClock.sleep(wait);
        }
    }

    public void addData(Object value) {
        synchronized (dataQueue) {
            dataQueue.add(value);
        }
    }

    /**
     * Example: height 400 and 4 boxes give 40 cells, so boxSize is 10; width 1000 is 100 cells,
     * divided by 25*speed (speed 1) is 4, times fs 125 gives bufferSize 500, so stepSize is 2 px
     * per sample.
     */
    void updateLayout() {
        this.halfHeight = this.height / 2;
        //每一行包含5个小格子
        int celCount = getTotalBoxes() * 2 * 5;
        this.boxSize = (float) this.height / celCount;
        this.bufferSize = (int) (((this.width / this.boxSize) / (25 * getSpeed())) * getFs());
        this.stepSize = this.width * 1f / this.bufferSize;

        // A new buffer, all slots null and writing from 0, is made only when the size changes; a
        // re-measure to the same size keeps the drawn samples.
        if (this.buffer == null || this.buffer.length != this.bufferSize) {
            this.buffer = new Object[this.bufferSize];
            this.writeIndex = 0;
        }
    }


    public long getCostTime() {
        return costTime;
    }

    public int getFs() {
        return sampleRate;
    }

    public float getGain() {
        return gain;
    }

    public float getSpeed() {
        return speed;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getTotalBoxes() {
        return totalBoxes;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDisableDrawing() {
        return disableDrawing;
    }

    public void release() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The discarded view's drawing loop ends here; surfaceDestroyed also comes when the
        // screen only goes to the background, and the loop must go on after it returns.
        executor.shutdownNow();
    }

    /**
     * Runs inside the WaveView constructor, before subclass field initializers have run; the rate
     * and speed set here decide the loop's interval.
     */
    abstract void onInit();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width = measureSize(widthMeasureSpec);
        this.height = measureSize(heightMeasureSpec);
        setMeasuredDimension(this.width, this.height);
        this.updateLayout();
    }

    /**
     * Receives the ring buffer itself on the render thread; slots not yet written are null.
     */
    public abstract void drawing(Object[] data);

    public void setBigGridColor(int color) {
        bigGridPaint.setColor(color);
    }

    public void setDisableDrawing(boolean disableDrawing) {
        this.disableDrawing = disableDrawing;
    }

    /**
     * renderFrame reads the rate on every pass, but interval stays as computed at construction and
     * bufferSize changes only at the next updateLayout.
     */
    public void setFs(int fs) {
        this.sampleRate = fs;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTotalBoxes(int totalBoxes) {
        this.totalBoxes = totalBoxes;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(this.tag, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(this.tag, "surfaceCreated");
        this.active = true;
    }

    /**
     * shutdown only refuses new tasks and does not interrupt the running loop; active stays false
     * until the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(this.tag, "surfaceDestroyed");
        executor.shutdown();
        this.active = false;
    }
}
