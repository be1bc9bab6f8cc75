/*
 * Narrows Glide's RequestOptions so that each chained option call shown returns AppRequestOptions.
 * AppRequestManager.setRequestOptions converts other option objects into this class before storing
 * them. All overrides except lock() call super and cast the result, which holds while super
 * returns this instance or a copy of it. lock() returns this directly. The class is final, so any
 * successful cast yields exactly AppRequestOptions.
 */
package com.synetix.onibus.sp.metropolitanos;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this subclass.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

        @Override
        public AppRequestOptions clone() {
                // The cast assumes the copy keeps AppRequestOptions as its runtime class.
                return (AppRequestOptions) super.clone();
        }

        @Override
        public AppRequestOptions decode(Class<?> clazz) {
                return (AppRequestOptions) super.decode(clazz);
        }

        @Override
        public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
                return (AppRequestOptions) super.diskCacheStrategy(strategy);
        }

        @Override
        public AppRequestOptions downsample(DownsampleStrategy strategy) {
                return (AppRequestOptions) super.downsample(strategy);
        }

        /**
         * Returns this and ignores the super result, so it is only correct while super.lock() changes
         * this instance in place.
         */
        @Override
        public AppRequestOptions lock() {
                // Once locked, option calls on this instance throw unless autoClone() was used.
                super.lock();
                return this;
        }

        @Override
        public AppRequestOptions optionalCenterCrop() {
                return (AppRequestOptions) super.optionalCenterCrop();
        }

        @Override
        public AppRequestOptions optionalCenterInside() {
                return (AppRequestOptions) super.optionalCenterInside();
        }

        @Override
        public AppRequestOptions optionalFitCenter() {
                return (AppRequestOptions) super.optionalFitCenter();
        }

        @Override
        public AppRequestOptions override(int width, int height) {
                // Target pixel width and height, used instead of the view's measured size.
                return (AppRequestOptions) super.override(width, height);
        }

        @Override
        public AppRequestOptions placeholder(int value) {
                return (AppRequestOptions) super.placeholder(value);
        }

        @Override
        public AppRequestOptions priority(Priority priority) {
                return (AppRequestOptions) super.priority(priority);
        }

        @Override
        public <Y> AppRequestOptions set(Option<Y> option, Y value) {
                return (AppRequestOptions) super.set(option, value);
        }

        @Override
        public AppRequestOptions signature(com.bumptech.glide.load.Key signature) {
                return (AppRequestOptions) super.signature(signature);
        }

        @Override
        public AppRequestOptions sizeMultiplier(float floatValue) {
                // Glide accepts 0 to 1 and throws otherwise. For example, 0.25 on a 400 by 400
                // target decodes at 100 by 100.
                return (AppRequestOptions) super.sizeMultiplier(floatValue);
        }

        @Override
        public AppRequestOptions skipMemoryCache(boolean skip) {
                // Passing true skips the in-memory cache for reads and writes. The disk cache
                // still follows diskCacheStrategy.
                return (AppRequestOptions) super.skipMemoryCache(skip);
        }

        @Override
        public AppRequestOptions transform(Transformation<Bitmap> transformation) {
                return (AppRequestOptions) super.transform(transformation);
        }

        @Override
        public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
                return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
        }

        @Override
        public AppRequestOptions apply(BaseRequestOptions<?> options) {
                // Merges the given options into this instance, with the incoming values overriding
                // earlier ones where both are set. AppRequestManager uses this to copy plain
                // options into a new AppRequestOptions.
                return (AppRequestOptions) super.apply(options);
        }

        @Override
        public AppRequestOptions autoClone() {
                // Enables auto-clone and locks this instance, so a later option call returns a
                // modified clone instead of throwing. The clone is cast back, so it must keep this
                // runtime class.
                return (AppRequestOptions) super.autoClone();
        }


        @Override
        public AppRequestOptions centerCrop() {
                return (AppRequestOptions) super.centerCrop();
        }

}
