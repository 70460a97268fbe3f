/*
 * Converts dp to pixels using the system density, rounded: 10 dp at density 2.75 gives (int)(27.5
 * + 0.5) = 28.
 */
package com.ixlerel.weather.util;

import android.content.res.Resources;

/**
 * Screen unit conversion.
 */
public class ScreenUtils {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
