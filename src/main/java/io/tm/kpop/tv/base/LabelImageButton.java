/*
 * Draws the content description in white, centred over whatever the image button already draws;
 * with no description set, no text is drawn.
 */
package io.tm.kpop.tv.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** An image button without art: it writes its content description on its background colour. */
public class LabelImageButton extends AppCompatImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, converted with scaledDensity so the label follows the user's font size
        // setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // Baseline for vertical centring: ascent is negative, so with height 100, ascent -13
            // and descent 3 the baseline is (100 + 13 - 3) / 2 = 55.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
