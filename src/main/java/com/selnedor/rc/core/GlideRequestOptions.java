/*
 * RequestOptions subclass that narrows each chained setter to return GlideRequestOptions, so
 * chains such as the one in GlideRequestBuilder.applyOptions keep this type end to end. Each
 * override calls the superclass and casts; this holds because RequestOptions setters return either
 * this object or, once auto-cloning is on, a clone, and a clone keeps the runtime class. lock is
 * the exception and returns this directly instead of casting.
 */
package com.selnedor.rc.core;

import android.graphics.Bitmap;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension for GlideOptions
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @Override
  public GlideRequestOptions lock() {
    // Once locked, setters on this object fail; autoClone below instead makes each setter act on a
    // copy.
    super.lock();
    return this;
  }

  @Override
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @Override
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @Override
  public GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @Override
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  public GlideRequestOptions skipMemoryCache(boolean isMemoryCacheable) {
    // Passing true makes requests bypass the memory cache; false keeps using it.
    return (GlideRequestOptions) super.skipMemoryCache(isMemoryCacheable);
  }

  @Override
  public GlideRequestOptions placeholder(int resourceId) {
    return (GlideRequestOptions) super.placeholder(resourceId);
  }

  @Override
  public GlideRequestOptions autoClone() {
    // Locks this object and makes each later setter return a modified copy, so a shared instance
    // is never changed in place.
    return (GlideRequestOptions) super.autoClone();
  }

  @Override
  public GlideRequestOptions sizeMultiplier(float val) {
    return (GlideRequestOptions) super.sizeMultiplier(val);
  }

  @Override
  public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @Override
  public GlideRequestOptions error(int resourceId) {
    return (GlideRequestOptions) super.error(resourceId);
  }

  @Override
  public GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
    return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
  }

  @Override
  public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
    // Sizes are in pixels and replace the size the target would otherwise report.
    return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequestOptions signature(Key signature) {
    return (GlideRequestOptions) super.signature(signature);
  }

  @Override
  public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  @Override
  public GlideRequestOptions decode(Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @Override
  public GlideRequestOptions format(DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  @Override
  public GlideRequestOptions downsample(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @Override
  public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @SuppressWarnings("varargs")
  public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
    // Declared final because Java allows @SafeVarargs only on final, static or private methods;
    // the varargs array goes straight to the superclass.
    return (GlideRequestOptions) super.transforms(transformations);
  }

  @Override
  public GlideRequestOptions apply(BaseRequestOptions<?> options) {
    // Merges the argument's set options over this object's; GlideRequestManager.setRequestOptions
    // uses it to convert plain options into this type.
    return (GlideRequestOptions) super.apply(options);
  }
}
