package com.selnedor.rc.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension for GlideRequests
 *
 */
public class GlideRequestManager extends RequestManager {

  /**
   * Must be public and keep this constructor shape so a request manager factory can build it in
   * place of a plain RequestManager.
   */
  public GlideRequestManager(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  protected void a(RequestOptions options) {
    // Default options that are not already GlideRequestOptions are copied into one, so later casts
    // to GlideRequestOptions do not fail.
    if (options instanceof GlideRequestOptions) {
      super.a(options);
    } else {
      super.a(new GlideRequestOptions().a(options));
    }
  }

  @Override
  public GlideRequestBuilder<Bitmap> c() {
    return (GlideRequestBuilder<Bitmap>) super.c();
  }

  @Override
  public GlideRequestBuilder<Drawable> d() {
    return (GlideRequestBuilder<Drawable>) super.d();
  }

  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
    // Every builder this manager makes comes through here, which is what makes the casts in c, d
    // and the load overloads hold.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @Override
  public GlideRequestBuilder<Drawable> a(String model) {
    return (GlideRequestBuilder<Drawable>) super.a(model);
  }

  @Override
  public GlideRequestBuilder<Drawable> a(Integer model) {
    return (GlideRequestBuilder<Drawable>) super.a(model);
  }

}
