/*
 * Shows one string at a time from a stored array, going back to the first string after the last.
 * `switchRunnable` shows the next string and then re-posts itself on the shared static `handler`
 * after `autoDuration` milliseconds, so once it is posted it repeats until it is removed from that
 * handler. Both `setData` overloads replace the array only when given a non-null, non-empty input.
 */
package com.ixlerel.weather.index.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.List;

public class AutoTextView extends androidx.appcompat.widget.AppCompatTextView {
    public static Handler handler = new Handler();
    public String[] texts;
    public boolean autoPlaying = false;
    public int textIndex = 0;
    /**
     * Delay between switches: 5 * 1000 = 5000 ms unless `setAutoDurtion` changes it; a new value
     * takes effect at the next re-post.
     */
    public long autoDuration = 5 * 1000;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Runnable switchRunnable = new Runnable() {// 定时自动翻页
        @Override
        public void run() {
            showNextText();
            handler.postDelayed(this, autoDuration);
        }
    };

    public final void showNextText() {
        if (texts != null && texts.length > 0) {
            // `textIndex` points at the next string to show, so it can reach `texts.length`. With
            // 3 texts, showing index 2 leaves it at 3, and the next call resets it to 0.
            if (textIndex >= texts.length) {
                textIndex = 0;
            }
            setText(texts[textIndex]);
            textIndex++;
        }
    }

    public void setAutoDurtion(long autoDuration) {
        this.autoDuration = autoDuration;
    }

    /**
     * A null or empty array keeps the previous texts; `textIndex` is not reset here, and
     * `showNextText` wraps it if it is out of range.
     */
    public void setData(String[] texts) {
        if (texts != null && texts.length > 0) {
            this.texts = texts;
        }
    }

    public void setData(List<String> texts) {
        if (texts != null && texts.size() > 0) {
            // Copies the list into a new array, so later changes to the list do not reach the
            // view.
            this.texts = new String[texts.size()];
            for (int i = 0; i < texts.size(); i++) {
                this.texts[i] = texts.get(i);
            }
        }
    }

    /**
     * Returns whatever string is currently displayed.
     */
    public String getKey() {
        return getText().toString();
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
