/*
 * A `RadioGroup` that lays its children out left to right and wraps onto a new row when the next
 * child would pass the right edge. `onMeasure` walks the children and sums row widths and heights.
 * It stores `lineCount`, `wrapOffset` and `totalHeight` in fields. Unless `useExactSize` is set, a
 * non-exact height is cut to `wrapOffset`, so only the top rows are visible. `onLayout` repeats
 * the same wrap test with the same margins and padding, so its rows match the measured ones. Each
 * child on a row is offset by the top margin of the child that began that row.
 */
package com.ixlerel.weather.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class LineWrapRadioGroup extends RadioGroup {


    public LineWrapRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int lineCount = 0;
    public boolean startsNewLine = true;
    public int wrapOffset = 0;
    /**
     * Full content height with padding, kept even when the measured height is cut to `wrapOffset`.
     */
    public int totalHeight;
    /**
     * When true, the group reports its full content size unless a dimension is EXACTLY; when
     * false, a non-exact height collapses.
     */
    public boolean useExactSize = false;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l;
        final int parentTop = getPaddingTop();
        int childLeft = parentLeft;
        int childTop = parentTop;
        int lineHeight = 0;
        // top margin of the child that started the current line, applied to every child on it
        int lineTopMargin = childCount > 0
                ? ((MarginLayoutParams) getChildAt(0).getLayoutParams()).topMargin : 0;

        int width = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final MarginLayoutParams lp =
                    (MarginLayoutParams) child.getLayoutParams();

            // Right edge this child would reach, plus right padding, tested against the group's
            // width. Example: width 300, padding 10 each side, children 100 wide with 5 margins.
            // Child 1 gives 130 and child 2 gives 240, both of which fit; child 3 gives 350 and
            // wraps.
            width = lp.leftMargin + childLeft + child.getMeasuredWidth() + lp.rightMargin
                    + getPaddingRight();
            int lineLeft;
            if (width > parentRight) {
                childLeft = parentLeft;
                // The finished row's tallest child, margins included, moves the top down for the
                // new row.
                childTop += lineHeight;
                lineTopMargin = lp.topMargin;
                lineHeight = getChildAt(i).getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // Once set, startsNewLine is never cleared here, so the extra leftMargin shift in
                // the else branch does not apply.
                startsNewLine = true;
                lineLeft = childLeft;
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                lineLeft = childLeft;
                if (!startsNewLine) {
                    childLeft += lp.leftMargin;
                }
            }

            // Every child on a row uses `lineTopMargin`, so a child with a different top margin
            // still lines up with the row's first child.
            int top = childTop + lineTopMargin;
            child.layout(childLeft, top, childLeft + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());

            // Advances from lineLeft, so the leftMargin already added in the else branch is not
            // counted twice.
            childLeft = lineLeft + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children are measured with the group's own specs, ignoring their margins, before their
        // sizes are summed below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        lineCount = 0;
        wrapOffset = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Same test as in `onLayout`, so both passes break rows at the same children. If even
            // the first child is too wide, it wraps at once with a zero height added, and
            // `wrapOffset` stays 0.
            if (lineWidth + childWidth + getPaddingLeft() + getPaddingRight() > widthSize) {
                width = Math.max(lineWidth, width);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
                // lineCount and wrapOffset start again at 0 on every measure pass.
                lineCount++;
                // `wrapOffset` only changes on the first two wraps. With rows 40, 40, 40 it
                // becomes 40 and then 80. With exactly two rows it stays 40, the first row only.
                // It excludes padding.
                if (lineCount <= 2) {
                    wrapOffset = height;
                }
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last row is never closed by a wrap, so its width and height are added here.
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        totalHeight = height;
        if (useExactSize) {
            setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                    heightMode == MeasureSpec.EXACTLY ? heightSize : height);
        } else {
            if (widthMode != MeasureSpec.EXACTLY) {
                widthSize = width;
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                // collapsed: height ends at the offset recorded for the first wrapped lines
                heightSize = wrapOffset;
                // With no wrap, `wrapOffset` is 0, so the full height, padding included, is used
                // instead.
                if (heightSize <= 0) {
                    heightSize = height;
                }
            }
            setMeasuredDimension(widthSize, heightSize);
        }

    }
}
