/*
 * Shows a scrolling line of the last 90 integers on a transparent surface, with a square grid
 * painted on the view canvas behind it. Producers push one value at a time with addData and then
 * call refreshWave. Once the surface has been created, refreshWave posts refreshSafely to the main
 * thread, and refreshSafely draws under the same lock that guards the values. resetData empties
 * the window. The grid is drawn only in onDraw, so the wave and the grid are repainted separately.
 */
package com.privizo.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

public final class NormalWaveView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    int width=0;
    int height=0;
    private Paint blackPaint;
    private Paint redPaint;
    private Paint gridPaint;
    private Paint thickGridPaint;
    private Paint axisPaint;
    private final Paint whitePaint=new Paint();
    private final Paint blackFillPaint=new Paint();
    private final Paint textPaint=new Paint();
    /**
     * Sets the size of the rolling window and also divides the width for the horizontal step, so a
     * full window spans the view.
     */
    private static final int maxPoints=90;
    private final ArrayList<Integer> values=new ArrayList<>();
    /**
     * Set by surfaceCreated; until then refreshWave posts nothing.
     */
    private boolean surfaceReady = false;
    /**
     * Blocks refreshSafely from running again while a draw is still in progress on the same
     * thread.
     */
    private boolean refreshing = false;

    public NormalWaveView(Context context) {
        super(context);
        init();
    }

    public NormalWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 绘制网格
     *
     * @param canvas 画布
     */
    private void drawGrid(Canvas canvas) {
        int gridNumber = 6;
        // Integer division fixes one cell size for both rows and columns, so the cells are square;
        // height 200 gives 33 px.
        float spacing = height / gridNumber;
        for (float y = 0; y <= height; y += spacing)
            canvas.drawLine(0, y, width, y, gridPaint);
        for (float x = 0; x <= width; x += spacing)
            canvas.drawLine(x, 0, x, height, gridPaint);
    }

    private void initPaints()
    {
        blackPaint=new Paint();
        redPaint=new Paint();
        gridPaint=new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xb0_b0_b0_ff);

        thickGridPaint=new Paint();
        thickGridPaint.setStyle(Paint.Style.STROKE);
        thickGridPaint.setStrokeWidth(3f);
        thickGridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thickGridPaint.setColor(0x55_ff_00_00);

        axisPaint=new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(4f);
        axisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(0xff_00_00_00);


        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setStrokeWidth(5f);
        whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);

        blackFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blackFillPaint.setStrokeWidth(3f);
        blackFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        blackFillPaint.setColor(Color.BLACK);


        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeWidth(2f);
        blackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setColor(Color.BLACK);

        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(2f);
        redPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.RED);

        textPaint.setTextSize(24);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
    private void init()
    {
        setBackgroundColor(Color.parseColor("#00000000"));
        this.holder =getHolder();
        setZOrderOnTop(true);
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.addCallback(this);
        initPaints();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void refreshSafely() {
        if (refreshing) return;
        refreshing = true;
        // Holding the values lock for the whole draw keeps addData and resetData from changing the
        // list between the min/max scan and the line loop.
        synchronized (values) {
            try {
                    drawData();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Cleared after the synchronized block even when drawData threw, because the exception is
        // caught inside the block.
        refreshing = false;
    }

    private int measureSize(int measureSpec) {
        int result;// 存储结果
        int specSize = View.MeasureSpec.getSize(measureSpec);// 模式对应的大小

        if (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED) {// 未指定模式，说明没有约束
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    private void drawData() {
        // With no values the loop below draws nothing, so the surface is only cleared.
        int maxValue=Integer.MIN_VALUE;
        int minValue=Integer.MAX_VALUE;
        for (int v:values) {
            if(v>maxValue)maxValue=v;
            if(v<minValue)minValue=v;
        }
        // Equal values count as a range of 1, so a flat signal is drawn as a flat line.
        float factorHeight=(float) ((float)height/Math.max(1, maxValue-minValue)*0.8);
        // Integer step per value: width 900 gives 10 px, so 90 values run from x 0 to x 890.
        float nx=width/maxPoints;
        Canvas canvas=holder.lockCanvas();
        // lockCanvas returns null when the surface cannot be drawn, and returning here skips
        // unlockCanvasAndPost, which needs a locked canvas.
        if(null==canvas)
        {
            return;
        }
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for(int i=0;i<values.size()-1;i++)
        {
            // The minimum is drawn at 90% of the height and the maximum at 10%, larger values higher.
            canvas.drawLine(nx*i, height*0.9F-(values.get(i)-minValue)*factorHeight, nx*(i+1), height*0.9F-(values.get(i+1)-minValue)*factorHeight, redPaint);
        }

        holder.unlockCanvasAndPost(canvas);
    }
    public void addData(int data,int detachFlag)
    {
        // A detach flag of 1 stores 0 in place of the sample, so every call still takes exactly
        // one slot in the window.
        if(detachFlag==1)
        {
            data=0;
        }
        synchronized (values) {
                values.add(data);
                // Once the list holds more than maxPoints values the oldest is removed, so it
                // never exceeds 90 and the trace moves left by one step per value.
                if(values.size()>maxPoints)
                {
                    values.remove(0);
                }
        }
    }

    public void resetData() {
        synchronized (values) {
            values.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the grid is drawn here; the wave reaches the surface through refreshWave.
        drawGrid(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width=measureSize(widthMeasureSpec);
        this.height=measureSize(heightMeasureSpec);
        setMeasuredDimension(width,
                height);
    }

    public void refreshWave() {
        if (surfaceReady) {
            // Posting to the main looper runs the draw on the UI thread whichever thread calls
            // refreshWave; calls made before surfaceCreated are dropped, not queued.
            new Handler(Looper.getMainLooper()).post(this::refreshSafely);
        }
}

}
