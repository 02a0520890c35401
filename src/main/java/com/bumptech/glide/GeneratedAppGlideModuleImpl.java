// Stands in for the class that Glide's annotation processor (glide:compiler, not used here)
// generates for MyAppGlideModule; Glide looks it up by this name.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.cydelor.korspeak.common.util.AppRequestManager;
import com.cydelor.korspeak.common.util.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Applies MyAppGlideModule and makes Glide.with(..) return AppRequestManager instances.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Built once in the constructor; applyOptions, registerComponents and isManifestParsingEnabled
     * all forward to this instance unchanged.
     */
    private final MyAppGlideModule appGlideModule;

    /**
     * The context argument is not used here; the wrapped module is built with no arguments.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no other module class.
        return Collections.emptySet();
    }

    /**
     * The retriever builds each RequestManager through this factory, so every manager handed out
     * by Glide.with(..) is an AppRequestManager and callers can cast to it.
     */
    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                    @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
                // The four arguments go to the AppRequestManager constructor in the order
                // received, and a new manager is made on each call.
                return new AppRequestManager(glide, lifecycle, requestManagerTreeNode, context);
            }
        };
    }
}
