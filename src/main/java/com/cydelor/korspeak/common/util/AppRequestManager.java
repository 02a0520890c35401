/*
 * Glide request manager that hands out AppRequestBuilder chains and keeps its default options as
 * AppRequestOptions. The override of as builds each AppRequestBuilder, and the inherited
 * asDrawable and asBitmap route through as, which is why their casts hold.
 */
package com.cydelor.korspeak.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * A separately named method because an override of load(String) could not narrow the type this
     * way; super.load goes through asDrawable, so the cast holds.
     */
    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // AppRequestOptions가 아니면 AppRequestOptions로 감싸서 적용한다.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the given options onto a fresh AppRequestOptions, so the stored options
            // are AppRequestOptions in both branches.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    /**
     * Each call returns a new builder bound to this manager, so requests it starts follow this
     * manager's lifecycle.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }
}
