package com.cydelor.korspeak.common.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override re-narrows the return type so that chained calls keep returning AppRequestOptions.
 * A new option method added without an override will return the base type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions X() {
        // The cast holds because the base method returns this or a clone of this object, and a
        // clone keeps the runtime class.
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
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
    public AppRequestOptions g0(com.bumptech.glide.load.f_2 value) {
        return (AppRequestOptions) super.g0(value);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float v) {
        return (AppRequestOptions) super.sizeMultiplier(v);
    }

    @Override
    public AppRequestOptions i0(boolean b) {
        return (AppRequestOptions) super.i0(b);
    }

    @Override
    public AppRequestOptions j0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.j0(transformation);
    }

    @Override
    public AppRequestOptions n0(boolean b) {
        return (AppRequestOptions) super.n0(b);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        // The clone keeps the runtime class, so narrowing the result is valid.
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

    @Override
    public AppRequestOptions U() {
        // The result from super is ignored and this is returned, so the options are changed in
        // place.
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
}
