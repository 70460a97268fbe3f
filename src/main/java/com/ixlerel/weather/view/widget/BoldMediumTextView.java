/*
 * Draws text in a heavier weight by stroking each glyph's outline as well as filling it. The
 * stroke width comes from a layout attribute or from setStrokeWidth. It is applied to the text
 * paint on every draw, so a new value shows after the invalidate that setStrokeWidth triggers.
 */
package com.ixlerel.weather.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.at.weather.R;

public class BoldMediumTextView extends AppCompatTextView {

    public float strokeWidth = 0.6f;

    public BoldMediumTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoldMediumTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, for example when built from code with null, the field's default is
        // kept.
        if (attrs != null) {
            // The stroke width defaults to 0.6 when unset.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.w);
            strokeWidth = typedArray.getFloat(R.styleable.w_boldStrokeWidth, strokeWidth);
            typedArray.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Width and style are set right before the text is drawn, so they override any other
        // stroke settings on this paint; FILL_AND_STROKE widens each glyph edge by about half the
        // stroke width on each side.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }
}
