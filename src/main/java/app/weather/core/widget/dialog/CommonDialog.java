/*
 * A message dialog whose content is built in code rather than from a layout file. setContent
 * stacks the title, the text and a full-width button in a vertical LinearLayout, gives it to
 * ViewDialog through setCustomView and returns this, so create(activity).setContent(...) can be
 * chained. All sizes are given in dp and converted to pixels by dp().
 */
package app.weather.core.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a title, a text and one button that closes it.
 */
public class CommonDialog extends ViewDialog {

    public CommonDialog(Activity activity) {
        super(activity);
    }

    public static CommonDialog create(Activity activity) {
        return new CommonDialog(activity);
    }

    public CommonDialog setContent(String title, String content, String buttonText) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is smaller (8 dp) because the button below brings its own 48 dp
        // height; at density 2.0 the sides get 40 px and the bottom 16 px.
        int padding = dp(20);
        layout.setPadding(padding, padding, padding, dp(8));

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView contentView = new TextView(getContext());
        contentView.setText(content);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(14);
        layout.addView(contentView, contentParams);

        TextView button = new TextView(getContext());
        button.setText(buttonText);
        button.setTextColor(Color.parseColor("#28A9FF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        // The button only dismisses the dialog; no listener is told which choice was made.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The button has a fixed height and spans the full width, so the whole bottom strip takes
        // the tap.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
        buttonParams.topMargin = dp(12);
        layout.addView(button, buttonParams);

        // Each call builds a new layout from scratch, so the text arguments are read here and not
        // kept.
        setCustomView(layout);
        return this;
    }

    private int dp(float value) {
        // applyDimension returns a float and the cast truncates: 15 dp at density 1.75 is 26.25,
        // which becomes 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
