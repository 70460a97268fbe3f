package com.ixlerel.weather.common.model;

import android.content.Context;

import androidx.annotation.NonNull;

import b.a.a.c_2;
import b.a.a.d_2;
import b.a.a.k.j.y.f_2;

import com.bumptech.glide.Registry;

/**
 * Only the disk cache size is configured here. b registers nothing.
 */
public class GlideCache implements b.a.a.m.c_2 {

    // Disk cache of 100,000,000 bytes
    @Override
    public void a(Context context, d_2 builder) {
        // 100 * 1000 * 1000 = 100,000,000 fits in an int; one more factor of 1000 would overflow
        // it.
        builder.b(new f_2(context, 100 * 1000 * 1000));
    }

    @Override
    public void b(@NonNull Context context, @NonNull c_2 glide, @NonNull Registry registry) {
    }
}
