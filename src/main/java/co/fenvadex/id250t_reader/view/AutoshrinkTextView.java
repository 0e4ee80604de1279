/*
 * After each layout, lowers the text size one pixel at a time from the size read at construction
 * until the whole text fits the width inside the padding.
 */
package co.fenvadex.id250t_reader.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text size shrinks, down to half of the size it was given, until the
 * text fits its width.
 */
public class AutoshrinkTextView extends TextView {
    private float baseSize;

    public AutoshrinkTextView(Context context) {
        this(context, null);
    }

    public AutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken once, in pixels. Every layout starts fitting from this base again, so text grows
        // back when more room appears.
        baseSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return;
        Paint paint = new Paint(getPaint());
        float size = baseSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // With a base of 40 px, the size stops at 20 px at the smallest even if the text still
        // overflows.
        while (size > baseSize / 2 && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
