/*
 * Glide module that sets the disk cache when Glide applies its options while building its
 * instance.
 */
package com.ixlerel.weather.common.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

import com.bumptech.glide.Registry;

/**
 * Only the disk cache size is configured here. registerComponents registers nothing.
 */
public class GlideCache implements GlideModule {

    // Disk cache of 100,000,000 bytes
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The product is computed as an int and stays below Integer.MAX_VALUE, so it does not
        // overflow before it widens to the factory's long size. The cache is placed in the app's
        // internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 100 * 1000 * 1000));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
