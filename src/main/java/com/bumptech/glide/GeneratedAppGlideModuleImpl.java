/*
 * Bridges Glide's startup to NewsGlideModule. Glide builds this class with a Context, calls
 * applyOptions while it sets itself up, and calls registerComponents once the Glide instance
 * exists. Both calls go straight to the one NewsGlideModule held here. Manifest parsing is off and
 * no module is excluded, so NewsGlideModule is the only configuration source, and every
 * RequestManager Glide creates comes from the factory below as an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.synetix.onibus.sp.metropolitanos.AppRequestManager;
import com.synetix.onibus.sp.metropolitanos.NewsGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for NewsGlideModule, written by hand: Glide
 * finds this class by name, hands its options and components on to NewsGlideModule and has its
 * request managers made as AppRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * One instance for the life of this object, so options and components both reach the same
     * NewsGlideModule.
     */
    private final NewsGlideModule appGlideModule = new NewsGlideModule();

    /**
     * Takes the Context but keeps nothing from it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
