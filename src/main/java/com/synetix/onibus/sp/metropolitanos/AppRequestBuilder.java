/*
 * Narrows Glide's RequestBuilder so that each chained call shown here returns AppRequestBuilder,
 * which lets callers keep the subclass type through a whole chain. AppRequestManager.as() is where
 * instances are created, and the manager's asBitmap, asDrawable and load rely on that. Most
 * overrides call the super method and cast its RequestBuilder result, while listener and the two
 * load overloads return this instead. Each cast holds only while super returns this builder or a
 * copy whose runtime class is still AppRequestBuilder.
 */
package com.synetix.onibus.sp.metropolitanos;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose chained calls return this subclass.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

        /**
         * Package-private, so code outside this package gets builders from AppRequestManager
         * rather than by constructing them. All four arguments go to RequestBuilder unchanged.
         */
        AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
                super(glide, requestManager, transcodeClass, context);
        }

        /**
         * Returns this and drops the super result, so it relies on super.listener() changing this
         * builder in place.
         */
        @Override
        public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
                super.listener(requestListener);
                return this;
        }

        @Override
        public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
                // Merges the given options into this builder's own options. The cast is needed
                // because super declares the base RequestBuilder return type.
                return (AppRequestBuilder<TranscodeType>) super.apply(options);
        }

        @Override
        public AppRequestBuilder<TranscodeType> centerCrop() {
                return (AppRequestBuilder<TranscodeType>) super.centerCrop();
        }

        @Override
        public AppRequestBuilder<TranscodeType> clone() {
                // The cast assumes the copy keeps AppRequestBuilder as its runtime class, so that
                // chained calls on the copy still return this subclass.
                return (AppRequestBuilder<TranscodeType>) super.clone();
        }

        @Override
        public AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
                return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
        }

        @Override
        public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
                return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
        }

        @Override
        public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
                return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
        }

        /**
         * Like listener(), both load overloads return this and rely on super.load() changing this
         * builder rather than a copy.
         */
        @Override
        public AppRequestBuilder<TranscodeType> load(Object model) {
                super.load(model);
                return this;
        }

        @Override
        public AppRequestBuilder<TranscodeType> load(String model) {
                // The String overload is overridden separately so that a string model on this type
                // binds here and keeps the subclass return type, instead of reaching
                // RequestBuilder's own load(String).
                super.load(model);
                return this;
        }

        @Override
        public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
                return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
        }

        @Override
        public AppRequestBuilder<TranscodeType> optionalCenterInside() {
                return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
        }

        @Override
        public AppRequestBuilder<TranscodeType> optionalFitCenter() {
                return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
        }

        @Override
        public AppRequestBuilder<TranscodeType> override(int width, int height) {
                // Width and height are target pixel sizes that replace the size Glide would
                // otherwise take from the target view.
                return (AppRequestBuilder<TranscodeType>) super.override(width, height);
        }

        @Override
        public AppRequestBuilder<TranscodeType> placeholder(int value) {
                // The int is a drawable resource id, shown while the load is in progress.
                return (AppRequestBuilder<TranscodeType>) super.placeholder(value);
        }

        @Override
        public AppRequestBuilder<TranscodeType> priority(Priority priority) {
                return (AppRequestBuilder<TranscodeType>) super.priority(priority);
        }

        @Override
        public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
                return (AppRequestBuilder<TranscodeType>) super.set(option, value);
        }

        @Override
        public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
                // The key becomes part of the cache key, so passing a different signature makes
                // Glide skip results cached under the old one.
                return (AppRequestBuilder<TranscodeType>) super.signature(signature);
        }

        @Override
        public AppRequestBuilder<TranscodeType> sizeMultiplier(float floatValue) {
                // Glide accepts only values from 0 to 1, throws otherwise, and scales the target
                // size by the value. For example, 0.5 with a 200 by 100 target decodes at 100 by
                // 50.
                return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(floatValue);
        }

        @Override
        public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
                return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
        }

        @Override
        public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
                return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
        }

        @Override
        public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
                return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
        }

}
