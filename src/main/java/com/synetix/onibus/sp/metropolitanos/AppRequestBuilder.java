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
         * Package-private, so builders are created here, for example by AppRequestManager.as(),
         * and not by outside callers.
         */
        AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
                super(glide, requestManager, transcodeClass, context);
        }

        /**
         * Returns this and drops the super result, so it relies on super.r0() changing this
         * builder in place.
         */
        @Override
        public AppRequestBuilder<TranscodeType> r0(RequestListener<TranscodeType> requestListener) {
                super.r0(requestListener);
                return this;
        }

        /**
         * The generic casts are unchecked: at runtime only AppRequestBuilder is verified, not
         * TranscodeType. A wrong type argument shows up later as a ClassCastException at the use
         * site.
         */
        @Override
        public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
                return (AppRequestBuilder<TranscodeType>) super.apply(options);
        }

        @Override
        public AppRequestBuilder<TranscodeType> d() {
                return (AppRequestBuilder<TranscodeType>) super.d();
        }

        /**
         * The copy keeps this runtime class, so the cast holds and the clone can be chained
         * independently of the original.
         */
        @Override
        public AppRequestBuilder<TranscodeType> clone() {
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
         * Like r0(), both load overloads return this and rely on super.load() changing this
         * builder rather than a copy.
         */
        @Override
        public AppRequestBuilder<TranscodeType> load(Object model) {
                super.load(model);
                return this;
        }

        @Override
        public AppRequestBuilder<TranscodeType> load(String model) {
                super.load(model);
                return this;
        }

        @Override
        public AppRequestBuilder<TranscodeType> V() {
                return (AppRequestBuilder<TranscodeType>) super.V();
        }

        @Override
        public AppRequestBuilder<TranscodeType> W() {
                return (AppRequestBuilder<TranscodeType>) super.W();
        }

        @Override
        public AppRequestBuilder<TranscodeType> X() {
                return (AppRequestBuilder<TranscodeType>) super.X();
        }

        @Override
        public AppRequestBuilder<TranscodeType> override(int width, int height) {
                return (AppRequestBuilder<TranscodeType>) super.override(width, height);
        }

        @Override
        public AppRequestBuilder<TranscodeType> c0(int value) {
                return (AppRequestBuilder<TranscodeType>) super.c0(value);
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
        public AppRequestBuilder<TranscodeType> j0(com.bumptech.glide.load.g signature) {
                return (AppRequestBuilder<TranscodeType>) super.j0(signature);
        }

        @Override
        public AppRequestBuilder<TranscodeType> sizeMultiplier(float floatValue) {
                return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(floatValue);
        }

        @Override
        public AppRequestBuilder<TranscodeType> l0(boolean skip) {
                return (AppRequestBuilder<TranscodeType>) super.l0(skip);
        }

        @Override
        public AppRequestBuilder<TranscodeType> m0(Transformation<Bitmap> transformation) {
                return (AppRequestBuilder<TranscodeType>) super.m0(transformation);
        }

        @Override
        public AppRequestBuilder<TranscodeType> q0(boolean isTransformationRequired) {
                return (AppRequestBuilder<TranscodeType>) super.q0(isTransformationRequired);
        }

}
