/*
 * Glide request options whose fluent methods return AppRequestOptions instead of the base type, so
 * chained option calls keep the app type. Each override delegates to RequestOptions; most cast
 * super's result, while lock returns this. AppRequestManager wraps any plain RequestOptions it
 * receives in an instance of this class, so its default options always have this type.
 */
package com.cydelor.korspeak.common.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * Y ties the value to the option's type, so a mismatched value is caught at compile time.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(com.bumptech.glide.load.Key value) {
        return (AppRequestOptions) super.signature(value);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float v) {
        return (AppRequestOptions) super.sizeMultiplier(v);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean b) {
        // true leaves the in-memory cache out for requests using these options; the disk cache is
        // set separately by diskCacheStrategy.
        return (AppRequestOptions) super.skipMemoryCache(b);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean b) {
        return (AppRequestOptions) super.useAnimationPool(b);
    }

    /**
     * Copies only the options set in the argument over this object's, leaving the rest untouched.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * The only non-optional crop here; the optional variants below are skipped for resource types
     * without a matching transformation instead of failing.
     */
    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    /**
     * Object.clone keeps the runtime class, so the copy remains AppRequestOptions and can still be
     * changed after this one is locked.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> aClass) {
        return (AppRequestOptions) super.decode(aClass);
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
     * After lock, Glide refuses further changes to this instance; they belong on a clone().
     */
    @Override
    public AppRequestOptions lock() {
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
}
