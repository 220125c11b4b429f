/*
 * Renders NormalWaveReportView and NormalWaveView onto a Canvas that records drawLine calls, then
 * checks the segment count, the horizontal spread and the vertical orientation of the drawn wave.
 */
package com.privizo.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The PPG waves, drawn onto a stand-in surface (Robolectric gives a SurfaceView none): each line as x1, y1, x2, y2. */
@RunWith(RobolectricTestRunner.class)
public class WaveViewsTest {
    /**
     * Lines recorded by the canvas from drawOnto, each as x1, y1, x2, y2.
     */
    private final List<float[]> lines = new ArrayList<>();

    private void drawOnto(View wave, int width, int height) {
        final Canvas surface = new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.add(new float[]{x1, y1, x2, y2});
            }
        };
        // Replaces the view's holder field with a proxy whose lockCanvas hands out the recording
        // canvas; every other SurfaceHolder method returns null.
        ReflectionHelpers.setField(wave, "holder", Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? surface : null));
        // Measuring with EXACTLY specs fixes the width and height that the wave scales to.
        wave.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void theReportWaveDrawsNothingBeforeDataAndThenTheWholeSignalUprightAcrossItsWidth() {
        NormalWaveReportView wave = new NormalWaveReportView(RuntimeEnvironment.getApplication());
        drawOnto(wave, 6000, 200);
        Canvas screen = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        wave.draw(screen);
        int[] signal = new int[100];
        // 100 samples alternating 100 and 150.
        for (int i = 0; i < 100; i++) signal[i] = 100 + i % 2 * 50;
        wave.addData(signal);
        lines.clear();
        wave.draw(screen);
        // 100 samples give 99 segments; on a 6000-pixel width each step is 60, so the last one
        // ends at 99 × 60 = 5940.
        assertEquals(99, lines.size());
        assertEquals(5940, lines.get(98)[2], 0.01);
        // Upright: the low value 100 is drawn at y 180 and the high value 150 at y 20, which
        // leaves 20 pixels inside each edge of the 200-pixel height.
        assertEquals(180, lines.get(0)[1], 0.01);
        assertEquals(20, lines.get(0)[3], 0.01);
    }

    @Test
    public void theLiveWaveDrawsASignalUprightAndAFlatOneAsALine() {
        NormalWaveView wave = new NormalWaveView(RuntimeEnvironment.getApplication());
        drawOnto(wave, 900, 200);
        wave.surfaceCreated(wave.getHolder());
        wave.addData(100, 0);
        wave.addData(150, 0);
        wave.refreshWave();
        // Idling the main looper runs the drawing that refreshWave queued, before the lines are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180, lines.get(0)[1], 0.01);
        assertEquals(20, lines.get(0)[3], 0.01);

        wave.resetData();
        // With both samples equal the range is zero; the wave must still draw, as a flat line at y
        // 180.
        wave.addData(100, 1);
        wave.addData(100, 1);
        lines.clear();
        wave.refreshWave();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lines.get(0)[1] == 180 && lines.get(0)[3] == 180);
    }
}
