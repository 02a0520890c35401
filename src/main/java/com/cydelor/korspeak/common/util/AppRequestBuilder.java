/*
 * Narrows the return types of Glide's fluent request calls to this subclass, so a chain such as
 * load(url).override(w, h).priority(p) keeps the app type from start to finish. Each override here
 * delegates to RequestBuilder and only changes the declared return type. Most of them cast super's
 * result, while addListener and both load overloads call super and return this. Builders are
 * created by AppRequestManager.as, which the manager's asDrawable and asBitmap also go through, so
 * every builder that manager hands out has this runtime type.
 */
package com.cydelor.korspeak.common.util;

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
 * The casts in this class rely on super returning an object whose runtime class is
 * AppRequestBuilder, which holds for this instance and for clones of it.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /** package private use AppRequestManager */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // transcodeClass fixes what the request delivers, e.g. Drawable.class for builders
        // obtained through asDrawable.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Returns this rather than super's result, so the chain continues on this same builder.
     */
    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    /**
     * Copies the options that are set in the given object onto this builder, letting shared
     * AppRequestOptions be reused across requests.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still an AppRequestBuilder and the cast
     * holds.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> aClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(aClass);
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
     * Calls super for its effect and returns this instead of casting super's return value.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object o) {
        super.load(o);
        return this;
    }

    /**
     * Same pattern as load(Object), for the String overload that a URL or path goes through.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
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

    /**
     * Fixes the decode size in pixels instead of the target view's size, e.g. override(300, 200)
     * loads at 300 by 200.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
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
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key value) {
        return (AppRequestBuilder<TranscodeType>) super.signature(value);
    }

    /**
     * Scales the target size, e.g. 0.5 on a 200 by 100 target loads at 100 by 50; Glide rejects
     * values outside 0 to 1.
     */
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float v) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(v);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(b);
    }

    /**
     * Only Bitmap transformations can be passed here, matching the Bitmap import.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(b);
    }
}
