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
  public GlideRequestOptions G() {
    super.G();
    return this;
  }

  @Override
  public GlideRequestOptions H() {
    return (GlideRequestOptions) super.H();
  }

  @Override
  public GlideRequestOptions I() {
    return (GlideRequestOptions) super.I();
  }

  @Override
  public GlideRequestOptions J() {
    return (GlideRequestOptions) super.J();
  }

  @Override
  public GlideRequestOptions e() {
    return (GlideRequestOptions) super.e();
  }

  /**
   * Cloning keeps the runtime class, so the cast to GlideRequestOptions holds.
   */
  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  public GlideRequestOptions b(boolean isMemoryCacheable) {
    return (GlideRequestOptions) super.b(isMemoryCacheable);
  }

  @Override
  public GlideRequestOptions b(int timeout) {
    return (GlideRequestOptions) super.b(timeout);
  }

  @Override
  public GlideRequestOptions b() {
    return (GlideRequestOptions) super.b();
  }

  @Override
  public GlideRequestOptions a(float val) {
    return (GlideRequestOptions) super.a(val);
  }

  @Override
  public GlideRequestOptions a(DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  @Override
  public GlideRequestOptions a(Priority priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  @Override
  public GlideRequestOptions a(int sizeMultiplier) {
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }

  @Override
  public GlideRequestOptions a(boolean useAnimationPool) {
    return (GlideRequestOptions) super.a(useAnimationPool);
  }

  @Override
  public GlideRequestOptions a(int overrideWidth, int overrideHeight) {
    return (GlideRequestOptions) super.a(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequestOptions a(Key signature) {
    return (GlideRequestOptions) super.a(signature);
  }

  @Override
  public <Y> GlideRequestOptions a(Option<Y> option, Y value) {
    return (GlideRequestOptions) super.a(option, value);
  }

  @Override
  public GlideRequestOptions a(Class<?> resourceClass) {
    return (GlideRequestOptions) super.a(resourceClass);
  }

  @Override
  public GlideRequestOptions a(DecodeFormat format) {
    return (GlideRequestOptions) super.a(format);
  }

  @Override
  public GlideRequestOptions a(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  @Override
  public GlideRequestOptions a(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.a(transformation);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @SuppressWarnings("varargs")
  public final GlideRequestOptions a(Transformation<Bitmap>... transformations) {
    return (GlideRequestOptions) super.a(transformations);
  }

  /**
   * Merges the given options into this one; it is the path the manager uses to wrap plain
   * RequestOptions.
   */
  @Override
  public GlideRequestOptions a(BaseRequestOptions<?> options) {
    return (GlideRequestOptions) super.a(options);
  }
}
