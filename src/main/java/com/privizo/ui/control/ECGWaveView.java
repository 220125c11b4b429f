/*
 * Renders one frame of a sampled trace onto the inherited surface holder each time drawing is
 * called with an array of sample blocks. drawing clears the canvas, optionally lays a square grid
 * via drawGrid, draws a fixed rectangular pulse via drawBoxMarkers, then joins consecutive blocks
 * with line segments, adds marker bars and two text labels, and posts the canvas. Geometry comes
 * from inherited fields such as boxSize, stepSize, halfHeight and writeIndex, and from
 * getTotalBoxes, which this class fixes at 4.
 */
package com.privizo.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.umeng.DateFormatUtil;
import com.umeng.SampleFrame;

import java.util.Date;

public class ECGWaveView extends WaveView
{
    private boolean gridLineEnabled = true;
    private String textRight="增益X1.0 走速25.0mm/s";
    public ECGWaveView(Context context,Date startTime,AttributeSet attributeSet){
        super(context,attributeSet,startTime);
        setFs(125);
    }

    public ECGWaveView(Context context) {
        super(context,null,new Date());
        setFs(125);
    }

    public ECGWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,new Date());
        setFs(125);
    }

    public ECGWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, new Date());
        setFs(125);
    }

    @Override
    void onInit() {

    }

    /**
     * Draws a pulse one box wide: baseline stubs from box 5 to 6 and from box 7 to 8 at y =
     * boxSize*getTotalBoxes()*5, with sides reaching y = boxSize*(getTotalBoxes()-2)*5. With
     * getTotalBoxes 4 and boxSize 10 the baseline is at y 200 and the top at y 100, so the pulse
     * is ten boxes tall.
     */
    private void drawBoxMarkers(Canvas canvas)
    {
        //标记
        canvas.drawLine((float)(boxSize*5),(float)boxSize*getTotalBoxes()*5.0F,(float)(boxSize*6),(float)boxSize*getTotalBoxes()*5.0F,framePaint);
        canvas.drawLine((float)(boxSize*7),(float)boxSize*getTotalBoxes()*5.0F,(float)(boxSize*8),(float)boxSize*getTotalBoxes()*5.0F,framePaint);
        canvas.drawLine((float)(boxSize*6),(float)boxSize*getTotalBoxes()*5.0F,(float)(boxSize*6),(float)boxSize*(getTotalBoxes()-2)*5.0F,framePaint);
        canvas.drawLine((float)(boxSize*7),(float)boxSize*getTotalBoxes()*5.0F,(float)(boxSize*7),(float)boxSize*(getTotalBoxes()-2)*5.0F,framePaint);
        canvas.drawLine((float)(boxSize*6),(float)boxSize*(getTotalBoxes()-2)*5.0F,(float)(boxSize*7),(float)boxSize*(getTotalBoxes()-2)*5.0F,framePaint);
    }

    /**
     * 绘制网格
     * @param canvas
     */
    private void drawGrid(Canvas canvas)
    {
        // num counts lines since the last heavy one and is reset on each fifth, and because it
        // starts at 0 the line at 0 is heavy; with boxSize 10 the rows at 0, 50 and 100 use
        // bigGridPaint and the rest use gridPaint.
        int num=0;
        Paint paint;
        float y = 0f;
        while (y <= height) {

            if (num % 5 == 0) {
                paint = bigGridPaint;
                num=0;
            }  else {
                paint = gridPaint;
            }

            canvas.drawLine(0, y, width, y, paint);
            y += boxSize;
            num += 1;
        }


        num=0;
        float x = 0f;
        while (x <= width) {

            if (num % 5 == 0) {
                paint = bigGridPaint;
                num=0;
            }  else {
                paint = gridPaint;
            }

            canvas.drawLine(x, 0, x, height, paint);
            x += boxSize;
            num += 1;
        }
    }

    @Override
    public void drawing(Object[] data)
    {
        if(null==data)
        {
            return;
        }

        if(null==holder)
        {
            return;
        }

        // lockCanvas gives null when no surface can be drawn, and returning here keeps
        // unlockCanvasAndPost from running on a canvas that was never locked.
        canvas=holder.lockCanvas();
        if(null==canvas)
        {
            return;
        }

        try
        {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            if(isEnableGridLine())
            {
                drawGrid(canvas);
            }
            drawBoxMarkers(canvas);
            // Each pass draws the segment from block i-1 to block i at x = stepSize*(i-1) and
            // stepSize*i, so n blocks give at most n-1 segments; a null block ends the loop and
            // leaves the rest undrawn.
            for (int i = 1; i < data.length; i++) {
                int preIndex = i - 1;
                SampleFrame.SampleBlock prevBlock = (SampleFrame.SampleBlock)data[preIndex];
                SampleFrame.SampleBlock currentBlock = (SampleFrame.SampleBlock)data[i];
                if(null==prevBlock||null==currentBlock)
                {
                    break;
                }

                // Scales the first value to pixels: value 100, boxSize 10 and gain 1 give
                // 100*4.8828/1000*10*10 = 48.828 px, which the halfHeight offset below turns into
                // a point that far below the midline.
                float prevSignalY = (float)(boxSize*(prevBlock.values[0]*4.8828F/1000.0F)*10.0)*getGain();
                Math.abs(prevSignalY);
                float currentSignalY=(float)(boxSize*(currentBlock.values[0]*4.8828F/1000.0F)*10.0)*getGain();
                Math.abs(currentSignalY);

                //偏移
                prevSignalY=prevBlock.signs[0]==(byte)1 ? halfHeight : prevSignalY+halfHeight;
                // As for the previous block, a first sign byte of 1 pins the point to halfHeight
                // whatever its value.
                currentSignalY=currentBlock.signs[0]==(byte)1 ? halfHeight : currentSignalY+halfHeight;
                //跳过写入位置之后的数据

                if( i>writeIndex && i<writeIndex+8)
                {
                    // With writeIndex 50 this skips i from 51 to 57, leaving a seven-segment gap
                    // just after the write position while later segments are still drawn.
                    continue;
                }
                //脱落值使用另一画笔
                if(prevBlock.signs[0]==(byte)1 || currentBlock.signs[0]==(byte)1)
                {
                    // The whole segment uses borderPaint when either of its ends has sign byte 1.
                    canvas.drawLine((float)stepSize*preIndex,prevSignalY,(float)stepSize*i,currentSignalY,borderPaint);

                }else
                {
                    canvas.drawLine((float)stepSize*preIndex, prevSignalY, (float)stepSize*i, currentSignalY, wavePaint);
                }

                //R波标识
               if(currentBlock.signs[0]!=(byte)1 && currentBlock.flag)
               {
                   // A flagged block gets a bar 1 px wide from y 40 to y 80 at its x position, but
                   // only when its sign byte is not 1.
                   Rect rect=new Rect();
                   rect.top=40;
                   rect.bottom=80;
                   rect.left=(int)(i*stepSize);
                   rect.right=(int)(i*stepSize+1);
                   canvas.drawRect(rect,dotPaint);
               }
            }

            String timeLabel;
            // Without a start time the label shows the current time; otherwise it shows startTime
            // advanced by getCostTime() milliseconds.
            if(null==startTime)
            {
                timeLabel=DateFormatUtil.formatDateTimeValue(new Date());
            }
            else {
                timeLabel=DateFormatUtil.formatDateTimeValue(new Date(startTime.getTime()+getCostTime()));
            }
            labelPaint.getTextBounds(timeLabel,0,timeLabel.length(),bounds);
            canvas.drawText(timeLabel,5,25,labelPaint);

            labelPaint.getTextBounds(textRight,0,textRight.length(),bounds);
            canvas.drawText(textRight,width-textRight.length()-250,25,labelPaint);

        }catch (Throwable ex)
        {
            ex.printStackTrace();
        }finally {
            // Runs after a caught exception as well, so every canvas that was locked is posted and
            // released.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public int getTotalBoxes()
    {
        return 4;
    }

    public String getTextRight() {
        return textRight;
    }

    public boolean isEnableGridLine()
    {
        return this.gridLineEnabled;
    }

    public void setEnableGridLine(boolean value)
    {
        this.gridLineEnabled=value;
    }

    public void setTextRight(String data)
    {
        this.textRight=data;
    }
}
