/*
 * Glide request manager whose builders and default options use the app's own subclasses. as()
 * creates every AppRequestBuilder, and setRequestOptions converts incoming options to
 * AppRequestOptions.
 */
package com.synetix.onibus.sp.metropolitanos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates AppRequestBuilder instances and wraps any request options
 * into AppRequestOptions.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // RequestManager's asBitmap, asDrawable and load(String) go through as(), so the casts in
        // those overrides succeed only because this returns an AppRequestBuilder.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (!(options instanceof AppRequestOptions)) {
            // Copies the settings of plain RequestOptions onto a fresh AppRequestOptions, so the
            // stored default options always have the subclass type.
            options = new AppRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }
}
