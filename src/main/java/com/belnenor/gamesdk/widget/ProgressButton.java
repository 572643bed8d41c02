/*
 * setProgress stores the value and invalidates the view. onDraw paints the rectangle first and the
 * Button's own drawing second, so the text stays on top. There is only the XML-inflation
 * constructor.
 */
package com.belnenor.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.belnenor.gamesdk.R;

/**
 * A button that fills its progress (0..100) of its width behind its text
 */
public class ProgressButton extends Button {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.colorGreen));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill width is width × progress / 100 in floats: on a 300px button, progress 50 fills
        // 150px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
