// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
// registry serves. The view shows the region that will be cropped, with guidelines over it once
// they are set.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Paint paint = new Paint();
    private Guidelines guidelines;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * Guidelines divide the image into thirds both ways.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines == null || getDrawable() == null)
            return;

        // Lines cover the whole fitted image, not a crop window as in the library.
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        for (int i = 1; i < 3; i++) {
            float x = rect.left + rect.width() * i / 3;
            float y = rect.top + rect.height() * i / 3;
            canvas.drawLine(x, rect.top, x, rect.bottom, paint);
            canvas.drawLine(rect.left, y, rect.right, y, paint);
        }
    }

    /**
     * Only ON exists here; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
