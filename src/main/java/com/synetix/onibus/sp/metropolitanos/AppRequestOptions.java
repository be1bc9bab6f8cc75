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

        /**
         * The cast holds because the copy keeps this object's runtime class, so a clone of
         * AppRequestOptions is still AppRequestOptions.
         */
        @Override
        public AppRequestOptions clone() {
                return (AppRequestOptions) super.clone();
        }

        /**
         * Each override casts the super result. That works only while the super method returns
         * this instance or a copy of it. A plain RequestOptions coming back would throw
         * ClassCastException here.
         */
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
         * Returns this and ignores the super result, so it is only correct while super.U() changes
         * this instance in place.
         */
        @Override
        public AppRequestOptions U() {
                super.U();
                return this;
        }

        @Override
        public AppRequestOptions V() {
                return (AppRequestOptions) super.V();
        }

        @Override
        public AppRequestOptions W() {
                return (AppRequestOptions) super.W();
        }

        @Override
        public AppRequestOptions X() {
                return (AppRequestOptions) super.X();
        }

        @Override
        public AppRequestOptions override(int width, int height) {
                return (AppRequestOptions) super.override(width, height);
        }

        @Override
        public AppRequestOptions c0(int value) {
                return (AppRequestOptions) super.c0(value);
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
        public AppRequestOptions j0(com.bumptech.glide.load.g signature) {
                return (AppRequestOptions) super.j0(signature);
        }

        @Override
        public AppRequestOptions sizeMultiplier(float floatValue) {
                return (AppRequestOptions) super.sizeMultiplier(floatValue);
        }

        @Override
        public AppRequestOptions l0(boolean skip) {
                return (AppRequestOptions) super.l0(skip);
        }

        @Override
        public AppRequestOptions m0(Transformation<Bitmap> transformation) {
                return (AppRequestOptions) super.m0(transformation);
        }

        @Override
        public AppRequestOptions q0(boolean isTransformationRequired) {
                return (AppRequestOptions) super.q0(isTransformationRequired);
        }

        /**
         * Merges the given options into these ones, so chains keep this class after apply().
         */
        @Override
        public AppRequestOptions apply(BaseRequestOptions<?> options) {
                return (AppRequestOptions) super.apply(options);
        }

        @Override
        public AppRequestOptions c() {
                return (AppRequestOptions) super.c();
        }


        @Override
        public AppRequestOptions d() {
                return (AppRequestOptions) super.d();
        }

}
