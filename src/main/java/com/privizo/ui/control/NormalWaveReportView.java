/*
 * Plots a whole array of integers as one red polyline across a fixed 6000 px wide surface, with a
 * square grid behind it. A non-null addData call replaces the stored values and requests a redraw.
 * onDraw then paints the grid on the view's own canvas and calls drawData, which locks the surface
 * holder separately and draws the line there. init puts the surface on top with a transparent
 * format, so the line appears over the grid. Vertical scaling follows the minimum and maximum of
 * the current values.
 */
package com.privizo.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

public final class NormalWaveReportView extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    int width=0;
    int height=0;
    Paint blackPaint;
    Paint redPaint;
    Paint gridPaint;
    Paint thickGridPaint;
    Paint axisPaint;
    final Paint whitePaint=new Paint();
    final Paint blackFillPaint=new Paint();
    final Paint textPaint=new Paint();
    /**
     * Holds only the array from the most recent non-null addData call; each such call discards the
     * previous contents.
     */
    private final ArrayList<Integer> values=new ArrayList<>();
    public NormalWaveReportView(Context context) {
        super(context);
        init();
    }

    public NormalWaveReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 绘制网格
     * @param canvas 画布
     */
    private void drawGrid(Canvas canvas) {
        // Cell size comes from the height alone by integer division and is reused for the columns,
        // so the cells are square. With height 200 the spacing is 33 px, which gives rows from 0
        // to 198 and 182 columns across 6000 px.
        int gridNumber=6;
        float distanceWidth = height / gridNumber;
        float distanceHeight = distanceWidth;
        float baseDivisionY = 0.0f;
        float baseDivisionX = 0.0f;
        float startX;
        float stopX;
        float startY;
        float stopY;

        startY = baseDivisionY;
        while (startY <= height) {
            stopY = startY;
            startX = 0;
            stopX = width;


            canvas.drawLine(startX, startY, stopX, stopY, gridPaint);
            startY += distanceWidth;
        }


        startX = baseDivisionX;
        while (startX <= width) {

            stopX = startX;
            startY = 0;
            stopY = height;

            canvas.drawLine(startX, startY, stopX, stopY, gridPaint);
            startX += distanceHeight;
        }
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
        // The holder has to be set here before drawData runs, because drawData locks it without a
        // null check.
        this.holder =getHolder();
        // With the surface above the window and a transparent format, the view's grid shows
        // through wherever the line is not drawn.
        setZOrderOnTop(true);
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.addCallback(this);
        initPaints();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    private int measureSize(int measureSpec) {
        int result;// 存储结果
        int specSize = View.MeasureSpec.getSize(measureSpec);// 模式对应的大小


        // Only an UNSPECIFIED spec falls back to 200 px; AT_MOST and EXACTLY both use the spec
        // size as given.
        if (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED) {// 未指定模式，说明没有约束
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    private void drawData() {
        // Nothing is drawn before data has been added, because nx divides by the size of values.
        if(values.isEmpty())
        {
            return;
        }
        int maxValue=Integer.MIN_VALUE;
        int minValue=Integer.MAX_VALUE;
        for (int v: values) {
            if(v>maxValue)maxValue=v;
            if(v<minValue)minValue=v;
        }
        // Maps the value range onto 80% of the height. For example, height 200 and a range of
        // 0..100 gives 1.6 px per unit. Equal values count as a range of 1.
        float factorHeight=(float) ((float)height/Math.max(1, maxValue-minValue)*0.8);
        // nx is an integer quotient and the spacing of the points. For example, 100 values on
        // 6000 px give a step of 60 px.
        float nx=width/values.size();
        // A null canvas, for example before the surface exists, ends the draw without touching the
        // surface.
        Canvas canvas=holder.lockCanvas();
        if(null==canvas)
        {
            return;
        }
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Stops one short of the end because each pass joins value i to value i+1, so a single
        // value draws nothing.
        for(int i=0;i<values.size()-1;i++)
        {
            // The minimum is drawn at 90% of the height and the maximum at 10%, larger values higher.
            canvas.drawLine(i*nx, height*0.9F-(values.get(i)-minValue)*factorHeight, (i+1)*nx, height*0.9F-(values.get(i+1)-minValue)*factorHeight, redPaint);
        }

        holder.unlockCanvasAndPost(canvas);
    }
    public void addData(int[] datas)
    {
        // A null array leaves the stored values unchanged but still requests a redraw.
        if(null!=datas)
        {
            values.clear();
            for (int i = 0; i < datas.length; i++) {
                values.add(datas[i]);
            }
        }
        // postInvalidate may be called from any thread and schedules onDraw, which is where
        // drawData runs.
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The grid goes onto the view canvas first and drawData then redraws the surface, so each
        // invalidation repaints both.
        drawGrid(canvas);
        drawData();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ignores the spec and is fixed at 6000 px, which both drawGrid and the step in
        // drawData use; only the height follows the layout.
        this.width=6000;
        this.height=measureSize(heightMeasureSpec);
        setMeasuredDimension(width,
                height);
    }
}
