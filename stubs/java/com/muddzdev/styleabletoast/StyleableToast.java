package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the StyleableToast library, which no registry serves: only the builder calls the app
 * makes. It shows a real Toast whose view is a TextView in the given text and background colours.
 */
public class StyleableToast {
    private StyleableToast() {
    }

    public static class Builder {
        private final Context context;
        private String text = "";
        private int backgroundColor = 0xFF555555;
        private int textColor = 0xFFFFFFFF;
        private boolean solid;
        private int length = Toast.LENGTH_SHORT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder solidBackground() {
            this.solid = true;
            return this;
        }

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Toast show() {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            // Text size and padding are fixed here; the library's Builder also takes text size,
            // corner radius, icon and font settings, which this stub lacks.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(pad * 2);
            // Without solidBackground the colour is drawn slightly see-through, as a toast usually is.
            shape.setColor(solid ? backgroundColor : (backgroundColor & 0x00FFFFFF) | 0xE6000000);
            view.setBackground(shape);
            Toast toast = Toast.makeText(context, text, length);
            toast.setView(view);
            toast.show();
            return toast;
        }
    }
}
