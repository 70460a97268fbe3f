/*
 * Builds its two children in code within the constructor. One is an ImageView holding a stroked
 * chevron, pinned to the left in a 48 dp square; the other is a single-line TextView centred in
 * the bar. The arrow's click handler reads the listener field at the moment of the tap, so a
 * listener can be set after construction or replaced later.
 */
package com.ixlerel.weather.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a back arrow on the left and a centred title. The default title comes from the
 * layout's android:text. A tap on the arrow goes to the OnTitleClickListener.
 */
public class CommentTitleView extends RelativeLayout {

    public ImageView backView;
    public TextView titleView;
    public OnTitleClickListener titleClickListener;

    public CommentTitleView(Context context) {
        this(context, null);
    }

    public CommentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp converted to pixels, used both as the size of the arrow's square and as the
        // title's height.
        int height = dp(48);

        backView = new ImageView(context);
        // The stroke is 2 dp, so the arrow's intrinsic size is 2 × 6 = 12 dp wide and 2 × 9 = 18
        // dp high.
        backView.setImageDrawable(new BackArrowDrawable(dp(2)));
        // CENTER draws the chevron at its intrinsic size, without scaling, in the middle of the
        // square.
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until a listener is set, so taps made before then do nothing.
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(v);
                }
            }
        });
        LayoutParams backParams = new LayoutParams(height, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        if (attrs != null) {
            // Requests only android:text, so index 0 of the returned array refers to that
            // attribute.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            // getText returns null when the layout gives no text, which leaves the title empty.
            titleView.setText(array.getText(0));
            // The array goes back to the shared pool here and must not be used afterwards.
            array.recycle();
        }
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Centred in the whole bar rather than in the space to the right of the arrow, so a wide
        // title can overlap the arrow.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    private int dp(float value) {
        // The float result is truncated by the cast: 2 dp at density 2.625 is 5.25, which becomes
        // 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Receives taps on the back arrow. onTitleClick does nothing by default, so an override may
     * call super first.
     */
    public static abstract class OnTitleClickListener {
        public void onTitleClick(View v) {
        }
    }

    /**
     * A left-pointing chevron drawn with a stroke, 6 x 9 stroke widths in size.
     */
    public static class BackArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int stroke;

        public BackArrowDrawable(int stroke) {
            this.stroke = stroke;
            paint.setColor(Color.parseColor("#333333"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            Path path = new Path();
            // The path runs from the top right to the middle of the left edge and then to the
            // bottom right, forming a "<". Each point is inset by one stroke width so the round
            // caps stay inside the bounds.
            path.moveTo(b.right - stroke, b.top + stroke);
            path.lineTo(b.left + stroke, b.exactCenterY());
            path.lineTo(b.right - stroke, b.bottom - stroke);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return stroke * 6;
        }

        @Override
        public int getIntrinsicHeight() {
            return stroke * 9;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because everything except the stroke is transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
