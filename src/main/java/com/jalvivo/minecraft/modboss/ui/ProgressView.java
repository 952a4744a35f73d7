/*
 * Custom view that draws a progress bar. A disabled-button background is stretched over the whole
 * view, then the left part of a foreground bitmap is drawn, scaled to the same fraction of the
 * view width. setProgress stores that fraction and calls invalidate, so the next onDraw shows the
 * latest value.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvivo.minecraft.modboss.R;

public class ProgressView extends View {

    Paint mPaint;
    /**
     * Fraction of the bar to fill. onDraw multiplies both bitmap and view widths by it, so 0 draws
     * no foreground and 1 draws the whole bitmap.
     */
    float mProgress = 0;

    public ProgressView(Context context) {
        super(context);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.filter_progress));
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.filter_progress));
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.filter_progress));
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        Drawable bgDrawable = getResources().getDrawable(R.drawable.bg_button_disabled);
        bgDrawable.setBounds(0, 0, w, h);
        bgDrawable.draw(canvas);

        Bitmap progressForeground = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.progress_foreground);

        // The source and destination rectangles use the same fraction. With progress 0.5, a
        // 200px-wide bitmap and a 600px-wide view, source columns 0–100 are stretched into view
        // columns 0–300 over the full height.
        canvas.drawBitmap(progressForeground, new Rect(0, 0, (int) (progressForeground.getWidth() * mProgress), progressForeground.getHeight()), new Rect(0, 0, (int) (w * mProgress), h), mPaint);
    }
}
