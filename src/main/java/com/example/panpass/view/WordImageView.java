/*
 * Draws the image as usual, then paints the content description over it, centred, in white 12 sp
 * text; a control without a description draws only the image.
 */
package com.example.panpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image-only control that writes its word (its contentDescription: 返回, 查询, 删除) in white on its solid shape,
 * so that the placeholder art says what it does; hidden with the control.
 */
public class WordImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the size follow the user's font scale, as sp units do.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // Centres the text box vertically: the baseline is (height − ascent − descent)/2. With
            // height 48, ascent −11 and descent 3 the baseline is 28, which puts the middle of the
            // text at 24.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
