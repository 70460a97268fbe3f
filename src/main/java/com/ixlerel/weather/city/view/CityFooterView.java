/*
 * Every constructor ends in the three-argument one, which inflates view_city_add_footer. The
 * shorter constructors pass null attributes and style 0 down the chain.
 */
package com.ixlerel.weather.city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.floodgate.prognosticate.variant.R;

public class CityFooterView extends RelativeLayout {


    public CityFooterView(Context context) {
        this(context, null);
    }

    public CityFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CityFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout inside this RelativeLayout.
        View.inflate(context, R.layout.view_city_add_footer, this);
    }

}
