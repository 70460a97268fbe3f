/*
 * Plain LinearLayoutManager subclass that passes orientation and reverse layout straight through
 * and adds no behaviour of its own.
 */
package com.ixlerel.weather.view.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager of the city and mine lists.
 */
public class IndexLinLayoutManager extends LinearLayoutManager {

    public IndexLinLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
