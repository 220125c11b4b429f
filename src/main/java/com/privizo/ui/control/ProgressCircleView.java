/*
 * Draws a circular progress indicator: a white ring plus a gradient-filled pie wedge whose sweep
 * follows an integer percentage. initDrawing builds the paints, bounds and gradients, and
 * onMeasure calls it after setting the measured size, so onDraw depends on a measure pass having
 * run first. setProgress stores the value and schedules a redraw.
 */
package com.privizo.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.privizo.R;

public class ProgressCircleView extends View {
    public static final String TAG = "MeasureCircleView"; //先定义一个TAG
    Paint trackPaint,progressPaint;  //创建画笔
    RectF trackBounds,progressBounds;
    LinearGradient trackGradient,progressGradient;
    float progressScale;
    int centerX,centerY,radius;
    private int progress=0;


    public ProgressCircleView(Context context) {
        super(context);
    }

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the drawing state from the measured width, which must already be set. Both bounds use
     * that width for each side, so the ring (inset 20 px) and the wedge (full width) stay square
     * even when the height differs.
     */
    private void initDrawing(){

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);//抗锯齿功能
        trackPaint.setStyle(Paint.Style.STROKE);//绘制空心圆或 空心矩形
        trackPaint.setStrokeWidth(20);//设置空心边框宽度
        trackPaint.setColor(Color.WHITE);  //设置默认的画笔颜色

        //背景
        trackBounds=new RectF(20,20,getMeasuredWidth()-20,getMeasuredWidth()-20);

        //进度区域
        progressBounds=new RectF(0,0,getMeasuredWidth()+0,getMeasuredWidth()+0);

        //颜色渐变
        trackPaint.setColor(Color.WHITE);
        trackGradient=new LinearGradient(20,20,getMeasuredWidth()-20,getMeasuredWidth()-20,getResources().getColor(R.color.progress_circle_end_color),getResources().getColor(R.color.progress_circle_start_color), Shader.TileMode.REPEAT);
        //线宽
        trackPaint.setStrokeWidth(20);
        //圆角的线条
        trackPaint.setStrokeJoin(Paint.Join.ROUND);

        //进度圆弧
        progressPaint=new Paint();
        progressPaint.setAntiAlias(true);
        progressGradient=new LinearGradient(0,0,getMeasuredWidth()+0,getMeasuredWidth()+0,getResources().getColor(R.color.progress_circle_inner_color_start),getResources().getColor(R.color.progress_circle_inner_color_end), Shader.TileMode.REPEAT);
        progressPaint.setShader(progressGradient);
        progressPaint.setStyle(Paint.Style.FILL);
        centerX=viewHeight/2;
        centerY=viewWidth/2;
        radius=viewWidth/2-40;

    }
    private int viewWidth=0;
    private int viewHeight=0;
    /**
     * Falls back to 200 px only when the parent sets no constraint; any other mode takes the size
     * from the spec.
     */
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
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制圆

        //背景
        canvas.drawArc(trackBounds,0,360,false,trackPaint);

        //进度
        if(progress>0)
        {
            // The sweep is an integer that starts at 0 degrees and runs clockwise: progress 25
            // gives 25*360/100 = 90 degrees. useCenter true closes the arc to the centre as a
            // filled wedge, and values above 100 sweep past a full turn.
            canvas.drawArc(progressBounds,0,progress*360/100,true,progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        viewWidth=this.measureSize(widthMeasureSpec);
        viewHeight=this.measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // Runs on every measure pass, so the gradients and bounds match the latest size.
        initDrawing();
    }
    public void setProgress(int progress)
    {
        // The value is not range-checked: zero or a negative value hides the wedge in onDraw.
        // postInvalidate lets this method be called off the UI thread.
        this.progress=progress;
        postInvalidate();
    }
}
