package com.bumptech.glide;

import android.content.Context;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.selnedor.rc.core.GlideModule;
import com.selnedor.rc.core.GlideRequestManager;
import java.util.Collections;
import java.util.Set;

/**
 * The registration Glide's annotation processor writes for the app module: Glide loads it by name, applies
 * core/GlideModule's options and builds every request manager as a GlideRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * The options, components and manifest flag all come from this one instance, so those three
   * always agree.
   */
  private final GlideModule appGlideModule = new GlideModule();

  /**
   * The context is not used here.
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
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // No module class is excluded.
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Every request manager Glide builds comes from this constructor reference, so each one is a
    // GlideRequestManager.
    return GlideRequestManager::new;
  }
}
