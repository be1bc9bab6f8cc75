/*
 * Configures Glide's disk cache to hold 5 * 1024 * 1024 = 5,242,880 bytes in the app's internal
 * cache directory, with older entries evicted past that limit.
 */
package com.synetix.onibus.sp.metropolitanos;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

public class NewsGlideModule extends AppGlideModule  {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 5 MB disk cache
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 5 * 1024 * 1024));
    }
}
