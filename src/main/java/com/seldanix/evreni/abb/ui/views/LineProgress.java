/*
 * Draws a horizontal progress bar: a one-pixel track across the vertical middle, then an accent
 * fill from the left edge whose width is the progress share of the view's width. setProgress
 * clamps to 0–100 and uses postInvalidate, so it may be called from any thread.
 */
package com.seldanix.evreni.abb.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.seldanix.evreni.abb.R;

public class LineProgress extends View{
    Paint paint;
    /**
     * The colours are read during field initialization, before any constructor body runs.
     */
    private int progress = 0, colorDarkDivider = getResources().getColor(R.color.colorDarkDivider),
            colorDarkDividerAccent = getResources().getColor(R.color.colorDarkDividerAccent);

    public LineProgress(Context context) {
        super(context);
        initialize();
    }

    public LineProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LineProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public LineProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public void initialize(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress){
        // Out-of-range values are clamped, so 150 draws as 100 and -5 as 0.
        if(progress >= 100) this.progress = 100;
        else if(progress <= 0) this.progress = 0;
        else this.progress = progress;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        paint.setColor(colorDarkDivider);
        canvas.drawRect(0, (getMeasuredHeight() / 2.0f) - 0.5f, getMeasuredWidth(), (getMeasuredHeight() / 2.0f) + 0.5f, paint);
        paint.setColor(colorDarkDividerAccent);
        // The fill covers the full height over the track; a 200 px wide view at progress 25 fills
        // to x = 50.
        canvas.drawRect(0, 0, getMeasuredWidth() * ((float) progress / 100), getMeasuredHeight(), paint);
    }
}
