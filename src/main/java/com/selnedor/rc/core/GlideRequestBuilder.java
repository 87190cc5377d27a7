/*
 * Glide RequestBuilder subclass that narrows the return type of chained option and load methods,
 * so a chain started from GlideRequestManager keeps the GlideRequestBuilder type and can reach
 * applyOptions at any point. Each override calls the superclass and casts the result; the cast
 * holds because these superclass methods return the same builder or a clone of it, and cloning
 * keeps the runtime class. GlideRequestManager.as holds the only constructor call in this code.
 */
package com.selnedor.rc.core;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Extension for GlideRequestBuilder
 *
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  GlideRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    // Ties the builder to the manager that tracks and runs its requests and to the class results
    // are transcoded into.
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Casts the result of super.centerInside(); this relies on the builder type the superclass returns for that
   * call being GlideRequestBuilder.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> dontAnimate() {
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> dontTransform() {
    // Clears any transformation set earlier in the chain, such as centerCrop or fitCenter below.
    return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> centerCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> fitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> circleCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean isMemoryCacheable) {
    // Passing true makes the request bypass the memory cache; false keeps using it.
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(isMemoryCacheable);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    // Lets one configured builder serve as a template: adjusting the copy leaves this builder as
    // it was.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(float val) {
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(val);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> error(int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
    // Sizes are in pixels and replace the size the target would otherwise report.
    return (GlideRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> signature(Key signature) {
    return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @Override
  public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
    // The type parameter ties the value to the option's declared type at compile time.
    return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  /**
   * Merges the given options over those already set on this builder; applyOptions below depends on
   * this merge.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(options);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
  }

  /**
   * The load overloads only record the model; nothing is fetched until the builder is handed to a
   * target.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> load(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> load(String val) {
    return (GlideRequestBuilder<TranscodeType>) super.load(val);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> load(Integer val) {
    return (GlideRequestBuilder<TranscodeType>) super.load(val);
  }

  /**
   * The app's image options, as GlideModule sets them for every request: ARGB_8888, no hardware
   * bitmaps.
   */
  public GlideRequestBuilder<TranscodeType> applyOptions() {
    // Because apply merges, this can be called anywhere in a chain: options the caller set earlier
    // for other settings survive, and setters called after it can still replace these three.
    return apply(new GlideRequestOptions().useAnimationPool(true).format(DecodeFormat.PREFER_ARGB_8888)
        .disallowHardwareConfig());
  }
}
