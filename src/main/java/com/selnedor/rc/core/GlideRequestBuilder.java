package com.selnedor.rc.core;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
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

  /**
   * Package-private, so builders are made only by GlideRequestManager in this package.
   */
  GlideRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Casts the result of super.c(); this relies on the builder type the superclass returns for that
   * call being GlideRequestBuilder.
   */
  public GlideRequestBuilder<TranscodeType> asBitmap() {
    return (GlideRequestBuilder<TranscodeType>) super.c();
  }

  public GlideRequestBuilder<TranscodeType> asDrawable() {
    return (GlideRequestBuilder<TranscodeType>) super.d();
  }

  public GlideRequestBuilder<TranscodeType> asFile() {
    return (GlideRequestBuilder<TranscodeType>) super.f();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> H() {
    return (GlideRequestBuilder<TranscodeType>) super.H();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> I() {
    return (GlideRequestBuilder<TranscodeType>) super.I();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> J() {
    return (GlideRequestBuilder<TranscodeType>) super.J();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> b(boolean isMemoryCacheable) {
    return (GlideRequestBuilder<TranscodeType>) super.b(isMemoryCacheable);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> b(int timeout) {
    return (GlideRequestBuilder<TranscodeType>) super.b(timeout);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(float val) {
    return (GlideRequestBuilder<TranscodeType>) super.a(val);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(DiskCacheStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.a(priority);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(int sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(boolean useAnimationPool) {
    return (GlideRequestBuilder<TranscodeType>) super.a(useAnimationPool);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(int overrideWidth, int overrideHeight) {
    return (GlideRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(Key signature) {
    return (GlideRequestBuilder<TranscodeType>) super.a(signature);
  }

  @Override
  public <Y> GlideRequestBuilder<TranscodeType> a(Option<Y> option, Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(DownsampleStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(BaseRequestOptions<?> options) {
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }

  /**
   * Calls super and returns this instead of casting the result, so the same builder instance is
   * kept whatever super returns.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> a(RequestListener<TranscodeType> listener) {
    super.a(listener);
    return this;
  }

  /**
   * The model is whatever gets loaded, such as a URL string or a resource id.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> a(Object model) {
    super.a(model);
    return this;
  }

  @Override
  public GlideRequestBuilder<TranscodeType> a(String val) {
    super.a(val);
    return this;
  }

  /**
   * Unlike the String and Object overloads, this casts the superclass result instead of returning
   * this.
   */
  @Override
  public GlideRequestBuilder<TranscodeType> a(Integer val) {
    return (GlideRequestBuilder<TranscodeType>) super.a(val);
  }
}
