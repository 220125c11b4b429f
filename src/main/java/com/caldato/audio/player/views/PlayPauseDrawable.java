/*
 * Draws two pause bars that morph into a play triangle as a progress value goes from 0 to 1.
 * onBoundsChange derives every size from the bounds, and draw rebuilds both paths from progress on
 * each frame. createToggleAnimator animates progress through a private Property, and each step
 * redraws. The playing flag sets the direction of the morph and of the rotation, and it flips only
 * when an animation ends.
 */
package com.caldato.audio.player.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.ColorInt;

public class PlayPauseDrawable extends Drawable {
    private float startOffset;
    private float barHeight;
    private float barGap;
    private float progress;
    private float viewWidth;
    private float viewHeight;
    private boolean playing;

    /**
     * Gives ObjectAnimator access to the private progress; set goes through setProgress, so each
     * animated frame calls invalidateSelf.
     */
    private static final Property<PlayPauseDrawable, Float> PROGRESS = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        public Float get(PlayPauseDrawable object) {
            return object.getProgress();
        }

        public void set(PlayPauseDrawable object, Float value) {
            object.setProgress(value);
        }
    };

    private final Paint paint;
    private final Path leftPath;
    private final Path rightPath;
    private final RectF bounds;

    public PlayPauseDrawable(Context context) {
        this.leftPath = new Path();
        this.rightPath = new Path();
        this.paint = new Paint();
        this.bounds = new RectF();
        context.getResources();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.BLACK);
    }

    public PlayPauseDrawable(Context context, @ColorInt int color) {
        this.leftPath = new Path();
        this.rightPath = new Path();
        this.paint = new Paint();
        this.bounds = new RectF();
        context.getResources();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
    }

    private float getProgress() {
        return this.progress;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        this.invalidateSelf();
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public void draw(Canvas canvas) {
        this.leftPath.rewind();
        this.rightPath.rewind();
        // With 100x100 bounds (barGap 12.5, barHeight 40), progress 0 gives leftOffset 12.5,
        // innerDy 12.5, outerDy 0 and leftRight 37.5, so the bars span x 0–12.5 and 25–37.5;
        // progress 1 gives leftOffset 0, innerDy and outerDy 20, leftRight 40 and rightLeft 20.
        float leftOffset = lerp(this.startOffset, 0.0F, this.progress);
        float innerDy = lerp(this.barGap, this.barHeight / 2.0F, this.progress);
        float outerDy = lerp(0.0F, innerDy, this.progress);
        float leftRight = leftOffset + 2.0F * innerDy;
        float rightLeft = lerp(leftRight, leftOffset + innerDy, this.progress);
        // At progress 1 the top-left corner slides to x 20, so this rectangle collapses to the
        // triangle (0,0),(20,-40),(20,0).
        this.leftPath.moveTo(0.0F, 0.0F);
        this.leftPath.lineTo(outerDy, -this.barHeight);
        this.leftPath.lineTo(innerDy, -this.barHeight);
        this.leftPath.lineTo(innerDy, 0.0F);
        this.leftPath.close();
        // Mirrors the left path; at progress 1 it becomes (20,0),(20,-40),(40,0), and the two
        // halves form one triangle pointing up.
        this.rightPath.moveTo(leftOffset + innerDy, 0.0F);
        this.rightPath.lineTo(leftOffset + innerDy, -this.barHeight);
        this.rightPath.lineTo(rightLeft, -this.barHeight);
        this.rightPath.lineTo(leftRight, 0.0F);
        this.rightPath.close();
        canvas.save();
        // Canvas calls pre-concatenate, so this shift applies last and moves the finished shape
        // right by barHeight/8 on screen: 5 px at progress 1 in the example, nothing at progress
        // 0.
        canvas.translate(lerp(0.0F, this.barHeight / 8.0F, this.progress), 0.0F);
        float leftRotate;
        float realProgress;
        // When not playing, rotation runs from 0 to 90 degrees as progress rises; when playing,
        // progress falls from 1 to 0 and rotation runs from 90 to 180. At 90 degrees the triangle
        // points right, and the bars look the same at 180 as at 0.
        if (this.playing) {
            leftRotate = 90.0F;
            realProgress = 1.0F - this.progress;
        } else {
            leftRotate = 0.0F;
            realProgress = this.progress;
        }

        float rotate = lerp(leftRotate + 0.0F, leftRotate + 90.0F, realProgress);

        canvas.rotate(rotate, this.viewWidth / 2.0F, this.viewHeight / 2.0F);
        // Paths grow upward from the origin at their bottom-left, so this centres a shape
        // leftRight wide and barHeight tall in the bounds, moving it by (31.25, 70) for the bars
        // in the example.
        canvas.translate(this.viewWidth / 2.0F - leftRight / 2.0F, this.viewHeight / 2.0F + this.barHeight / 2.0F);
        canvas.drawPath(this.leftPath, this.paint);
        canvas.drawPath(this.rightPath, this.paint);
        canvas.restore();
    }

    public Animator createToggleAnimator() {
        // The direction is fixed when the animator is built: not playing animates 0 to 1 (bars to
        // triangle), playing animates 1 to 0.
        float endProgress = this.playing ? 0.0F : 1.0F;
        float startProgress = this.playing ? 1.0F : 0.0F;
        Animator animator = ObjectAnimator.ofFloat(this, PROGRESS, new float[]{startProgress, endProgress});
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel, so a cancelled animation still flips the
            // flag while progress stays where it stopped.
            public void onAnimationEnd(Animator animation) {
                PlayPauseDrawable.this.playing = !PlayPauseDrawable.this.playing;
            }
        });
        return animator;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setColor(@ColorInt int color) {
        this.paint.setColor(color);
        this.invalidateSelf();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * A 100x100 drawable gets a gap of 12.5 (one eighth of the width) and bars 40 tall (40% of the
     * height).
     */
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        this.viewWidth = this.bounds.width();
        this.viewHeight = this.bounds.height();
        this.barGap = this.viewWidth / 8.0F;
        this.barHeight = this.viewHeight * 0.4F;
        this.startOffset = this.barGap;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        this.invalidateSelf();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
